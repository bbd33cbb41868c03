/*
 * Tests RadarStatusManager. It fetches status GeoJSON that StandIn serves for member "S" and map
 * "P", and keeps only radars that have a RadarLayerConfig. It reports through a local
 * "radarStatus" broadcast whose "radarStatus" extra says ready or changed. Statuses are saved, so
 * a later manager whose fetch fails restores them. Reports are collected by a receiver, and each
 * step waits with Screens.idleUntil for the expected count.
 */
package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sydania.news.Screens;
import com.sydania.news.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 12's radar statuses: parsed from the served GeoJSON, kept for configured radars, reported, saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class RadarStatusTest {
    /**
     * Both managers get this same application context; the one at 311 restores what the first
     * saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusesOfConfiguredRadarsAreParsedReportedOnChangeAndRestored() throws Exception {
        final List<String> reports = new ArrayList<>();
        // Registered before start, so the first report is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("radarStatus"));
            }
        }, new IntentFilter("radarStatus"));
        serve("online", "22:20");
        // Start, stop and start again each fetch anew, which is how the served file changes are
        // picked up.
        RadarStatusManager manager = new RadarStatusManager(context, "S", "P");
        // The key "0794" matches the served layerId " 0794" only once it is trimmed.
        manager.getLayerConfigs().put("0794", new RadarLayerConfig());
        manager.start();
        Screens.idleUntil(() -> reports.size() == 1, 5000);
        assertEquals(Arrays.asList("radarStatusChanged"), reports);
        // the unconfigured radar is dropped; GeoJSON gives longitude first; site and layer id trimmed
        assertEquals(Arrays.asList("0794"), new ArrayList<>(manager.getRadarStatuses().keySet()));
        RadarStatus status = manager.getRadarStatuses().get("0794");
        // Coordinates [-89.3368, 40.1505] give latitude 40.1505 and longitude -89.3368. " KILX "
        // is read as KILX, and status "online" gives isOnline true.
        assertEquals("KILX 40.1505 -89.3368 230 true", status.site + " " + status.location.latitude + " " + status.location.longitude + " " + status.range + " " + status.isOnline());

        // a new update time alone changes nothing; a radar going offline does (restored statuses report ready first)
        serve("online", "22:25");
        manager.stop();
        manager.start();
        Screens.idleUntil(() -> reports.size() == 3, 5000);
        // Reports 2 and 3 are both ready, so lastUpdated moving from 22:20 to 22:25 alone raised
        // no change.
        assertEquals(Arrays.asList("radarStatusReady", "radarStatusReady"), reports.subList(1, 3));
        serve("offline", "22:30");
        manager.stop();
        manager.start();
        // The first report was already "radarStatusChanged", so contains holds from the start and
        // the wait really ends at five reports.
        Screens.idleUntil(() -> reports.contains("radarStatusChanged") && reports.size() == 5, 5000);
        assertFalse(manager.getRadarStatuses().get("0794").isOnline());

        // another manager whose fetch fails restores the saved statuses
        RadarStatusManager restored = new RadarStatusManager(context, "none", "P");
        restored.start();
        Screens.idleUntil(() -> restored.getRadarStatuses().size() == 1, 5000);
        // The restored map must match the offline status saved at 304.
        assertEquals(manager.getRadarStatuses(), restored.getRadarStatuses());
    }

    private static void serve(String status, String time) throws Exception {
        // Two features: 0794 is configured, while 0999 (KDVN) is not and must be dropped. Only the
        // status and time of KILX vary between calls.
        StandIn.put("data.example", "/201303/S/P/radarinfo/status", "{\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[-89.3368,40.1505]},\"properties\":"
                + "{\"site\":\" KILX \",\"status\":\"" + status + "\",\"lastUpdated\":\"" + time + "\",\"range\":230,\"layerId\":\" 0794\"}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[-90.6,41.6]},\"properties\":"
                + "{\"site\":\"KDVN\",\"status\":\"online\",\"lastUpdated\":\"" + time + "\",\"range\":230,\"layerId\":\"0999\"}}]}");
    }
}
