// Stand-in for the Verve ad SDK (not served): location permission delegate.
package com.vervewireless.advert;

public interface LocationPermissionDelegate {
    boolean shouldAdLibraryRequestLocationPermission();
}
