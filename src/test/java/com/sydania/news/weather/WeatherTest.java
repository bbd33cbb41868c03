/*
 * Robolectric tests that start the app from the launcher, open the weather screen from the main
 * screen's menu, go into its settings and come back, checking the texts on screen each time.
 * Before each test, setUp clears the launched flag, marks the user as not new, registers the
 * responses under ../stubs/data with StandIn and empties WeatherManager's singleton, so the launch
 * builds it afresh. After each test, tearDown drops the served identify response and empties
 * UserManager's singleton. The helpers must run in order: weatherScreen, then settings, then back.
 * settings reads the intent the weather screen started for a result, and back hands that result to
 * the same weather activity. The main controller is kept in a field so a test can later pause and
 * resume the main screen and check its toolbar temperature.
 */
package com.sydania.news.weather;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.activity.WeatherSettingsActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.user.UserManager;
import com.sydania.news.standin.StandInServer;
import com.sydania.news.util.Prefs;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: the weather screen, reached from the main screen's menu, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private ActivityController<FranklyNewsActivity> main;

    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        StandIn.putAll(new File("../stubs/data"));
        // as in a new process, whose weather manager holds the config that the launch loads
        Field instance = WeatherManager.class.getDeclaredField("instance");
        // The field is private, so reflection must open it before writing. set(null, null) works
        // only because the field is static, which is why no instance is passed.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // the user that the subscription identified stays with this test's process and data
        StandIn.remove("identity.example", "/identify");
        Field user = UserManager.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
    }

    /** Opens the main screen from the launcher, then the weather screen from its menu. */
    private Activity weatherScreen() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // menu exists before the click. The controller is stored in main so tests can pause and
        // resume this screen later.
        main = Robolectric.buildActivity(FranklyNewsActivity.class, Screens.launchMain()).setup();
        shadowOf(main.get()).clickMenuItem(R.id.frn_menu_weather);
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and kept in a local.
        Intent weather = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        return Screens.open(weather);
    }

    /** Opens the weather settings from the weather screen's menu. */
    private static ActivityController<WeatherSettingsActivity> settings(Activity weather) {
        shadowOf(weather).clickMenuItem(R.id.frn_menu_settings);
        // The settings are started for a result, so the intent comes from the for-result record;
        // the controller below is built from that same intent.
        Intent intent = shadowOf(weather).getNextStartedActivityForResult().intent;
        assertEquals(WeatherSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WeatherSettingsActivity.class, intent).setup();
    }

    /** Leaves the settings as back does (finish) and hands their result to the weather screen. */
    private static void back(Activity weather, ActivityController<WeatherSettingsActivity> settings) {
        // finish comes first, as when back is pressed, so pause, stop and destroy run on a
        // finishing activity. The result code and intent are read only after destroy.
        settings.get().finish();
        settings.pause().stop().destroy();
        // receiveResult finds the request code by matching this intent, which names only the
        // settings component, against the one the weather screen started for a result.
        shadowOf(weather).receiveResult(new Intent(weather, WeatherSettingsActivity.class),
                shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
    }

    private static List<String> texts(Activity screen) {
        return Feeds.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void theWeatherScreenShowsTheServedReportOfTheChosenLocation() throws Exception {
        final Activity screen = weatherScreen();
        // containsAll means every string must appear somewhere in the window; their order and any
        // other texts don't matter.
        final List<String> expected = Arrays.asList("Springfield", "72°", "PARTLY CLOUDY", "Now", "4PM", "68°",
                "Today", "TUESDAY", "WEDNESDAY", "Severe Thunderstorm Watch for Sangamon from 03:00AM until 09:00AM", "Feels Like", "Dew Point",
                "Sunrise", "06 : 25 AM", "Dana Reyes", "Video forecast");
        // The report arrives asynchronously, so the check is repeated through Screens.idleUntil.
        // The list's toString is the failure message, so a failing run prints every text that was
        // found.
        assertTrue(texts(screen).toString(), Screens.idleUntil(() -> texts(screen).containsAll(expected), 10000));
    }

    @Test
    public void switchingToCelsiusInTheSettingsShowsTheWeatherInCelsius() throws Exception {
        final Activity weather = weatherScreen();
        // Waiting for the Fahrenheit report first makes the unit switch act on a report that is
        // already shown.
        assertTrue(Screens.idleUntil(() -> texts(weather).contains("PARTLY CLOUDY"), 10000));
        ActivityController<WeatherSettingsActivity> settings = settings(weather);
        settings.get().findViewById(R.id.text_centigrade).performClick();
        back(weather, settings);
        // current 22, today's low 11 and high 23, the hours 22, 22, 20
        assertTrue(texts(weather).toString(), texts(weather).containsAll(Arrays.asList("22°", "11°", "23°", "20°")));
        // 72°F is (72−32)×5/9 ≈ 22.2, shown as 22, and 68°F gives 20. The Fahrenheit value must be
        // gone, not merely joined by the Celsius one.
        assertFalse(texts(weather).contains("72°"));
        // The assertion below relies on the main screen refreshing its toolbar weather on resume,
        // so it must now show Celsius too.
        main.pause().resume();
        assertEquals("22°", ((TextView) main.get().findViewById(R.id.frn_weather_temperature)).getText().toString());
    }

    @Test
    public void choosingAnotherPlaceShowsItsReportAndSubscribesItsZipCode() throws Exception {
        LatLng chatham = new LatLng(39.67, -89.7);
        // The path is taken from the URL the configured provider builds for these coordinates,
        // from the first "/2004" on. It therefore matches whatever path the app will request for
        // Chatham.
        String report = AppConfigManager.getInstance().getConfig().getWsiConditionsProvider().buildReportUrl(chatham);
        StandIn.put("data-services.belronor.com", report.substring(report.indexOf("/2004")),
                "<WeatherReport><City Name=\"Chatham\"/><CurrentObservation TempF=\"64\" Sky=\"Clear\"/><Day LoTempF=\"40\" HiTempF=\"66\" "
                + "Sunrise=\"06:25:00 AM\" Sunset=\"05:52:00 PM\" Moonrise=\"04:10:00 AM\" Moonset=\"02:35:00 PM\"/></WeatherReport>");
        // The geocoding reply carries only a postal code, 62629, which the preferences request
        // checked below must contain.
        StandIn.put("maps.googleapis.com", "/maps/api/geocode/json", "{\"results\":[{\"address_components\":[{\"long_name\":\"62629\",\"types\":[\"postal_code\"]}]}]}");
        // Requests counted now are skipped by the check below, so only traffic caused by choosing
        // Chatham can satisfy it.
        final int before = StandIn.server().received().size();

        final Activity weather = weatherScreen();
        ConditionsLocation place = new ConditionsLocation("Chatham");
        place.setCenterPoint(chatham);
        // Chatham is appended to the loaded config's locations after launch. The settings
        // therefore list it after My Location and Springfield, which puts it at row index 2.
        AppConfigManager.getInstance().getConfig().currentConditionsLocations.add(place);
        assertTrue(Screens.idleUntil(() -> texts(weather).contains("Springfield"), 10000));
        ActivityController<WeatherSettingsActivity> settings = settings(weather);
        List<String> rows = Feeds.texts(settings.get().getWindow().getDecorView());
        assertTrue(rows.containsAll(Arrays.asList("My Location", "Springfield", "Chatham")));
        ListView locations = (ListView) settings.get().findViewById(R.id.list_locations);
        // getChildAt counts visible rows, and with three locations row 2 is Chatham.
        locations.getChildAt(2).performClick();
        assertTrue(Screens.idleUntil(() -> {
            List<StandInServer.Received> all = StandIn.server().received();
            for (StandInServer.Received r : all.subList(before, all.size())) {
                // Only a request whose path ends in /preferences/weather and whose body names
                // exactly the geocoded zip code counts as the subscription.
                if (r.path.endsWith("/preferences/weather") && r.body.equals("{\"zipcodes\":[\"62629\"]}")) {
                    return true;
                }
            }
            return false;
        }, 10000));

        back(weather, settings);
        // The report served for Chatham gives TempF 64 and Sky Clear, and the screen shows the sky
        // upper-cased.
        assertTrue(Screens.idleUntil(() -> texts(weather).containsAll(Arrays.asList("Chatham", "64°", "CLEAR")), 10000));
        assertFalse(texts(weather).contains("Springfield"));
        // the toolbar shows the new place too, with no icon of its own for the report's code
        main.pause().resume();
        assertEquals("64°", ((TextView) main.get().findViewById(R.id.frn_weather_temperature)).getText().toString());
    }
}
