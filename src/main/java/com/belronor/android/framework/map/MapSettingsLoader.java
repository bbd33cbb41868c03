/*
 * Builds and loads map settings per layer from XML resources. The constructor seeds layer 1 with a
 * DefaultSettingsGroup. loadSettings then walks each entry of settingsByLayer: applySettings
 * creates the setting objects the group enables, their XML listeners are registered with fresh
 * config and skin parsers, and initializeSettings parses the layer, master, custom and skin files.
 * Lookups fall back to layer 1 when a layer lacks a setting. After every layer is loaded, each
 * setting's init() runs. Parse failures are logged, never thrown.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.LayerSettingsBase;
import com.belronor.android.framework.map.settings.SettingsListener;
import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.SettingsScope;
import com.belronor.android.framework.map.settings.a.SettingFilter;
import com.belronor.android.framework.map.settings.maplayer.MapLayerHost;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.map.settings.skin.SkinHost;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.mapskin.MapSkinHost;
import com.belronor.android.framework.map.settings.maptype.MapTypeProvider;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.map.settings.appinfo.AppInfoProvider;
import com.belronor.android.framework.map.settings.account.AccountSettingsBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * Base class with logic for loading settings.
 *
 */
public class MapSettingsLoader implements SharedPreferences.OnSharedPreferenceChangeListener, SettingsListener, SettingsManager {

	/**
	 * The log tag is the runtime class's simple name, so a subclass logs under its own name.
	 */
	protected final String tag = getClass().getSimpleName();
	private final MapConfigStore configStore;
	protected final Context context;
	/**
	 * Created once and reused for every layer; the config and skin parsers are rebuilt per layer
	 * in loadSettings.
	 */
	private final XmlSettingsParser layersParser;
	
	private XmlSettingsParser skinParser;
	private SettingsCallback settingsCallback;
	private XmlSettingsParser mapConfigParser;
	
	/**
	 * Maps each layer id to its SettingsGroup. Layer 1 is the fallback layer, and
	 * getSettingsForLayer assumes it is present.
	 */
	protected final SparseArray<SettingsScope> settingsByLayer = new SparseArray<>();
	/**
	 * Holds one SettingsProvider per layer, built on first request by getMapSettings and reused
	 * afterwards.
	 */
	protected final SparseArray<SettingsProvider> mapSettingsCache = new SparseArray<>();
	
	/**
	 * Listeners from the current layer's settings that mapConfigParser receives; the set is
	 * cleared at the start of each layer's pass.
	 */
	protected final Set<XmlListener> pendingListeners = new HashSet<>();
	
	/**
	 * Listeners for skinParser; in applySettings only the map type settings add here.
	 */
	protected final Set<XmlListener> loadedListeners = new HashSet<>();

	/**
	 * Listeners for layersParser, filled by createConfigStore during construction and registered
	 * once per loadSettings call.
	 */
	protected final Set<XmlListener> startListeners = new HashSet<>();

	/**
	 * Only the constructor pushes onto this private stack, so its top, which getSettings uses,
	 * stays 1.
	 */
	private final Stack<Integer> layerStack = new Stack<>();
	
	MapSettingsLoader(Context context) {
		this.context = context;
		// Runs inside the constructor, so an override sees subclass fields still unset.
		// startListeners already exists because field initializers run before this body.
		configStore = createConfigStore();
		
		layersParser = new LayersParser();
		
		// Layer 1 gets a group up front, which keeps the fallback lookup in getSettingsForLayer
		// from reaching a missing group.
		layerStack.push(1);
		settingsByLayer.put(1, new DefaultSettingsGroup(context));
	}
	
