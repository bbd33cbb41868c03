/*
 * Robolectric tests that feed MapSettingsLoader small inline XML in place of its layer files, then
 * check the parsed LayerSettings through the MapLayerSettings host. PROVIDERS maps layer ids to
 * past and future provider ids and adds one geodata set; CONFIG defines single layers, a group of
 * two, basemaps, loop limits per connection, the offered raster layers, default active layers and
 * a name override. load runs before each test, and restoreLimits sets the static loop limits back
 * to 12 and 5 afterwards.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.settings.units.PressureUnit;
import com.belronor.android.framework.map.settings.layers.DisplayMode;
import com.belronor.android.framework.map.settings.layers.TimeDisplayMode;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;
import com.belronor.android.framework.map.settings.layers.TimingConfig;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the map settings: the config parsers, layer ids for past and future, groups. */
@RunWith(RobolectricTestRunner.class)
public class MapConfigRulesTest {
    /**
     * Rain has both a past and a future provider id; Cloud, Hail and Roads have only a past one.
     * Hills has no entry here, which the id test relies on.
     */
    private static final String PROVIDERS = "<MapLayers>"
            + provider("Rain", "rain", "rainfc") + provider("Cloud", "cloud", null) + provider("Hail", "hail", null)
            + provider("Roads", "roads", null)
            + "<Geodata><GeodataID>Storms</GeodataID><Name>Storms</Name><Url>https://data.example/s</Url>"
            + "<Category>weather</Category></Geodata></MapLayers>";

    /**
     * Shows a loop and links the Storms geodata set as an overlay.
     */
    private static final String RAIN = "<Layer><LayerID>Rain</LayerID><Name en=\"Rain\"/><ShowLoop>true</ShowLoop>"
            + "<Transparency units=\"percent\">30</Transparency><Overlays><LayerID>Storms</LayerID></Overlays></Layer>";
    /**
     * ShowLoop is false, which the display mode test relies on when LOOPING is refused.
     */
    private static final String CLOUD = "<Layer><LayerID>Cloud</LayerID><Name en=\"Cloud\"/><ShowLoop>false</ShowLoop>"
            + "<Transparency units=\"percent\">50</Transparency></Layer>";

    /**
     * Hail is defined but not listed under RasterLayersWeather, so it is not offered; RainCloud
     * groups Rain and Cloud; WIFI 9 and CELL 3 are the loop limits expected below, and Cloud is
     * renamed Clouds.
     */
    private static final String CONFIG = "<MapConfig><LayerDefinitions>" + RAIN + CLOUD
            + "<Layer><LayerID>Hail</LayerID><Name en=\"Hail\"/></Layer>"
            + "<MultiLayer><LayerID>RainCloud</LayerID><Name en=\"Both\"/>" + RAIN + CLOUD + "</MultiLayer></LayerDefinitions>"
            + "<BasemapLayers><Layer><LayerID>Hills</LayerID><Name en=\"Hills\"/></Layer>"
            + "<Layer><LayerID>Roads</LayerID><Name en=\"Roads\"/></Layer></BasemapLayers>"
            + "<LoopingRestrictions><WIFI>9</WIFI><CELL>3</CELL></LoopingRestrictions>"
            + "<RasterLayersWeather><LayerID>Rain</LayerID><LayerID>Cloud</LayerID><LayerID>RainCloud</LayerID></RasterLayersWeather>"
            + "<DefaultActiveLayersWeather><LayerID>Cloud</LayerID><LayerID>Storms</LayerID></DefaultActiveLayersWeather>"
            + "<LayerNameOverrides><Layer><LayerID>Cloud</LayerID><Name en=\"Clouds\"/></Layer></LayerNameOverrides></MapConfig>";

    private final Context context = RuntimeEnvironment.getApplication();
    private MapSettingsLoader loader;
    private MapLayerSettings host;

    /**
     * Builds one provider entry; a null future leaves out the future parameter, as for every layer
     * but Rain.
     */
    private static String provider(String id, String past, String future) {
        return "<Layer><LayerID>" + id + "</LayerID><DataProvider>TeSerra30</DataProvider>"
                + "<Parameter name=\"teserra30PastLayerId\">" + past + "</Parameter>"
                + (future == null ? "" : "<Parameter name=\"teserra30FutureLayerId\">" + future + "</Parameter>") + "</Layer>";
    }

