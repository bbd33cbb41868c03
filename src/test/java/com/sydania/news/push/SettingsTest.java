/*
 * Checks the settings screen and its effect on three things: the active push provider's tags, the
 * closings preferences sent to the server, and whether push is enabled. setUp serves an identity
 * and an empty closings document; each test then either opens settings from the main screen's menu
 * or builds SettingsActivity directly. find walks the preference tree by title, so clicks don't
 * depend on keys. register applies the config's push behavior and turns the main thread, after
 * which push() reads the tags from the provider currently in use.
 */
package com.sydania.news.push;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.SettingsActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.standin.StandInServer;
import com.sydania.news.util.Prefs;
import com.urbanairship.q;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the settings screen, reached from the main screen's menu, changes the push state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Closings preferences of user u7, the id that setUp's identity response serves.
     */
    private static final String PREFERENCES = "/api/users/u7/preferences/closings";

    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        StandIn.put("identity.example", "/identify", "{\"id\":\"u7\"}");
        StandIn.put("platform.newsapp.example", PREFERENCES, "{}");
    }

    private static PushProvider push() {
        // Looked up again on every call, so each read sees whichever provider is active at that
        // moment.
        return PushManager.getInstance(App.getAppContext()).getActiveProvider();
    }

    /** The preference of this title under the group, or null. */
    private static Preference find(PreferenceGroup group, String title) {
        // Depth first in group order; the first match wins, so when titles repeat, the earliest
        // one is returned.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            // On a hit inside a nested group, the search runs twice, once to test and once to
            // return; both calls give the same preference.
            if (preference instanceof PreferenceGroup && find((PreferenceGroup) preference, title) != null) {
                return find((PreferenceGroup) preference, title);
            }
        }
        return null;
    }

    private static PreferenceScreen root(Activity settings) {
        // The settings fragment sits in android.R.id.content, and its preference screen is the
        // root that find searches.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    @Test
    public void switchingATopicOffDropsItsTagAndClosingsBackOnSendsEachOrganization() throws Exception {
        // Two organization ids stored as one comma-joined string, with closings alerts starting
        // off.
        Prefs.putString("checked_organization", "71,73");
        Prefs.putBoolean("closing_push_notification_enabled", false);
        Intent main = Screens.launchMain();
        Activity screen = Screens.open(main);
        ((Toolbar) screen.findViewById(R.id.frn_toolbar)).getMenu().performIdentifierAction(R.id.frn_menu_settings, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Screens.open(intent);
        PreferenceScreen root = root(settings);
        // The version summary shows the version name, then the code in brackets.
        assertEquals("1.0 (1)", String.valueOf(root.findPreference("frn_setting_key_info_app_version").getSummary()));
        // The breaking-news tag is on before the switch; the click below is expected to drop it at
        // once, with no idling.
        assertTrue(push().getTags().contains("breaking-news"));

        find(root, "Breaking News").performClick(root);
        assertFalse(push().getTags().contains("breaking-news"));

        final int before = StandIn.server().received().size();
        find(root, "School closings").performClick(root);
        // Each organization id becomes its own tag; polled for up to 10 s.
        assertTrue(Screens.idleUntil(() -> push().getTags().containsAll(Arrays.asList("71", "73")), 10000));
        List<StandInServer.Received> sent = StandIn.server().received();
        // The last request the server received is expected to be the closings update, listing both
        // ids as JSON strings.
        assertEquals(PREFERENCES, sent.get(sent.size() - 1).path);
        assertEquals("{\"organizations\":[\"71\",\"73\"]}", sent.get(sent.size() - 1).body);
        assertTrue(Prefs.getBoolean("closing_push_notification_enabled", false));

        // After Receive notifications is switched off, q.a().p().d() must read false.
        find(root, "Receive notifications").performClick(root);
        assertFalse(q.a().p().d());
    }

    @Test
    public void aContactOpensTheDialerTheMailAppOrAWebPage() throws Exception {
        // The config is loaded locally because this test builds SettingsActivity directly, without
        // going through the main screen.
        AppConfigManager.getInstance().initLocally();
        Activity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceScreen root = root(settings);
        find(root, "Call us").performClick(root);
        // Call us yields a tel: data URI and a news tip a mailto: one, while About us passes its
        // page in the arg_link extra rather than as data.
        assertEquals("tel:555-0100", shadowOf(settings).getNextStartedActivity().getDataString());
        find(root, "Send a news tip").performClick(root);
        assertEquals("mailto:news@station.example", shadowOf(settings).getNextStartedActivity().getDataString());
        find(root, "About us").performClick(root);
        assertEquals("http://www.station.example/about", shadowOf(settings).getNextStartedActivity().getStringExtra("arg_link"));
    }

    /** Applies the config's push settings; the provider registers once the main thread turns. */
    private static void register() throws Exception {
        PushManager.getInstance(App.getAppContext()).applyConfig(AppConfigManager.getInstance().getConfig().pushBehavior);
        Screens.idleUntil(() -> true, 100);
    }

    @Test
    public void theTagsHoldTheFrameworkVersionTheFollowedOrganizationsAndTheActiveTopics() throws Exception {
        AppConfigManager.getInstance().initLocally();
        Prefs.putString("checked_organization", "71,73");
        // a topic switched off earlier stays off
        Prefs.putString("push_segmentation_tag_list", "[{\"tag\":\"breaking-news\",\"status\":false,\"title\":\"Breaking News\"}]");
        // The saved list has breaking-news with status false, so that tag is left out; the
        // organizations add 71 and 73 beside the two fixed app tags.
        register();
        assertEquals(new HashSet<>(Arrays.asList("acmenews", "acmenews-1.0-android", "71", "73")), push().getTags());

        // closings alerts off: no organization; a topic not saved yet starts on
        Prefs.putBoolean("closing_push_notification_enabled", false);
        // An empty saved list turns breaking-news back on; with closings off, 71 and 73 are
        // dropped even though checked_organization still holds them.
        Prefs.putString("push_segmentation_tag_list", "[]");
        register();
        assertEquals(new HashSet<>(Arrays.asList("acmenews", "acmenews-1.0-android", "breaking-news")), push().getTags());
    }
}
