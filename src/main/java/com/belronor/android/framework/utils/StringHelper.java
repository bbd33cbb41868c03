/*
 * Small text helpers for comparing config names and stripping suffixes from them.
 */
package com.belronor.android.framework.utils;

import java.util.Locale;

public final class StringHelper {
    /**
     * Trimmed and lower-cased; null stays null.
     */
    public static String normalize(String text) {
        // Using Locale.US keeps lower-casing the same on devices with a Turkish locale, where "I"
        // would otherwise become a dotless i.
        return text == null ? null : text.trim().toLowerCase(Locale.US);
    }

    /**
     * Strips the first of the suffixes that text ends with, together with the separator before
     * it; e.g. ("radar_mph", "_", {"mph", "kph"}) gives "radar". Text without one comes back as
     * it is.
     */
    public static String removeSuffix(String text, String separator, String[] suffixes) {
        if (text != null) {
            // The suffixes are tried in array order and the first match wins; an empty suffix
            // strips only a trailing separator.
            for (String suffix : suffixes) {
                if (text.endsWith(separator + suffix)) {
                    return text.substring(0, text.length() - separator.length() - suffix.length());
                }
            }
        }
        return text;
    }
}
