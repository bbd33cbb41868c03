/*
 * Static front to android.util.Log; info, warn and error always write, at the info, warning and
 * error levels.
 */
package com.belronor.android.framework.map.settings;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The framework's log. debug and log lines are written only while debugEnabled is set.
 */
public final class DebugLog {
    /**
     * Public and mutable, so other code may also set it directly; it stays false until init or
     * such a write.
     */
    public static boolean debugEnabled = false;

    /**
     * Debug output follows the app's debuggable flag.
     */
    public static void init(ApplicationInfo applicationInfo) {
        // A null ApplicationInfo turns debug output off.
        debugEnabled = applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        if (debugEnabled) {
            // log writes at the verbose level.
            Log.v(tag, message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
