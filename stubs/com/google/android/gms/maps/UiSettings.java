// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map's controls and gestures (the stand-in map shows no controls).
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * All ignored; the library toggles these settings.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
