package com.belronor.android.framework.map.settings.b;

import com.belronor.android.framework.map.overlay.location.MapLocation;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface LocationCallback2 {
    void onLocation(MapLocation location);
}
