/*
 * Produces one process-wide device identifier, chosen when initialize runs and read afterwards
 * through getUniqueId.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceUtils {
    private static String uniqueId;

    /**
     * Takes the device's ANDROID_ID when useAndroidId is set and it has one, otherwise a random
     * UUID.
     */
    public static void initialize(Context context, boolean useAndroidId) {
        String id = null;
        if (useAndroidId) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // An empty or missing ANDROID_ID also falls back to a fresh random UUID, so a second
        // initialize without one gives a different id.
        uniqueId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /**
     * Null before initialize.
     */
    public static String getUniqueId() {
        return uniqueId;
    }
}
