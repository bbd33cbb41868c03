/*
 * Supplies the main map's settings group: layer id 1 and one private preferences file per layer
 * number.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

import java.util.List;

/**
 * The group of the main map, layer 1: every settings class, kept in its own preferences file.
 */
class DefaultSettingsGroup extends SettingsGroup {

	DefaultSettingsGroup(Context context) {
		super(context);
	}

	/**
	 * Called from the SettingsGroup constructor, so it uses only the context set there.
	 */
	@Override
	protected SharedPreferences openPreferences(int layer) {
		// Layer 1 opens "map_settings_1"; MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences("map_settings_" + layer, Context.MODE_PRIVATE);
	}

	@Override
	protected List<Class<? extends LayerSettingsBase>> createLayerClasses() {
		return null;
	}

	@Override
	int getLayerId() {
		return 1;
	}
}
