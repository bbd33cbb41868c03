/*
 * Lets tests run app screens under Robolectric, where the main looper only moves when turned.
 * idleUntil is the shared wait: it turns the looper in steps and sleeps between them, so app
 * threads can finish work that posts back. launch and launchMain start LauncherActivity and return
 * the next intent it starts, open builds that intent's activity, and describe and shot capture a
 * screen as text or as an image.
 */
package com.sydania.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydania.news.activity.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Runs screens as a phone would: the main looper turns while the app's threads work. */
public final class Screens {
    private Screens() {
    }

    /** Turns the main looper (100 ms a step) until done is true or timeoutMs passes; returns done. */
    public static boolean idleUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The deadline is wall-clock time, while each step advances the looper by 100 ms. A 5000
        // ms timeout allows at most about 5000 / 120 ≈ 41 steps.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // done is checked only after a step, so even a condition already true costs one step.
            // An exception from done is thrown to the caller.
            if (done.call()) {
                return true;
            }
            // The short sleep gives background threads time before the next check.
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the launcher with this intent and returns the intent of the screen it opens, or null. */
    public static Intent launch(Intent intent) throws Exception {
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so the first
                // screen started is the one returned.
                next[0] = shadowOf(launcher).getNextStartedActivity();
                return next[0] != null;
            }
        }, 20000);
        return next[0];
    }

    /** Starts the launcher as the phone's launcher does and returns the intent of the screen it opens, or null. */
    public static Intent launchMain() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).setAction(Intent.ACTION_MAIN));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity open(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has no component here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity's class, title and every shown text, one a line. */
    public static String describe(Activity activity) {
        // Output starts, for example, "screen: MainActivity\ntitle: …" and then has one "text: "
        // line per shown text.
        StringBuilder sb = new StringBuilder("screen: ").append(activity.getClass().getSimpleName())
                .append("\ntitle: ").append(activity.getTitle()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out; a non-VISIBLE view skips its whole subtree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window, 480 by 800, into a PNG. */
    public static void shot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 size keeps shots of the same screen the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect; the stream is closed even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
