/*
 * Host-facing view of one raster layer: its display name, legend, supported animation modes, ids
 * and underlying settings.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.layers.LayerSettings;

import java.util.Map;

/**
 * A raster layer the host can offer and activate.
 */
public interface MapLayer {
    String getName();

    /**
     * The drawable of the layer's legend, or -1 when it has none.
     */
    int getLegendResId();

    boolean isAnimationModeSupported(MapAnimationMode mode);

    /**
     * The id of the layer's definition.
     */
    String getLayerKey();

    /**
     * The provider's id of the layer's past data, which is also the id radar statuses use.
     */
    String getLayerId();

    /**
     * The provider parameters of the layer's definition, whose values are the radar ids it
     * covers; null without a definition.
     */
    Map<String, String> getRadarIds();

    LayerSettings getSettings();
}
