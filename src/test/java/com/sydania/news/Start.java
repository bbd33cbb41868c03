/*
 * Runs one launch from start to finish and reports on it. The StandIn server is filled from the
 * sample data and the new-user flag is set from a system property. The launcher intent then goes
 * through Screens.launch, and the screen it leads to is opened, given time, photographed and
 * described.
 */
package com.sydania.news;

import android.app.Activity;
import android.content.Intent;

import com.sydania.news.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test suite): starts the app from its launcher as a
 * phone would, with the stand-in server on the sample data in stubs/data, follows the launch to
 * the screen it ends on, prints that screen and writes it to app/target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Paths are relative to the working directory, which the printed path takes to be app, so
        // the sample data comes from its sibling stubs folder.
        StandIn.putAll(new File("../stubs/data"));
        // -Dstart.newUser=false starts as a returning user, who skips the onboarding.
        com.sydania.news.util.Prefs.putBoolean("new_user", Boolean.parseBoolean(System.getProperty("start.newUser", "true")));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A null here means the launcher went on to no screen, so the run ends with a message and
        // no picture.
        Intent next = Screens.launch(launch);
        if (next == null) {
            System.out.println("The launcher opened no screen.");
            return;
        }
        final Activity screen = Screens.open(next);
        // The condition is never true, so this idles for the whole start.waitMs budget (5000 ms
        // unless set) to let loads finish before the shot.
        Screens.idleUntil(() -> false, Long.getLong("start.waitMs", 5000));
        Screens.shot(screen, new File("target/start.png"));
        System.out.println("\n" + Screens.describe(screen) + "picture: app/target/start.png");
    }
}
