/*
 * Looks up a layer's settings, falling back to layer 1 for any settings class the layer's own
 * group lacks.
 */
package com.belronor.android.framework.map;

import android.util.SparseArray;

import com.belronor.android.framework.map.settings.LayerSettingsBase;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.SettingsScope;

/**
 * The settings of one layer; a class the layer lacks comes from layer 1.
 */
class SettingsProviderImpl implements SettingsProvider {
	private final SettingsCallback callback;
	private final int layer;
	private final SparseArray<SettingsScope> settingsByLayer;

	SettingsProviderImpl(SettingsCallback callback, int layer, SparseArray<SettingsScope> settingsByLayer) {
		this.callback = callback;
		this.layer = layer;
		this.settingsByLayer = settingsByLayer;
	}

	@Override
	public <T extends LayerSettingsBase> T getSetting(Class<T> clazz) {
		// The scope stored for this layer is read as a SettingsGroup so it can be asked whether it
		// holds the class.
		SettingsGroup group = (SettingsGroup) settingsByLayer.get(layer);
		if (group == null || !group.hasSetting(clazz)) {
			// Fallback: if layer 3 has no group, or its group lacks the class, layer 1's group is
			// used; when layer is 1 itself this reads the same group again.
			group = (SettingsGroup) settingsByLayer.get(1);
		}
		// When layer 1 has no group either, the result is null.
		return group == null ? null : group.getSetting(clazz);
	}

	@Override
	public SettingsCallback getCallback() {
		return callback;
	}
}
