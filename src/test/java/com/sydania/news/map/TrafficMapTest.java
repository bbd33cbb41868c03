/*
 * Opens the traffic map from the main screen's menu and checks two things: that it requests tiles
 * of its one served traffic frame, and that its settings dialog lists layers, overlays and map
 * types with the default choices marked. It reuses RadarMapTest's setUp, which resets the shared
 * request mark, and RadarMapTest.requested, which scans only the requests made after that mark.
 */
package com.sydania.news.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.TrafficMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the traffic map, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMapTest {
    @Before
    public void setUp() throws Exception {
        // A throwaway RadarMapTest instance, used just to run its setUp; the mark it sets is
        // static, so RadarMapTest.requested below reads it.
        new RadarMapTest().setUp();
    }

    @Test
    public void theTrafficMapOpensWithItsLayerAndItsSettingsList() throws Exception {
        StandIn.put("data.example", "/201303/SAMPLE_MEMBER_ID/SAMPLE_MAP_ID/traffic/frames", "{\"past\":[1700000600000]}");
        Activity main = Screens.open(Screens.launchMain());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.frn_toolbar);
        // onPrepareOptionsMenu is called by hand before reading the item's visibility, so the
        // check sees the menu as prepared.
        main.onPrepareOptionsMenu(toolbar.getMenu());
        MenuItem traffic = toolbar.getMenu().findItem(R.id.frn_menu_traffic);
        assertTrue(traffic.isVisible());
        main.onOptionsItemSelected(traffic);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficMapActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Screens.open(next);

        assertTrue(Screens.idleUntil(() -> RadarMapTest.requested(RadarMapTest.ACCOUNT + "traffic/1700000600000/"), 10000));
        screen.findViewById(R.id.frn_button_layers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row counts as chosen when its selection image holds a drawable, and then its title
            // gets a trailing +.
            boolean checked = ((android.widget.ImageView) row.findViewById(R.id.frn_image_selected)).getDrawable() != null;
            rows.add(((TextView) row.findViewById(R.id.frn_text_title)).getText() + (checked ? " +" : ""));
        }
        // The capitalised header rows are never marked, and each section has exactly one marked
        // entry: Traffic, Traffic Incidents and Normal.
        assertEquals(Arrays.asList("LAYERS", "Traffic +", "OVERLAYS", "Traffic Incidents +", "MAP TYPE", "Normal +", "Satellite", "Hybrid", "Terrain"), rows);
    }
}
