/*
 * Runs the Settings screen on the debug build's resources through a custom runner. The test opens
 * the main screen with one feed answer and reaches Settings through the menu. It checks that the
 * debug user id dialog shows the id UserManager holds, then picks an entry from the test feed list
 * whose parse output goes to the TestFeedParsing log. tap() is the shared helper that finds a
 * preference in the fragment's ListView by its title and clicks its position.
 */
package com.sydania.news.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.SettingsActivity;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the debug menu of Settings, in the debug build (enable_debug_features true). */
@RunWith(DebugMenuTest.DebugBuild.class)
public class DebugMenuTest {
    /** Runs the tests on the debug build's resources, which the build makes beside the default ones (app/aapt.sh). */
    public static class DebugBuild extends RobolectricTestRunner {
        public DebugBuild(Class<?> test) throws InitializationError {
            super(test);
        }

        /**
         * Copies the default build properties and swaps only the resource apk path, so every other
         * setting of the default runner stays as it was.
         */
        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            properties.setProperty("android_resource_apk",
                    properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-debug.ap_"));
            return properties;
        }
    }

    @Test
    public void settingsOfTheDebugBuildShowTheUserIdAndLoadATestFeed() throws Exception {
        App.setLaunched(false);
        // Marking the user as not new lets launchMain reach the main screen without going through
        // onboarding.
        Prefs.putBoolean("new_user", false);
        StandIn.put("identity.example", "/identify", "{\"id\":\"u7\"}");
        // The answer is registered at the full path including its query, so the feed request has
        // to carry exactly these parameters.
        StandIn.put("developer.newsfeed.example", "/feed/categories/13537/stories?apikey=SAMPLE_API_KEY&context-affiliate-id=750&num-results=20",
                Feeds.rss("Market opens", "Bank merger"));
        Activity main = Screens.open(Screens.launchMain());
        shadowOf(main).clickMenuItem(R.id.frn_menu_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = Screens.open(next);

        tap(settings, R.string.debug_user_id);
        final String userId = UserManager.getInstance(settings).getUser().getId();
        // Waits for the latest dialog to be an AlertDialog whose texts include the id read from
        // UserManager, so an earlier dialog cannot satisfy the check.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && Feeds.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(userId), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // The feed test list: "Sample Business (XML)" is loaded from the stand-in server and logged.
        tap(settings, R.string.test_feed_parse);
        ListView feeds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 of the dialog's list must be the XML sample entry, and the click passes 3 as
        // both position and id.
        assertEquals("Sample Business (XML)", feeds.getAdapter().getItem(3));
        feeds.performItemClick(null, 3, 3);
        // A toast marks the end of the load. The two log lines then show the second story's title
        // and the count of two from the feed served above.
        assertTrue(Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowLog.getLogsForTag("TestFeedParsing").stream().anyMatch(log -> log.msg.equals("- Title: Bank merger")));
        assertTrue(ShadowLog.getLogsForTag("TestFeedParsing").stream().anyMatch(log -> log.msg.equals("2 message(s) were parsed.")));
    }

    /** Taps the Settings entry with this title, as a user does in its list. */
    private static void tap(Activity settings, int title) {
        // The settings fragment is a platform PreferenceFragment at android.R.id.content, so it is
        // found through the platform fragment manager rather than the support one.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = Feeds.find(fragment.getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Titles are compared as strings from resources, and String.valueOf turns a null title
            // into "null" instead of failing.
            if (item instanceof Preference && settings.getString(title).equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A title with no matching entry fails the test and names that title.
        throw new AssertionError("no entry " + settings.getString(title));
    }
}
