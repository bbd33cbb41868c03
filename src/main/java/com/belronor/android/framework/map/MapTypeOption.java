/*
 * Links the names used in settings to the GoogleMap map type constants, with a lenient lookup from
 * text.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * The base map types, by the names the map settings use.
 */
public enum MapTypeOption {
    NORMAL("Normal", GoogleMap.MAP_TYPE_NORMAL),
    SATELLITE("Satellite", GoogleMap.MAP_TYPE_SATELLITE),
    TERRAIN("Terrain", GoogleMap.MAP_TYPE_TERRAIN),
    HYBRID("Hybrid", GoogleMap.MAP_TYPE_HYBRID);

    private final String label;
    private final int mapType;

    MapTypeOption(String label, int mapType) {
        this.label = label;
        this.mapType = mapType;
    }

    /**
     * Matches the label or the constant name, ignoring case; anything else gives NORMAL.
     */
    public static MapTypeOption fromName(String name) {
        for (MapTypeOption option : values()) {
            // "hybrid" matches the label and "HYBRID" the constant name; a null name matches
            // nothing, since equalsIgnoreCase(null) is false, and falls through to NORMAL.
            if (option.label.equalsIgnoreCase(name) || option.name().equalsIgnoreCase(name)) {
                return option;
            }
        }
        return NORMAL;
    }

    public int getMapType() {
        // The GoogleMap.MAP_TYPE_* value to pass to GoogleMap.setMapType.
        return mapType;
    }
}