	/**
	 * The order is fixed. Map layer definitions are parsed first by layersParser. The master,
	 * layer-specific and custom configs then pass through mapConfigParser in that order, followed
	 * by the master skin and map skin through skinParser. A failed or missing file is logged and
	 * the sequence continues; nothing is thrown.
	 */
	private void initializeSettings(SettingsCallback callback, int layer) {
        DebugLog.info(tag, "initializeSettings :: providing settings with preferences storage");

        DebugLog.info(tag, "initializeSettings :: start reading map layers definitions settings");
        updateMapLayers(openMapLayersConfig());

        DebugLog.info(tag, "initializeSettings :: start reading master settings");
        updateAppConfiguration(openMasterConfig());

        DebugLog.info(tag, "initializeSettings :: start reading settings");
        updateAppConfiguration(openLayersConfig(callback));

        DebugLog.info(tag, "initializeSettings :: start reading custom settings");
        updateAppConfiguration(openCustomConfig());

        DebugLog.info(tag, "initializeSettings :: start reading master skin settings");
        updateMapSkinSettings(openMasterSkin());

        DebugLog.info(tag, "initializeSettings :: start reading skin settings");
        updateMapSkinSettings(openMapSkin());

	    // After parsing, the layer's group finishes setup. Each lookup below falls back to layer
	    // 1, so either this layer or layer 1 must hold geodata, skin, map layer and map type
	    // settings of the concrete types cast here.
	    SettingsGroup group = (SettingsGroup) settingsByLayer.get(layer);
	    
	    group.applyGeoSettings((GeoSettings) getSettingsForLayer(GeodataSettings.class, layer));
	    
	    SkinSettings skinSettings = (SkinSettings) getSettingsForLayer(SkinHost.class, layer);
	    
	    // initSkin runs only after both skin files have been parsed.
	    skinSettings.initSkin();
	    
	    group.applyMapLayerSettings((MapLayerSettings) getSettingsForLayer(LayerSettingsHost.class, layer));

	    // Layer 1 is passed as the base, so a map type parsed for this layer wins over layer 1's,
	    // with HYBRID as the last resort.
	    group.applyMapTypeSettings((MapTypeSettings) getSettingsForLayer(MapTypeProvider.class, layer));
	}

	private void registerAll(Set<XmlListener> listeners, XmlSettingsParser parser) {
		for (XmlListener listener: listeners) {
			parser.registerListener(listener);
		}
	}
	
	private void parseLayersStream(InputStream mapLayersConfigInputStream) throws IOException, SAXException {
		layersParser.parseXml(mapLayersConfigInputStream);
	}

	private void updateMapLayers(InputStream mapLayersConfigInputStream) {
		if (mapLayersConfigInputStream != null) {
			// try-with-resources closes the stream whether parsing succeeds or fails. Any
			// exception, runtime ones included, is logged and swallowed so the next file in the
			// sequence still loads.
			try (InputStream in = mapLayersConfigInputStream) {
				parseLayersStream(in);
				
			} catch (Exception e) {
				DebugLog.error(tag, "updateMapLayersDefinitionsFromXmlResource :: " +
						"failed to parse input stream; " +
						"mapLayersConfigInputStream = " + mapLayersConfigInputStream, e);
			}
		} else {
			DebugLog.error(tag, "updateMapLayersDefinitionsFromXmlResource :: " +
					"input stream is not available");
		}
	}

	private void updateMapSkinSettings(InputStream mapLayersConfigInputStream) {
		if (mapLayersConfigInputStream != null) {

			try (InputStream in = mapLayersConfigInputStream) {
				parseSkin(in);

            } catch (Exception e) {
				DebugLog.error(tag, "updateMapSkinSettings :: " +
                        "failed to parse skin configuration", e);
			}

		} else {
			DebugLog.error(tag, "updateMapSkinSettings :: " +
					"failed to get input stream to parse skin settings");
		}
	}

