/*
 * Settings object for the map skin host; it holds only the inherited context and preferences, and
 * its null listener means the loader gives it no XML.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.mapskin.MapSkinHost;

/**
 * The map skin's settings; the configs give it nothing of its own.
 */
class MapSkinSettings extends MapSettingsBase implements MapSkinHost {

	MapSkinSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	@Override
	public XmlListener createListener() {
		return null;
	}
}
