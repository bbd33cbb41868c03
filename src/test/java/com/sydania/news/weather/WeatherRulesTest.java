/*
 * Checks the weather rules against served data. WeatherXmlParser reads a report from the URL the
 * configured conditions provider builds for a LatLng. WeatherRssParser reads one station item from
 * an RSS feed. ForecastIcons maps a variant and an icon code to a drawable. AppConfig keeps the
 * chosen location by name across reloads. serveReport derives the served path from buildReportUrl,
 * so the parser and the test always agree on the URL. answerTheLocationPrompt takes
 * WeatherSettingsActivity through a runtime permission request and returns the config that
 * results.
 */
package com.sydania.news.weather;

import android.content.pm.PackageManager;
import android.widget.ListView;

import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.WeatherSettingsActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.util.Prefs;
import com.sydania.news.weather.model.DayForecast;
import com.sydania.news.weather.model.Forecast;
import com.sydania.news.weather.model.HourForecast;
import com.sydania.news.weather.model.StationInfo;
import com.sydania.news.weather.model.WeatherAlert;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the weather jobs: the report and RSS parsers, the icons, the location choice. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * Uses the default zone and locale, so parsed dates are compared as wall-clock text against
     * the times written in the report.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Before
    public void setUp() {
        AppConfigManager.getInstance().initLocally();
    }

    private static void serveReport(LatLng at, String report) throws Exception {
        // The path from "/2004" onward is served under the host. If the built URL lacked that
        // segment, indexOf would give -1 and substring would throw.
        String url = AppConfigManager.getInstance().getConfig().getWsiConditionsProvider().buildReportUrl(at);
        StandIn.put("data-services.belronor.com", url.substring(url.indexOf("/2004")), report);
    }

    @Test
    public void theReportParserReadsCurrentHoursDaysAndAlertsWithTheirDates() throws Exception {
        LatLng at = new LatLng(40.5, -73.25);
        StringBuilder report = new StringBuilder("<WeatherReport><City Id=\"t\" Name=\"Testville\"/>"
                + "<CurrentObservation TempF=\"50\" TempC=\"10\" Pressure=\"29.9\" Sky=\"Fog\" IconCode=\"81\"/>");
        // 50 hours are served, two more than the parser keeps.
        for (int i = 0; i < 50; i++) {
            report.append("<Hour DayOfWeek=\"Tue\" ValidDateLocal=\"3/05/2024 01:00:00 PM\" TempF=\"").append(i).append("\"/>");
        }
        // 12 days are served, two more than the parser keeps.
        for (int i = 0; i < 12; i++) {
            report.append("<Day DayOfWk=\"Day").append(i).append("\" HiTempF=\"60\" LoTempC=\"-2\" Sunrise=\"06:25:00 AM\" "
                    + "Sunset=\"05:52:00 PM\" Moonrise=\"11:10:00 PM\" Moonset=\"10:35:00 AM\" MoonPhaseText=\"Full Moon\"/>");
        }
        // Per the assertions below, "Flood Warning" becomes severity "warning" and "Wind Advisory"
        // becomes "advisory". The last three colon-separated time fields are hour, minute and
        // second, which give 01:30 and 11:00.
        report.append("<Alert Type=\"Flood Warning\" Headline=\"Flooding\" CountyName=\"Kings\" StartTime=\"24:03:05:01:30:00\" "
                + "EndTime=\"24:03:05:11:00:00\"/><Alert Type=\"Wind Advisory\" StartTime=\"24:03:05:01:30:00\" EndTime=\"24:03:05:11:00:00\"/></WeatherReport>");
        serveReport(at, report.toString());

        // false reads the whole report; true, further down, stops at the current observation.
        Forecast forecast = new WeatherXmlParser(at, false).parse();
        assertEquals("Testville", forecast.getCity().getName());
        assertEquals(50, forecast.getConditions().getTempF());
        assertEquals(10, forecast.getConditions().getTempC());
        assertEquals(29.9f, forecast.getConditions().getPressure(), 0.001f);
        // DewPtF is not in the report and reads as 0.
        assertEquals(0, forecast.getConditions().getDewPtF());
        // 48 hours and 10 days at most, in the report's order
        assertEquals(48, forecast.getHourlyForecasts().size());
        // Index 47 has TempF 47, so the first 48 hours are kept in report order and the last two
        // are dropped.
        HourForecast last = forecast.getHourlyForecasts().get(47);
        assertEquals(47, last.getTempF());
        assertEquals("2024-03-05 13:00", DATE.format(last.getValidDate()));
        assertEquals(10, forecast.getDailyForecasts().size());
        DayForecast today = forecast.getFirstDailyForecast();
        assertEquals("Day0", today.getDayOfWeek());
        assertEquals(-2, today.getLoTempC());
        // The 12-hour times become 24-hour ones, so Moonrise "11:10:00 PM" formats as 23:10.
        assertEquals("06:25 23:10 Full Moon", new SimpleDateFormat("HH:mm").format(today.getSunrise()) + " "
                + new SimpleDateFormat("HH:mm").format(today.getMoonrise()) + " " + today.getMoonPhase());
        WeatherAlert alert = forecast.getAlerts().get(0);
        assertEquals("warning", alert.getSeverity());
        assertEquals("2024-03-05 01:30", DATE.format(alert.getStartTime()));
        assertEquals("2024-03-05 11:00", DATE.format(alert.getEndTime()));
        assertEquals("advisory", forecast.getAlerts().get(1).getSeverity());

        // the toolbar's load stops at the current observation
        Forecast current = new WeatherXmlParser(at, true).parse();
        assertEquals(50, current.getConditions().getTempF());
        assertTrue(current.getHourlyForecasts().isEmpty() && current.getAlerts().isEmpty());
        // a place the server has no report for
        assertNull(new WeatherXmlParser(new LatLng(1, 2), false).parse());

        // a device in another language still writes the place with points
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with commas; the URL must still use points with six
        // decimals, so 40.5 becomes 40.500000.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(AppConfigManager.getInstance().getConfig().getWsiConditionsProvider().buildReportUrl(at).endsWith("/Report/40.500000/-73.250000"));
        } finally {
            Locale.setDefault(locale);
        }

        // elements closed by their own end tags, and an alert without a type
        LatLng there = new LatLng(41.5, -73.25);
        serveReport(there, "<WeatherReport><CurrentObservation TempF=\"50\"></CurrentObservation><Alert StartTime=\"24:03:05:01:30:00\" "
                + "EndTime=\"24:03:05:11:00:00\"></Alert></WeatherReport>");
        Forecast closed = new WeatherXmlParser(there, false).parse();
        assertEquals(50, closed.getConditions().getTempF());
        assertEquals("", closed.getAlerts().get(0).getSeverity());
    }

    @Test
    public void theRssParserTakesTodaysForecastItemOnly() throws Exception {
        // There are two items, and only "Today's Forecast" is read. The second item's unparsable
        // date must not break the parse.
        StandIn.put("developer.newsfeed.example", "/rules/today.rss", "<rss xmlns:wn=\"http://www.worldnow.com\"><channel>"
                + "<item><title>Today's Forecast</title><description>Sunny &amp; mild</description>"
                + "<enclosure url=\"http://www.station.example/images/blue.png\"/><wn:byline><wn:firstname>Dana</wn:firstname>"
                + "<wn:lastname>Reyes</wn:lastname><wn:title>Meteorologist</wn:title></wn:byline>"
                + "<wn:lastupdatedate>2024-03-04T14:30:00Z</wn:lastupdatedate></item>"
                + "<item><title>Weekend Outlook</title><description>Rain</description><wn:lastupdatedate>bad</wn:lastupdatedate></item>"
                + "</channel></rss>");
        // the last update is read as UTC on a phone in another zone
        TimeZone zone = TimeZone.getDefault();
        // The "Z" time must give the same instant whatever the default zone is, so the zone is
        // switched and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        StationInfo station;
        try {
            station = new WeatherRssParser("http://developer.newsfeed.example/rules/today.rss").parse().getStation();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("Sunny & mild", station.getDescription());
        assertEquals("http://www.station.example/images/blue.png", station.getImageUrl());
        assertEquals("Dana Reyes", station.getFullName());
        assertEquals("Meteorologist", station.getJobTitle());
        // The epoch milliseconds of the lastupdatedate read as UTC.
        assertEquals(1709562600000L, station.getLastUpdated().getTime());

        // no feed: an empty station, so the screen adds no today's-forecast block
        assertNull(new WeatherRssParser("http://developer.newsfeed.example/rules/none.rss").parse().getStation().getDescription());
    }

    @Test
    public void iconsFollowTheCodeAndTheVariant() {
        // Variant 1 gives the _7day drawable, 0 gives _7day_detail and 3 gives _hourly_slider. An
        // unmapped code such as 117 gives the default passed in, and getIconRes gives -1 when
        // there is no drawable.
        assertEquals(R.drawable.frn_weather_70_7day, ForecastIcons.getIconResOrDefault(1, 70, 0));
        assertEquals(R.drawable.frn_weather_65_7day_detail, ForecastIcons.getIconResOrDefault(0, 65, 0));
        assertEquals(R.drawable.frn_weather_116_hourly_slider, ForecastIcons.getIconResOrDefault(3, 116, 0));
        assertEquals(R.drawable.frn_weather_no_weather_small, ForecastIcons.getIconResOrDefault(1, 117, R.drawable.frn_weather_no_weather_small));
        assertEquals(-1, ForecastIcons.getIconRes(2, 64));
    }

    @Test
    public void theChosenLocationIsKeptByNameForTheNextLoad() {
        AppConfig config = AppConfigManager.getInstance().getConfig();
        // "My Location" comes first; the first configured place is the default and starts pinned
        assertTrue(config.currentConditionsLocations.get(0).isMyLocation());
        assertEquals("Springfield", config.getSelectedLocation().name);
        assertEquals(new LatLng(39.7817, -89.6501), config.getSelectedLatLng());

        // Choosing My Location and reloading the config keeps that choice, and the default place
        // is then no longer pinned.
        config.selectLocation(config.currentConditionsLocations.get(0));
        assertTrue(config.getSelectedLocation().isMyLocation());
        AppConfigManager.getInstance().initLocally();
        config = AppConfigManager.getInstance().getConfig();
        assertTrue(config.getSelectedLocation().isMyLocation());
        assertFalse(config.getDefaultLocation().isPinned);

        // a saved name that no longer exists falls back to the default place
        Prefs.putString("selected_location", "Atlantis");
        AppConfigManager.getInstance().initLocally();
        assertEquals("Springfield", AppConfigManager.getInstance().getConfig().getSelectedLocation().name);
    }

    /** Taps "My Location" in the weather settings of a user who has not yet granted location, and answers the prompt. */
    private static AppConfig answerTheLocationPrompt(boolean grant) throws Exception {
        // setup() runs create, start and resume, so the location list is shown and clickable.
        ActivityController<WeatherSettingsActivity> settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup();
        ListView locations = (ListView) settings.get().findViewById(R.id.list_locations);
        Feeds.texts(settings.get().getWindow().getDecorView());
        // Row 0 is My Location, the first entry as the config test below asserts.
        locations.getChildAt(0).performClick();
        Screens.idleUntil(() -> false, 300);
        ShadowActivity.PermissionsRequest request = shadowOf(settings.get()).getLastRequestedPermission();
        // Request code 3 must match the code passed to onRequestPermissionsResult below.
        assertEquals(3, request.requestCode);
        if (grant) {
            // The permissions are granted on the application as well, so later permission checks
            // agree with the callback's result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        settings.get().onRequestPermissionsResult(3, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Screens.idleUntil(() -> false, 300);
        return AppConfigManager.getInstance().getConfig();
    }

    @Test
    public void myLocationIsChosenOnlyWhenThePromptIsGranted() throws Exception {
        // no zip code for the place, so the choice subscribes nobody
        StandIn.put("maps.googleapis.com", "/maps/api/geocode/json", "{\"results\":[]}");
        assertEquals("Springfield", answerTheLocationPrompt(false).getSelectedLocation().name);
        AppConfigManager.getInstance().initLocally();
        // Resetting the displayed flag and the config lets the second prompt start from the same
        // state as the first.
        Prefs.putBoolean("grant_location_dialog_displyed", false);
        assertTrue(answerTheLocationPrompt(true).getSelectedLocation().isMyLocation());
    }
}
