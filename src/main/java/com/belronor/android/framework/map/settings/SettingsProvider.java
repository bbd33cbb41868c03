package com.belronor.android.framework.map.settings;

/**
 * What the loader hands out per layer (getMapSettings).
 */
public interface SettingsProvider extends SettingsHolder {
}