    private static InputStream stream(String xml) {
        // UTF-8 bytes, so the parse does not depend on the platform charset.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The framework's loader, with the small configs above in place of the shipped layer files. */
    @Before
    public void load() {
        // Only the two config openers are overridden; everything else is the real loader.
        loader = new MapSettingsLoader(context) {
            @Override
            protected InputStream openMapLayersConfig() {
                return stream(PROVIDERS);
            }

            @Override
            protected InputStream openLayersConfig(SettingsCallback callback) {
                return stream(CONFIG);
            }
        };
        loader.loadSettings(new ConfigLoader("unused.xml"));
        // Held as MapLayerSettings so the tests can reach getIdsFor and the time display mode.
        host = (MapLayerSettings) loader.getSettings(LayerSettingsHost.class);
    }

    @After
    public void restoreLimits() {
        // Puts back 12 and 5, so the 9 and 3 read from CONFIG do not carry into later tests.
        TimingConfig.wifiLoopLimit = 12;
        TimingConfig.cellLoopLimit = 5;
    }

    @Test
    public void parsersReadDefinitionsOverridesDefaultsAndLoopingRestrictions() {
        // only the listed raster layers are offered, after the NONE entry; the basemap is not one of them
        assertEquals(Arrays.asList("NONE", "Rain", "Cloud", "RainCloud"), new ArrayList<>(host.getLayers().keySet()));
        // The current layer is Cloud, the raster layer among the defaults, and its display name
        // comes from LayerNameOverrides rather than its definition.
        LayerSettings cloud = host.getLayer();
        assertEquals("Cloud", cloud.getIdHelper().getId());
        assertEquals("Clouds", cloud.getDisplayName(context));

        LayerSettings rain = host.getLayers().get("Rain");
        // Rain's Overlays entry links it to the Storms set from PROVIDERS, and the set is enabled,
        // Storms being listed among the default active layers.
        GeodataSet storms = rain.getGeodataSets().iterator().next();
        assertEquals("Storms", storms.getId());
        assertTrue(loader.getSettings(GeodataSettings.class).isGeodataSetEnabled(storms));

        // a layer that shows no loop keeps the static mode
        host.setDisplayMode(DisplayMode.LOOPING);
        assertEquals(DisplayMode.STATIC, host.getDisplayMode());
        host.setLayer(rain);
        host.setDisplayMode(DisplayMode.LOOPING);
        assertEquals(DisplayMode.LOOPING, host.getDisplayMode());

        // the loop limit depends on the connection
        assertEquals(3, host.getLoopLimit());
        // Before a network is set on the shadow the limit is CELL's 3; a connected Wi-Fi network
        // switches it to WIFI's 9.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(9, host.getLoopLimit());

        // unit names read the same under a Turkish default locale, whose capital of i is dotted
        Locale locale = Locale.getDefault();
        // Restored in finally, so a failed assertion does not leave the Turkish locale in place
        // for other tests.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(PressureUnit.MILLIBARS, PressureUnit.fromString("millibars"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void layerIdsForPastFutureAndGroups() {
        LayerSettings rain = host.getLayers().get("Rain");
        LayerSettings group = host.getLayers().get("RainCloud");
        // Compared as sets, so order is not tested for a single layer; the group below is compared
        // as a list, so Rain's id must come before Cloud's.
        assertEquals(Collections.singleton("rain"), new HashSet<>(rain.getIdHelper().getIds(TimeDisplayMode.PAST)));
        assertEquals(Collections.singleton("rainfc"), new HashSet<>(rain.getIdHelper().getIds(TimeDisplayMode.FUTURE)));
        assertEquals(Arrays.asList("rain", "cloud"), new ArrayList<>(group.getIdHelper().getIds(TimeDisplayMode.PAST)));
        // a group shows the future only when every part has it
        assertTrue(group.getIdHelper().getIds(TimeDisplayMode.FUTURE).isEmpty());
        // The key joins the part ids with an underscore, in definition order.
        assertEquals("Rain_Cloud", group.getIdHelper().getKey());
        // the basemap the providers lack (Hills) is passed over, the one after it kept
        assertEquals(new HashSet<>(Arrays.asList("rain", "rainfc", "cloud", "roads")),
                host.getIdsFor(DataProvider.TESERRA_3_0));

        // the future can be chosen on a layer that has it, and a layer without it brings back the past
        host.setTimeDisplayMode(TimeDisplayMode.FUTURE);
        // Cloud, the current layer, has no future id, so choosing FUTURE is refused.
        assertEquals(TimeDisplayMode.PAST, host.getTimeDisplayMode());
        host.setLayer(rain);
        host.setTimeDisplayMode(TimeDisplayMode.FUTURE);
        assertEquals(TimeDisplayMode.FUTURE, host.getTimeDisplayMode());
        host.setLayer(group);
        assertEquals(TimeDisplayMode.PAST, host.getTimeDisplayMode());
    }
}
