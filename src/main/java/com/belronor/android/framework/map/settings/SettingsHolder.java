package com.belronor.android.framework.map.settings;

import com.belronor.android.framework.map.SettingsCallback;

/**
 * The settings of one map layer, looked up by interface class.
 */
public interface SettingsHolder {
    /**
     * Null when neither this layer nor layer 1 has such a setting.
     */
    <T extends LayerSettingsBase> T getSetting(Class<T> clazz);

    /**
     * The callback the settings were loaded with.
     */
    SettingsCallback getCallback();
}
