package com.belronor.android.framework.map.settings.mapskin;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Key of the map skin settings (map.MapSkinSettings).
 */
public interface MapSkinHost extends LayerSettingsBase {
}
