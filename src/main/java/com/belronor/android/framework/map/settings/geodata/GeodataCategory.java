/*
 * Two geodata kinds, parsed leniently from config text.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.Locale;

/**
 * What a geodata overlay shows.
 */
public enum GeodataCategory {
    WEATHER,
    TRAFFIC;

    /**
     * Case-insensitive; null or an unknown name gives WEATHER.
     */
    public static GeodataCategory fromName(String name) {
        for (GeodataCategory category : values()) {
            // The name is trimmed and uppercased, so " traffic " gives TRAFFIC.
            if (name != null && category.name().equals(name.trim().toUpperCase(Locale.US))) {
                return category;
            }
        }
        return WEATHER;
    }
}
