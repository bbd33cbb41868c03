// Stand-in for Google Mobile Ads (Play services, not served at this version): extra request parameters.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    /**
     * Drops the bundle, unlike the library.
     */
    public AdMobExtras(Bundle extras) {
    }
}
