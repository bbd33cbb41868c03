package com.belronor.android.framework.map.overlay.location.model;

import com.belronor.android.framework.map.settings.b.LocationCallback2;

/**
 * Supplies the user's position to the location overlay; a host offers one through
 * LocationSourceProvider.
 */
public interface LocationSource {
    void addCallback(LocationCallback2 callback);

    void removeCallback(LocationCallback2 callback);
}
