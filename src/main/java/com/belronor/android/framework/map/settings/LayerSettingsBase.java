package com.belronor.android.framework.map.settings;

/**
 * Common type of the settings objects a settings group holds, one per interface class.
 */
public interface LayerSettingsBase {
}
