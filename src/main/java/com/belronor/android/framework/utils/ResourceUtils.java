/*
 * Turns asset file names into Android drawable resource names and looks those names up as resource
 * ids.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public final class ResourceUtils {
    /**
     * The resource name for a file name: extension dropped, lower case, other characters as "_";
     * e.g. "LogoRadar.png" gives "logoradar".
     */
    public static String getResourceName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        String name = fileName.trim();
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps a name with a leading dot, such as ".hidden", whole; a name with
        // no dot also keeps every character.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Spaces and hyphens become underscores too; for example, "Map-Key 2.png" gives
        // "map_key_2".
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * The drawable id of that name in the app's package, or defaultId when there is none.
     */
    public static int getResourceId(String name, Context context, int defaultId) {
        if (TextUtils.isEmpty(name) || context == null) {
            return defaultId;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        return id == 0 ? defaultId : id;
    }
}
