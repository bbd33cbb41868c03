package com.sydania.news.weather;

import android.app.Activity;
import android.content.Intent;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: the weather screen, reached from the main screen's menu, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void setUp() throws Exception {
        App.setFlag(false);
        Prefs.putBoolean("new_user", false);
        StandIn.putAll(new File("../stubs/data"));
    }

    /** Opens the main screen from the launcher, then the weather screen from its menu. */
    private static Activity weatherScreen() throws Exception {
        Activity main = Screens.open(Screens.launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .setAction(Intent.ACTION_MAIN)));
        shadowOf(main).clickMenuItem(R.id.frn_menu_weather);
        Intent weather = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        return Screens.open(weather);
    }

    @Test
    public void theWeatherScreenShowsTheServedReportOfTheChosenLocation() throws Exception {
        final Activity screen = weatherScreen();
        final List<String> expected = Arrays.asList("Springfield", "72°", "PARTLY CLOUDY", "Now", "4PM", "68°",
                "Today", "TUESDAY", "WEDNESDAY", "Severe Thunderstorm Watch for Sangamon from 03:00AM until 09:00AM", "Feels Like", "Dew Point",
                "Sunrise", "06 : 25 AM", "Dana Reyes", "Video forecast");
        boolean shown = Screens.idleUntil(() -> Feeds.texts(screen.getWindow().getDecorView()).containsAll(expected), 10000);
        assertTrue(Feeds.texts(screen.getWindow().getDecorView()).toString(), shown);
    }
}
