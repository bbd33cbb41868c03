/*
 * Host-facing switches for the map's built-in gestures, my-location button, zoom buttons and
 * toolbar.
 */
package com.belronor.android.framework.map;

/**
 * The map's own controls and gestures that the host may switch off.
 */
public interface MapUiSettings {
    void setAllGesturesEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    void setMapToolbarEnabled(boolean enabled);
}
