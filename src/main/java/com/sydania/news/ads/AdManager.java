/*
 * Singleton that decides when splash and interstitial ads appear and drives the SDK objects that
 * display them. configure picks an interstitial provider from the first network's type.
 * trackInteraction counts swipes and taps and, once the configured threshold is reached, shows a
 * ready ad or starts a load with interstitialPending set so that AdEventHandler.onLoaded shows it.
 * showSplash records load and show times that shouldSkipSplash later reads, while shouldShowSplash
 * gates requests by trigger event, time since the last splash and a percentage roll. All state
 * lives in the single instance, and only getInstance is synchronized.
 */
package com.sydania.news.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.ads.interstitial.AdProviderListener;
import com.sydania.news.ads.interstitial.DfpInterstitialProvider;
import com.sydania.news.ads.interstitial.InterstitialAdProvider;
import com.sydania.news.ads.interstitial.VerveInterstitialProvider;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.Prefs;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.Category;
import com.vervewireless.advert.SplashAd;
import com.vervewireless.advert.SplashAdListener;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public final class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();

    /**
     * Interaction types for trackInteraction. Any other value increments neither counter but still
     * runs the threshold check.
     */
    public static final int SWIPE = 0;
    public static final int TAP = 1;

    private static AdManager instance;
    private Context context;
    private Advertising advertising;

    private InterstitialAdProvider provider;
    private boolean interstitialPending;
    private InterstitialListener interstitialListener;

    /**
     * Interactions since the last shown interstitial; showInterstitial resets both to zero.
     */
    private int swipeCount;
    private int tapCount;

    /**
     * Splash timing in epoch milliseconds, shared between showSplash's listener and
     * shouldSkipSplash; resetSplashState zeroes it.
     */
    private long requestStartTime;
    private long lastSplashTime;
    private long splashLoadMillis;
    private boolean splashReady = false;
    private boolean splashFailed = false;


    private AdManager(Context context, Advertising adServiceConfig) {
        this.context = context;

        // If an ads service is already set, do not try to configure it twice.
        if (this.advertising == null) {
            configure(adServiceConfig);
        }
    }

    /**
     * The first caller's config wins: later calls return the same instance and ignore adsConfig.
     * Only the application context is kept.
     */
    public synchronized static AdManager getInstance(Context context, Advertising adsConfig) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext(), adsConfig);
        }

        return instance;
    }

    /**
     * Chooses the interstitial provider from the first network's type, and only when an
     * interstitial ad is configured. With no network or an unknown type there is no provider.
     */
    public void configure(Advertising config) {
        this.advertising = config;

        String vendor = advertising.getFirstNetwork() != null ? advertising.getFirstNetwork().type : null;
        AdEventHandler eventHandler = new AdEventHandler();

        if (advertising.hasInterstitialAd()) {
            if (StringUtils.equals(vendor, "dfp") || StringUtils.equals(vendor, "verve-dfp-mediation")) {
                provider = new DfpInterstitialProvider();
            } else if (StringUtils.equals(vendor, "verve")) {
                provider = new VerveInterstitialProvider();
            }

            // provider is never cleared here, so a later configure call that matches no vendor
            // keeps the previous provider.
            if (provider != null) {
                provider.initialize(context, eventHandler, advertising);
            }
        }
    }

    public void loadInterstitial(Activity activity) {
        // Loads only when no ad is ready, so repeated calls don't replace a loaded ad.
        if (provider != null && !provider.isReady()) {
            provider.load(activity);
        }
    }

    public void showSplash(Activity activity, final boolean fromOnResume) {
        final int showDuration = advertising.splashAd.showDuration;

        SplashAdListener eventListener = new SplashAdListener() {
            @Override
            public void onAdReady() {
                // Load time is measured from requestStartTime, which is set just before requestAd.
                splashLoadMillis = System.currentTimeMillis() - requestStartTime;
                Log.d(TAG, "Splash Ad successfully loaded in " + splashLoadMillis + " milliseconds");

                lastSplashTime = System.currentTimeMillis();
                splashReady = true;

                Prefs.putLong("TIME_OF_LAST_SPLASH_AD", lastSplashTime);
                AnalyticsTracker.trackScreenAppear("splash");

                // For a cold launch the state is reset at once. From onResume it is left in place
                // for shouldSkipSplash to read.
                if (!fromOnResume) {
                    resetSplashState();
                }

                // The disappear event is posted showDuration ms after the ad became ready, the
                // same duration given to the SDK.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTracker.trackScreenDisappear("splash");
                    }
                }, showDuration);
            }

            @Override
            public void onAdFailed() {
                Log.d(TAG, "Splash Ad failed");
                splashFailed = true;
            }
        };

        SplashAd splashAd = new SplashAd(activity);
        splashAd.setAdKeyword(advertising.getFirstNetwork() != null ? advertising.getFirstNetwork().partnerKey : "");
        splashAd.setSplashAdListener(eventListener);
        // The SDK gets 3000 ms to load, the same window shouldSkipSplash uses for skipOnTime.
        splashAd.setTimeout(3000);
        splashAd.setDuration(showDuration);

        AdRequest adRequest = new AdRequest();
        adRequest.setCategory(Category.HOME_PAGE);

        requestStartTime = System.currentTimeMillis();
        splashAd.requestAd(adRequest);
    }

    private class AdEventHandler implements AdProviderListener {

        @Override
        public void onClosed() {
            // Preloads the next ad right after one closes, passing no activity.
            provider.load(null);
            AnalyticsTracker.trackScreenDisappear("interstitial");
        }

        @Override
        public void onFailed() {
            if (interstitialListener != null) {
                interstitialListener.onAdDismissed();
            }
            // Clearing the pending flag stops an unrelated later load from popping up an ad.
            interstitialPending = false;
        }

        @Override
        public void onLoaded() {
            // Only a load started by a threshold hit shows an ad; preloads from other paths just
            // stay ready.
            if (interstitialPending) {
                showInterstitial();
            }
            interstitialPending = false;
        }

        @Override
        public void onLeftApplication() {
            AnalyticsTracker.trackSelectAd("interstitial", "interstitial", "tap");
        }
    }

    private void showInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onAdShown();
        }

        provider.show();
        swipeCount = tapCount = 0;
        AnalyticsTracker.trackScreenAppear("interstitial");
    }

    /**
     * Counts the interaction, then compares the counter chosen by triggerEvent against
     * adFrequency. Example: "swipe-and-tap" with adFrequency 5, after 3 swipes and 2 taps, gives 5
     * ≥ 5 and returns true. A null or unknown triggerEvent leaves 0, which still passes when
     * adFrequency is 0 or below, except for -1.
     */
    private boolean shouldShowInterstitial(int interactionType) {
        if (!advertising.hasInterstitialAd()) {
            return false;
        }

        boolean showChances = false;

        if (interactionType == SWIPE) {
            ++swipeCount;
        } else if (interactionType == TAP) {
            ++tapCount;
        }

        // Condition comes from config file.
        int remainder = 0;
        if (advertising.interstitialAd.triggerEvent != null) {
            switch (advertising.interstitialAd.triggerEvent) {
                case "swipe": remainder = swipeCount;
                    break;
                case "tap": remainder = tapCount;
                    break;
                case "swipe-and-tap": remainder = (swipeCount + tapCount);
                    break;
                default:
                    break;
            }
        }

        if (remainder >= advertising.interstitialAd.adFrequency
                && advertising.interstitialAd.adFrequency != -1) {
            showChances = true;
        }


        return showChances;
    }

    private void resetSplashState() {
        splashReady = false;
        lastSplashTime = 0;
        requestStartTime = 0;
        splashFailed = false;
    }

    private boolean passesSplashChance() {
        int showPercentage = advertising.splashAd.showPercentage;
        // nextInt(100) yields 0–99, so a showPercentage of 30 passes 30 times in 100. A value of 0
        // never passes, and 100 or more always passes.
        return (new Random().nextInt(100) < showPercentage);
    }

    /**
     * Example: with min 60000 and max 600000, a splash 120000 ms ago is older than min but not
     * max, so the percentage roll decides. The roll runs only in that case. With no stored time
     * the default 0 makes both checks true. The trigger must also match coldLaunch.
     */
    public boolean shouldShowSplash(boolean coldLaunch) {
        String triggerEvent = advertising.splashAd.triggerEvent;
        int minDelay = advertising.splashAd.minTimeBetweenAds;
        int maxDelay = advertising.splashAd.maxTimeBetweenAds;
        long lastSplashAdTime = Prefs.getPrefs().getLong("TIME_OF_LAST_SPLASH_AD", 0L);
        long currentTime = System.currentTimeMillis();

        boolean isOlderThanMin = currentTime - lastSplashAdTime > minDelay;
        boolean isOlderThanMax = currentTime - lastSplashAdTime > maxDelay;

        // Only show ad on max time,
        // or show ad only when it is greater than min and ...
        // as long as percentage chance becomes successful.
        boolean showAd = isOlderThanMax
                || (isOlderThanMin && (passesSplashChance()));

        return advertising.hasSplashAd()
                && ((coldLaunch && StringUtils.equals(triggerEvent, "cold-launch"))
                || (!coldLaunch && StringUtils.equals(triggerEvent, "foreground"))
                || StringUtils.equals(triggerEvent, "cold-launch-and-foreground"))
                && showAd;
    }

    public void trackInteraction(Activity activity, int interactionType) {
        interstitialListener = new InterstitialListener() {
            @Override
            public void onAdShown() { }

            @Override
            public void onAdDismissed() { }
        };

        // On a threshold hit, a ready ad is shown now; otherwise a load starts and onLoaded shows
        // it later. Below the threshold the ad is preloaded so it is ready when the count is
        // reached.
        if (provider != null && shouldShowInterstitial(interactionType)) {
            if (provider.isReady()) {
                showInterstitial();
            } else {
                provider.load(activity);
                interstitialPending = true;
            }
        } else if (provider != null && advertising.hasInterstitialAd()) {
            provider.load(activity);
        }
    }

    /**
     * Example: with showDuration 5000, a ready splash shown 5300 ms ago exceeds 5200, so it is
     * skipped. An unready splash from onResume requested 3100 ms ago triggers skipOnTime. Any skip
     * resets the state for the next splash.
     */
    public boolean shouldSkipSplash(boolean fromOnResume) {
        splashLoadMillis = System.currentTimeMillis() - requestStartTime;
        long splashShowTime = System.currentTimeMillis() - lastSplashTime;

        // If ad is already loaded with sufficient display duration,
        // we will automatically dismiss the ad.
        boolean skipOnFinish = (splashReady)
                && (splashShowTime > (advertising.splashAd.showDuration + 200));

        // If ad is not already loaded within a three-second window, we also automatically dismiss.
        boolean skipOnTime = (!splashReady && fromOnResume && splashLoadMillis > 3000);

        boolean skip = splashFailed || skipOnTime || skipOnFinish;

        if (skip) {
            resetSplashState();
        }

        return skip;
    }

    /**
     * Callbacks around an interstitial: onAdShown fires just before provider.show(), and
     * onAdDismissed fires when a load fails.
     */
    public interface InterstitialListener {
        void onAdShown();
        void onAdDismissed();
    }
}
