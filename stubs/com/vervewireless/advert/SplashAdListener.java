// Stand-in for the Verve ad SDK (not served): splash ad callbacks.
package com.vervewireless.advert;

public interface SplashAdListener {
    void onAdReady();

    void onAdFailed();
}
