package com.belronor.android.framework.map.settings.layers;

import java.util.LinkedHashMap;

/**
 * simple map implementation with a convenience put method that use the input {@link LayerSettings} instance's ID
 */
public class LayerMap extends LinkedHashMap<String, LayerSettings> {

	public void addLayer(LayerSettings layer) {

		// A second layer with the same id replaces the first but keeps the first one's position in
		// the iteration order.
		super.put(layer.getIdHelper().getId(), layer);
	}
}
