/*
 * Base for settings whose XML listener is a layer factory and which restore a stored layer choice
 * once loading ends. createListener hands the loader whatever createLayerFactory builds, and init,
 * run after every config has been read, calls restoreSelectedLayer, so a restore can rely on all
 * definitions being in place.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.SettingsProvider;

/**
 * Settings that read other settings through the manager. Their XML listener is the parser from
 * createLayerFactory, and init restores the stored selection.
 */
abstract class AbstractMapSettings extends MapSettingsBase {
	/**
	 * Lets subclasses reach the other settings objects; set once by the constructor.
	 */
	protected final SettingsManager settingsManager;

	AbstractMapSettings(Context context, SettingsManager settingsManager, SettingsProvider settingsProvider, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
		this.settingsManager = settingsManager;
	}

	public abstract XmlListener createLayerFactory();

	public abstract void restoreSelectedLayer();

	@Override
	public XmlListener createListener() {
		return createLayerFactory();
	}

	@Override
	void init() {
		restoreSelectedLayer();
	}
}
