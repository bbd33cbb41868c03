/*
 * Color helpers: they scale HSV brightness and alpha and build a color state list that gives one
 * color to every listed state. They also look up the brand primary color, which falls back to the
 * frn_color_primary resource when the config has no brand customization.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.BrandCustomization;

/**
 * Contains various utility methods related to color.
 */
public class ColorUtils {


    public static int  darkenColor(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Multiplies the HSV value and caps it at 1, so an amount below 1 darkens and above 1
        // brightens up to full; hue, saturation and alpha are kept.
        hsv[2] = Math.min(hsv[2] * amount, 1.0f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int scaleAlpha(int color, float factor) {
        // Alpha is scaled and rounded, so 200 with factor 0.5 gives 100. Nothing clamps it here,
        // so factor must keep the result within 0–255.
        return Color.argb(Math.round(Color.alpha(color) * factor),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static ColorStateList createColorStateList(int color) {
        // All four states map to the same color, so the view shows that color whatever its state.
        int[][] stateSet =
                {       {android.R.attr.state_enabled},
                        {-android.R.attr.state_enabled},
                        {-android.R.attr.state_checked},
                        {android.R.attr.state_pressed}
                };
        int[] colors =
                {       color,
                        color,
                        color,
                        color
                };
        return new ColorStateList(stateSet, colors);
    }

    public static void setBackgroundToPrimaryColor(View view) {
        BrandCustomization customization = AppConfigManager.getInstance().getConfig().brandCustomization;
        if(customization != null) {
            view.setBackgroundColor(customization.primaryBackgroundColorValue);
        }
        else {
            Context context = App.getAppContext();
            int defaultColor = context.getResources().getColor(R.color.frn_color_primary);
            view.setBackgroundColor(defaultColor);
        }
    }

    public static void setBackgroundColorOrPrimary(View view, Integer colorResId) {
        // A null colorResId falls back to the brand primary color from getPrimaryColor.
        if(colorResId != null) {
            view.setBackgroundColor(colorResId);
        }
        else {
            view.setBackgroundColor(ColorUtils.getPrimaryColor());
        }
    }

    /**
     * Same lookup as setBackgroundToPrimaryColor, but returns the color instead of applying it.
     */
    public static int getPrimaryColor() {
        BrandCustomization customization = AppConfigManager.getInstance().getConfig().brandCustomization;
        int primaryColor;
        if(customization != null) {
            primaryColor = customization.primaryBackgroundColorValue;
        }
        else {
            Context context = App.getAppContext();
            primaryColor = context.getResources().getColor(R.color.frn_color_primary);
        }
        return primaryColor;
    }

    public static String ensureHashPrefix(String hashColor) {
        // Adds a leading # when it is missing, so "FF0000" becomes "#FF0000"; a null argument
        // throws NullPointerException.
        if (!hashColor.startsWith("#")) {
            return "#" + hashColor;
        }

        return hashColor;
    }
}
