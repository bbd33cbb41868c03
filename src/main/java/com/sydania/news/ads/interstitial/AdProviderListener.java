/*
 * Callback interface an interstitial ad provider uses to report loading, failure, closing and
 * leaving the app.
 */
package com.sydania.news.ads.interstitial;

/**
 * Events of an interstitial ad, reported by an InterstitialAdProvider.
 */
public interface AdProviderListener {

    void onLoaded();

    void onFailed();

    void onClosed();

    /**
     * The user tapped the ad and left the app.
     */
    void onLeftApplication();
}
