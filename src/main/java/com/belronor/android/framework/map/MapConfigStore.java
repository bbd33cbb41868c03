/*
 * The loader registers this store's listener with the layers parser during construction, and the
 * getters hand out the maps the store holds.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.layers.DataProviderEntry;
import com.belronor.android.framework.map.settings.geodata.GeodataEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds data provider and geodata entries by id, filled through the listener from createListener.
 */
public class MapConfigStore implements ListenerFactory {
	protected final String tag = getClass().getSimpleName();
	
	private Map<String, DataProviderEntry> dataProviderEntries = new HashMap<>();
	private Map<String, GeodataEntry> geodataMap = new HashMap<>();
	
	
	/**
	 * Returns the stored map itself, so changes a caller makes show up in the store.
	 */
	public Map<String, DataProviderEntry> getDataProviderEntries() {
		return dataProviderEntries;
	}
	
	/**
	 * Replaces the whole map with the one given, null included.
	 */
	public void setDataProviderEntries(Map<String, DataProviderEntry> map) {
		this.dataProviderEntries = map;
	}
	
	public Map<String, GeodataEntry> getGeodataMap() {
		return geodataMap;
	}
	
	public void setGeodataMap(Map<String, GeodataEntry> map) {
		this.geodataMap = map;
	}
	
	@Override
	public XmlListener createListener() {
		// Each call creates a new listener bound to this store.
		return new MapConfigChangeListener(this);
	}
}
