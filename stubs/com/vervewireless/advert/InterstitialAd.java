// Stand-in for the Verve ad SDK (not served): an interstitial; every request returns no ad.
package com.vervewireless.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity) {
    }

    public void setAdKeyword(String adKeyword) {
    }

    public void setInterstitialAdSize(FullscreenAdSize size) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener listener) {
    }

    /** No ad server is reachable: the listener hears "no ad returned" on the main thread. */
    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdReturned();
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void display() {
    }
}
