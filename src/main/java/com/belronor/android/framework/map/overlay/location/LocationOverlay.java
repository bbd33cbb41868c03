/*
 * Keeps one marker at the last reported location. It listens to the source between onStart and
 * onStop. Each new location or pin switch removes the old marker and, when allowed, adds a new
 * one.
 */
package com.belronor.android.framework.map.overlay.location;

import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.location.model.LocationSource;
import com.belronor.android.framework.map.overlay.location.model.LocationCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Puts a pin at the last position the location source reported, while the pin is wanted and the
 * host is started.
 */
public class LocationOverlay extends MapOverlay implements LocationCallback {
    private final LocationSource locationSource;
    /**
     * The last location reported; it is kept after onStop.
     */
    private MapLocation location;
    private Marker marker;
    /**
     * The pin is shown by default until setShowPin(false).
     */
    private boolean showPin = true;

    public LocationOverlay(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    @Override
    public void onStart() {
        // Registered only while the host is started; onStop removes the callback.
        locationSource.addCallback(this);
    }

    @Override
    public void onStop() {
        locationSource.removeCallback(this);
        // The pin goes with the callback, so a stopped overlay leaves no marker.
        removePin();
    }

    @Override
    public void setShowPin(boolean showPin) {
        this.showPin = showPin;
        updatePin();
    }

    @Override
    public void onLocation(MapLocation location) {
        this.location = location;
        updatePin();
    }

    private void updatePin() {
        // Always removes the old marker first, so at most one pin exists and each new location
        // gets a fresh marker.
        removePin();
        // A pin needs all four: pin wanted, a known location, a controller and a map.
        if (showPin && null != location && null != mapController && null != mapController.getMap()) {
            marker = mapController.getMap().addMarker(new MarkerOptions().position(location.getPosition()));
        }
    }

    private void removePin() {
        if (null != marker) {
            marker.remove();
            marker = null;
        }
    }
}
