/*
 * Callback that reports the result of each geodata overlay update.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

/**
 * Told how the updates of the geodata overlays went, by overlay identifier.
 */
public interface GeodataOverlayMessageListener {
    /**
     * Sent when a loaded set is disabled and its markers are cleared.
     */
    void onGeoOverlayStateChanged(GeodataOverlayBase overlay, String overlayIdentifier);

    /**
     * Sent when a fetch or its parsing fails.
     */
    void onGeoOverlayUpdateFailed(GeodataOverlayBase overlay, String overlayIdentifier);

    /**
     * Sent after the new markers are on the map.
     */
    void onGeoOverlayUpdated(GeodataOverlayBase overlay, String overlayIdentifier, GeoDataCollection dataCollection);
}
