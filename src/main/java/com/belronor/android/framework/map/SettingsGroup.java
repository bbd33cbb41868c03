/*
 * Holds one layer's setting objects keyed by their interface class, along with the preferences and
 * the list of enabled classes that a subclass supplies. The loader fills it through putSetting,
 * reads it through getSetting, hasSetting and getAllSettings, and calls the apply methods after
 * parsing.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.LayerSettingsBase;
import com.belronor.android.framework.map.settings.SettingsScope;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SettingsGroup implements SettingsScope {
	private final List<Class<? extends LayerSettingsBase>> layerClasses;
	private final SharedPreferences preferences;
	private final Map<Class<? extends LayerSettingsBase>, LayerSettingsBase> settingsMap = new HashMap<>();

	protected final Context context;

	SettingsGroup(Context context) {
		this.context = context;
		
		// Both abstract hooks run inside the constructor, before subclass fields are set.
		// openPreferences is passed 0 rather than a layer id.
		preferences = openPreferences(0);
		
		layerClasses = createLayerClasses();
	}
	
	protected int getSettingsVersion() {
		return 1;
	}
	
	protected abstract SharedPreferences openPreferences(int layer);

	abstract int getLayerId();

	<T extends LayerSettingsBase> T getSetting(Class<T> clazz) {
		// Unchecked cast: the caller's class must match the type stored under that key, and an
		// absent key gives null.
		return (T) settingsMap.get(clazz);
	}
	
	void applyMapLayerSettings(MapLayerSettings settings) {
		settings.initRasterLayers(getSettingsVersion());
	}

	void applyMapTypeSettings(MapTypeSettings settings) {
		settings.resolveDefaultType(getLayerId(), 1);
	}
	
	void applyGeoSettings(GeoSettings geoSettings) {
		geoSettings.setVersion(getSettingsVersion());
	}

	void putSetting(Class<? extends LayerSettingsBase> clazz, LayerSettingsBase entry) {
		settingsMap.put(clazz, entry);
	}
	
	SharedPreferences getPreferences() {
		return preferences;
	}
	
	<T extends LayerSettingsBase> boolean hasSetting(Class<T> clazz) {
		return settingsMap.containsKey(clazz);
	}

	List<Class<? extends LayerSettingsBase>> getLayerClasses() {
		return layerClasses;
	}
	
	protected abstract List<Class<? extends LayerSettingsBase>> createLayerClasses();
	
	Collection<LayerSettingsBase> getAllSettings() {
		// Returns HashMap's live values view, not a copy.
		return settingsMap.values();
	}
	
}
