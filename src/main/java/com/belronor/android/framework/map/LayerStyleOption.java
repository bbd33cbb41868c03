package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.e.LayerStyle;

/**
 * The style of the active raster layer, as the delegate is told it.
 */
public final class LayerStyleOption {
    public static LayerStyleOption create(LayerStyle style) {
        return new LayerStyleOption();
    }
}
