/*
 * Forwards each switch unchanged to the Google Maps UiSettings it wraps, keeping no state of its
 * own.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.UiSettings;

/**
 * Passes the settings on to the GoogleMap's UiSettings.
 */
class MapUiSettingsImpl implements MapUiSettings {
    private final UiSettings uiSettings;

    MapUiSettingsImpl(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        // Toggles scroll, zoom, tilt and rotate gestures together.
        uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        uiSettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        uiSettings.setZoomControlsEnabled(enabled);
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        uiSettings.setMapToolbarEnabled(enabled);
    }
}
