/*
 * Immutable record that a raster layer hands to its frame listeners each time it switches the
 * visible step.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * The frame a raster layer has just shown: its place in the loop and its data time.
 */
public class RasterFrameInfo {
    private final int frameIndex;
    private final int frameCount;
    private final long frameTime;

    /**
     * Package-private, so only the raster layer creates it; frameIndex runs from 0 to frameCount -
     * 1, and frameTime is the newest frame time among that step's overlays.
     */
    RasterFrameInfo(int frameIndex, int frameCount, long frameTime) {
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
        this.frameTime = frameTime;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public long getFrameTime() {
        return frameTime;
    }
}
