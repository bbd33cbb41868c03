// Stand-in for the Verve ad SDK (not served): a splash ad; every request fails (no ad).
package com.vervewireless.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SplashAd {
    private String adKeyword;
    private SplashAdListener listener;
    private int timeout;
    private int duration;

    public SplashAd(Activity activity) {
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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
