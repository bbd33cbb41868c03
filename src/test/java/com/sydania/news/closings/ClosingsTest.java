/*
 * Serves a closings status document from the StandIn server and checks what ClosingActivity and
 * the home page row display, reading each screen as 'text: …' lines through Screens.describe.
 * shown opens the screen once per test and refreshes it on later calls by pausing and resuming. A
 * test can therefore change the served body or prefs between calls and see the new state.
 */
package com.sydania.news.closings;

import android.content.Intent;
import android.view.View;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Job 14: the school closings list, and the home page row that counts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ClosingsTest {
    /**
     * Three organizations, o1 to o3. Only o1 has a county and comments, so its row shows two texts
     * the others lack.
     */
    static final String STATUS = "{\"closings\":["
            + "{\"organization\":{\"id\":\"o1\",\"name\":\"Acme School\",\"county\":\"Bay\"},\"status\":\"Closed\",\"comments\":\"Snow\"},"
            + "{\"organization\":{\"id\":\"o2\",\"name\":\"Birch Academy\"},\"status\":\"Delayed 2 hours\"},"
            + "{\"organization\":{\"id\":\"o3\",\"name\":\"Cedar College\"},\"status\":\"Open\"}]}";
    private static final String PATH = "/api/closings/status";

    private ActivityController<ClosingActivity> screen;

    @Before
    public void serve() throws Exception {
        App.setLaunched(false);
        StandIn.put("platform.newsapp.example", PATH, STATUS);
    }

    /** Opens (or, when open, refreshes) the closings screen and returns what it shows once loaded. */
    private String shown() throws Exception {
        if (screen == null) {
            screen = Robolectric.buildActivity(ClosingActivity.class, ClosingActivity.createIntent(
                    RuntimeEnvironment.getApplication(), AppConfigManager.getInstance().getConfig().getFirstClosingSection())).setup();
        } else {
            // Pausing and resuming the existing screen is what makes it load the currently served
            // body again.
            screen.pause().resume();
        }
        // 0 is View.VISIBLE: this waits up to 10 s for the loading spinner to stop showing before
        // the screen is read.
        Screens.idleUntil(() -> screen.get().findViewById(R.id.frn_progress_bar_loading).getVisibility() != 0, 10000);
        return Screens.describe(screen.get());
    }

    /** The texts appear in this order, one after the other. */
    private static void inOrder(String shown, String... texts) {
        // The texts are joined in describe's format, so they must appear on consecutive lines; on
        // failure the message prints the whole screen.
        assertTrue(shown, shown.contains("text: " + String.join("\ntext: ", texts) + "\n"));
    }

    @Test
    public void listsTheServedClosings() throws Exception {
        String shown = shown();
        inOrder(shown, "School Closings");
        inOrder(shown, "Get started", "Acme School", "Bay", "Closed", "Snow", "Birch Academy", "Delayed 2 hours",
                "Cedar College", "Open");
    }

    @Test
    public void followedOrganizationsComeFirstUnderTheirOwnTitle() throws Exception {
        // checked_organization holds the followed ids comma-separated, in display order: o3 before
        // o1 puts Cedar College first.
        Prefs.putString("checked_organization", "o3,o1");
        inOrder(shown(), "Edit list", "My organizations", "Cedar College", "Open", "Acme School", "Bay", "Closed", "Snow",
                "Other organizations", "Birch Academy");

        // No followed ids with the settings already viewed gives a different header from the
        // first-run 'Get started'.
        Prefs.putString("checked_organization", "");
        Prefs.putBoolean("closing_setting_viewed", true);
        inOrder(shown(), "Edit list", "Most recent status updates", "Acme School");
    }

    @Test
    public void emptyAndErrorStatesGiveWayToTheListOnRefresh() throws Exception {
        StandIn.put("platform.newsapp.example", PATH, "{\"closings\":[]}");
        assertTrue(shown().contains("text: There are no closings right now."));

        StandIn.put("platform.newsapp.example", PATH, "not json");
        assertTrue(shown().contains("text: The organizations could not be loaded."));

        StandIn.put("platform.newsapp.example", PATH, STATUS);
        inOrder(shown(), "Acme School");
    }

    @Test
    public void leavingBeforeTheClosingsArriveIsNoCrash() throws Exception {
        Prefs.putBoolean("closing_setting_viewed", true);
        View progress;
        // the stand-in answers once its lock is free, after the screen is gone
        synchronized (StandIn.server()) {
            screen = Robolectric.buildActivity(ClosingActivity.class, ClosingActivity.createIntent(
                    RuntimeEnvironment.getApplication(), AppConfigManager.getInstance().getConfig().getFirstClosingSection())).setup();
            progress = screen.get().findViewById(R.id.frn_progress_bar_loading);
            screen.pause().stop().destroy();
        }
        // The answer reaches a destroyed screen. The test passes if that raises nothing and the
        // spinner ends up hidden.
        assertTrue(Screens.idleUntil(() -> progress.getVisibility() != View.VISIBLE, 10000));
    }

    @Test
    public void homeRowCountsTheFollowedClosings() throws Exception {
        Prefs.putString("checked_organization", "o3,o1");
        android.app.Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FranklyNewsActivity.class));
        Screens.idleUntil(() -> Screens.describe(home).contains("Cedar College"), 10000);
        // Two followed organizations give the count 2, with their names joined on one line in
        // followed order.
        inOrder(Screens.describe(home), "School closings", "2", "Cedar College, Acme School");
    }
}
