/*
 * Wraps a Verve interstitial behind InterstitialAdProvider. initialize only prepares a reusable
 * request and the listeners. The ad object itself is made in load from an Activity and lives for
 * one cycle: show displays it and drops it, and a failure or an empty response drops it too, so
 * the next load requests a new one.
 */
package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.DeviceInfo;
import com.vervewireless.advert.AdError;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.Category;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.advert.InterstitialAd;
import com.vervewireless.advert.InterstitialAdListener;
import com.vervewireless.advert.OnLeaveApplicationListener;

public final class VerveInterstitialProvider implements
        InterstitialAdProvider {
    /**
     * Null between cycles; non-null from load until show runs or the request fails.
     */
    private InterstitialAd ad;

    private AdRequest request;
    private InterstitialAdListener adListener;
    private OnLeaveApplicationListener leaveListener;
    private Advertising config;

    @Override
    public void initialize(final Context context, final AdProviderListener listener, Advertising config) {
        this.config = config;
        request = new AdRequest();
        request.setCategory(Category.NEWS_AND_INFORMATION);
        adListener = new VerveAdListener(listener);
        leaveListener = new OnLeaveApplicationListener() {
            public void onLeaveApplication() {
                listener.onLeftApplication();
            }
        };
    }

    @Override public void load(Activity activity) {
        // A null activity, or an ad already in progress, makes this a no-op, so at most one ad
        // exists at a time.
        if (activity != null && ad == null) {
            ad = new InterstitialAd(activity);
            // The partner key of the first network is used as the keyword, so the config needs a
            // network by the time load runs.
            ad.setAdKeyword(config.getFirstNetwork().partnerKey);
            ad.setInterstitialAdSize(DeviceInfo.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE);
            ad.setInterstitialAdListener(adListener);
            ad.setOnLeaveAppListener(leaveListener);
            ad.requestAd(request);
        }
    }

    public void show() {
        if (ad != null) {
            ad.display();
            // Clearing the ad after display makes isReady return false and lets the next load
            // build a fresh ad.
            ad = null;
        }
    }

    public boolean isReady() {
        return ad != null && ad.isAdReady();
    }

    /**
     * A failure and an empty response both report onFailed, and drop the ad so the next load
     * requests a new one.
     */
    private class VerveAdListener implements InterstitialAdListener {
        private AdProviderListener callback;

        VerveAdListener(AdProviderListener callback) {
            this.callback = callback;
        }

        public void onAdReady() {
            callback.onLoaded();
        }

        public void onAdFailed(AdError e) {
            ad = null;
            callback.onFailed();
        }

        public void onNoAdReturned() {
            ad = null;
            callback.onFailed();
        }

        public void onAdClosed() {
            callback.onClosed();
        }
    }
}
