/*
 * Maps each layer's id to the set of ids that the layer takes under the different time display
 * modes, and resolves such a mode-specific id back to its layer id. addLayer fills the map and
 * getAbsoluteLayerId searches it.
 */
package com.belronor.android.framework.map.settings.layers;

import android.text.TextUtils;

import com.belronor.android.framework.map.settings.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
class DisplayModeMap extends HashMap<String, Set<String>> {

    private static final String TAG = DisplayModeMap.class.getSimpleName();

    /**
     * Linear search over all entries. It returns the first layer whose set holds the id, or null
     * when none does or the id is empty. If two layers share a mode-specific id, the one returned
     * depends on HashMap iteration order.
     */
    public String getAbsoluteLayerId(String id) {
        String absoluteID = null;
        if (!TextUtils.isEmpty(id)) {
            Set<Entry<String, Set<String>>> entries = entrySet();
            for (Entry<String, Set<String>> entry : entries) {
                Set<String> displayModeSpecificIDs = entry.getValue();
                if (displayModeSpecificIDs.contains(id)) {
                    absoluteID = entry.getKey();
                    break;
                }
            }
        } else {
            DebugLog.warn(TAG, "getAbsoluteLayerID :: cannot get absolute layer ID for empty display mode specific ID, displayModeSpecificID = "
                    + id);
        }

        return absoluteID;
    }

    public void addLayer(LayerSettings layer) {

        if (layer == null) {
            DebugLog.warn(TAG, "add :: cannot add display mode specific IDs for null layer");
            return;
        }

        Set<String> displayModeSpecificIDs = new HashSet<String>();
        TimeDisplayMode[] displayModes = TimeDisplayMode.values();
        for (TimeDisplayMode displayMode : displayModes) {
            String displayModeSpecificId = displayMode.getLayerId(layer);
            // Modes that give no id for this layer are skipped, so the stored set may be empty.
            if (displayModeSpecificId != null) {
                displayModeSpecificIDs.add(displayModeSpecificId);
            }
        }

        // Keyed by the data provider id. A second layer with the same id replaces the first
        // layer's set, and a layer without a data provider entry is stored under a null key.
        String rasterLayerId = layer.getIdHelper().getId();

        put(rasterLayerId, displayModeSpecificIDs);
    }
}
