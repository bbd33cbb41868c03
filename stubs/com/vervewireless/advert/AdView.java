// Stand-in for the Verve ad SDK (not served): a banner view; every request returns no ad.
package com.vervewireless.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdKeyword(String adKeyword) {
    }

    public void setAdClickedListener(AdClickedListener listener) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** No ad server is reachable: the listener hears "no ad returned" on the main thread. */
    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAdReturned(new AdResponse());
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
