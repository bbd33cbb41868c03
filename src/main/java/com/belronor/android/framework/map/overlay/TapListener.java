/*
 * Callback for a tap on the map; listeners are asked in turn until one returns true.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Asked in turn about a tap on the map; returning true stops the others from being asked.
 */
public interface TapListener {
    /**
     * GeodataOverlay takes bounds as the area whose items count as tapped, and point as the
     * callout anchor.
     */
    boolean onTap(LatLng point, LatLngBounds bounds);
}
