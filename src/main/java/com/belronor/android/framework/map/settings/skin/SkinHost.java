package com.belronor.android.framework.map.settings.skin;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * Key of the skin settings (map.SkinSettings).
 */
public interface SkinHost extends LayerSettingsBase {
}
