package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;

/**
 * What a geodata callout shows, handed to the map delegate to tell one callout from another.
 */
public class OverlayEventDataWrapper {
    private final List<GeoOverlayItem> items;

    public OverlayEventDataWrapper(List<GeoOverlayItem> items) {
        this.items = items;
    }

    public List<GeoOverlayItem> getItems() {
        return items;
    }
}
