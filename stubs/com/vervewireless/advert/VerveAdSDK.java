// Stand-in for the Verve ad SDK (not served): SDK set-up; keeps the partner key and delegates.
package com.vervewireless.advert;

import android.content.Context;

public class VerveAdSDK {
    private static VerveAdSDK instance;
    private final String partnerKey;
    private LocationPermissionDelegate locationPermissionDelegate;
    private StoragePermissionDelegate storagePermissionDelegate;

    private VerveAdSDK(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public static void initialize(Context context, String partnerKey) {
        instance = new VerveAdSDK(partnerKey);
    }

    public static VerveAdSDK instance() {
        return instance;
    }

    public void setLocationPermissionDelegate(LocationPermissionDelegate delegate) {
        this.locationPermissionDelegate = delegate;
    }

    public void setStoragePermissionDelegate(StoragePermissionDelegate delegate) {
        this.storagePermissionDelegate = delegate;
    }
}