	private void updateAppConfiguration(InputStream configInputStream) {
		// Unlike the layer and skin loaders, a null stream is skipped without logging. This is the
		// normal case for the custom config, since openCustomConfig returns null here.
		if (configInputStream != null) {
			try (InputStream in = configInputStream) {
				parseAppConfig(in);
			} catch (Exception e) {
				DebugLog.error(tag,
						"updateAppConfigurationSettingsFromXmlResource :: failed to read sertting",
						e);
			}
		}
	}
	
	protected MapTypeSettings createMapTypeSettings(SharedPreferences preferences, SettingsProvider provider) {
		return new MapTypeSettings(context, provider, preferences);
	}
	
	@Override
	public MapConfigStore getConfigStore() {
		return configStore;
	}
	
	@Override
	public <T extends LayerSettingsBase> T getSettings(Class<T> clazz) {
		return getSettingsForLayer(clazz, layerStack.peek());
	}
	
	public <T extends LayerSettingsBase, K extends SettingsScope> T getSettingsForLayer(Class<T> clazz, int layer) {
		// The requested layer must already have a group here; otherwise group is null and the
		// hasSetting call fails.
		SettingsGroup group = (SettingsGroup) settingsByLayer.get(layer);
		
		// fall back to the main layer when this layer has no such setting
		if (!group.hasSetting(clazz)) {
			// Example: layer 3 without a SkinHost entry returns layer 1's SkinSettings; if layer 1
			// lacks it too, null is returned.
			layer = 1;
		}
		
		group = (SettingsGroup) settingsByLayer.get(layer);
		
		return group.getSetting(clazz);
	}
	
	@Override
	public SettingsProvider getMapSettings(int layer) {
		// Providers are cached per layer and built with the callback set at first request, so
		// calling this before loadSettings caches a provider that holds a null callback.
		SettingsProvider settingsProvider = mapSettingsCache.get(layer);
		
		if (settingsProvider == null) {
			settingsProvider = new SettingsProviderImpl(settingsCallback, layer, settingsByLayer);
			mapSettingsCache.put(layer, settingsProvider);
		}
		
		return settingsProvider;
	}
	
	@Override
	public void loadSettings(SettingsCallback callback) {
		// Stored first because applySettings, through getMapSettings, builds providers that take
		// this callback.
		this.settingsCallback = callback;
		
		SparseArray<SettingsScope> settingsMap = getSettingsByLayer();
		
		// The config store listener is registered before any layer is processed, so
		// maplayers_config.xml feeds it on every layer's pass.
		registerAll(startListeners, layersParser);
		
		// SparseArray iterates its keys in ascending order, so lower layer ids load before higher
		// ones.
		for (int i = 0; i < settingsMap.size(); i++) {
			pendingListeners.clear();
			loadedListeners.clear();
			
			// New parsers per layer keep the previous layer's listeners from receiving this
			// layer's files.
			mapConfigParser = new MapConfigParser();
			skinParser = new SkinParser();
			
			int layer = settingsMap.keyAt(i);
			
			SettingsGroup group = (SettingsGroup) settingsMap.get(layer);
			
			// Fills the pending and loaded sets that the next two calls register.
			applySettings(group);
			
			// Pending listeners hear the master, layer and custom configs; loaded listeners hear
			// the two skin files.
			registerAll(pendingListeners, mapConfigParser);
			
			registerAll(loadedListeners, skinParser);
			
			initializeSettings(settingsCallback, layer);
		}
		
		// Runs only after every layer's files have been parsed.
		notifySettingsInitialized();
	}
	
