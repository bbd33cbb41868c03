/*
 * Lenient converters for config text: each trims the text first, and the numeric ones take the
 * caller's fallback value as their second argument.
 */
package com.belronor.android.framework.utils;

/**
 * Parses config text; text that cannot be parsed gives the default.
 */
public final class ParseUtils {
    /**
     * True only for "true" (any case) or "1".
     */
    public static boolean parseBoolean(String text) {
        // The text is trimmed first, so " TRUE " gives true, while "yes", "2" and null all give
        // false.
        return text != null && ("1".equals(text.trim()) || Boolean.parseBoolean(text.trim()));
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            // Catching RuntimeException covers both NumberFormatException and the
            // NullPointerException that trimming null throws, so null text also gives the default.
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN"; these parse to a value
            // instead of giving the default.
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
