/*
 * Reusable record of the camera's last settled position; consumers check isInitialized before
 * trusting getZoom.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Pooled snapshot of a settled camera; reset() puts it back to the uninitialized state.
 */
public class CameraPositionData {
    private float zoom;
    private boolean initialized;

    /**
     * Of the arguments, only zoom is stored; the call also marks the record initialized.
     */
    public void set(float bearing, LatLng target, float tilt, int roundZoom, int flooredZoom, float zoom, LatLngBounds bounds) {
        this.zoom = zoom;
        this.initialized = true;
    }

    public void reset() {
        set(0, null, 0, 0, 0, 0, null);
        // reset goes through set, which turns initialized on, so the flag has to be cleared
        // afterwards.
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float getZoom() {
        return zoom;
    }
}
