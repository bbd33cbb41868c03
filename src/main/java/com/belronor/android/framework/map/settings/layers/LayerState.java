package com.belronor.android.framework.map.settings.layers;

/**
 * read-only bean providing access to a layer's display state
 */
public interface LayerState {
    /**
     * returns the current layer
     */
    LayerSettings getLayer();

    /**
     * returns the time direction of the current layer
     */
    TimeDisplayMode getTimeDirection();

    /**
     * returns the current display mode
     */
    DisplayMode getDisplayMode();

    /**
     * returns extra options object
     */
    SweepOptions getOptions();
}
