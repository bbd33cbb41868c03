/*
 * Carries the position a location source reported, which LocationOverlay reads to place its pin.
 */
package com.belronor.android.framework.map.overlay.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position reported by a location source.
 */
public class MapLocation {
    /**
     * LocationOverlay places its marker at this position.
     */
    private final LatLng position;

    public MapLocation(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
