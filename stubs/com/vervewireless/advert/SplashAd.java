// Stand-in for the Verve ad SDK (not served): a splash ad; every request fails (no ad).
package com.vervewireless.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SplashAd {
    private SplashAdListener listener;

    public SplashAd(Activity activity) {
    }

    public void setAdKeyword(String adKeyword) {
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int timeout) {
    }

    public void setDuration(int duration) {
    }

    /** No ad server is reachable: the listener hears onAdFailed on the main thread. */
    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
    }
}
