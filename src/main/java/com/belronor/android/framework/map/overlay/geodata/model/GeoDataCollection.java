/*
 * Holds the point items parsed from one geodata fetch.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one geodata overlay received in its last update.
 */
public class GeoDataCollection {
    private final List<GeoOverlayItem> items = new ArrayList<>();

    /**
     * Returns the list itself, which parse fills directly.
     */
    public List<GeoOverlayItem> getItems() {
        return items;
    }
}
