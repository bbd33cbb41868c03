/*
 * Common base for all settings objects, holding the context and the layer's preferences, with an
 * init hook that does nothing unless overridden and a helper that stores one string.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.LayerSettingsBase;
import com.belronor.android.framework.map.settings.SettingsProvider;

/**
 * Base of every settings object: its values live in the layer's preferences, and its listener
 * (createListener) reads its part of the XML configs.
 */
public abstract class MapSettingsBase implements LayerSettingsBase, ListenerFactory {
	/**
	 * The runtime class's simple name, so each subclass gets its own value.
	 */
	protected final String tag = getClass().getSimpleName();
	protected final Context context;
	protected final SharedPreferences preferences;

	MapSettingsBase(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	/**
	 * Runs once every layer's configs have been read.
	 */
	void init() {
	}

	protected void putString(String key, String value) {
		// apply changes memory at once and writes to disk in the background, so a write failure is
		// not reported here.
		preferences.edit().putString(key, value).apply();
	}
}
