/*
 * LayerSettings variant whose isAnimated always returns true; everything else is inherited.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * A basemap layer, as BasemapLayers in the weather map config gives them.
 */
public class AnimatedLayerSettings extends LayerSettings {

    @Override
    public boolean isAnimated() {
        return true;
    }
}
