package com.sydania.news;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydania.news.ads.AdManager;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.google.android.gms.ads.AdActivity;
import com.stepleaderdigital.reveal.Reveal;
import com.urbanairship.actions.LandingPageActivity;

/**
 * Counts started but not yet stopped activities to detect the app returning to the foreground.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private int startedCount = 0;
    /** Whether the last activity stopped is being recreated, e.g. on rotation. */
    private boolean changingConfigurations = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A count of 0 means no activity is started, so this start is a return to the foreground,
        // unless it is the new instance of an activity recreated on a configuration change.
        // LauncherActivity starts are not tracked as a resume.
        if (startedCount == 0 && !changingConfigurations && !(activity instanceof LauncherActivity)) {
            AnalyticsTracker.trackAppLaunch("resume");
            Reveal revealSDK = Reveal.a();
            if (!TextUtils.isEmpty(revealSDK.d())) {
                revealSDK.b(App.getAppContext());
            }
            // The config is null when it failed to load (debug builds go on without it).
            AppConfig config = AppConfigManager.getInstance().getConfig();
            Advertising advertising = config != null ? config.advertising : null;
            // The splash ad is never shown over an ad activity or onboarding.
            if (advertising != null && advertising.hasSplashAd() && !(activity instanceof AdActivity) && !(activity instanceof OnBoardingActivity)) {
                AdManager adManager = AdManager.getInstance(activity, advertising);
                if (adManager.shouldShowSplash(false)) {
                    adManager.showSplash(activity, false);
                }
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Every stop undoes one start, so the count returns to 0 once all activities are stopped.
        changingConfigurations = activity.isChangingConfigurations();
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof LandingPageActivity) {
            UrbanAirshipProvider.unregisterActions();
        }
    }
}
