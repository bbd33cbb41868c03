/*
 * Drives the radar map from the main screen's menu under Robolectric and checks which frame tiles
 * it asks for, using the request paths recorded on the StandIn server. Each test first serves
 * frame lists and a radar status document with StandIn.put, then opens the map through openRadar
 * and polls with Screens.idleUntil until a path appears or a view changes. setUp stores the
 * server's request count in the static mark, so requested only scans requests made after that
 * point. TrafficMapTest reuses setUp, ACCOUNT and requested, so the same order applies there:
 * setUp runs first, then requested.
 */
package com.sydania.news.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.radar.RadarLayerConfig;
import com.belronor.android.framework.radar.SmartRadarManager;
import com.google.android.gms.maps.GoogleMap;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the radar map, opened from the main screen's menu, on frames and tiles of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RadarMapTest {
    /**
     * Host and path prefix that every tile request of this map starts with; a frame's tiles follow
     * it as layer/time/, for example radar/1700000600000/.
     */
    static final String ACCOUNT = "data.example/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/";
    private static final String STATUS = "/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/radarinfo/status";
    /**
     * Three frame times 300000 ms apart, served oldest first; TIMES[2] is the newest and so the
     * first frame shown.
     */
    private static final long[] TIMES = {1700000000000L, 1700000300000L, 1700000600000L};

    /** The number of requests the server had when the test began. */
    private static int mark;

    /**
     * Runs before each test and is also called from TrafficMapTest, so both classes share its
     * resets and its request mark.
     */
    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        // Taken before any screen opens, so every request of this test sits at index mark or later
        // in the server's list.
        mark = StandIn.server().requested().size();
    }

    @Test
    public void theRadarMapLoopsTheServedFramesOfItsLayerAndALayerChangeAsksForTheNewLayer() throws Exception {
        // The radar layer gets three past frames and no future ones, while the satellite layer
        // gets only TIMES[2], which is the frame the layer change below waits for.
        StandIn.put("data.example", "/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/radar/frames",
                "{\"past\":[" + TIMES[0] + "," + TIMES[1] + "," + TIMES[2] + "],\"future\":[]}");
        StandIn.put("data.example", "/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/satellite/frames", "{\"past\":[" + TIMES[2] + "]}");
        // An empty features list means no radar site is listed, so nothing here depends on Smart
        // Radar.
        StandIn.put("data.example", STATUS, "{\"features\":[]}");
        // null leaves the config's own map settings in place.
        final Activity screen = openRadar(null);

        // a tap on the timeline loops the frames, oldest to newest and round again
        final TextView timeline = (TextView) screen.findViewById(R.id.frn_timestamp);
        // the newest frame shows first, its tiles asked for from the server
        assertTrue(Screens.idleUntil(() -> requested(ACCOUNT + "radar/" + TIMES[2] + "/"), 10000));
        // The text before the first tap, Now, seeds shown, so the recorded sequence starts with
        // what was on screen before the loop ran.
        timeline.performClick();
        final List<String> shown = new ArrayList<>(Arrays.asList(timeline.getText().toString()));
        // Records each new text in order and skips a text equal to the last one recorded, so five
        // entries mean Now, the three frames, then the wrap back to TIMES[0].
        Screens.idleUntil(() -> {
            String text = timeline.getText().toString();
            if (!shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            return shown.size() == 5;
        }, 5000);
        // Frame labels use the default locale's short time format, so the expected strings are
        // built with the same format rather than written out.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        assertEquals(Arrays.asList("Now", format.format(TIMES[0]), format.format(TIMES[1]), format.format(TIMES[2]), format.format(TIMES[0])), shown);
        // another tap pauses the loop back on "Now"
        timeline.performClick();
        // The condition is never true, so this idles the full second; a loop still running would
        // have moved the text off Now before the check below.
        Screens.idleUntil(() -> false, 1000);
        assertEquals("Now", timeline.getText().toString());
        // each frame's tiles are asked for from the server through the map's tile overlays
        for (final long time : TIMES) {
            assertTrue(Screens.idleUntil(() -> requested(ACCOUNT + "radar/" + time + "/"), 5000));
        }

        // the settings' choices: Satellite as layer and map type, and the Storm Tracks overlay
        WSIMapView map = Feeds.find(screen.getWindow().getDecorView(), WSIMapView.class);
        // Baselines before any change: a terrain map with the legend shown. The layer change below
        // flips both.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getGoogleMap().getMapType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frn_image_legend).getVisibility());
        screen.findViewById(R.id.frn_button_layers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // Rows are picked by their shown title, not by position, so every other row, headers
        // included, is left unclicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Arrays.asList("Satellite", "Storm Tracks").contains(title(list, i))) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.dismiss();
        // TIMES[2] is the satellite layer's only served frame, so a request under satellite/ shows
        // that the new layer has loaded.
        assertTrue(Screens.idleUntil(() -> requested(ACCOUNT + "satellite/" + TIMES[2] + "/"), 10000));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getGoogleMap().getMapType());
        // With Satellite chosen, the legend is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.frn_image_legend).getVisibility());
        // Storm Tracks brings a storm tracks request whose lat parameter starts with 39.78; the
        // prefix match ignores the rest of the query.
        assertTrue(Screens.idleUntil(() -> requested("data.example/201303/geodata/stormtracks?lat=39.78"), 5000));
    }

    @Test
    public void radarStatusesThatArriveAfterTheFirstOpenStartSmartRadarWhichShowsTheClosestRadar() throws Exception {
        // One online site whose layer 0794 has a single served frame, so there is exactly one
        // radar to pick.
        StandIn.put("data.example", STATUS, "{\"features\":[" + radar("KILX", -89.3368, 40.1505, "0794") + "]}");
        StandIn.put("data.example", "/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/0794/frames", "{\"past\":[" + TIMES[2] + "]}");
        // smart_radar_map_config.xml is written into the config before the radar screen starts.
        Activity screen = openRadar("smart_radar_map_config.xml");
        final WSIMapView map = Feeds.find(screen.getWindow().getDecorView(), WSIMapView.class);
        // The Smart Radar manager is polled for, for up to 10 s, before its layer's tiles are
        // checked.
        assertTrue(Screens.idleUntil(() -> map.getSmartRadarManager() != null, 10000));
        // the view lies in the range of the online local radar: its frames' tiles are asked for
        assertTrue(Screens.idleUntil(() -> requested(ACCOUNT + "0794/" + TIMES[2] + "/"), 10000));

        // a far radar of another opacity comes online: the shown radar keeps its own opacity, also
        // in debug mode, whose moving test radar is not among these
        RadarLayerConfig far = new RadarLayerConfig();
        // 0.3 differs from the 0.8 the shown layer must keep, so if the far radar's settings
        // reached the active layer, the opacity check would fail.
        far.opacity = 0.3f;
        // Put into the status manager's layer configs under the far site's layerId, and removed in
        // finally so later tests don't see it.
        map.getRadarStatusManager().getLayerConfigs().put("0999", far);
        // A static flag, so it is reset in finally; otherwise it would stay on for later tests in
        // the same run.
        SmartRadarManager.debugEnabled = true;
        try {
            // The document now lists the near KILX site again, plus a far KABR site on layer 0999.
            StandIn.put("data.example", STATUS, "{\"features\":[" + radar("KILX", -89.3368, 40.1505, "0794") + ","
                    + radar("KABR", -98.4, 45.4, "0999") + "]}");
            final List<String> reports = new ArrayList<>();
            // Collects the radarStatus extra of each local broadcast with action radarStatus, so
            // the test can wait for a radarStatusChanged report.
            LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reports.add(intent.getStringExtra("radarStatus"));
                }
            }, new IntentFilter("radarStatus"));
            // Stop and then start, after which the test waits for the changed-status report before
            // it reads the active layer.
            map.getRadarStatusManager().stop();
            map.getRadarStatusManager().start();
            assertTrue(Screens.idleUntil(() -> reports.contains("radarStatusChanged"), 5000));
            // 0.001 allows for float rounding when comparing to 0.8.
            assertEquals(0.8f, map.getWSIMap().getActiveLayer().getSettings().getOpacity(), 0.001f);
        } finally {
            SmartRadarManager.debugEnabled = false;
            map.getRadarStatusManager().getLayerConfigs().remove("0999");
        }
    }

    /**
     * Builds one GeoJSON Point feature with the coordinates longitude first, as GeoJSON orders
     * them; every site is online with range 230 and lastUpdated 22:20.
     */
    private static String radar(String site, double longitude, double latitude, String layerId) {
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + longitude + "," + latitude + "]},"
                + "\"properties\":{\"site\":\"" + site + "\",\"status\":\"online\",\"lastUpdated\":\"22:20\",\"range\":230,\"layerId\":\"" + layerId + "\"}}";
    }

    /** Opens the radar map from the main screen's menu, on the given map settings (null: the config's). */
    static Activity openRadar(String mapSettings) throws Exception {
        Activity main = Screens.open(Screens.launchMain());
        // Written into the shared config after the main screen is up but before the radar activity
        // starts, so the radar screen is the one that reads it.
        if (mapSettings != null) {
            AppConfigManager.getInstance().getConfig().getWsiConditionsProvider().mapSettings = mapSettings;
        }
        // The radar item is passed straight to onOptionsItemSelected instead of being clicked.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.frn_toolbar)).getMenu().findItem(R.id.frn_menu_radar));
        // Robolectric records started activities without running them, so the intent is read back,
        // checked and opened by hand.
        Intent radar = shadowOf(main).getNextStartedActivity();
        assertEquals(RadarMapActivity.class.getName(), radar.getComponent().getClassName());
        return Screens.open(radar);
    }

    /**
     * Inflates a fresh row view for position and reads its title, so this works for rows that are
     * not laid out on screen.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.frn_text_title)).getText().toString();
    }

    /** Whether a request since the test began starts with prefix. */
    static boolean requested(String prefix) throws Exception {
        List<String> requests = StandIn.server().requested();
        // subList from mark skips the requests recorded before setUp; the first path starting with
        // prefix ends the scan.
        for (String request : requests.subList(mark, requests.size())) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