	protected void setMapTypeSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, MapTypeProvider.class, settings);
	}

	protected void applySettings(SettingsScope scope) {
		SettingsGroup group = (SettingsGroup) scope;

        List<Class<? extends LayerSettingsBase>> layerClasses = group.getLayerClasses();
        
        // Each block below creates a setting only when the group enables its key class, stores it
        // under that key and adds its XML listener. A null class list enables all of them.
        if (containsSetting(layerClasses, SettingFilter.class)) {
            LayerSettings layerSettings = createLayerSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
    
    		setLayerEntry(layerSettings, group);
    
    		addToSet(pendingListeners, layerSettings);
        }
        
        if (containsSetting(layerClasses, MapTypeProvider.class)) {
            MapTypeSettings mapTypeSettings = createMapTypeSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
            
            setMapTypeSettings(mapTypeSettings, group);
    
    		addToSet(loadedListeners, mapTypeSettings);
        }
        
        if (containsSetting(layerClasses, GeodataSettings.class)) {
            GeoSettings settings = createGeoSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
    
    		setGeodataSettings(settings, group);
    
    		addToSet(pendingListeners, settings);
        }
        
        if (containsSetting(layerClasses, LayerSettingsHost.class)) {
        	MapLayerSettings mapLayerSettings = createMapLayerSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
        	
            setMapLayerSettings(mapLayerSettings, group);
    
    		addToSet(pendingListeners, mapLayerSettings);
        }
        
        if (containsSetting(layerClasses, MapLayerHost.class)) {
        	MapLayerConfig mapLayerConfig = createMapLayerConfig(group.getPreferences(), getMapSettings(group.getLayerId()));
    		
            setMapLayerConfig(mapLayerConfig, group);
    
        	addToSet(pendingListeners, mapLayerConfig);
        }
        
        if (containsSetting(layerClasses, SkinHost.class)) {
        	SkinSettings skinSettings = createSkinSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
    	    
    	    setSkinSettings(skinSettings, group);
    	
    	    addToSet(pendingListeners, skinSettings);
        }
        
        if (containsSetting(layerClasses, MapSkinHost.class)) {
		    MapSkinSettings mapSkinSettings = createMapSkinSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
		
		    setMapSkinSettings(mapSkinSettings, group);
		
		    addToSet(pendingListeners, mapSkinSettings);
        }
	    
        if (containsSetting(layerClasses, AppInfoProvider.class)) {
    		AppInfoSettings appInfoSettings = createAppInfoSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
    	    
		    setAppInfoSettings(appInfoSettings, group);
		
		    addToSet(pendingListeners, appInfoSettings);
        }
	    
        if (containsSetting(layerClasses, AccountSettingsBase.class)) {
        	// Account settings are stored but add no listener, so no XML reaches them through
        	// these parsers.
        	setSettingsEntry(group, AccountSettingsBase.class, new AccountSettings(context, getMapSettings(group.getLayerId()), group.getPreferences()));
        }
	    
        if (containsSetting(layerClasses, UnitSettings.class)) {
        	MapConfigSettings configSettings = createMapConfigSettings(group.getPreferences(), getMapSettings(group.getLayerId()));
        	
        	setMapConfigSettings(configSettings, group);
        	
        	addToSet(pendingListeners, configSettings);
        }
	}
	
	/**
	 * putSetting replaces any earlier entry for the same key class.
	 */
	protected void setSettingsEntry(SettingsScope scope, Class<? extends LayerSettingsBase> clazz, LayerSettingsBase entry) {
		((SettingsGroup) scope).putSetting(clazz, entry);
	}

	protected void parseAppConfig(InputStream inputStream) throws IOException, SAXException {
		mapConfigParser.parseXml(inputStream);
	}

	protected void addToSet(Set<XmlListener> listeners, ListenerFactory listenerFactory) {
		// A factory may return null, as AppInfoSettings does. The null enters the set and
		// registerListener later skips it.
		listeners.add(listenerFactory.createListener());
	}
	
	protected boolean containsSetting(List<Class<? extends LayerSettingsBase>> classes, Class<? extends LayerSettingsBase> clazz) {
		// Null means no restriction: a group with a null list gets every setting, while a list
		// holding only SkinHost gets only skin settings.
		return classes == null || classes.contains(clazz);
	}

	protected SparseArray<SettingsScope> getSettingsByLayer() {
		return settingsByLayer;
	}
	
	protected GeoSettings createGeoSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new GeoSettings(context, settingsProvider, this, preferences);
	}


	protected InputStream openLayersConfig(SettingsCallback callback) {
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package and returns null when nothing is found.
        return MapSettingsLoader.class.getResourceAsStream(callback.getConfigPath());
	}

	protected void setGeodataSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, GeodataSettings.class, settings);
	}

    protected void parseSkin(InputStream inputStream) throws IOException, SAXException {
        skinParser.parseXml(inputStream);
    }

	protected MapLayerSettings createMapLayerSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new MapLayerSettings(this.context, this, settingsProvider, preferences);
	}
	
	protected MapConfigStore createConfigStore() {
		MapConfigStore store = new MapConfigStore();

		// The store's listener goes into startListeners, which loadSettings registers with
		// layersParser.
		startListeners.add(store.createListener());

		return store;
	}

	protected void setMapLayerSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, LayerSettingsHost.class, settings);
	}
	
	protected MapLayerConfig createMapLayerConfig(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new MapLayerConfig(context, settingsProvider, preferences);
	}
	
	protected InputStream openMapLayersConfig() {
        return MapSettingsLoader.class.getResourceAsStream("maplayers_config.xml");
	}
	
	protected void setMapLayerConfig(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, MapLayerHost.class, settings);
	}
	
	protected SkinSettings createSkinSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new SkinSettings(context, settingsProvider, preferences);
	}

    protected InputStream openMasterSkin() {
        // Loaded through MapTypeSettings.class, which is in this same package, so the name
        // resolves against the same resource path as the other files.
        return MapTypeSettings.class.getResourceAsStream("master_skin.xml");
    }

	protected void setSkinSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, SkinHost.class, settings);
	}
	
	protected MapSkinSettings createMapSkinSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new MapSkinSettings(context, settingsProvider, preferences);
	}
	
	protected InputStream openMapSkin() {
        return MapTypeSettings.class.getResourceAsStream("map_skin.xml");
	}
	
	protected void setMapSkinSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, MapSkinHost.class, settings);
	}
	
	protected AppInfoSettings createAppInfoSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new AppInfoSettings(context, settingsProvider, preferences);
	}
	
	protected InputStream openMasterConfig() {
        return MapSettingsLoader.class.getResourceAsStream("master_map_config.xml");
	}

	protected void setAppInfoSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, AppInfoProvider.class, settings);
	}
	
	protected MapConfigSettings createMapConfigSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new MapConfigSettings(context, settingsProvider, preferences);
	}
	
	protected InputStream openCustomConfig() {
		// Returns null here, so the custom step is skipped unless a subclass supplies a stream.
		return null;
	}
	
	protected void setMapConfigSettings(LayerSettingsBase settings, SettingsScope group) {
		setSettingsEntry(group, UnitSettings.class, settings);
	}
	
	protected LayerSettings createLayerSettings(SharedPreferences preferences, SettingsProvider settingsProvider) {
		return new LayerSettings(context, settingsProvider, preferences);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
	}

	protected void notifySettingsInitialized() {
		DebugLog.info(tag, "onSettingsInitialized");
		
		// Walks every group and calls init() on each of its settings. HashMap values have no
		// defined order, so the init order within a group is unspecified.
		for (int i = 0; i < settingsByLayer.size(); i++) {
			SettingsGroup group = (SettingsGroup) settingsByLayer.get(settingsByLayer.keyAt(i));
			
			
			Collection<LayerSettingsBase> values = group.getAllSettings();
			
			// Every stored setting must extend MapSettingsBase, or the cast throws.
			for (LayerSettingsBase setting: values) {
				((MapSettingsBase) setting).init();
			}
			
		}
		
	}

	protected void setLayerEntry(LayerSettingsBase settings,
			SettingsScope group) {
		setSettingsEntry(group, SettingFilter.class, settings);
	}
	
}
