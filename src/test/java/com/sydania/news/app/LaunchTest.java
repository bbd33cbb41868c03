/*
 * Exercises LauncherActivity's routing and AppConfigManager's loading. The tests cover which
 * screen a launch or push leads to, when the server config replaces the bundled one, and how an
 * ETag 304 and an empty or broken saved download are handled. They also check that recreating a
 * screen isn't counted as an app launch. load turns the asynchronous ConfigListener into a string
 * such as 'result true' or 'error …'. unload puts the manager back into a not-loaded state by
 * loading an empty saved download and then deleting it.
 */
package com.sydania.news.app;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydania.news.App;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.util.Prefs;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the launch loads the config and opens onboarding or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String CONFIG_PATH = "/classes/AppConfig/sydania-news";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // App.isLaunched is what separates a cold launch from a push into a running app, so each
        // test starts cold.
        App.setLaunched(false);
    }

    private Intent launcher() {
        return new Intent(context, LauncherActivity.class).setAction(Intent.ACTION_MAIN);
    }

    @Test
    public void newUserGoesToOnboardingAndReturningUserToTheMainScreen() throws Exception {
        // No new_user flag has been stored yet, and the launcher picks onboarding.
        assertEquals(OnBoardingActivity.class.getName(), Screens.launch(launcher()).getComponent().getClassName());

        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        Intent main = Screens.launch(launcher());
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());
        // A completed launch marks the app as launched and applies the bundled config, whose
        // affiliate id is 750.
        assertTrue(App.isLaunched());
        assertEquals("750", AppConfigManager.getInstance().getConfig().customer.affiliateId);
    }

    @Test
    public void pushIntentWhileTheAppIsUpGoesToTheMainScreen() throws Exception {
        // With the app already up, the launcher passes the push's story_url on to the main screen
        // with CLEAR_TOP set.
        App.setLaunched(true);
        Intent push = launcher().putExtra("push_intent", true).putExtra("story_url", "http://www.station.example/s/1");
        Intent main = Screens.launch(push);
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://www.station.example/s/1", main.getStringExtra("story_url"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void configComesFromTheServerWhenEnabledAndA304KeepsIt() throws Exception {
        String local = IOUtils.toString(context.getAssets().open("config.json"), "UTF-8");
        // The served config differs from the bundled one only in its affiliate id, 751 instead of
        // 750, which shows which copy got applied.
        StandIn.put("parse.newsapp.example", CONFIG_PATH, local.replace("\"750\"", "\"751\""));
        Prefs.putBoolean("server_app_config", true);
        Prefs.putBoolean("new_user", false);

        assertEquals(FranklyNewsActivity.class.getName(), Screens.launch(launcher()).getComponent().getClassName());
        assertEquals("751", AppConfigManager.getInstance().getConfig().customer.affiliateId);
        // A server config is saved to downloaded_app_config.json, and its ETag is kept in prefs.
        assertTrue(context.getFileStreamPath("downloaded_app_config.json").exists());
        assertNotNull(Prefs.getString("app_config_e_tag", null));

        // The same ETag again: the server answers 304 and nothing new is applied.
        Prefs.putBoolean("server_app_config", true);
        assertEquals("result false", load());
        assertEquals("751", AppConfigManager.getInstance().getConfig().customer.affiliateId);
    }

    @Test
    public void aBrokenDownloadedConfigReportsAnError() throws Exception {
        // Writes truncated JSON as the saved download; initLocally must then leave the manager not
        // loaded, and loadConfig must report an error instead of throwing.
        try (OutputStream out = context.openFileOutput("downloaded_app_config.json", 0)) {
            out.write("{\"sections\": [".getBytes("UTF-8"));
        }
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.initLocally();
        assertFalse(manager.isLoaded());
        assertTrue(load().startsWith("error"));
    }

    @Test
    public void aFreshProcessGetsTheLocalConfigWhenTheServerHasNothingNewOrAnEmptyBody() throws Exception {
        // Whether nothing is served at the config path or the body is empty, a fresh manager still
        // ends loaded from the bundled config (750), and an empty body is not saved as a download.
        unload();
        Prefs.putBoolean("server_app_config", true);
        StandIn.remove("parse.newsapp.example", CONFIG_PATH);
        assertEquals("result true", load());
        assertEquals("750", AppConfigManager.getInstance().getConfig().customer.affiliateId);

        unload();
        StandIn.put("parse.newsapp.example", CONFIG_PATH, "");
        Prefs.putBoolean("server_app_config", true);
        assertEquals("result true", load());
        assertEquals("750", AppConfigManager.getInstance().getConfig().customer.affiliateId);
        assertFalse(context.getFileStreamPath("downloaded_app_config.json").exists());
        // Removed so that later tests in this class aren't served the empty body.
        StandIn.remove("parse.newsapp.example", CONFIG_PATH);
    }

    @Test
    public void aRotationIsNoReturnToTheForegroundAndAScreenStartsWithoutAConfig() throws Exception {
        AnalyticsTracker.initialize(context);
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
        // Counts app_launch events so far; recreate, as on a rotation, must add none.
        long launches = launches();
        weather.recreate();
        assertEquals(launches, launches());

        // Back to the foreground in a debug build whose config failed to load, so analytics never started
        weather.pause().stop();
        AnalyticsTracker.flush();
        unload();
        assertNull(AppConfigManager.getInstance().getConfig());
        // Bringing an activity up while getConfig is null must not crash; initLocally then gives
        // later tests their config back.
        Robolectric.buildActivity(AdActivity.class).setup();
        AppConfigManager.getInstance().initLocally();
    }

    /** The app launches sent to analytics so far. */
    private long launches() {
        return GoogleAnalytics.getInstance(context).getHits().stream().filter(hit -> "app_launch".equals(hit.get("&ea"))).count();
    }

    /** As in a new process whose config is not loaded yet (once the start's own callbacks have run): an empty saved download fails to load, then goes. */
    private void unload() throws Exception {
        // Pending main-thread callbacks run first, so a load from an earlier start can't apply a
        // config after this reset.
        ShadowLooper.idleMainLooper();
        // A zero-length file fails to parse, which leaves the manager not loaded. Deleting it
        // means the next load starts with no download, and assertTrue checks that the file really
        // existed.
        context.openFileOutput("downloaded_app_config.json", 0).close();
        AppConfigManager.getInstance().initLocally();
        assertTrue(context.deleteFile("downloaded_app_config.json"));
    }

    /** Runs loadConfig and says how its listener was called. */
    private static String load() throws Exception {
        // The callbacks don't come back within loadConfig, so the answer is polled for up to 20 s;
        // if neither callback has run by then, this returns null.
        final AtomicReference<String> said = new AtomicReference<>();
        AppConfigManager.getInstance().loadConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onError(String message) {
                said.set("error " + message);
            }

            @Override
            public void onResult(boolean applied) {
                said.set("result " + applied);
            }
        });
        Screens.idleUntil(() -> said.get() != null, 20000);
        return said.get();
    }
}
