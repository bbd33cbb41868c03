/*
 * Holds the map's skin settings, built on the shared map-settings base with a context, settings
 * provider and preferences.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.skin.SkinHost;

/**
 * The map's skin. Of the skin files only the map type is read (MapTypeSettings), so the skin
 * holds nothing of its own.
 */
class SkinSettings extends MapSettingsBase implements SkinHost {

	SkinSettings(Context context, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
	}

	/**
	 * Runs after both skin files are read; nothing to prepare.
	 */
	void initSkin() {
	}

	/**
	 * The skin binds no element listeners of its own, so no listener is returned.
	 */
	@Override
	public XmlListener createListener() {
		return null;
	}
}
