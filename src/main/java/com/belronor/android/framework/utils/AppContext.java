package com.belronor.android.framework.utils;

import android.content.Context;

/**
 * Holds the application context for framework code that has none at hand.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
