/*
 * Checks the launch's side effects beyond the screens: the crash listener being installed, the
 * user identity fetched and kept in prefs, analytics hits for a story tap under two tracking ids,
 * and a weather location choice posted as a subscription. The UserManager singleton is cleared by
 * reflection before and after each test, so no user carries over. received scans the StandIn
 * server's log of requests for the body a given call sent.
 */
package com.sydania.news.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.crashreport.HockeyCrashListener;
import com.sydania.news.standin.StandInServer;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.Prefs;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: analytics hits, crash reports, the user's identity and the weather subscription. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        newLaunch();
    }

    /**
     * Later tests start with no user, and the identity stand-in knows none again: it stops first,
     * so that a user lookup still running from a launch finds no user once the manager is new.
     */
    @After
    public void tearDown() throws Exception {
        StandIn.remove("identity.example", "/identify");
        newLaunch();
    }

    /** The process-wide user manager starts again, as in a new process. */
    private static void newLaunch() throws Exception {
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theLaunchIdentifiesTheDeviceAStoryIsTrackedAndTheWeatherSubscriptionIsSent() throws Exception {
        // The id u42 served here is the one the weather preferences path below contains, so the
        // two must agree.
        StandIn.put("identity.example", "/identify", "{\"id\":\"u42\"}");
        StandIn.put("developer.newsfeed.example", "/feed/categories/1002/stories", Feeds.rss("One", "Two"));
        StandIn.put("maps.googleapis.com", "/maps/api/geocode/json",
                "{\"results\":[{\"address_components\":[{\"long_name\":\"62701\",\"types\":[\"postal_code\"]}]}]}");
        StandIn.put("platform.newsapp.example", "/api/users/u42/preferences/weather", "{}");
        String local = IOUtils.toString(context.getAssets().open("config.json"), "UTF-8");
        // Adds a location named Capital to the head of the config's current conditions list; the
        // geocode answer above gives it postal code 62701, which the subscription body must carry.
        StandIn.put("parse.newsapp.example", "/classes/AppConfig/sydania-news", local.replace("\"currentConditionsLocations\": [",
                "\"currentConditionsLocations\": [{\"name\": \"Capital\", \"centerPoint\": {\"latitude\": 39.8, \"longitude\": -89.6}},"));
        Prefs.putBoolean("server_app_config", true);

        Activity main = Screens.open(Screens.launchMain());
        assertTrue(net.hockeyapp.android.b_2.listener instanceof HockeyCrashListener);
        // The identity result shows up as the user_id pref, which is polled for up to 20 s because
        // the lookup does not finish within the launch.
        assertTrue(Screens.idleUntil(() -> "u42".equals(Prefs.getString("user_id", null)), 20000));
        assertTrue(received("PUT", "identity.example/identify").contains("{\"network\":{\"anonymous_device\":\""));

        // Tapping a story of the home page sends its screen view and the tap's event with the config's tracking id.
        final RecyclerView rows = Feeds.find(main.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> Feeds.texts(rows).contains("One"), 10000));
        // Hits add up over the whole process, so only those after this index belong to the tap.
        int before = GoogleAnalytics.getInstance(context).getHits().size();
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        List<String> sent = new ArrayList<>();
        for (Map<String, String> hit : GoogleAnalytics.getInstance(context).getHits().subList(before, GoogleAnalytics.getInstance(context).getHits().size())) {
            // Only hits with the first tracking id are kept, each written as 'type screen action',
            // with null where a hit has no action.
            if ("UA-0000000-1".equals(hit.get("&tid"))) {
                sent.add(hit.get("&t") + " " + hit.get("&cd") + " " + hit.get("&ea"));
            }
        }
        assertEquals("screenview story/One null", sent.get(0));
        // The same screen view also goes to the second tracking id, which the sent list leaves
        // out.
        assertTrue(GoogleAnalytics.getInstance(context).getHits().stream().anyMatch(hit -> "UA-0000000-2".equals(hit.get("&tid"))
                && "story/One".equals(hit.get("&cd"))));
        assertTrue(sent.contains("event story/One select_story"));

        // Choosing another weather location subscribes its postal code to severe weather alerts.
        shadowOf(main).clickMenuItem(R.id.frn_menu_weather);
        Activity weather = Screens.open(shadowOf(main).getNextStartedActivity());
        shadowOf(weather).clickMenuItem(R.id.frn_menu_settings);
        Activity settings = Screens.open(shadowOf(weather).getNextStartedActivityForResult().intent);
        ListView locations = (ListView) settings.findViewById(R.id.list_locations);
        // The result is unused; the call is made only for its effect on the list before a row is
        // taken by child index.
        Feeds.texts(locations);
        locations.getChildAt(2).performClick();
        assertTrue(Screens.idleUntil(() -> received("POST", "platform.newsapp.example/api/users/u42/preferences/weather") != null, 10000));
        assertEquals("{\"zipcodes\":[\"62701\"]}", received("POST", "platform.newsapp.example/api/users/u42/preferences/weather"));
    }

    @Test
    public void theUserIdIsKeptBetweenLaunches() throws Exception {
        StandIn.put("identity.example", "/identify", "{\"id\":\"u1\"}");
        assertEquals("u1", UserManager.getInstance(context).getUser().getId());

        newLaunch();
        StandIn.put("identity.example", "/identify", "{\"id\":\"u2\"}");
        // The second launch is served a different id, yet u1 comes back: the id kept from the
        // first launch wins over a new lookup.
        assertEquals("u1", UserManager.getInstance(context).getUser().getId());
    }

    /** The last body sent with this method to host + path, or null. */
    private static String received(String method, String where) throws Exception {
        // Later matches overwrite earlier ones, so the last request wins. Host and path are
        // compared joined, with no separator.
        String body = null;
        for (StandInServer.Received r : StandIn.server().received()) {
            if (r.method.equals(method) && (r.host + r.path).equals(where)) {
                body = r.body;
            }
        }
        return body;
    }
}
