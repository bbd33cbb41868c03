// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Returns ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
