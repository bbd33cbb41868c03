/*
 * Contract of the settings loader: a config store, typed lookup of the current layer's settings,
 * one SettingsProvider per layer, and loading that reports to a SettingsCallback.
 */
package com.belronor.android.framework.map.settings;

import com.belronor.android.framework.map.MapConfigStore;
import com.belronor.android.framework.map.SettingsCallback;

/**
 * Loads the map settings and hands them out.
 */
public interface SettingsManager {
    MapConfigStore getConfigStore();

    /**
     * The setting of the current layer (layer 1).
     */
    <T extends LayerSettingsBase> T getSettings(Class<T> clazz);

    SettingsProvider getMapSettings(int layer);

    /**
     * Reads every config for every layer; see map.MapSettingsLoader.
     */
    void loadSettings(SettingsCallback callback);
}
