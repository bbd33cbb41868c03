/*
 * Value object passed to MapDelegate.setLayerStyle; create builds a new instance on each call.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.layers.LayerStyle;

/**
 * The style of the active raster layer, as the delegate is told it.
 */
public final class LayerStyleOption {
    public static LayerStyleOption create(LayerStyle style) {
        return new LayerStyleOption();
    }
}
