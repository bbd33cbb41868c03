package com.belronor.android.framework.map.settings;

/**
 * The settings of one map layer (see map.SettingsGroup).
 */
public interface SettingsScope {
}
