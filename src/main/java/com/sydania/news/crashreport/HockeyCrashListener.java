/*
 * Supplies a user id and the device log through the overridden a() and b(), and adds an analytics
 * crash event to the inherited d(). startCrashManager reads the app id from resources and
 * registers one listener instance. It then starts UserFetchTask, which asks UserManager for the
 * user on a background thread and hands the id back through setUserId. Until that succeeds, a()
 * reports "Unknown". Failed fetches are retried by chaining a new task from onPostExecute, capped
 * by the static fetchAttempts counter that all tasks share.
 */
package com.sydania.news.crashreport;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.User;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.hockeyapp.android.a_2;
import net.hockeyapp.android.b_2;
import net.hockeyapp.android.c.d_2;
import net.hockeyapp.android.c_2;

public class HockeyCrashListener extends c_2 {

    private Context context;

    private String userId;
    /**
     * Counts attempts across every task and listener in the process. It is never reset here, so
     * once the cap is reached no later startCrashManager call retries either.
     */
    private static int fetchAttempts = 0;

    /**
     * Static nested class, so it reaches its listener only through owner. Each run makes one
     * attempt and, on a null result, schedules the next attempt from the main thread.
     */
    private static class UserFetchTask extends AsyncTask<Void, Void, User> {

        private final String tag = getClass().getSimpleName();

        private final HockeyCrashListener owner;

        private UserFetchTask(HockeyCrashListener owner) {
            this.owner = owner;
        }

        @Override
        @Deprecated
        protected User doInBackground(Void... params) {
            User user = null;
            UserManager userManager = UserManager.getInstance(owner.context);
            try {
                // Counted before the call, so a failing attempt still uses up one of the allowed
                // tries.
                fetchAttempts++;
                user = userManager.getUser();

            } catch (Exception e) {
                Log.e(tag, "Failed to get User", e);

                // Wait before the next attempt is started.
                try {
                    // The one-second pause runs on the background thread, so it delays
                    // onPostExecute and with it the next attempt.
                    Thread.sleep(1000);

                } catch (InterruptedException e1) {
                    // An interrupt ends this attempt with null, which onPostExecute handles like
                    // any other failure.
                    return null;
                }
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            if (user == null) {
                // At most five attempts run: the fifth raises the counter to 5, and 5 < 5 is
                // false, so no further task is started.
                if (fetchAttempts < 5) {
                    new UserFetchTask(owner).execute();
                }
            } else {
                // Only a successful fetch reaches the listener, and a() reports this id from then
                // on.
                owner.setUserId(user.getId());
            }
        }
    }

    public HockeyCrashListener(Context context) {
        this.context = context;
    }

    /**
     * Returns the user id, or "Unknown" while it has not been fetched.
     */
    @Override
    public String a() {
        return userId != null ? userId : "Unknown";
    }

    /**
     * Returns the device logcat, or an empty string if it cannot be read.
     */
    @Override
    public String b() {
        String newLine = System.getProperty("line.separator");
        String logcat = "";
        BufferedReader reader = null;
        try {
            // logcat -d dumps the current log buffer and exits, so the read loop below ends at end
            // of stream; -vtime adds a timestamp to each line.
            Process process = Runtime.getRuntime().exec("logcat -d -vtime");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so the platform separator is added back after each
                // line.
                log.append(line)
                        .append(newLine);
            }
            logcat = log.toString();
        } catch (IOException e) {
            // Logcat not available, an empty string is reported.
        }
        return logcat;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public void d() {
        // The inherited behaviour runs first, then the crash is recorded in analytics with the app
        // version name.
        super.d();
        AnalyticsTracker.trackCrash(DeviceInfo.getAppVersionName());
    }

    /**
     * Starts the crash service that uploads any issue to Hockeyapp.
     *
     * <p>
     *     The hockeyapp id is added as a String resource.
     * </p>
     */
    public static void startCrashManager(Context context) {
        String appId = context.getString(R.string.hockey_app_id);
        // Without an app id nothing is registered and no user fetch is started.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        HockeyCrashListener crashListener = new HockeyCrashListener(context);
        b_2.a(context, appId, crashListener);
        d_2.a((App) App.getAppContext(), appId);

        // Set the version code
        String versionCode = context.getString(R.string.frn_version_code);
        if(!TextUtils.isEmpty(versionCode)) {
            // a_2.b is overwritten only when the resource is non-empty; otherwise it keeps its
            // existing value.
            a_2.b = versionCode;
        }

        // Started last, after registration; until it succeeds, a() returns "Unknown".
        new UserFetchTask(crashListener).execute();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
