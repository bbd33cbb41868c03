/*
 * Interface a host implements to hand the map view a source of user locations.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.location.model.LocationSource;

/**
 * A context that can tell the map view the user's location, for the location pin.
 */
public interface LocationSourceProvider {
    LocationSource getLocationSource();
}
