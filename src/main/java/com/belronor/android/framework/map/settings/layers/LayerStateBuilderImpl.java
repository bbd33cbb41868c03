package com.belronor.android.framework.map.settings.layers;

/**
 * Builder pattern implementation used to create an instance of {@link LayerState}
 *
 */
public class LayerStateBuilderImpl implements LayerStateBuilder {
    /**
     * Holds the layer's current alpha, not a position. A change in it on the same layer forces a
     * new state.
     */
    private int layerIndex;
    private LayerSettings layer;
    private TimeDisplayMode timeDirection;
    private DisplayMode displayMode;
    private SweepOptions options;
    /**
     * True means built matches the current fields; any setter that changes a value resets it to
     * false.
     */
    private boolean dirty = false;
    private LayerState built;

    /**
     * Set layer.
     *
     * @param layer is layer.
     * @return <code>this</code> object.
     */
    @Override
    public LayerStateBuilder setLayer(LayerSettings layer) {
        // Any different reference counts as a new layer, even one equal to the old.
        if ((null != this.layer && !this.layer.equals(layer)) || this.layer != layer) {
            this.layer = layer;
            // Becomes -1 when the layer is null.
            this.layerIndex = null != this.layer ? this.layer.getTransparency().getAlpha() : -1;
            dirty = false;
        } else {
            // Same layer: a new state is built only if its alpha changed since the last call.
            int idx = null != this.layer ? this.layer.getTransparency().getAlpha() : -1;
            if (this.layerIndex != idx) {
                this.layerIndex = idx;
                dirty = false;
            }
        }
        return this;
    }

    /**
     * Set current display mode.
     *
     * @param displayMode is current display mode.
     * @return <code>this</code> object.
     */
    @Override
    public LayerStateBuilder setDisplayMode(DisplayMode displayMode) {
        // Compared by reference, as are time direction and options below.
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            dirty = false;
        }
        return this;
    }

    /**
     * Set time direction.
     *
     * @param timeDirection is time direction.
     * @return <code>this</code> object.
     */
    @Override
    public LayerStateBuilder setTimeDirection(TimeDisplayMode timeDirection) {
        if (this.timeDirection != timeDirection) {
            this.timeDirection = timeDirection;
            dirty = false;
        }
        return this;
    }

    /**
     * Set tile loading options.
     *
     * @param options is tile loading options.
     * @return <code>this</code> object.
     */
    @Override
    public LayerStateBuilder setOptions(SweepOptions options) {
        if (this.options != options) {
            this.options = options;
            dirty = false;
        }
        return this;
    }

    /**
     * Build interface method.
     *
     * @return - constructed instance of {@link LayerState}
     */
    @Override
    public LayerState build() {
        // Returns the same instance until a setter changes something.
        if (!dirty) {
            built = new LayerStateImpl(layer, timeDirection, displayMode, options);
            dirty = true;
        }
        return built;
    }

}
