/*
 * Contract for a position source that pushes map locations to every callback registered with it
 * until that callback is removed.
 */
package com.belronor.android.framework.map.overlay.location.model;

/**
 * Supplies the user's position to the location overlay; a host offers one through
 * LocationSourceProvider.
 */
public interface LocationSource {
    void addCallback(LocationCallback callback);

    void removeCallback(LocationCallback callback);
}
