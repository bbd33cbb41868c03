/*
 * Finds the layer ids a layer uses under a given time display mode, sorting them into current ids
 * or past ids by whether the layer is temporary, and registers ids with the layer's data provider.
 * The returned sets are fields reused across calls. Each call to getIds or getPastIds clears and
 * refills its set, so a caller holding an earlier result sees it change.
 */
package com.belronor.android.framework.map.settings.layers;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.DataProvider;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LayerIdHelper {

    final Set<String> ids = new LinkedHashSet<>();
    final Set<String> pastIds = new LinkedHashSet<>();

    private final LayerSettings layerSettings;

    LayerIdHelper(LayerSettings layerSettings) {
        this.layerSettings = layerSettings;
    }

    static boolean isNonEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public String getId() {
        return layerSettings.getDataProviderId();
    }

    public Set<String> getIds(TimeDisplayMode mode) {
        // Clearing first means the result holds at most one id, the one for this mode.
        ids.clear();

        // A temporary layer adds nothing here because its id goes to getPastIds instead, so for
        // one layer and mode at most one of the two sets is non-empty.
        if (!layerSettings.isTemporary()) {
            final String id = mode.getLayerId(layerSettings);
            if (isNonEmpty(id)) {
                ids.add(id);
            }
        }

        return ids;
    }

    public void addToDataProvider(Map<DataProvider, Set<String>> map, TimeDisplayMode mode) {
        final String id = mode.getLayerId(layerSettings);
        // A null or empty id is not registered.
        if (!isNonEmpty(id)) {
            return;
        }

        // Throws NullPointerException when getDataProvider returns null.
        layerSettings.getDataProvider().getLayerConfig().registerLayerId(map, id);
    }

    public String getKey() {
        return layerSettings.getDataProviderId();
    }

    public Set<String> getPastIds(TimeDisplayMode mode) {
        pastIds.clear();

        if (layerSettings.isTemporary()) {
            final String id = mode.getLayerId(layerSettings);
            if (isNonEmpty(id)) {
                pastIds.add(id);
            }
        }

        return pastIds;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equal when the owning layer settings are equal, so helpers of two equal layers compare
        // equal.
        LayerIdHelper other = (LayerIdHelper) obj;
        if (layerSettings == null) {
            if (other.layerSettings != null) {
                return false;
            }
        } else if (!layerSettings.equals(other.layerSettings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((layerSettings == null) ? 0 : layerSettings.hashCode());
        return result;
    }
}
