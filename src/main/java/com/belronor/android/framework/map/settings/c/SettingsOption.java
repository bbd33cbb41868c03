package com.belronor.android.framework.map.settings.c;

/**
 * Precipitation unit of the map's units.
 */
public enum SettingsOption {
    INCHES,
    MILLIMETERS
}
