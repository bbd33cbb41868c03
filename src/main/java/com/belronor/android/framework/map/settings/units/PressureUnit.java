/*
 * Pressure units parsed from their names regardless of case, with INCHES as the fallback.
 */
package com.belronor.android.framework.map.settings.units;

import java.util.Locale;

public enum PressureUnit {
    INCHES,
    MILLIBARS;

    public static PressureUnit fromString(String name) {
        if (name != null) {
            try {
                // Upper-casing with Locale.US keeps parsing stable under locales such as Turkish,
                // where "i" upper-cases differently. For example, "millibars" gives MILLIBARS,
                // while null or "hpa" gives INCHES.
                return PressureUnit.valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // Ignore since the enumeration value doesn't exist
            }
        }

        return INCHES;
    }
}
