/*
 * Parses the three states a feature switch can be in, falling back to DISABLED.
 */
package com.belronor.android.framework.map.settings.a;

import java.util.Locale;

/**
 * State of a feature switch; IAPCONFIRMATION waits for an in-app purchase.
 */
public enum SettingState {
    ENABLED,
    DISABLED,
    IAPCONFIRMATION;

    /**
     * Case-insensitive; null or an unknown name gives DISABLED.
     */
    public static SettingState fromString(String str) {
        if (str != null) {
            try {
                // valueOf is exact and case-sensitive, so the text is trimmed and uppercased
                // first: " Enabled " gives ENABLED.
                return SettingState.valueOf(str.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // not a state name
            }
        }
        return DISABLED;
    }
}
