/*
 * Called synchronously from RasterLayer.showFrame on the main thread.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Told each frame a raster layer shows.
 */
public interface RasterLayerListener {
    void onRasterFrame(RasterFrameInfo info);
}
