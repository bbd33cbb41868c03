/*
 * Starts the app's process-wide services when the application is created. onCreate keeps the
 * application context in a static field, registers the activity lifecycle listener and loads the
 * app config from local storage. Unless this is a debug build without a loaded config, it then
 * starts crash reporting, migrates push settings and calls initServices. initServices reads that
 * same config to set up the ad SDK, push behavior, social, recommendation, audience and location
 * tracking, and skips most pieces when their part of the config is absent. Static accessors expose
 * the context and a launched flag.
 */
package com.sydania.news;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.h;
import com.sydania.news.ads.AdManager;
import com.sydania.news.ads.FacebookTracker;
import com.sydania.news.ads.KruxTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.crashreport.HockeyCrashListener;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.push.PushManager;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.util.PushSettingsMigrator;
import com.stepleaderdigital.reveal.Reveal;
import com.vervewireless.advert.LocationPermissionDelegate;
import com.vervewireless.advert.StoragePermissionDelegate;
import com.vervewireless.advert.VerveAdSDK;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class App extends Application {

    private static final String tag = App.class.getSimpleName();

    /**
     * Set in onCreate, so getAppContext returns null before that has run.
     */
    private static Context appContext;
    /**
     * Stays false until setLaunched is called; nothing in this class sets it.
     */
    private static boolean launched = false;

    @Override
    public void onCreate() {
        super.onCreate();
        android.support.multidex.MultiDex.install(getBaseContext());
        Log.v(tag, "Starting application...");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

        AppConfigManager configManager = AppConfigManager.getInstance();
        // initLocally fills the config that isLoaded and getConfig report on, both here and in
        // initServices.
        configManager.initLocally();

        // Release builds always go on, even with no config. In that case initServices sets up only
        // the ad SDK, with an empty partner key. Debug builds go on only when a config was loaded.
        if (!DeviceInfo.isDebugBuild() || configManager.isLoaded()) {
            HockeyCrashListener.startCrashManager(this);
            PushSettingsMigrator.migrate();
            initServices();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    public void initServices() {
        AppConfig config = AppConfigManager.getInstance().getConfig();

        String vervePartnerKey = "";
        ActivityManager.RunningAppProcessInfo currentProcessInfo = findCurrentProcess();
        // The ad SDK is set up only in the process whose name equals the package name. Other
        // processes of the app, and a pid that findCurrentProcess cannot find, skip it.
        if (getPackageName().equals(currentProcessInfo.processName)) {
            if (config != null && config.advertising != null) {
                Advertising.AdNetwork firstNetwork = config.advertising.getFirstNetwork();
                if (firstNetwork != null) {
                    vervePartnerKey = firstNetwork.partnerKey;
                }
            }
            VerveAdSDK.initialize(this, vervePartnerKey);
            // Both delegates answer false, so the ad SDK is told not to ask the user for location
            // or storage permission itself.
            VerveAdSDK.instance().setLocationPermissionDelegate(new LocationPermissionDelegate() {
                @Override
                public boolean shouldAdLibraryRequestLocationPermission() {
                    return false;
                }
            });
            VerveAdSDK.instance().setStoragePermissionDelegate(new StoragePermissionDelegate() {
                @Override
                public boolean shouldAdLibraryRequestStoragePermission() {
                    return false;
                }
            });
        }

        if (config != null) {
            if (config.pushBehavior != null) {
                PushManager.getInstance(this).applyConfig(config.pushBehavior);
            }
            if (config.hasTracking()) {
                final String appId = config.tracking.facebookAppId;
                // Needs a non-empty app id; the h.a_2 callback's a() passes that same id to
                // FacebookTracker.
                if (!TextUtils.isEmpty(appId)) {
                    h.a(appId);
                    h.a(this, new h.a_2() {
                        @Override
                        public void a() {
                            FacebookTracker.getInstance().setAppId(appId);
                        }
                    });
                }
            }
            // Only the "outbrain" provider is registered. The recommendation enabled flag records
            // whether registration worked, so an SdkException turns it off instead of failing
            // startup.
            if (config.recommendation != null && StringUtils.equals(config.recommendation.getActiveProvider().name, "outbrain")) {
                try {
                    com.fentario.OBSDK.Fentario.register(this, config.recommendation.getActiveProvider().partnerId);
                    config.recommendation.setEnabled(true);
                } catch (com.fentario.OBSDK.SdkException e) {
                    config.recommendation.setEnabled(false);
                    Log.e(tag, "Outbrain registration failed", e);
                }
            }
            if (config.advertising != null) {
                AdManager.getInstance(this, config.advertising).configure(config.advertising);
            }
            if (config.tracking != null) {
                if (!TextUtils.isEmpty(config.tracking.kruxConfigId)) {
                    KruxTracker.init(this, config.tracking.kruxConfigId);
                }
                // Runs only when an API key is set and location permission is already granted;
                // without permission it is skipped for this whole process start.
                if (!TextUtils.isEmpty(config.tracking.revealApiKey) && LocationHelper.hasLocationPermission()) {
                    Reveal revealSDK = Reveal.a();
                    revealSDK.b(config.tracking.revealApiKey);
                    revealSDK.a(this);
                }
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public static void setLaunched(boolean launched) {
        App.launched = launched;
    }

    /**
     * Finds this process by pid. If none matches, it returns a blank info whose processName is
     * null, so the name check in initServices fails and the ad SDK setup is skipped.
     */
    private ActivityManager.RunningAppProcessInfo findCurrentProcess() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                return runningAppProcessInfo;
            }
        }
        return new ActivityManager.RunningAppProcessInfo();
    }
}
