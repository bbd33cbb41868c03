/*
 * Turns a weather layer XML configuration into selectable map layers, then serves the current
 * selection from SharedPreferences. WeatherConfigParser attaches android.sax listeners that fill
 * layer definitions, basemap layers, per-slot layer id lists, name overrides, local radar values
 * and loop limits; its onAfterParse resolves overlay names to geodata sets and fills layersByIndex
 * and basemapLayers. initRasterLayers must run after that: it splits those layers into ready and
 * skipped sets and picks the default layer and geodata, which restoreSelectedLayer then applies on
 * first use. At runtime the stored base and basemap ids are merged into one cached layer, and
 * every change is pushed to listeners as a LayerState snapshot.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.settings.AlphaMode;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.RangeUnit;
import com.belronor.android.framework.map.settings.Range;
import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.a.SettingFilter;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSetMap;
import com.belronor.android.framework.map.settings.layers.AnimatedLayerSettings;
import com.belronor.android.framework.map.settings.layers.DataProviderEntry;
import com.belronor.android.framework.map.settings.layers.DisplayMode;
import com.belronor.android.framework.map.settings.layers.DistanceUnit;
import com.belronor.android.framework.map.settings.layers.LayerGroup;
import com.belronor.android.framework.map.settings.layers.LayerIdHelper;
import com.belronor.android.framework.map.settings.layers.LayerListener;
import com.belronor.android.framework.map.settings.layers.LayerMap;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.layers.LayerState;
import com.belronor.android.framework.map.settings.layers.LayerStateBuilder;
import com.belronor.android.framework.map.settings.layers.LayerStateBuilderImpl;
import com.belronor.android.framework.map.settings.layers.LayerStyle;
import com.belronor.android.framework.map.settings.layers.SpeedUnit;
import com.belronor.android.framework.map.settings.layers.SweepArmLength;
import com.belronor.android.framework.map.settings.layers.SweepArmSpeed;
import com.belronor.android.framework.map.settings.layers.SweepOptions;
import com.belronor.android.framework.map.settings.layers.TimeDisplayMode;
import com.belronor.android.framework.map.settings.layers.TimingConfig;
import com.belronor.android.framework.utils.NetworkUtils;
import com.belronor.android.framework.utils.ParseUtils;
import com.belronor.android.framework.utils.Ref;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Holds the state shared between the inner parser, which writes layersById, layersByIndex,
 * basemapLayers and slotLayerIds, and the accessors below, which read the ready maps and
 * preferences.
 */
class MapLayerSettings extends AbstractMapSettings implements LayerSettingsHost {

    /**
     * Cache of merged layers keyed by (base layer id, basemap layer id), where "" stands for a
     * missing side; every insertion is logged.
     */
    private static class LayerPairMap extends HashMap<Pair<String, String>, LayerSettings> {
        private static final String TAG = LayerPairMap.class.getSimpleName();

        public LayerSettings putLayerPair(Pair<String, String> key, LayerSettings value) {
            // A null key is printed as "null" instead of its two parts, so logging never
            // dereferences it.
            DebugLog.log(TAG, "put :: key = " + (key != null ? "[" + key.first + ", " + key.second + "]" : key) + ", layer = " + value);
            return super.put(key, value);
        }

        @Override
        public LayerSettings put(Pair<String, String> key, LayerSettings value) {
            // Overriding put lets plain put calls be logged too; putLayerPair calls super.put, so
            // the two methods don't recurse into each other.
            return putLayerPair(key, value);
        }
    }

    /**
     * One parser instance keeps its own pending state in these fields while the listeners run, and
     * onAfterParse turns that state into the outer layer collections.
     */
    protected class WeatherConfigParser extends XmlElementHandler<String> {
        /**
         * The static factory builds plain LayerSettings for layer definitions and MultiLayer
         * children; the animated one builds AnimatedLayerSettings for basemap layers.
         */
        private final StaticLayerFactory staticFactory = new StaticLayerFactory();
        private final AnimatedLayerFactory animatedFactory = new AnimatedLayerFactory();
        /**
         * Slot index to the layer ids listed under RasterLayersWeather, in document order;
         * applyRasterLayers consumes these and then clears them.
         */
        private final SparseArray<Set<String>> pendingSlotIds = new SparseArray<>();
        /**
         * Layer id to overlay names for LayerDefinitions, and below the same for BasemapLayers;
         * each section start hands its map to parseLayer through a Ref.
         */
        private final Map<String, Set<String>> layerOverlays = new HashMap<>();
        private final Map<String, Set<String>> basemapOverlays = new HashMap<>();

        /**
         * Stays null until a LayerNameOverrides element starts; while it is null
         * applyNameOverrides returns at once.
         */
        private Map<String, Map<String, String>> layerNameOverrides;

        /**
         * Published only when BasemapLayers ends; null makes applyBasemapLayers skip its work.
         */
        private Map<String, LayerSettings> basemapLayerMap;

        /**
         * Created at the start of each DefaultActiveLayersWeather element; the same Set instance
         * is stored into slotLayerIds at its end.
         */
        private Set<String> currentSlotIds;

        /**
         * Non-null only when LocalRadarSettings appeared; finishLayers applies it only in that
         * case.
         */
        private LocalRadarConfig localRadar;

        /**
         * Returns an empty set to collect into, or null when there are no overlays at all;
         * collectLayer reads null as "skip geodata resolution". Example: an empty overlays map
         * gives null.
         */
        private Set<GeodataSet> createGeodataSetIfNeeded(Map<String, Set<String>> overlays) {
            final boolean needGeoDataSet = overlays != null && !overlays.isEmpty();
            return needGeoDataSet ? new HashSet<GeodataSet>() : null;
        }

        /**
         * Maps each overlay name through geodataSets in overlay order; returns null if either
         * input is null or empty, so such a layer ends up with no geodata sets.
         */
        private Set<GeodataSet> resolveGeodataSets(Set<String> overlays, GeodataSetMap geodataSets) {
            Set<GeodataSet> result = null;
            if (overlays != null && !overlays.isEmpty() && geodataSets != null && !geodataSets.isEmpty()) {
                result = new LinkedHashSet<GeodataSet>();
                for (String name : overlays) {
                    result.add(geodataSets.get(name));
                }
            }
            return result;
        }

