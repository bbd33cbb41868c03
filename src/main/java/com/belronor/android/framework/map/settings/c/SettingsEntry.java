package com.belronor.android.framework.map.settings.c;

/**
 * Distance unit of the map's units.
 */
public enum SettingsEntry {
    MILES,
    KILOMETERS
}
