/*
 * Drives a new user's first launch end to end under Robolectric. The launcher sends the user to
 * onboarding, and the get-started tap opens the closing settings, whose organization list is
 * filled from the answer shared with OrganizationsTest. Returning to onboarding then shows the
 * success view, whose button opens the main screen. The last checks prove the run stored new_user
 * as false, so a second launch goes straight to the main screen.
 */
package com.sydania.news.closings;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a new user's onboarding, through following organizations, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {
    @Before
    public void serve() throws Exception {
        // Clears App's launched flag so that state from an earlier test cannot decide where the
        // launcher sends this one.
        App.setLaunched(false);
        StandIn.put("platform.newsapp.example", "/api/closings/organizations", OrganizationsTest.ORGANIZATIONS);
    }

    /**
     * Screens are compared by the class name of the intent's component, so only explicit intents
     * can be passed here.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newUserFollowsOrganizationsAndEndsOnTheMainScreen() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Intent next = Screens.launch(launch);
        assertEquals(OnBoardingActivity.class.getName(), name(next));

        ActivityController<OnBoardingActivity> onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup();
        onBoarding.get().findViewById(R.id.frn_text_get_started).performClick();
        Intent settings = shadowOf(onBoarding.get()).getNextStartedActivity();
        assertEquals(ClosingSettingActivity.class.getName(), name(settings));
        final android.app.Activity organizations = Screens.open(settings);
        final RecyclerView list = (RecyclerView) organizations.findViewById(R.id.frn_recycler_view_fast_scroll_organizations);
        // More than three children means the three organizations plus the row at index 0 ahead of
        // them, which appear only after the organizations answer arrives.
        Screens.idleUntil(() -> list.getChildCount() > 3, 10000);
        assertTrue(Screens.describe(organizations).contains("text: Birch Academy"));

        // Pausing and resuming onboarding stands for coming back from the settings screen, and the
        // success view is expected only after that resume.
        onBoarding.pause().resume();
        assertTrue(Screens.describe(onBoarding.get()).contains("text: Success!"));
        onBoarding.get().findViewById(R.id.frn_button_got_it).performClick();
        assertEquals(FranklyNewsActivity.class.getName(), name(shadowOf(onBoarding.get()).getNextStartedActivity()));
        assertTrue(onBoarding.get().isFinishing());

        // The default is true, so this passes only if new_user was actually stored as false during
        // onboarding.
        assertFalse(Prefs.getBoolean("new_user", true));
        // The same launch intent as at the start now resolves to the main screen, because the user
        // is no longer new.
        assertEquals(FranklyNewsActivity.class.getName(), name(Screens.launch(launch)));
    }
}
