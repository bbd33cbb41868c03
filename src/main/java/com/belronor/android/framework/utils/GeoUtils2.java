package com.belronor.android.framework.utils;

import com.google.android.gms.maps.model.LatLng;

public final class GeoUtils2 {
    private static final double EARTH_RADIUS_M = 6371000.0;

    /**
     * The point the given metres north and east of location (negative for south and west).
     */
    public static LatLng offset(LatLng location, double metersNorth, double metersEast) {
        double dLat = Math.toDegrees(metersNorth / EARTH_RADIUS_M);
        double dLng = Math.toDegrees(metersEast / (EARTH_RADIUS_M * Math.cos(Math.toRadians(location.latitude))));
        return new LatLng(location.latitude + dLat, location.longitude + dLng);
    }
}
