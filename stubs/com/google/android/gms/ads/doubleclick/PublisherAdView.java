// Stand-in for Google Mobile Ads / DFP (Play services, not served at this version): a publisher banner view; every load reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The sizes are dropped, unlike in the library.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    /** No ad server is reachable: the listener hears onAdFailedToLoad(no fill) on the main thread. */
    public void loadAd(PublisherAdRequest request) {
        reportNoFill();
    }
}
