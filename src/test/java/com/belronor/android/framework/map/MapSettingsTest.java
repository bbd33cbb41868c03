/*
 * Loads map settings from the shipped weather_map_config.xml through MapSettingsLoader and checks
 * the parsed layers, their defaults and the geodata sets, then changes layer, display mode and map
 * type and loads again to see the choices kept. Listeners on the layer host and the map type
 * record each reported value, so the test checks what was announced as well as what is stored.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.belronor.android.framework.map.settings.SettingsProvider;
import com.belronor.android.framework.map.settings.layers.DisplayMode;
import com.belronor.android.framework.map.settings.layers.TimeDisplayMode;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.layers.LayerState;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.belronor.android.framework.map.settings.maptype.MapTypeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 12, part 1: the map's settings load from the shipped configs and keep the user's choices. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new loader and reads the configs again.
     */
    private SettingsProvider load() {
        MapSettingsLoader loader = new MapSettingsLoader(context);
        loader.loadSettings(new ConfigLoader("weather_map_config.xml"));
        return loader.getMapSettings(1);
    }

    @Test
    public void shippedConfigsGiveLayersAndDefaultsAndChoicesAreKeptAndReported() {
        SettingsProvider settings = load();
        LayerSettingsHost host = settings.getSetting(LayerSettingsHost.class);
        MapTypeSettings type = (MapTypeSettings) settings.getSetting(MapTypeProvider.class);

        // The order of keys is checked too, so a reordered config changes this expectation.
        assertEquals(Arrays.asList("NONE", "Radar", "Satellite", "RadarSatellite", "Traffic"), new ArrayList<>(host.getLayers().keySet()));
        LayerSettings radar = host.getLayer();
        assertEquals("Doppler Radar", radar.getDisplayName(context));
        assertEquals("radar", radar.getPastId());
        assertEquals("futureradar", radar.getFutureId());
        // Checks the transparency by the alpha it sets on a black drawable.
        assertEquals(204, radar.getTransparency().apply(new ColorDrawable(Color.BLACK), null).getAlpha());
        assertEquals(DisplayMode.STATIC, host.getDisplayMode());
        assertEquals(TimeDisplayMode.PAST, ((MapLayerSettings) host).getTimeDisplayMode());
        assertEquals(MapTypeOption.TERRAIN, type.getMapType());
        assertEquals(new HashSet<>(Arrays.asList("StormTracks", "WatchesWarnings", "TrafficIncidents")),
                settings.getSetting(GeodataSettings.class).getConfiguration().keySet());

        List<LayerState> states = new ArrayList<>();
        // Method references collect every LayerState and map type the listeners report.
        host.addListener(states::add);
        List<MapTypeOption> types = new ArrayList<>();
        type.addTypeListener(types::add);
        LayerSettings group = host.getLayers().get("RadarSatellite");
        host.setLayer(group);
        host.setDisplayMode(DisplayMode.LOOPING);
        type.setMapType(MapTypeOption.SATELLITE);

        // The first recorded state still names radar, although the first change made is to the
        // group, and the map type list likewise begins with TERRAIN before SATELLITE.
        assertEquals(radar, states.get(0).getLayer());
        LayerState last = states.get(states.size() - 1);
        assertEquals(group, last.getLayer());
        assertEquals(DisplayMode.LOOPING, last.getDisplayMode());
        assertEquals(Arrays.asList(MapTypeOption.TERRAIN, MapTypeOption.SATELLITE), types);

        // The second load must come back with the group, looping and satellite chosen above.
        SettingsProvider again = load();
        LayerSettingsHost kept = again.getSetting(LayerSettingsHost.class);
        assertEquals("RadarSatellite", kept.getLayer().getIdHelper().getId());
        assertEquals(DisplayMode.LOOPING, kept.getDisplayMode());
        assertEquals(MapTypeOption.SATELLITE, ((MapTypeSettings) again.getSetting(MapTypeProvider.class)).getMapType());
    }
}
