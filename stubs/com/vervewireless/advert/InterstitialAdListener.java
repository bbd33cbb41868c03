// Stand-in for the Verve ad SDK (not served): interstitial callbacks.
package com.vervewireless.advert;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError e);

    void onNoAdReturned();

    void onAdClosed();
}
