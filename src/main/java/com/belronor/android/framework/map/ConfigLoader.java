/*
 * Carries a config path to the settings loader and always reports radar as enabled.
 */
package com.belronor.android.framework.map;

/**
 * The settings callback for a map view of the given weather map config (e.g.
 * "weather_map_config.xml"): WSIMapView loads its own settings with
 * settingsManager.loadSettings(new ConfigLoader(tesseractId)).
 */
public class ConfigLoader implements SettingsCallback {
	/**
	 * Returned as given; not checked for null or existence here.
	 */
	private final String configPath;

	public ConfigLoader(String configPath) {
		this.configPath = configPath;
	}

	@Override
	public String getConfigPath() {
		return configPath;
	}

	/**
	 * The radar map shows radar sites, so their status is fetched.
	 */
	@Override
	public boolean isRadarEnabled() {
		return true;
	}
}
