/*
 * Settings object for the map layer config host; it keeps nothing of its own and reads no XML, so
 * createListener returns null.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.maplayer.MapLayerHost;

/**
 * The map layer config's settings; the layers themselves are MapLayerSettings.
 */
class MapLayerConfig extends MapSettingsBase implements MapLayerHost {

	MapLayerConfig(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	@Override
	public XmlListener createListener() {
		return null;
	}
}
