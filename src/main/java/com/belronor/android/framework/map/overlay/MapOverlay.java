/*
 * Base class for map overlays. The map view forwards its host's lifecycle, touch, focus and
 * visibility events to these empty hooks, which subclasses override as needed.
 */
package com.belronor.android.framework.map.overlay;

import android.os.Bundle;

/**
 * Base of the map overlays: the map view forwards its host's lifecycle, touches, focus and
 * visibility here. Everything does nothing unless an overlay needs it.
 */
public abstract class MapOverlay {
    /**
     * Stays null until setMapController is called, so overlays that may run earlier check it, as
     * LocationOverlay.updatePin and GeodataOverlay.stop do.
     */
    protected MapController mapController;

    public void setMapController(MapController mapController) {
        this.mapController = mapController;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onTouchStart() {
    }

    public void onTouchEnd() {
    }

    /**
     * Only overlays that draw a location pin act on this; LocationOverlay overrides it.
     */
    public void setShowPin(boolean showPin) {
    }
}
