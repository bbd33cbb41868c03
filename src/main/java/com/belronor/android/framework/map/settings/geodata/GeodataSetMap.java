/*
 * Keyed by set id, so adding a set whose id is already present replaces it and keeps its original
 * position.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Geodata sets by id, in the order they were added.
 */
public class GeodataSetMap extends LinkedHashMap<String, GeodataSet> {

    public List<GeodataSet> getOverlays() {
        // Returns a new list on each call, so changing the list leaves the map alone.
        return new ArrayList<>(values());
    }
}
