/*
 * Coordinates startup with one Handler and a few flags. On a fresh launch, loadConfig's callback
 * shows a splash ad if the config has one, then posts LaunchCheckRunnable. That runnable opens
 * onboarding, or re-posts itself every 100 ms while the ad manager says the splash is still
 * running, or opens the main screen. Each onResume re-reads the new_user preference and may
 * schedule a splash one second later if none has been shown yet. onDestroy clears the handler
 * queue and any error dialog.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.ads.AdManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.Prefs;
import com.sydania.news.R;

/**
 * Entry point. When the app is already launched, it forwards push intents and finishes. Otherwise
 * it loads config, may show a splash ad, then opens onboarding or the main screen.
 */
public class LauncherActivity extends Activity {
    private static final String TAG = LauncherActivity.class.getSimpleName();

    private AdManager adManager;
    private Advertising advertising;
    /**
     * Set to true each time showSplash is called and reset after the main screen opens; it is
     * passed to shouldSkipSplash.
     */
    private boolean adShown = false;
    /**
     * Starts true, so LaunchCheckRunnable consults the ad manager even if onResume never ran the
     * readiness check. onResume overwrites it with shouldShowSplash(true).
     */
    private boolean adReady = true;
    /**
     * Re-read from the new_user preference in each onResume, defaulting to true when the
     * preference is unset.
     */
    private boolean newUser;
    private AlertDialog dialog;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (App.isLaunched()) {
            Log.i(TAG, "App exists, so just open the FranklyNewsActivity");
            Intent intent = getIntent();

            // Only intents carrying push_intent=true are forwarded; the activity finishes either
            // way.
            if (intent.getBooleanExtra("push_intent", false)) {
                Intent mainIntent = new Intent(this, FranklyNewsActivity.class);
                // Copies the action, data and categories from the incoming intent and drops its
                // NEW_TASK flag. CLEAR_TOP with SINGLE_TOP hands the intent to an existing main
                // instance on top of the task instead of stacking a new one.
                mainIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
                mainIntent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
            }

            finish();
        } else {
            Log.i(TAG, "App exists, so initialize and then open FranklyNewsActivity");

            setContentView(R.layout.frn_activity_launcher);
            loadConfig();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        newUser = Prefs.getBoolean("new_user", true);

        // A splash is scheduled only when onboarding is not due, none has been shown, and
        // loadConfig has already created the ad manager for a config with a splash ad.
        if (!shouldShowOnBoarding() && !adShown && adManager != null && advertising != null && advertising.hasSplashAd()) {
            adReady = adManager.shouldShowSplash(true);
            if (adReady) {
                final Activity launcher = this;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.showSplash(launcher, true);
                        adShown = true;
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the splash check and the delayed splash, which would otherwise start screens from
        // this finished activity.
        handler.removeCallbacksAndMessages(null);

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error dismissing dialog", e);
        }
    }

    /**
     * Services are initialized only on success, but the splash and the launch check run whether or
     * not loading succeeded.
     */
    private void loadConfig() {
        final AppConfigManager config = AppConfigManager.getInstance();
        config.loadConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onResult(final boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            ((App) App.getAppContext()).initServices();
                        }

                        AppConfig appConfig = config.getConfig();
                        advertising = appConfig.advertising;
                        if (advertising != null && advertising.hasSplashAd()) {
                            adManager = AdManager.getInstance(LauncherActivity.this, advertising);
                            adManager.showSplash(LauncherActivity.this, true);
                            adShown = true;
                        }

                        // Posted instead of called inline, so it runs after this callback returns
                        // and can re-post itself to poll.
                        handler.post(new LaunchCheckRunnable());
                    }
                });
            }

            @Override
            public void onError(final String message) {
                // Outside debug builds the error is rethrown as a RuntimeException on the calling
                // thread. Only debug builds reach the dialog, whose button ends the process.
                if (!DeviceInfo.isDebugBuild()) {
                    throw new RuntimeException(message);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceInfo.isDebugBuild()) {
                            dialog = new AlertDialog.Builder(LauncherActivity.this)
                                    .setTitle(R.string.frn_error_message_app_config_parsing_error)
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.frn_finish, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        });
    }

    private void openMainActivity() {
        AnalyticsTracker.initialize(this);
        AnalyticsTracker.trackAppLaunch("cold");

        // Marking the app as launched sends later LauncherActivity instances down the forwarding
        // branch in onCreate.
        App.setLaunched(true);

        Intent intent = getIntent();
        Intent mainIntent = new Intent(this, FranklyNewsActivity.class);
        mainIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
        mainIntent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }

    private void openOnBoarding() {
        startActivity(new Intent(this, OnBoardingActivity.class));
        finish();
    }

    /**
     * All three must hold: the config exists, it is marked loaded, and the user is still new. A
     * null config gives false.
     */
    private boolean shouldShowOnBoarding() {
        AppConfig config = AppConfigManager.getInstance().getConfig();
        return config != null && newUser && config.loaded;
    }

    /**
     * Example: with an ad manager present, adReady true and shouldSkipSplash(adShown) false, it
     * re-posts itself after 100 ms, repeating until the skip check returns true or onboarding
     * becomes due.
     */
    private class LaunchCheckRunnable implements Runnable {
        @Override
        public void run() {
            if (shouldShowOnBoarding()) {
                openOnBoarding();
            } else if (adManager != null && adReady && !adManager.shouldSkipSplash(adShown)) {
                handler.postDelayed(this, 100);
            } else {
                openMainActivity();
                adShown = false;
            }
        }
    }
}
