/*
 * Interface the host uses to toggle one geodata overlay by name and, for overlays fetched around a
 * point, to move that point.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geodata overlay the host can switch on and off by name.
 */
public interface GeodataEntry {
    String getName();

    void show();

    void hide();

    /**
     * True when the overlay's data is fetched around a center, which setCenter gives.
     */
    boolean isCenterBased();

    void setCenter(LatLng center, double radius);
}
