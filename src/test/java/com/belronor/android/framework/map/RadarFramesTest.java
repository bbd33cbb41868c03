/*
 * Tests the radar frame path from served frame lists to what the map shows. StandIn serves each
 * layer's frame list under LAYERS. DataProvider.TESERRA_3_0 loads the lists into TileSourceData,
 * and TimeDisplayMode picks which frames each layer shows. The looping test builds a WSIMapView in
 * a Robolectric activity and runs its lifecycle. It records each shown frame through a MapDelegate
 * and waits with Screens.idleUntil, because frames only arrive while the main looper turns. The
 * touch test sends events before onCreate, then checks that a callout cut short by looping leaves
 * no extra child view.
 */
package com.belronor.android.framework.map;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belronor.android.framework.R;
import com.belronor.android.framework.exception.MessageException;
import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.TileMapResolver;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceData;
import com.belronor.android.framework.map.overlay.geodata.GeodataOverlayFactory;
import com.belronor.android.framework.map.overlay.geodata.OverlayEventDataWrapper;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.layers.TimeDisplayMode;
import com.belronor.android.framework.map.settings.geodata.GeodataCategory;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 12's rules: frame lists, tile URLs, the loop over the frames, and the map view's touches and callout. */
@RunWith(RobolectricTestRunner.class)
public class RadarFramesTest {
    /**
     * Each served path is this prefix plus the layer name plus a sub-path. The tile URL at 60
     * shows the ids "M" and "P" given to loadData as the prefix's last two segments.
     */
    private static final String LAYERS = "/201303/M/P/";

