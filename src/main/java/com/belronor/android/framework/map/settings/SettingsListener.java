package com.belronor.android.framework.map.settings;

/**
 * Marks the object that loads and hands out the settings (map.MapSettingsLoader).
 */
public interface SettingsListener {
}
