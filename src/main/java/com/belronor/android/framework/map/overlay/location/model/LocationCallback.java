/*
 * Callback through which a location source hands each new map location to whoever registered it.
 */
package com.belronor.android.framework.map.overlay.location.model;

import com.belronor.android.framework.map.overlay.location.MapLocation;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface LocationCallback {
    void onLocation(MapLocation location);
}
