/*
 * A holder for one fallback locale constant, fixed at Locale.US.
 */
package com.belronor.android.framework.utils;

import java.util.Locale;

public final class LocaleUtils {
    /**
     * The locale whose names are used when the device language has none.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;
}
