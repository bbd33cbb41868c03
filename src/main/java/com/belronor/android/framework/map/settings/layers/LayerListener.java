/*
 * Implemented by RasterLayer, which either reloads or only reapplies its display mode.
 */
package com.belronor.android.framework.map.settings.layers;

/**
 * Told the layer state (layer, display mode, time direction) when it changes.
 */
public interface LayerListener {
    void onLayerStateChanged(LayerState layerState);
}
