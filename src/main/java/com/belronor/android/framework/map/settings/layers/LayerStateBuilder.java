package com.belronor.android.framework.map.settings.layers;

/**
 * Builder design pattern interface used to create an instance of {@link LayerState}
 */
public interface LayerStateBuilder {

    /**
     * Build interface method.
     *
     * @return - constructed instance of {@link LayerState}
     */
    LayerState build();

    /**
     * Set layer.
     *
     * @param layer is layer.
     * @return <code>this</code> object.
     */
    LayerStateBuilder setLayer(final LayerSettings layer);

    /**
     * Set current display mode.
     *
     * @param displayMode is current display mode.
     * @return <code>this</code> object.
     */
    LayerStateBuilder setDisplayMode(final DisplayMode displayMode);

    /**
     * Set time direction.
     *
     * @param timeDirection is time direction.
     * @return <code>this</code> object.
     */
    LayerStateBuilder setTimeDirection(final TimeDisplayMode timeDirection);

    /**
     * Set tile loading options.
     *
     * @param options is tile loading options.
     * @return <code>this</code> object.
     */
    LayerStateBuilder setOptions(final SweepOptions options);
}
