// Stand-in for Google Mobile Ads / DFP (Play services, not served at this version): a publisher interstitial; every load
// reports no fill unless a test's own call sets fill. It keeps the ad unit of each request and counts the ads shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PublisherInterstitialAd {
    /** The ad unit of each interstitial request, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Set by a test alone: loads then fill. */
    public static boolean fill;
    /** How many ads were shown. */
    public static int shown;

    private AdListener adListener;
    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad server is reachable: loading ends with onAdFailedToLoad(no fill), or onAdLoaded on fill, on the main thread. */
    public void loadAd(PublisherAdRequest request) {
        // An unset ad unit is recorded as null and nothing is thrown, while the library's loadAd
        // throws IllegalStateException without one.
        requests.add(adUnitId);
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = fill;
                if (adListener != null && fill) {
                    adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which the user closes at once. */
    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
            // Only onAdClosed follows; the library first calls onAdOpened as the ad appears.
            post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
