/*
 * A static holder of one application Context; setContext overwrites the single shared value, so
 * the last call wins.
 */
package com.belronor.android.framework.utils;

import android.content.Context;

/**
 * The application context, as the map view sets it.
 */
public final class AppContext {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
