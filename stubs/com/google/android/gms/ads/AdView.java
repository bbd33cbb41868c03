// Stand-in for Google Mobile Ads (Play services, not served at this version): a banner view; every load reports no fill
// and keeps the ad unit it asked for, so that a test can read what the screens ask for.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdView extends FrameLayout {
    /** The ad unit of each banner request, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is dropped, and loadAd skips the library's IllegalStateException when size or unit
     * is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad server is reachable: the listener hears onAdFailedToLoad(no fill) on the main thread. */
    public void loadAd(AdRequest request) {
        reportNoFill();
    }

    protected void reportNoFill() {
        // An unset ad unit goes in as null.
        requests.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
