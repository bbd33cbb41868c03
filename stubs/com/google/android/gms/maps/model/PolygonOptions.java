// Stand-in for Google Maps' PolygonOptions (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    /**
     * Points are discarded here.
     */
    public PolygonOptions add(LatLng... points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }
}
