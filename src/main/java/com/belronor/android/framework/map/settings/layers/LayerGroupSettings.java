/*
 * Package-private holder that exposes a layer group's id as a final field.
 */
package com.belronor.android.framework.map.settings.layers;

import java.util.List;

/**
 * A group's id.
 */
class LayerGroupSettings {
    final String id;

    LayerGroupSettings(String id, List<DataProviderEntry> entries) {
        this.id = id;
    }
}
