/*
 * Loads bundled icon images from the classpath and wraps them as drawables that can be tinted. The
 * two methods chain: tint accepts the null that load returns for a missing or undecodable file and
 * passes it on as null.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class IconUtils {
    /**
     * Icons and legends ship as Java resources beside the map configs.
     */
    private static final String ICON_PATH = "/com/belronor/android/framework/map/";

    /**
     * The image of that file name, or null when it is missing or cannot be decoded.
     */
    public static Bitmap load(String fileName) {
        // The path is absolute, so fileName is looked up under ICON_PATH no matter which package
        // this class is in.
        InputStream in = IconUtils.class.getResourceAsStream(ICON_PATH + fileName);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it cannot decode; the finally block closes the
            // stream either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * A drawable of the bitmap; color -1 leaves it untinted. Null for a null bitmap.
     */
    public static Drawable tint(Bitmap bitmap, Context context, int color) {
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // -1 is also opaque white as an ARGB int, so asking for a white tint gives no tint.
        if (color != -1) {
            // SRC_ATOP keeps the bitmap's alpha and paints the colour over its opaque pixels, so
            // the icon's shape is kept.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
