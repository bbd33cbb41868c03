/*
 * Told once for each applied load, after the newest step is visible.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Told when a raster layer has its frames and is on the map.
 */
public interface RasterLayerStateListener {
    void onOverlayReady();
}
