package com.belronor.android.framework.map.settings.layers;

/**
 * simple struct for holding the full set of applicable conditions for a given tile request
 */
class LayerStateImpl implements LayerState {
	/**
	 * Immutable snapshot; equality combines layer equality, reference identity of mode, direction
	 * and options, and the layer's alpha.
	 */
	private final TimeDisplayMode timeDirection;
	private final LayerSettings layer;
	private final int layerIndex;
	private final DisplayMode displayMode;
	private final SweepOptions options;

	/**
	 * simple struct for holding the full set of applicable conditions for a tile request
	 * @param options extra options object
	 */
	LayerStateImpl(LayerSettings layer, TimeDisplayMode timeDirection, DisplayMode displayMode, SweepOptions options) {

		this.layer          = layer;
		layerIndex          = layer == null ? -1 : layer.getTransparency().getAlpha(); // the layer's alpha value;
																					   // part of equality, so a
																					   // changed alpha gives a
																					   // different state
		this.timeDirection  = timeDirection;
		this.displayMode    = displayMode;
		this.options        = options;
	}

	@Override
	public LayerSettings getLayer() {
		return layer;
	}

	@Override
	public TimeDisplayMode getTimeDirection() {
		return timeDirection;
	}

	@Override
	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	@Override
	public SweepOptions getOptions() {
		return options;
	}

	@Override
	public boolean equals(Object obj) {

		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (null != obj && getClass() == obj.getClass()) {
			final LayerStateImpl other = (LayerStateImpl) obj;
			// Two distinct but equal options or direction objects still make the states unequal.
			equal = (null == layer ? null == other.layer : layer.equals(other.layer))
					&& displayMode == other.displayMode
					&& timeDirection == other.timeDirection
					&& options == other.options;
			equal = equal && layerIndex == other.layerIndex;
		}
		return equal;
	}

	@Override
	public int hashCode() {

		final int prime = 31;

		int result      = 1;
		result          = prime * result + ((null == layer) ? 0 : layer.hashCode());
		result          = prime * result + ((null == displayMode) ? 0 : displayMode.hashCode());
		result          = prime * result + ((null == timeDirection) ? 0 : timeDirection.hashCode());
		result          = prime * result + ((null == options) ? 0 : options.hashCode());
		result          = prime * result + layerIndex;

		return result;
	}

	@Override
	public String toString() {
		// Options and alpha are left out of the text.
		return LayerStateImpl.class.getSimpleName() + " [mLayer=" + layer + ", mLayerDataTimeDirection="
		        + timeDirection + ", mLayerDataDisplayMode=" + displayMode + "]";
	}

}
