package com.belronor.android.framework.map.settings.units;

/**
 * Distance unit of the map's units.
 */
public enum SettingsEntry {
    MILES,
    KILOMETERS
}
