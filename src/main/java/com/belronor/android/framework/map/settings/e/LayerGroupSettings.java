package com.belronor.android.framework.map.settings.e;

import java.util.List;

/**
 * A group's id and the data provider entries of its layers.
 */
class LayerGroupSettings {
    final String id;
    final List<DataProviderEntry> entries;

    LayerGroupSettings(String id, List<DataProviderEntry> entries) {
        this.id = id;
        this.entries = entries;
    }
}
