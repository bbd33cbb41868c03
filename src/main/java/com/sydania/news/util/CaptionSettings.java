/*
 * Reads caption preferences from the default shared preferences and turns them into an ExoPlayer
 * CaptionStyleCompat and a text size. It can also store whether captions are on, and it fills the
 * customer's media URL template. Numeric settings are stored as strings and parsed by
 * getIntPreference, so a non-numeric value throws NumberFormatException. Each color is parsed with
 * Color.parseColor and then given an alpha derived from its matching opacity percentage.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.sydania.news.R;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Customer;
import com.google.android.exoplayer.text.CaptionStyleCompat;

import org.apache.commons.lang3.StringUtils;

public class CaptionSettings {

    /**
     * Returns null when the customer config, the id or the template is missing, or when the id is
     * -1. Otherwise every {MEDIA_ID} in the template is replaced; for example, id 42 turns
     * ".../{MEDIA_ID}.mp4" into ".../42.mp4".
     */
    public static String buildMediaUrl(Integer mediaId) {
        String mediaUrl = null;
        Customer customer = AppConfigManager.getInstance().getConfig().customer;
        if (customer != null && mediaId != null && mediaId != -1) {
            String urlTemplate = customer.mediaUrlTemplate;
            if (!StringUtils.isEmpty(urlTemplate)) {
                mediaUrl = urlTemplate.replace("{MEDIA_ID}", String.valueOf(mediaId));
            }
        }
        return mediaUrl;
    }

    /**
     * Returns null for an empty template or id -1; otherwise the template with every {MEDIA_ID}
     * replaced by the id.
     */
    public static String buildMediaUrl(int mediaId) {
        String urlTemplate = AppConfigManager.getInstance().getConfig().customer.mediaUrlTemplate;

        return !StringUtils.isEmpty(urlTemplate) && mediaId != -1 ?
                urlTemplate.replace("{MEDIA_ID}", String.valueOf(mediaId)) : null;
    }

    public static boolean isCaptionEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.setting_key_enable_caption), false);
    }

    public static void setCaptionEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(context.getString(R.string.setting_key_enable_caption), enabled);
        edit.apply();
    }

    public static CaptionStyleCompat getCaptionStyle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String textColorString = prefs.getString(context.getString(R.string.setting_key_caption_text_color),
                "#FFFFFF");
        int textOpacity = getIntPreference(context, prefs, R.string.setting_key_caption_text_opacity, 100);
        // Percent maps to 0–255 with integer math, so 50 gives 50*255/100 = 127. Any alpha in the
        // stored text color is replaced.
        int foregroundColor = combineAlphaAndColor(textOpacity * 255/100, Color.parseColor(textColorString));

        String bgColorString = prefs.getString(context.getString(R.string.setting_key_caption_background_color),
                "#000000");
        int bgOpacity = getIntPreference(context, prefs, R.string.setting_key_caption_background_opacity, 100);
        int backgroundColor = combineAlphaAndColor(bgOpacity * 255/100, Color.parseColor(bgColorString));

        // The window behind the caption lines is always transparent, whatever the preferences say.
        int windowColor = Color.TRANSPARENT;

        int edgeStyle = getIntPreference(context, prefs, R.string.setting_key_caption_edge_style, 0);
        String edgeColorString = prefs.getString(context.getString(R.string.setting_key_caption_edge_color),
                "#FFFFFF");
        int edgeColor = Color.parseColor(edgeColorString);

        int fontType = getIntPreference(context, prefs, R.string.setting_key_caption_font_type, 1);
        int fontWeight = getIntPreference(context, prefs, R.string.setting_key_caption_text_style, 0);

        Typeface font = Typeface.SANS_SERIF;
        // Font types 0, 1 and 2 select monospace, sans serif and serif; any other value keeps the
        // sans serif default.
        switch (fontType) {
            case 0:
                font = Typeface.MONOSPACE;
                break;
            case 1:
                font = Typeface.SANS_SERIF;
                break;
            case 2:
                font = Typeface.SERIF;
                break;
        }
        // The stored text style is passed as the Typeface style, so its values follow Typeface's
        // NORMAL, BOLD, ITALIC and BOLD_ITALIC numbering (0 to 3).
        font = Typeface.create(font, fontWeight);

        return new CaptionStyleCompat(foregroundColor, backgroundColor, windowColor, edgeStyle, edgeColor, font);
    }

    private static int combineAlphaAndColor(int alpha, int color) {
        // Puts the low 8 bits of alpha in the top byte and keeps the RGB of color below it, so
        // alpha 127 with 0xFFFFFFFF gives 0x7FFFFFFF.
        return (alpha & 0xFF) << 24 | (0x00FFFFFF & color);
    }

    private static int getIntPreference(Context context, SharedPreferences prefs, int keyResId,
                                        int fallback) {
        // The fallback is passed in as text, so a missing key parses back to the fallback itself.
        String value = prefs.getString(context.getString(keyResId), Integer.toString(fallback));
        return Integer.parseInt(value);
    }

    public static float getCaptionTextSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int height = getIntPreference(context, prefs, R.string.setting_key_caption_text_size, 15);
        // Scales linearly from 15 to 0.0533, so a stored 30 gives 0.1066 and 7 gives about 0.0249.
        return height * 0.0533f / 15f;
    }
}
