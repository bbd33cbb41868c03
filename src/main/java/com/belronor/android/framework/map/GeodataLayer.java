/*
 * Adapts one geodata set to GeodataEntry by routing show and hide through the geodata settings,
 * and setCenter straight to the overlay.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.geodata.GeodataOverlay;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.belronor.android.framework.map.settings.geodata.GeodataSettings;
import com.google.android.gms.maps.model.LatLng;

/**
 * A GeodataEntry for one geodata set. Showing and hiding go through the geodata settings, whose
 * listeners refresh the overlay.
 */
class GeodataLayer implements GeodataEntry {
    private final GeodataSet set;
    private GeodataOverlay overlay;
    private final GeodataSettings settings;

    GeodataLayer(GeodataSet set, GeodataOverlay overlay, GeodataSettings settings) {
        this.set = set;
        this.overlay = overlay;
        this.settings = settings;
    }

    boolean hasOverlayIdentifier(String overlayIdentifier) {
        // A null identifier never matches, since equals(null) is false.
        return set.getId().equals(overlayIdentifier);
    }

    void release() {
        // After this, setCenter has no overlay to call, so it must not be used.
        overlay = null;
    }

    @Override
    public String getName() {
        return set.getName();
    }

    @Override
    public void show() {
        // Passing a null category lets the settings use the set's own category.
        settings.setGeodataSetEnabled(set, true, null);
    }

    @Override
    public void hide() {
        settings.setGeodataSetEnabled(set, false, null);
    }

    @Override
    public boolean isCenterBased() {
        // Center-based means the set's URL has a "{lat}" placeholder to fill.
        return set.getUrl().contains("{lat}");
    }

    @Override
    public void setCenter(LatLng center, double radius) {
        overlay.setCenter(set, center, radius);
    }
}
