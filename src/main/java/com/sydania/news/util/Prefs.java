/*
 * Thin wrappers over the app's default SharedPreferences, fetched through the application context
 * on every call, so callers need no Context. Each put opens its own editor and commits with
 * apply(). apply() updates memory at once and writes to disk in the background, so a read right
 * after a put already sees the new value.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sydania.news.App;

public final class Prefs
{
    @NonNull
    public static SharedPreferences getPrefs()
    {
        Context context = App.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasKey(@NonNull String key) {
        return getPrefs().contains(key);
    }

    @Nullable
    public static String getString(@NonNull String key, @Nullable String defaultValue)
    {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putString(@NonNull String key, @Nullable String value)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        // A null value removes the key under the SharedPreferences contract, so hasKey returns
        // false afterwards.
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLong(@NonNull String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(@NonNull String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
