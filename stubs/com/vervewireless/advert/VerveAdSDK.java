// Stand-in for the Verve ad SDK (not served): SDK set-up (no ad server is reachable, so nothing is set up).
package com.vervewireless.advert;

import android.content.Context;

public class VerveAdSDK {
    private static VerveAdSDK instance;

    public static void initialize(Context context, String partnerKey) {
        instance = new VerveAdSDK();
    }

    public static VerveAdSDK instance() {
        return instance;
    }

    public void setLocationPermissionDelegate(LocationPermissionDelegate delegate) {
    }

    public void setStoragePermissionDelegate(StoragePermissionDelegate delegate) {
    }
}