    @Test
    public void frameListsKeepPastAndFutureFramesOldestFirstAndNameTheirTiles() throws Exception {
        // radar has three past frames and an empty future list. futureradar, served next, has no
        // past key at all, which is the case checked at 59.
        StandIn.put("data.example", LAYERS + "radar/frames", "{\"past\":[1000,2000,3000],\"future\":[]}");
        StandIn.put("data.example", LAYERS + "futureradar/frames", "{\"future\":[4000,5000]}");
        Map<DataProvider, TileSourceData> data = new EnumMap<>(DataProvider.class);
        // Both layers load in one call, and the result is keyed by provider in an EnumMap.
        data.put(DataProvider.TESERRA_3_0, DataProvider.TESERRA_3_0.loadData(new HashSet<>(Arrays.asList("radar", "futureradar")), "M", "P"));

        // getTileLayers returns frames per layer name, and the name is the key used here.
        List<ITileMap> past = TimeDisplayMode.PAST.getTileLayers(data, new TileMapResolver()).get("radar");
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), times(past));
        assertEquals(Arrays.asList(4000L, 5000L), times(TimeDisplayMode.FUTURE.getTileLayers(data, new TileMapResolver()).get("futureradar")));
        // futureradar has no past frames, so PAST must give an empty list rather than null; times
        // would throw on null.
        assertEquals(Collections.emptyList(), times(TimeDisplayMode.PAST.getTileLayers(data, new TileMapResolver()).get("futureradar")));
        // The tile is x 513, y 776, zoom 11, and the URL puts zoom first:
        // .../radar/2000/11/513/776.png. Here 2000 is the time of frame index 1.
        assertEquals("https://data.example/201303/M/P/radar/2000/11/513/776.png", past.get(1).getTileUrl(513, 776, 11));

        // a layer the server lacks, or a frame list that is no JSON, fails the load
        StandIn.put("data.example", LAYERS + "broken/frames", "<html/>");
        // "absent" has no file served at all and "broken" answers HTML. Both must throw
        // MessageException, and fail(layer) names whichever one loaded.
        for (String layer : Arrays.asList("absent", "broken")) {
            try {
                DataProvider.TESERRA_3_0.loadData(Collections.singleton(layer), "M", "P");
                fail(layer);
            } catch (MessageException expected) {
            }
        }
    }

    @Test
    public void theLoopRunsOverTheNewestFramesUpToTheCellLimitAndOnlyOnLayersThatLoop() throws Exception {
        // Seven past frames, so the five-frame limit leaves 3000 to 7000 in the loop.
        StandIn.put("data.example", LAYERS + "radar/frames", "{\"past\":[1000,2000,3000,4000,5000,6000,7000]}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The view reads the named map config; member and map ids are set before the lifecycle
        // calls start any fetch.
        final WSIMapView view = new WSIMapView(activity, "weather_map_config.xml");
        view.setMemberIdAndMapId("M", "P");
        activity.setContentView(view);
        // Lifecycle calls run in Activity order after setContentView, so the map is attached when
        // it is created.
        view.onCreate(null);
        view.onStart();
        view.onResume();
        final List<String> frames = new ArrayList<>();
        // The recorder is set before waiting, so the first static frame is caught.
        view.setDelegate(new FrameRecorder(frames));
        // Waits for the first frame to show that the frame list loaded before looping is asked
        // for.
        Screens.idleUntil(() -> !frames.isEmpty(), 10000);

        // Robolectric's network is mobile: 5 frames at most (LoopingRestrictions CELL), the newest
        // shown first, then oldest to newest and round again
        view.getWSIMap().setAnimationMode(MapAnimationMode.LOOPING);
        // Seven frames covers the opening static frame, one full round of five and the start of
        // the next.
        Screens.idleUntil(() -> frames.size() >= 7, 5000);
        // Indexes count within the five-frame window, so index 0 is 3000 and not 1000. The first
        // entry, 4/5@7000, is the frame already shown before looping.
        assertEquals(Arrays.asList("4/5@7000", "0/5@3000", "1/5@4000", "2/5@5000", "3/5@6000", "4/5@7000", "0/5@3000"), frames.subList(0, 7));

        // the traffic layer shows no loop: looping is refused
        for (MapLayer layer : view.getWSIMap().getLayers()) {
            // Matched by display name. If no layer is named "Traffic", the active layer stays
            // radar and the check at 100 fails.
            if ("Traffic".equals(layer.getName())) {
                view.getWSIMap().setActiveLayer(layer);
            }
        }
        view.getWSIMap().setAnimationMode(MapAnimationMode.LOOPING);
        // Reading back STATIC shows that setAnimationMode refused LOOPING rather than storing it.
        assertEquals(MapAnimationMode.STATIC, view.getWSIMap().getAnimationMode());
    }

    @Test
    public void touchesAndZoomTapsBeforeTheMapIsReadyAndACalloutHiddenAtOnceLeaveTheViewAsItWas() throws Exception {
        // No member or map id is set here; this test only needs the map to become ready.
        Activity activity = Robolectric.setupActivity(Activity.class);
        final WSIMapView view = new WSIMapView(activity, "weather_map_config.xml");
        activity.setContentView(view);
        // before the map is ready: a scroll, and a tap on the zoom controls
        long t = SystemClock.uptimeMillis();
        // A drag from (100,100) to (300,300) over 100 ms, with every event sharing the down time t
        // and meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        // The zoom tap reaches the controls before any map exists.
        view.getZoomControls().findViewById(R.id.zoom_in_btn).performClick();
        // Runs anything those events posted, so a failure from them shows up before the lifecycle
        // starts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        view.onCreate(null);
        view.onStart();
        view.onResume();
        // idleUntil returns false on timeout, so this fails if the map is not ready within 5 s.
        assertTrue(Screens.idleUntil(view::isMapReady, 5000));
        // a callout asked for and hidden at once, as looping starts, is not shown after all
        GeodataSet storms = new GeodataSet(new com.belronor.android.framework.map.settings.geodata.GeodataEntry(
                "Storms", "Storms", "https://data.example/s", GeodataCategory.WEATHER, false));
        // The overlay comes from a factory given a null second argument. The item sits at latitude
        // 40, longitude -89 with title "Storm" and text "East".
        GeoOverlayItem storm = new GeoOverlayItem(GeodataOverlayFactory.create(activity, null).getOverlay(storms), new LatLng(40, -89), "Storm", "East");
        // The callout would be added as a child view, so the count before it is the baseline.
        int children = view.getChildCount();
        view.getWSIMapController().showGeoCalloutItems(Collections.singletonList(storm), storm.getPosition());
        view.getWSIMap().setAnimationMode(MapAnimationMode.LOOPING);
        // Idling lets the posted callout work run, so a callout that survived the hide would be
        // counted at 128.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(children, view.getChildCount());
    }

    /**
     * Keeps list order, so the assertions check frame order as well as which frames are present.
     */
    private static List<Long> times(List<ITileMap> frames) {
        List<Long> times = new ArrayList<>();
        for (ITileMap frame : frames) {
            times.add(frame.getTime());
        }
        return times;
    }

    /** Writes each frame the map shows as index/count@time. */
    private static final class FrameRecorder implements MapDelegate {
        /**
         * The test holds the same list, so it sees each frame as soon as onRasterFrame adds it.
         */
        private final List<String> frames;

        FrameRecorder(List<String> frames) {
            this.frames = frames;
        }

        @Override
        public void onRasterFrame(int frameIndex, int frameCount, long frameTime) {
            // Frame 0 of 5 at time 3000 is written "0/5@3000".
            frames.add(frameIndex + "/" + frameCount + "@" + frameTime);
        }

        /**
         * Every callback but onRasterFrame is left empty; only shown frames are recorded.
         */
        @Override
        public void setAnimationMode(MapAnimationMode mode) {
        }

        @Override
        public void onGeodataUpdated(GeodataEntry entry) {
        }

        @Override
        public void onGeodataFailed(GeodataEntry entry) {
        }

        @Override
        public void setLayerStyle(LayerStyleOption style) {
        }

        @Override
        public void onOverlayReady() {
        }

        @Override
        public boolean isSameCallout(View calloutView, OverlayEventDataWrapper data) {
            return false;
        }

        @Override
        public void onGeoCalloutHidden() {
        }
    }
}
