package com.belronor.android.framework.map.settings.maplayer;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Key of the map layer config (map.MapLayerConfig).
 */
public interface MapLayerHost extends LayerSettingsBase {
}
