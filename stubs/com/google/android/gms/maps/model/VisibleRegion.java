// Stand-in for Google Maps' VisibleRegion (com.google.android.gms.maps.model): the box around the screen corners on the map.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /**
     * Only latLngBounds here; Google Maps also gives the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
