/*
 * Follows a push broadcast through the app under Robolectric. A RECEIVED broadcast with the push
 * extras is followed by an OPENED one, which is expected to start the launcher; Screens.launch
 * turns that launcher intent into one for the main screen. That intent is then passed with
 * newIntent to a main screen already built by mainScreen, and the tests read which activity, if
 * any, that screen starts. Another test sends an in-app banner payload with the RECEIVED broadcast
 * and looks for its text in the screen's description.
 */
package com.sydania.news.push;

import android.app.Application;
import android.content.Intent;

import com.sydania.news.App;
import com.sydania.news.Screens;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.util.Prefs;
import com.urbanairship.q;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: a push, opened, goes through the receiver and the launcher to the main screen, which opens its story. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A full http link, whereas the third test uses the bare path news/123.
     */
    private static final String STORY = "http://www.station.example/story/Fire-downtown";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
    }

    /** The broadcast the push service sends the app: its action, the push payload as extras. */
    private Intent push(String action, String storyUrl) {
        // Each push carries message id m1 under _uamid, plus the alert text and the story_url
        // extra under the category com.sydania.news.
        return new Intent(action).addCategory("com.sydania.news").putExtra("_uamid", "m1")
                .putExtra("com.urbanairship.push.ALERT", "Fire downtown").putExtra("story_url", storyUrl);
    }

    /** Sends the push and opens it; returns the intent the main screen, already up, is handed. */
    private Intent openPush(String storyUrl) throws Exception {
        app.sendBroadcast(push("com.urbanairship.push.RECEIVED", storyUrl));
        // The condition is true at once, so this only turns the main thread briefly before the
        // counts are read.
        Screens.idleUntil(() -> true, 100);
        // After RECEIVED, q.a().q().f() must read 1; after OPENED, q.a().q().g() must be empty.
        assertEquals(1, q.a().q().f());
        app.sendBroadcast(push("com.urbanairship.push.OPENED", storyUrl));
        Screens.idleUntil(() -> true, 100);
        assertEquals(0, q.a().q().g().size());

        // The launcher is started from the application rather than from an activity, so its intent
        // is read from the application's shadow.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        Intent main = Screens.launch(launcher);
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private ActivityController<FranklyNewsActivity> mainScreen() throws Exception {
        Intent main = Screens.launchMain();
        // setup runs the main screen through create, start and resume before any push is sent, so
        // each test's push reaches an activity that is already up.
        return Robolectric.buildActivity(FranklyNewsActivity.class, main).setup();
    }

    @Test
    public void aPushOpenedWithAStoryUrlEndsOnThatStory() throws Exception {
        ActivityController<FranklyNewsActivity> screen = mainScreen();
        // newIntent hands the push's main-screen intent to the running activity, as when an
        // activity already on top is launched again.
        screen.newIntent(openPush(STORY));

        Intent story = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertArrayEquals(new String[] { STORY }, story.getStringArrayExtra("arg_story_urls"));
    }

    @Test
    public void aPushWithAnInAppMessageShowsOnTheCurrentScreen() throws Exception {
        ActivityController<FranklyNewsActivity> screen = mainScreen();
        // The in_app extra holds a JSON banner whose alert text, Storm warning, is then looked for
        // in the screen's description.
        app.sendBroadcast(push("com.urbanairship.push.RECEIVED", STORY).putExtra("com.urbanairship.in_app",
                "{\"display\":{\"type\":\"banner\",\"alert\":\"Storm warning\"},\"actions\":{\"on_click\":{\"^d\":\"x\"}}}"));
        Screens.idleUntil(() -> true, 100);
        assertTrue(Screens.describe(screen.get()).contains("text: Storm warning"));
    }

    @Test
    public void aPushWithoutAValidStoryUrlOnlyBringsUpTheMainScreen() throws Exception {
        ActivityController<FranklyNewsActivity> screen = mainScreen();
        // A relative path with no scheme or host; nothing must be started for it.
        screen.newIntent(openPush("news/123"));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
