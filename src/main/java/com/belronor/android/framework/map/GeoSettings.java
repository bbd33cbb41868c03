/*
 * Tracks which geodata sets exist, which ones the current layer and basemap use, and which the
 * user has switched on. Definitions come from the shared config store, while the on/off state is a
 * string set of ids in preferences under a key that includes the version, so each version keeps
 * its own choices. Every read goes back to preferences rather than a cached copy. Changing a set's
 * state writes the new id set and then notifies the registered listeners.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.geodata.GeodataCategory;
import com.belronor.android.framework.map.settings.geodata.GeodataEntry;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSetMap;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.map.settings.geodata.GeodataSettingsListener;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The geodata sets of maplayers_config.xml, the ones the layers use, and which are switched on;
 * the switched-on ids are kept in preferences per settings version.
 */
class GeoSettings extends MapSettingsBase implements GeodataSettings {
	private final SettingsManager settingsManager;
	/**
	 * Insertion-ordered, so listeners hear changes in the order they registered, each once;
	 * guarded by its own lock.
	 */
	private final Set<GeodataSettingsListener> listeners = new LinkedHashSet<>();
	private Set<GeodataSet> layerGeodataSets;
	private Set<GeodataSet> basemapGeodataSets;
	/**
	 * Part of the preference key; starts at 1.
	 */
	private int version = 1;

	GeoSettings(Context context, SettingsProvider settingsProvider, SettingsManager settingsManager, SharedPreferences preferences) {
		super(context, settingsProvider, preferences);
		this.settingsManager = settingsManager;
	}

	private String getEnabledKey() {
		// Version 2 reads and writes "geodata_enabled_sets_2", leaving version 1's ids untouched.
		return "geodata_enabled_sets_" + version;
	}

	private Set<String> getEnabledIds() {
		// Copied, since the set getStringSet returns must not be modified in place; callers may
		// change the copy freely.
		return new HashSet<>(preferences.getStringSet(getEnabledKey(), new HashSet<String>()));
	}

	void setVersion(int version) {
		this.version = version;
	}

	/**
	 * One set per geodata definition read so far.
	 */
	GeodataSetMap getGeodataSets() {
		// Builds new GeodataSet objects each call, so results are not shared between calls.
		GeodataSetMap sets = new GeodataSetMap();
		for (GeodataEntry entry : settingsManager.getConfigStore().getGeodataMap().values()) {
			sets.put(entry.getId(), new GeodataSet(entry));
		}
		return sets;
	}

	/**
	 * Null clears them.
	 */
	void setLayerGeodataSets(Set<GeodataSet> sets) {
		layerGeodataSets = sets;
	}

	void setBasemapGeodataSets(Set<GeodataSet> sets) {
		basemapGeodataSets = sets;
	}

	@Override
	public GeodataSetMap getConfiguration() {
		GeodataSetMap configuration = new GeodataSetMap();
		// Layer sets are added before basemap sets; a null collection or a null element is
		// skipped, so with nothing set the result is empty.
		for (Set<GeodataSet> sets : new Set[]{layerGeodataSets, basemapGeodataSets}) {
			if (sets != null) {
				for (GeodataSet set : sets) {
					if (set != null) {
						configuration.put(set.getId(), set);
					}
				}
			}
		}
		return configuration;
	}

	@Override
	public void addListener(GeodataSettingsListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(GeodataSettingsListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public boolean isEnabled() {
		// True when at least one id is on under the current version.
		return !getEnabledIds().isEmpty();
	}

	@Override
	public void setGeodataSetEnabled(GeodataSet set, boolean enabled, GeodataCategory category) {
		Set<String> ids = getEnabledIds();
		// add and remove report whether the set changed, so enabling an already enabled set, or
		// disabling one that is off, writes nothing and notifies nobody.
		if (enabled ? ids.add(set.getId()) : ids.remove(set.getId())) {
			preferences.edit().putStringSet(getEnabledKey(), ids).apply();
			synchronized (listeners) {
				for (GeodataSettingsListener listener : listeners) {
					// A null category falls back to the set's own one.
					listener.onGeoDataOverlaySettingsChanged(set, category == null ? set.getCategory() : category, enabled);
				}
			}
		}
	}

	@Override
	public boolean isGeodataSetEnabled(GeodataSet set) {
		// A null set counts as off.
		return set != null && getEnabledIds().contains(set.getId());
	}

	@Override
	public boolean isGeodataSetSupported(GeodataSet set) {
		// Supported means the config store holds a definition with the same id.
		return set != null && settingsManager.getConfigStore().getGeodataMap().containsKey(set.getId());
	}

	/**
	 * The definitions come through the config store's listener, so this reads no XML itself.
	 */
	@Override
	public XmlListener createListener() {
		return null;
	}
}
