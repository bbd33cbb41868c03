// Stand-in for Play services' LocationRequest (com.google.android.gms.location).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The priority is dropped, unlike in the library.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
