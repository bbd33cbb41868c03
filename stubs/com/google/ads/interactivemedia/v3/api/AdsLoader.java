// Stand-in for the IMA SDK (not served): the ads loader; no ad server is reachable, so every request ends in an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * The listener is dropped here, unlike IMA, which calls it once ads load. With this stub only
     * the error listeners ever hear back.
     */
    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    /** Reports the failed load to the error listeners on the main thread, as IMA does. */
    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AdError error = new AdError("No ads: the ad server is not reachable");
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(new AdErrorEvent() {
                        @Override
                        public AdError getError() {
                            return error;
                        }
                    });
                }
            }
        });
    }

    public void contentComplete() {
    }
}
