/*
 * Lets the activity or application that hosts the map hand its settings to the map view.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.SettingsManager;

/**
 * A context (activity or application) that keeps the map settings; WSIMapView uses its
 * settings instead of loading its own.
 */
public interface SettingsOwner {
	SettingsManager getSettingsManager();
}
