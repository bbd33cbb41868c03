/*
 * Lists the overlays a map view holds and how each is obtained. create takes everything any
 * constant needs. Two constants return the instance passed in, so repeated calls give the same
 * object. The location constant builds a new overlay on each call.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;

import com.belronor.android.framework.map.overlay.geodata.GeodataOverlay;
import com.belronor.android.framework.map.overlay.location.LocationOverlay;
import com.belronor.android.framework.map.overlay.location.model.LocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer;
import com.belronor.android.framework.map.settings.SettingsHolder;

/**
 * The overlays a map view holds, one of each. The raster and geodata overlays are the instances
 * the view made; the location overlay is built here.
 */
public enum OverlayType {
    RASTER_LAYER_OVERLAY {
        @Override
        public MapOverlay create(Context context, RasterLayer rasterLayer, GeodataOverlay geodataOverlay, LocationSource locationSource, SettingsHolder settingsHolder) {
            // Returns the caller's own raster layer unchanged; it is not copied or wrapped.
            return rasterLayer;
        }
    },
    GEODATA_OVERLAY {
        @Override
        public MapOverlay create(Context context, RasterLayer rasterLayer, GeodataOverlay geodataOverlay, LocationSource locationSource, SettingsHolder settingsHolder) {
            return geodataOverlay;
        }
    },
    LOCATION_BASED_OVERLAY {
        @Override
        public MapOverlay create(Context context, RasterLayer rasterLayer, GeodataOverlay geodataOverlay, LocationSource locationSource, SettingsHolder settingsHolder) {
            // A new LocationOverlay is built from the location source on every call, so calling
            // create twice gives two overlays.
            return new LocationOverlay(locationSource);
        }
    };

    /**
     * No constant uses context or settingsHolder.
     */
    public abstract MapOverlay create(Context context, RasterLayer rasterLayer, GeodataOverlay geodataOverlay, LocationSource locationSource, SettingsHolder settingsHolder);
}