        /**
         * A MultiLayer becomes one LayerGroup; its inner Layer elements go into the group's own
         * LayerMap rather than the outer map, and at the end the group is stored in the outer map
         * as a single entry.
         */
        private void parseMultiLayer(
                Element parent,
                final Ref<Map<String, LayerSettings>> layersMapRef,
                final Ref<Map<String, Set<String>>> overlayMapRef) {
            Element layerChild = parent.getChild("MultiLayer");
            // The Refs let the anonymous listeners share the object being built, since captured
            // locals must be effectively final.
            final Ref<LayerGroup> groupRef = new Ref<LayerGroup>();
            final Ref<Map<String, LayerSettings>> layerMapRef = new Ref<Map<String, LayerSettings>>();
            layerChild.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    groupRef.value = new LayerGroup();
                    layerMapRef.value = new LayerMap();
                }

                @Override
                public void end() {
                    // The children are copied into a LinkedHashSet, which keeps the order in which
                    // the group's LayerMap returns its values.
                    groupRef.value.setLayerSet(new LinkedHashSet<LayerSettings>(layerMapRef.value.values()));
                    // The key is the id stored by the LayerID listener below, so a group is listed
                    // under its data provider id.
                    layersMapRef.value.put(groupRef.value.getDataProviderEntry().getId(), groupRef.value);
                    // Reset so that each MultiLayer starts from a fresh group and child map.
                    groupRef.value = null;
                    layerMapRef.value = null;
                }
            });
            layerChild.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Display names come from attributes named after each supported locale, not
                    // from the element text; an absent attribute yields null from
                    // Attributes.getValue, and that null is passed on.
                    for (String language : supportedLocales) {
                        groupRef.value.addDisplayName(language, attributes.getValue("", language));
                    }
                }

                @Override
                public void end(String body) {
                }
            });

            layerChild.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Looks the id up among the configured data provider entries; when none
                    // matches, a bare entry carrying only the id is created, so the group always
                    // has an entry to key on at its end.
                    DataProviderEntry entry = layerConfigSource.getConfigStore().getDataProviderEntries().get(body);
                    if (entry == null) {
                        entry = new DataProviderEntry();
                        entry.setId(body);
                    }
                    groupRef.value.setDataProviderEntry(entry);
                }
            });

            layerChild.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    groupRef.value.setShowLegend(ParseUtils.parseBoolean(body));
                }
            });

            // The units attribute is caught at the start and paired with the file name text at the
            // end, then cleared for the next legend.
            layerChild.getChild("LegendFileName").setTextElementListener(new TextElementListener() {
                private String units;

                @Override
                public void start(Attributes attributes) {
                    units = attributes.getValue("", "units");
                }

                @Override
                public void end(String body) {
                    groupRef.value.setLegendFileName(units, body);
                    units = null;
                }
            });

            layerChild.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // UnitDependent drives setTemperatureEnabled, parsed as a boolean.
                    groupRef.value.setTemperatureEnabled(ParseUtils.parseBoolean(body));
                }
            });

            layerChild.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The text is first turned into a resource name and then resolved to an id
                    // against the context.
                    groupRef.value.setLogo(ResourceUtils.getResourceId(ResourceUtils.getResourceName(body), context, -1));
                }
            });

            // Inner Layer elements write into the group's own map but share the outer overlay map,
            // so their overlays are still resolved by id later.
            parseLayer(layerChild, layerMapRef, overlayMapRef, staticFactory);
        }

        /**
         * Binds listeners for Layer elements under parent; the factory decides the LayerSettings
         * subclass, and each finished layer is stored under its LayerID text.
         */
        private void parseLayer(
                Element parent,
                final Ref<Map<String, LayerSettings>> layerMapRef,
                final Ref<Map<String, Set<String>>> overlaysMapRef,
                final LayerFactory factory) {
            Element layerChild = parent.getChild("Layer");
            final Ref<LayerSettings> layerRef = new Ref<>();
            // The id is kept apart from the layer because end() needs it as the map key.
            final Ref<String> idRef = new Ref<>();
            layerChild.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    layerRef.value = factory.create();
                }

                @Override
                public void end() {
                    layerMapRef.value.put(idRef.value, layerRef.value);
                    layerRef.value = null;
                    idRef.value = null;
                }
            });
            layerChild.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    idRef.value = body;
                    // Unlike the MultiLayer path there is no fallback entry here: an id missing
                    // from the configured entries leaves the layer with a null data provider
                    // entry, as Map.get returns null.
                    layerRef.value.setDataProviderEntry(layerConfigSource.getConfigStore().getDataProviderEntries().get(body));
                }
            });
            layerChild.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String language : supportedLocales) {
                        layerRef.value.addDisplayName(language, attributes.getValue("", language));
                    }
                }

                @Override
                public void end(String body) {
                }
            });

            layerChild.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                }

                @Override
                public void end(String body) {
                    // The text is parsed as an int and wrapped as a Range in seconds; for example
                    // "300" gives Range(SEC, 300).
                    layerRef.value.setRange(new Range(RangeUnit.SEC, ParseUtils.parseInt(body, 0)));
                }
            });

            layerChild.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setShowLegend(ParseUtils.parseBoolean(body));
                }
            });

            layerChild.getChild("ShowLoop").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setShowLoop(ParseUtils.parseBoolean(body));
                }
            });

            layerChild.getChild("LegendFileName").setTextElementListener(new TextElementListener() {
                private String units;

                @Override
                public void start(Attributes attributes) {
                    units = attributes.getValue("", "units");
                }

                @Override
                public void end(String body) {
                    layerRef.value.setLegendFileName(units, body);
                    units = null;
                }
            });

            layerChild.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setTemperatureEnabled(ParseUtils.parseBoolean(body));
                }
            });

            layerChild.getChild("Transparency").setTextElementListener(new TextElementListener() {
                private AlphaMode alphaMode;

                @Override
                public void start(Attributes attributes) {
                    // The units attribute picks the AlphaMode, and the body text at the end
                    // becomes the alpha value of the LayerStyle.
                    alphaMode = AlphaMode.fromName(attributes.getValue("", "units"));
                }

                @Override
                public void end(String body) {
                    layerRef.value.setTransparency(new LayerStyle(alphaMode, ParseUtils.parseInt(body, 0)));
                    alphaMode = null;
                }
            });

            layerChild.getChild("BumpMapping").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setBumpMapping(ParseUtils.parseBoolean(body));
                }
            });

            layerChild.getChild("WarningText").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setWarningText(body);
                }
            });

            layerChild.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerRef.value.setLogo(ResourceUtils.getResourceId(ResourceUtils.getResourceName(body), context, -1));
                }
            });

            // A separate handler binds the Overlays child of each Layer, keeping the overlay set
            // under construction in its own field instead of another Ref.
            new XmlElementHandler<Map<String, Set<String>> >() {
                private Set<String> overlays;

                private void bindOverlays(Element parent) {
                    Element overlaysChild = parent.getChild("Overlays");
                    overlaysChild.setElementListener(new ElementListener() {
                        @Override
                        public void start(Attributes attributes) {
                            overlays = new LinkedHashSet<String>();
                        }

                        @Override
                        public void end() {
                            // Overlays closes before its Layer does, so layerRef still holds the
                            // layer here; the key is the layer's id from its id helper.
                            overlaysMapRef.value.put(layerRef.value.getIdHelper().getId(), overlays);
                        }
                    });
                    overlaysChild.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                        @Override
                        public void end(String body) {
                            // A LinkedHashSet keeps overlay names in document order and collapses
                            // repeats.
                            overlays.add(body);
                        }
                    });
                }

                @Override
                protected void bindChildren(Element parent) {
                    bindOverlays(parent);
                }

            }.initElement(layerChild);
        }

        /**
         * Runs from onAfterParse and uses the slot ids, layers and overlays gathered by the
         * parser so far. It does nothing until both pending slot ids and layersById exist.
         */
        private void applyRasterLayers(GeoSettings loader, Map<String, Set<String>> overlays, GeodataSetMap geodataSets) {
            if (null == pendingSlotIds || 0 == pendingSlotIds.size() || null == layersById) {
                return;
            }
            // Created once and kept across parses, so a later parse appends to the same per-slot
            // sets.
            if (null == layersByIndex) {
                layersByIndex = new SparseArray<Set<LayerSettings>>();
            }
            for (int i = 0 ; i != pendingSlotIds.size() ; ++i) {
                int slotIndex = pendingSlotIds.keyAt(i);

                Set<LayerSettings> ungrouped = layersByIndex.get(slotIndex);
                // The first time a slot is seen, its set starts with the NONE placeholder, which
                // therefore always comes first; a set that already exists is reused and gets no
                // second placeholder.
                if (null == ungrouped) {
                    ungrouped = new LinkedHashSet<LayerSettings>();
                    layersByIndex.put(slotIndex, ungrouped);

                    ungrouped.add(createNoneLayer());
                }

                // A fresh collection for each slot; it stays null when there are no overlays.
                Set<GeodataSet> usedGeodataSets = createGeodataSetIfNeeded(overlays);

                // Local radar settings and composite builds must be in place before the layers are
                // collected and their children walked for geodata.
                finishLayers(layersById);

                Set<String> pendingLayerIds = pendingSlotIds.get(slotIndex);
                // An id with no definition gives null from layersById, and collectLayer skips it.
                for (String id : pendingLayerIds) {
                    LayerSettings l = layersById.get(id);
                    collectLayer(l, usedGeodataSets, overlays, geodataSets, ungrouped);
                    applyNameOverrides(id, l);
                }
                // The loader receives the union of geodata sets used by this slot's layers, or
                // null when there were no overlays.
                loader.setLayerGeodataSets(usedGeodataSets);
            }
            // Cleared so a repeated onAfterParse doesn't add the same layers again.
            pendingSlotIds.clear();
        }

        /**
         * Adds a non-null layer to the target set, resolving its geodata first only when a
         * collection set was created.
         */
        private void collectLayer(LayerSettings l, Set<GeodataSet> usedGeodataSets, Map<String, Set<String>> overlays, GeodataSetMap geodataSets, Set<LayerSettings> ungrouped) {
            if (null != l) {
                if (null != usedGeodataSets) {
                    collectGeodataSets(l, overlays, geodataSets, usedGeodataSets);
                }
                ungrouped.add(l);
            }
        }

        /**
         * Walks composites depth first: each child gets its own resolved set before the parent
         * gets one, and every non-null result is merged into the set. Example: group G whose child
         * A has overlays {x} and child B has none leaves A with {x}, B with null, and the set with
         * {x} plus G's own.
         */
        private void collectGeodataSets(LayerSettings l, Map<String, Set<String>> overlays, GeodataSetMap geodataSets, Set<GeodataSet> set) {
            if (l.isComposite()) {
                for (LayerSettings n : l.asComposite().getChildren()) {
                    collectGeodataSets(n, overlays, geodataSets, set);
                }
            }
            Set<GeodataSet> usedGeodataSets = resolveGeodataSets(overlays.get(l.getIdHelper().getId()), geodataSets);
            l.setGeodataSets(usedGeodataSets);
            if (null != usedGeodataSets) {
                set.addAll(usedGeodataSets);
            }
        }

        /**
         * Adds the override names on top of those parsed from the definition, one per locale key;
         * the override parser stores a value for every supported locale, with null where the
         * attribute was missing.
         */
        private void applyNameOverrides(String id, LayerSettings l) {
            if (null == layerNameOverrides) {
                return;
            }
            final Map<String, String> map = layerNameOverrides.get(id);
            if (null != map) {
                for (Map.Entry<String, String> name : map.entrySet()) {
                    l.addDisplayName(name.getKey(), name.getValue());
                }
            }
        }

        /**
         * Rebuilds basemapLayers from scratch on each call and reports the geodata union for
         * basemaps to the loader, null when there were no overlays.
         */
        private void applyBasemapLayers(GeoSettings loader, Map<String, Set<String>> overlays, GeodataSetMap geodataSets) {
            if (null == basemapLayerMap) {
                return;
            }
            basemapLayers = new LinkedHashSet<LayerSettings>();
            Set<GeodataSet> usedGeodataSets = createGeodataSetIfNeeded(overlays);
            finishLayers(basemapLayerMap);
            for (Map.Entry<String, LayerSettings> entry : basemapLayerMap.entrySet()) {
                collectLayer(entry.getValue(), usedGeodataSets, overlays, geodataSets, basemapLayers);
                applyNameOverrides(entry.getKey(), entry.getValue());
            }
            loader.setBasemapGeodataSets(usedGeodataSets);
        }

        /**
         * Only the entry whose key is exactly "LocalRadar" gets the radar values; every composite
         * is then built.
         */
        private void finishLayers(Map<String, LayerSettings> map) {
            for (Map.Entry<String, LayerSettings> entry : map.entrySet()) {
                String id = entry.getKey();
                LayerSettings l = entry.getValue();
                if ("LocalRadar".equals(id) && null != localRadar) {
                    localRadar.applyTo(l, layerConfigSource.getConfigStore().getDataProviderEntries());
                }

                if (l.isComposite()) {
                    l.asComposite().build();
                }
            }
        }

        /**
         * The map is created only when the element starts, so a document without
         * LayerNameOverrides leaves overrides off entirely.
         */
        private void parseLayerNameOverrides(Element parent) {
            Element child = parent.getChild("LayerNameOverrides");
            child.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    layerNameOverrides = new HashMap<>();
                }
            });

            final Ref<Map<String, String>> nameMapRef = new Ref<>();
            final Ref<String> idRef = new Ref<>();
            Element layerChild = child.getChild("Layer");
            layerChild.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    nameMapRef.value = new HashMap<>();
                }

                @Override
                public void end() {
                    // Stored when the Layer closes, after its LayerID has set idRef; a later Layer
                    // with the same id replaces the earlier names.
                    layerNameOverrides.put(idRef.value, nameMapRef.value);
                }
            });
            layerChild.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    idRef.value = body;
                }
            });
            // Only the start listener is set because the names come from attributes, so the text
            // body is ignored.
            layerChild.getChild("Name").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String locale : supportedLocales) {
                        nameMapRef.value.put(locale, attributes.getValue("", locale));
                    }
                }
            });
        }

        /**
         * At the start the previous basemap map and the loader's basemap geodata are cleared so
         * old results can't outlive this section; the new map is published only when the section
         * ends.
         */
        private void parseBasemapLayers(Element parent) {
            Element child = parent.getChild("BasemapLayers");
            final Ref<Map<String, LayerSettings> > layersMapRef = new Ref<>();
            final Ref<Map<String, Set<String>> > overlableMapRef = new Ref<>();
            child.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    basemapLayerMap = null;
                    // The settings manager must return a GeoSettings for GeodataSettings.class, or
                    // this cast throws ClassCastException.
                    final GeoSettings loader = (GeoSettings) settingsManager.getSettings(
                            GeodataSettings.class);
                    loader.setBasemapGeodataSets(null);

                    overlableMapRef.value = basemapOverlays;
                    layersMapRef.value = new LinkedHashMap<>();
                }

                @Override
                public void end() {
                    basemapLayerMap = layersMapRef.value;
                    layersMapRef.value = null;
                }
            });
            parseLayer(child, layersMapRef, overlableMapRef, animatedFactory);
        }

        /**
         * Placeholder offered first in each slot; its entry id "NONE" is the value the selection
         * code treats as "nothing chosen", and its display name is stored under a null locale key.
         */
        private LayerSettings createNoneLayer() {
            LayerSettings noneLayer = new LayerSettings();
            noneLayer.addDisplayName(null, context.getString(R.string.settings_none_layer_selected));
            DataProviderEntry entry = new DataProviderEntry();
            entry.setId("NONE");
            noneLayer.setDataProviderEntry(entry);
            return noneLayer;
        }

        /**
         * Each child overwrites one field of the LocalRadarConfig created when the element starts,
         * so these values depend on that start listener having run.
         */
        private void parseLocalRadarSettings(Element parent) {
            Element child = parent.getChild("LocalRadarSettings");
            child.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    localRadar = new LocalRadarConfig();
                }
            });
            child.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    localRadar.layerId = body;
                }
            });
            child.getChild("Latitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    localRadar.latitude = ParseUtils.parseDouble(body, 0.);
                }
            });
            child.getChild("Longitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    localRadar.longitude = ParseUtils.parseDouble(body, 0.);
                }
            });
            child.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The text is parsed as a float and then cast to int, which truncates toward
                    // zero; "12.9" becomes a radius of 12 miles.
                    localRadar.radius = new SweepArmLength(DistanceUnit.MILES, (int) ParseUtils.parseFloat(body, -1.f));
                }
            });
            child.getChild("SpeedSeconds").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    localRadar.speed = new SweepArmSpeed(SpeedUnit.SECONDS, (int) ParseUtils.parseFloat(body, -1.f));
                }
            });
            child.getChild("Opaqueness").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    localRadar.opaqueness = ParseUtils.parseFloat(body, -1.f);
                }
            });
        }

        /**
         * Plain Layer and MultiLayer children share one LinkedHashMap, so definitions keep
         * document order; layersById is nulled at the start, which makes applyRasterLayers skip
         * work until the section closes.
         */
        private void parseLayerDefinitions(Element parent) {
            Element child = parent.getChild("LayerDefinitions");
            final Ref<Map<String, LayerSettings> > layersMapRef = new Ref<>();
            final Ref<Map<String, Set<String>> > overlableMapRef = new Ref<>();
            child.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    layersById = null;
                    final GeoSettings loader = (GeoSettings) settingsManager.getSettings(
                            GeodataSettings.class);
                    loader.setLayerGeodataSets(null);

                    layersMapRef.value = new LinkedHashMap<>();
                    overlableMapRef.value = layerOverlays;
                }

                @Override
                public void end() {
                    layersById = layersMapRef.value;
                    layersMapRef.value = null;
                }
            });

            parseLayer(child, layersMapRef, overlableMapRef, staticFactory);
            parseMultiLayer(child, layersMapRef, overlableMapRef);
        }

        /**
         * These listeners write static TimingConfig fields, so the limits are shared by every
         * instance and read by getLoopLimit.
         */
        private void parseLoopingRestrictions(Element parent) {
            Element child = parent.getChild("LoopingRestrictions");
            child.getChild("WIFI").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    TimingConfig.wifiLoopLimit = ParseUtils.parseInt(body, 12);
                }
            });
            child.getChild("CELL").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    TimingConfig.cellLoopLimit = ParseUtils.parseInt(body, 5);
                }
            });
        }

        /**
         * Collects the default active ids for one slot; collectActiveLayers reads them later from
         * slotLayerIds.
         */
        protected final void parseSlotLayers(Element layersWeather, final int slotIndex) {
            layersWeather.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    currentSlotIds = new LinkedHashSet<String>();
                }

                @Override
                public void end() {
                    // Replaces any set stored earlier for the same slot.
                    slotLayerIds.put(slotIndex, currentSlotIds);
                }
            });
            layersWeather.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    currentSlotIds.add(body);
                }
            });
        }

        /**
         * Each slot binding here uses slot 1: RasterLayersWeather feeds the pending ids that build
         * the selectable list, and DefaultActiveLayersWeather feeds the default active ids.
         */
        @Override
        protected void bindChildren(Element parent) {
            parseLocalRadarSettings(parent);
            parseLayerDefinitions(parent);
            parseBasemapLayers(parent);
            parseLoopingRestrictions(parent);

            parsePendingSlotLayers(parent.getChild("RasterLayersWeather"), 1);
            parseSlotLayers(parent.getChild("DefaultActiveLayersWeather"), 1);

            parseLayerNameOverrides(parent);
        }

        /**
         * Each start replaces the slot's pending set, and each LayerID is appended to it; no end
         * listener is needed because applyRasterLayers reads the map directly.
         */
        protected final void parsePendingSlotLayers(Element layersWeather, final int slotIndex) {
            layersWeather.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    pendingSlotIds.put(slotIndex, new LinkedHashSet<String>());
                }
            });

            layersWeather.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    pendingSlotIds.get(slotIndex).add(body);
                }
            });
        }

        /**
         * Raster layers are applied before basemap layers, and both resolve overlays against the
         * same geodata map from the loader.
         */
        @Override
        public void onAfterParse() {
            final GeoSettings loader = (GeoSettings) settingsManager.getSettings(
                    GeodataSettings.class);
            final GeodataSetMap geodataSets = loader.getGeodataSets();

            applyRasterLayers(loader, layerOverlays, geodataSets);
            applyBasemapLayers(loader, basemapOverlays, geodataSets);
        }
    }

    /**
     * Values read from LocalRadarSettings; unset latitude and longitude stay 0.0, which applyTo
     * reads as "no centre".
     */
    private static class LocalRadarConfig {
        private String layerId;
        private double latitude;
        private double longitude;
        private SweepArmSpeed speed;
        private SweepArmLength radius;
        private float opaqueness;

        private void applyTo(LayerSettings layer, Map<String, DataProviderEntry> dataProviderEntryMap) {
            layer.setDataProviderEntry(dataProviderEntryMap.get(layerId));
            // Only the exact pair (0, 0) clears the centre: latitude 51.5 with longitude 0 still
            // gives a LatLng.
            layer.setCenter(0.0 == latitude && 0.0 == longitude ? null : new LatLng(latitude, longitude));
            layer.setSweepArmSpeed(speed);
            layer.setSweepArmLength(radius);
            layer.setOpacity(opaqueness);
        }
    }

    /**
     * Lets parseLayer build the right LayerSettings subclass without knowing which section it
     * serves.
     */
    private static interface LayerFactory {
        LayerSettings create();
    }

    private static class StaticLayerFactory implements LayerFactory {
        @Override
        public LayerSettings create() {
            return new LayerSettings();
        }
    }

    private static class AnimatedLayerFactory implements LayerFactory {
        @Override
        public LayerSettings create() {
            return new AnimatedLayerSettings();
        }
    }

    /**
     * Filled by applyBasemapLayers and consumed by initRasterLayers.
     */
    private Set<LayerSettings> basemapLayers;
    /**
     * The id lookups behind getLayers and getBasemapLayer; they hold only layers that passed
     * isLayerReady.
     */
    private LayerMap readyLayers,
            readyBasemapLayers;
    private Set<LayerSettings> skippedLayers,
            skippedBasemapLayers;
    /**
     * Every layer and group parsed from LayerDefinitions, ready or not, keyed by id.
     */
    private Map<String, LayerSettings> layersById;
    private final SettingsManager layerConfigSource;
    /**
     * Slot index to the selectable layers of that slot, with the NONE placeholder first.
     */
    private SparseArray<Set<LayerSettings> > layersByIndex;
    private final SparseArray<Set<String> > slotLayerIds;
    /**
     * Filled through each ready layer's id helper for every TimeDisplayMode; getIdsFor returns
     * null for a provider that has no ids.
     */
    private final Map<DataProvider, Set<String> > dataProviderLayerIds;
    /**
     * Both this and activeGeoData are set by collectActiveLayers and applied by
     * restoreSelectedLayer only when no selection has been stored yet.
     */
    private LayerSettings defaultLayer;
    private Set<GeodataSet> activeGeoData;
    private final Set<LayerListener> listeners;
    /**
     * One builder is reused; updateSettings overwrites all its fields before each build.
     */
    private final LayerStateBuilder layerState;
    private final LayerPairMap pairLayerCache = new LayerPairMap();
    /**
     * Preference keys read once from string resources.
     */
    private final String layerTypeKey,
            basemapLayerTypeKey,
            timeDisplayModeKey,
            dataDisplayModeKey,
            sweepingRadarGridKey;

    MapLayerSettings(Context context, SettingsManager settings, SettingsProvider settingsProvider, SharedPreferences pref) {
        super(context, settings, settingsProvider, pref);
        this.layerConfigSource = settings;

        layerState = new LayerStateBuilderImpl();
        listeners = new LinkedHashSet<LayerListener>();

        readyLayers = new LayerMap();
        readyBasemapLayers = new LayerMap();
        skippedLayers = new LinkedHashSet<LayerSettings>();
        skippedBasemapLayers = new LinkedHashSet<LayerSettings>();
        slotLayerIds = new SparseArray<Set<String>>();
        dataProviderLayerIds = new EnumMap<DataProvider, Set<String>>(DataProvider.class);

        layerTypeKey = this.context.getString(R.string.layer_type);
        basemapLayerTypeKey = this.context.getString(R.string.basemap_layer_type);
        timeDisplayModeKey = this.context.getString(R.string.layer_time_display_mode);
        dataDisplayModeKey = this.context.getString(R.string.layer_data_display_mode);
        sweepingRadarGridKey = this.context.getString(R.string.sweeping_radar_grid);
    }

    /**
     * A missing side becomes "": base "RADAR" with no basemap gives the key ("RADAR", "").
     */
    private Pair<String, String> buildLayerPair(LayerSettings layer, LayerSettings basemapLayer) {
        return Pair.create(
                null == layer ? "" : layer.getIdHelper().getId(),
                null == basemapLayer ? "" : basemapLayer.getIdHelper().getId());
    }

    /**
     * Geodata of the old layer is disabled before that of the new one is enabled, so a set used by
     * both ends up enabled. A null new layer writes a null string, which SharedPreferences treats
     * as removing the key.
     */
    private void applyLayerChange(LayerSettings oldLayer, LayerSettings newLayer, String id) {
        if (oldLayer != null && oldLayer.hasGeodata()) {
            for (GeodataSet geodataSet : oldLayer.getGeodataSets()) {
                settingsManager.getSettings(
                        GeodataSettings.class).setGeodataSetEnabled(geodataSet, false, null);
            }
        }
        String layerId = newLayer == null ? null : newLayer.getIdHelper().getId();
        preferences.edit().putString(id, layerId).apply();
        if (newLayer != null && newLayer.hasGeodata()) {
            for (GeodataSet geodataSet : newLayer.getGeodataSets()) {
                settingsManager.getSettings(
                        GeodataSettings.class).setGeodataSetEnabled(geodataSet, true, null);
            }
        }
    }

    /**
     * Each default id is matched against geodata set names first and layer ids second; when
     * several layer ids match, the last one wins. activeGeoData is replaced only when the slot has
     * ids, and a slot without its own entry falls back to slot 1.
     */
    private void collectActiveLayers(Map<String, LayerSettings> layersById, GeodataSetMap geoDataSets, int slotIndex) {
        {
            Set<String> ids = slotLayerIds.get(slotIndex, slotLayerIds.get(1));
            if (ids != null && !ids.isEmpty()) {
                activeGeoData = new HashSet<GeodataSet>();

                for (String id : ids) {
                    if (geoDataSets.containsKey(id)) {
                        activeGeoData.add(geoDataSets.get(id));
                    }
                    else if (layersById.containsKey(id)) {
                        defaultLayer = layersById.get(id);
                    }
                }
            }
        }
    }

    /**
     * Ready means the layer has an id and every geodata set it needs is supported.
     */
    private boolean isLayerReady(LayerSettings l) {
        return null != l.getIdHelper().getId() && hasAllGeoData(l);
    }

    /**
     * A layer without geodata passes; one unsupported set is enough to fail.
     */
    private boolean hasAllGeoData(LayerSettings l) {
        if (l.hasGeodata()) {
            for (GeodataSet geodataSet : l.getGeodataSets()) {
                if (!settingsManager.getSettings(
                        GeodataSettings.class).isGeodataSetSupported(geodataSet)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Set<String> getIdsFor(DataProvider group) {
        return dataProviderLayerIds.get(group);
    }

    /**
     * A stored id is first migrated, and the stored value is rewritten only when migration changed
     * it.
     */
    @Override
    public void restoreSelectedLayer() {
        String key = preferences.getString(layerTypeKey, null);
        if (!TextUtils.isEmpty(key)) {
            String migratedId = LayerIdMigration.migrate(key);
            if (!key.equals(migratedId)) {
                preferences.edit().putString(layerTypeKey, migratedId).apply();
            }
        }

        // Only a missing value counts as first use; an empty string is not null and so causes no
        // reset.
        boolean needReset = null == key;
        if (needReset) {
            preferences.edit().putString(layerTypeKey, "NONE").apply();
        }

        // On first use NONE is stored first, so the setLayer call below finds no old base layer
        // through getBaseLayer and then stores the default layer's id in place of NONE.
        if (needReset) {
            if (null != defaultLayer) {

                setLayer(defaultLayer);
            }
            if (!(null == activeGeoData || activeGeoData.isEmpty())) {
                GeodataSettings loader = settingsManager
                        .getSettings(GeodataSettings.class);
                for (GeodataSet geoDataSet : activeGeoData) {
                    loader.setGeodataSetEnabled(geoDataSet, true, null);
                }
            }
        }
    }

    /**
     * Layers that have no id or that need unsupported geodata go into skippedLayers or
     * skippedBasemapLayers, not into the lookup maps. As a result, getLayers() and
     * getBasemapLayer() never return them.
     */
    void initRasterLayers(int slotIndex) {
        // The selectable list is built only when onAfterParse has filled layersByIndex.
        if (layersByIndex != null && layersByIndex.size() != 0) {
            Set<LayerSettings> layers = layersByIndex.get(slotIndex);
            if (layers != null) {
                for (LayerSettings l : layers) {
                    if (!isLayerReady(l)) {
                        skippedLayers.add(l);
                        continue;
                    }
                    readyLayers.addLayer(l);
                    // A ready layer's ids are registered for every TimeDisplayMode value.
                    for (TimeDisplayMode t : TimeDisplayMode.values()) {
                        l.getIdHelper().addToDataProvider(dataProviderLayerIds, t);
                    }
                }
            }
        }

        // Basemap layers go into readyBasemapLayers, which getBasemapLayer reads.
        if (basemapLayers != null) {
            for (LayerSettings l : basemapLayers) {
                if (!isLayerReady(l)) {
                    skippedBasemapLayers.add(l);
                    continue;
                }
                readyBasemapLayers.addLayer(l);
                for (TimeDisplayMode t : TimeDisplayMode.values()) {
                    l.getIdHelper().addToDataProvider(dataProviderLayerIds, t);
                }
            }
        }

        DebugLog.log(tag, "initRasterLayers :: configuredDataProviderLayerIDs = " + dataProviderLayerIds);

        GeoSettings loader = (GeoSettings) settingsManager.getSettings(GeodataSettings.class);
        // Runs after the ready maps are filled; it reads layersById, which holds all parsed
        // definitions.
        collectActiveLayers(layersById, loader.getGeodataSets(), slotIndex);
    }

    @Override
    public void setLayer(LayerSettings layer) {

        // Switching to a layer with no data while in FUTURE mode falls back to PAST; the display
        // mode is then reset to STATIC before the selection is stored.
        DebugLog.log(tag, "setCurrentMapLayer " + (layer.getDisplayName(context)));

        if (null != layer && !layer.isDataAvailable() && TimeDisplayMode.FUTURE == getTimeDisplayMode()) {
            setTimeDisplayMode(TimeDisplayMode.PAST);
        }

        // This check still sees the previously stored layer, because applyLayerChange runs
        // afterwards.
        setDisplayMode(DisplayMode.STATIC);
        applyLayerChange(
                getBaseLayer(), layer, layerTypeKey);
        // Listeners are notified before the subclass hook runs, so they see the new layer first.
        notifyListeners();
        onLayerChanged(layer);
    }

    /**
     * Empty hook that subclasses can override; it runs after listeners have been notified.
     */
    protected void onLayerChanged(LayerSettings layer) {
    }

    /**
     * A null mode, or one that the current merged layer doesn't support, is ignored without
     * notification.
     */
    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        if (displayMode != null && displayMode.isSupportedBy(getLayer())) {
            putString(dataDisplayModeKey, displayMode.name());
            notifyListeners();
        }
    }

    /**
     * Stores and notifies only when the mode is available for the current layer and differs from
     * the stored one, so repeated calls cause no extra notifications.
     */
    public void setTimeDisplayMode(TimeDisplayMode direction) {
        if (direction != null && direction.isAvailable(getLayer(), this)
                && !preferences.getString(timeDisplayModeKey, "").equals(direction.name())) {
            putString(timeDisplayModeKey, direction.name());
            notifyListeners();
        }
    }

    /**
     * A newly added listener gets the current state at once; adding one already present does
     * nothing.
     */
    @Override
    public void addListener(LayerListener listener) {
        synchronized (listeners) {
            if (listeners.add(listener)) {
                updateSettings();
                listener.onLayerStateChanged(layerState.build());
            }
        }
    }

    /**
     * Callbacks run while the lock is held and the set is iterated, so a listener must not add or
     * remove listeners from inside onLayerStateChanged: changing a LinkedHashSet during iteration
     * throws ConcurrentModificationException.
     */
    private void notifyListeners() {
        synchronized (listeners) {
            updateSettings();
            LayerState state = layerState.build();
            for (LayerListener listener : listeners) {
                listener.onLayerStateChanged(state);
            }
        }
    }

    /**
     * Refreshes the shared builder from the current preferences; sweep options are set only for a
     * sweeping radar layer and cleared otherwise.
     */
    private void updateSettings() {
        LayerSettings layer = getLayer();
        layerState
                .setLayer(layer)
                .setDisplayMode(getDisplayMode())
                .setTimeDirection(getTimeDisplayMode());
        if (null != layer && layer.isSweepingRadar()) {
            layerState.setOptions(getSweepingRadarGrid());
        } else {
            layerState.setOptions(null);
        }
    }

    // keeps the stored transparency in sync across all layers
    private void syncTransparency(LayerSettings mergedLayerSettings) {
        // The preference holds an alpha value despite its key name. On the first call (-1) the
        // merged layer's alpha is stored; later, if the merged alpha differs, every ready layer
        // with a transparency is set to the stored value. Example: stored 128, merged 255, so all
        // layers get alpha 128.
        if (mergedLayerSettings != null) {
            int layerId = preferences.getInt("[layer_transparency]layer_id_", -1);
            int transparency = mergedLayerSettings.getTransparency().getAlpha();
            if (-1 == layerId) {
                preferences.edit().putInt("[layer_transparency]layer_id_", transparency).apply();
            } else if (transparency != layerId) {
                for (LayerSettings layer : getLayers().values()) {
                    if (null != layer && null != layer.getTransparency()) {
                        layer.getTransparency().setAlpha(layerId);
                    }
                }
            }
        }
    }

    /**
     * Combines the stored base layer and basemap: both present gives a merged LayerGroup, one
     * present gives that layer itself, and none gives null; results are cached by their id pair.
     */
    @Override
    public LayerSettings getLayer() {
        LayerSettings baseLayer = getBaseLayer();
        LayerSettings basemapLayer = getBasemapLayer();
        Pair<String, String> key = buildLayerPair(baseLayer, basemapLayer);

        LayerSettings mergedLayerSettings = null;
        if (baseLayer != null && basemapLayer != null) {
            // Keys with two non-empty ids are written only in this branch, so the cached value is
            // a LayerGroup.
            mergedLayerSettings = (LayerGroup) pairLayerCache.get(key);
            if (null == mergedLayerSettings) {
                LayerGroup group = LayerGroup.merge(baseLayer, basemapLayer);
                // When merge returns null nothing is cached, so the next call tries again, and
                // syncTransparency returns early on null.
                if (group != null) {
                    mergedLayerSettings = group;
                    group.build();
                    pairLayerCache.putLayerPair(key, mergedLayerSettings);
                }
            }
            syncTransparency(mergedLayerSettings);
        } else if (baseLayer != null) {
            mergedLayerSettings = pairLayerCache.get(key);
            if (mergedLayerSettings == null) {
                mergedLayerSettings = baseLayer;
                pairLayerCache.putLayerPair(key, mergedLayerSettings);
            }
            syncTransparency(mergedLayerSettings);
        } else if (basemapLayer != null) {
            mergedLayerSettings = pairLayerCache.get(key);
            if (mergedLayerSettings == null) {
                mergedLayerSettings = basemapLayer;
                pairLayerCache.putLayerPair(key, mergedLayerSettings);
            }
            syncTransparency(mergedLayerSettings);
        }

        return mergedLayerSettings;
    }

    @Override
    public void removeListener(LayerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * This shares its key with isLoopingOnRecreateEnabled, which reads false until something has
     * been stored.
     */
    @Override
    public void setLoopingOnRecreateEnabled(boolean enabled) {
        preferences.edit().putBoolean(
                "param_enable_map_looping_on_recreate", enabled).apply();
    }

    /**
     * Each call returns a new parser with its own pending state, while the layer collections it
     * fills are shared through this instance.
     */
    @Override
    public XmlListener createLayerFactory() {
        return new WeatherConfigParser();
    }

    /**
     * A null or "NONE" stored id gives null. A stored id missing from the ready basemaps falls
     * back to the first ready basemap marked as default, and stores its id.
     */
    public LayerSettings getBasemapLayer() {
        LayerSettings basemapLayer = null;
        String basemap = preferences.getString(basemapLayerTypeKey, null);
        if (!"NONE".equals(basemap) && basemap != null) {
            if (readyBasemapLayers == null || !readyBasemapLayers.containsKey(basemap)) {
                // fall back to the first default basemap and store it
                for (LayerSettings layerSettings : readyBasemapLayers.values()) {
                    if (layerSettings.isDefaultLayer()) {
                        applyLayerChange(
                                null, layerSettings, basemapLayerTypeKey);
                        return layerSettings;
                    }
                }
                return null;
            }
            basemapLayer = readyBasemapLayers.get(basemap);
        }
        return basemapLayer;
    }

    @Override
    public LayerSettings getBaseLayer() {
        LayerSettings baseLayer = null;
        String layerId = preferences.getString(layerTypeKey, null);
        // A stored "NONE" returns null at once; any other value, including null, goes through the
        // lookups below.
        if (!"NONE".equals(layerId)) {
            // A fallback is picked first: the first ready layer, in getLayers() order, whose entry
            // id isn't "NONE". That skips the placeholder.
            for (LayerSettings layerSettings : getLayers().values()) {
                if (!"NONE".equals(layerSettings.getDataProviderEntry().getId())) {
                    baseLayer = layerSettings;
                    break;
                }
            }
            // An exact id match is returned without writing anything.
            if (null != layerId && getLayers().containsKey(layerId)) {
                return getLayers().get(layerId);
            } else {
                // a stored alternative id is replaced by the layer's current id
                for (LayerSettings layerSettings : getLayers().values()) {
                    LayerIdHelper id = layerSettings.getIdHelper();
                    // Example: a stored value that equals one layer's helper key is replaced in
                    // preferences by that layer's id, which later calls then match directly.
                    if (id.getKey().equals(layerId)) {
                        layerId = id.getId();
                        preferences.edit().putString(
                                layerTypeKey, layerId).apply();
                        return layerSettings;
                    }
                }
            }
            // When nothing matches, the fallback is stored and returned; if there is no fallback,
            // null is written, which removes the key.
            applyLayerChange(
                    null, baseLayer, layerTypeKey);
            return baseLayer;
        }

        return null;
    }

    @Override
    public LayerMap getLayers() {
        return readyLayers;
    }

    @Override
    public DisplayMode getDisplayMode() {
        // An empty value stores and returns STATIC; a stored name that isn't a DisplayMode
        // constant makes valueOf throw IllegalArgumentException.
        String name = preferences.getString(dataDisplayModeKey, null);
        DisplayMode mode;
        if (TextUtils.isEmpty(name)) {
            mode = DisplayMode.STATIC;
            putString(
                    dataDisplayModeKey, mode.name());
        } else {
            mode = DisplayMode.valueOf(name);
        }
        return mode;
    }

    public TimeDisplayMode getTimeDisplayMode() {
        // Same scheme with PAST as the default, written directly through the editor.
        String name = preferences.getString(timeDisplayModeKey, null);
        TimeDisplayMode mode;
        if (TextUtils.isEmpty(name)) {
            mode = TimeDisplayMode.PAST;
            preferences.edit().putString(
                    timeDisplayModeKey, mode.name()).apply();
        } else {
            mode = TimeDisplayMode.valueOf(name);
        }
        return mode;
    }

    public SweepOptions getSweepingRadarGrid() {
        // Defaults to NONE when nothing is stored.
        return SweepOptions.fromName(
                preferences.getString(sweepingRadarGridKey, SweepOptions.NONE.name()));
    }

    @Override
    public int getLoopLimit() {
        int limit;
        // Only a MOBILE connection uses the cellular limit; every other connection type uses the
        // Wi-Fi limit.
        switch (NetworkUtils.getConnectionType(context)) {
            case WIFI:
                limit = TimingConfig.wifiLoopLimit;
                break;
            case MOBILE:
                limit = TimingConfig.cellLoopLimit;
                break;
            default:
                limit = TimingConfig.wifiLoopLimit;
                break;
        }
        return limit;
    }

    @Override
    public boolean isLoopingOnRecreateEnabled() {
        return preferences.getBoolean(
                "param_enable_map_looping_on_recreate", false);
    }

    @Override
    public boolean isReady() {
        // Readiness is decided by the filter settings matching "PastFutureLooping".
        return settingsManager.getSettings(SettingFilter.class).matches("PastFutureLooping");
    }
}
