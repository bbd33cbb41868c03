/*
 * Contract the app implements to point the settings loader at its config file and to switch radar
 * status fetching on or off.
 */
package com.belronor.android.framework.map;

/**
 * What the app gives MapSettingsLoader.loadSettings: its weather map config and whether the
 * radar status service is used.
 */
public interface SettingsCallback {
	/**
	 * Resolved like the framework's own configs, against this package; e.g.
	 * "weather_map_config.xml".
	 */
	String getConfigPath();

	boolean isRadarEnabled();
}
