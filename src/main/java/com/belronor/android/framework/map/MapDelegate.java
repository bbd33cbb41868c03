/*
 * Callbacks the map view makes to its host about raster frames, animation mode, geodata fetch
 * results, layer style, overlay readiness and the geo callout.
 */
package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.OverlayEventDataWrapper;

/**
 * What the host hears from the map view, on the main thread.
 */
public interface MapDelegate {
    void onRasterFrame(int frameIndex, int frameCount, long frameTime);

    void setAnimationMode(MapAnimationMode mode);

    void onGeodataUpdated(GeodataEntry entry);

    void onGeodataFailed(GeodataEntry entry);

    void setLayerStyle(LayerStyleOption style);

    void onOverlayReady();

    /**
     * True when the callout view already shows this data, so it is not added again.
     */
    boolean isSameCallout(View calloutView, OverlayEventDataWrapper data);

    void onGeoCalloutHidden();
}
