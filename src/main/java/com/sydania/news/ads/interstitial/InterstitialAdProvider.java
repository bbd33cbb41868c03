package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.model.config.Advertising;

public interface InterstitialAdProvider {

    /**
     * Prepare the ad for showing
     * The callback needs to be triggered when the data is ready
     *
     * @param context  the context
     * @param callback the callback
     * @param config   the provider config
     */
    void initialize(Context context, AdProviderListener callback, Advertising config);

    /**
     * Starts an ad request. Implementations may ignore the activity, and a repeat call while an ad
     * is pending or held does nothing.
     */
    void load(Activity activity);

    /**
     * Show the ad
     */
    void show();

    /**
     * True only once an ad has loaded and can be shown.
     */
    boolean isReady();
}
