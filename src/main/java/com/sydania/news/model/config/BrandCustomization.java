/*
 * Brand fonts, colors and the category-pager flag from the config JSON. resolveColors, called from
 * AppConfig.finalizeConfig, turns the hex strings into color ints, using white and the app's
 * primary color resource when a value is missing.
 */
package com.sydania.news.model.config;

import android.graphics.Color;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.util.ColorUtils;
import com.google.gson.annotations.SerializedName;

public final class BrandCustomization {

    @SerializedName("primaryFont") public String primaryFont = "merriweather_bold";
    @SerializedName("secondaryFont") public String secondaryFont = "averta_regular";
    @SerializedName("primaryForegroundColor") private String primaryForegroundColorHex;
    @SerializedName("primaryBackgroundColor") private String primaryBackgroundColorHex;
    @SerializedName("showCategoryPager") public boolean showCategoryPager = true;

    /**
     * Valid only after resolveColors has run; null before then.
     */
    public Integer primaryForegroundColorValue;
    public Integer primaryBackgroundColorValue;

    public void resolveColors() {
        // Color.parseColor throws IllegalArgumentException for an unparseable string, and that
        // exception reaches the caller of resolveColors.
        primaryForegroundColorValue = primaryForegroundColorHex != null ? Color.parseColor(ColorUtils.ensureHashPrefix(primaryForegroundColorHex)) : Color.WHITE;
        primaryBackgroundColorValue = primaryBackgroundColorHex != null ? Color.parseColor(ColorUtils.ensureHashPrefix(primaryBackgroundColorHex)) : App.getAppContext().getResources().getColor(R.color.frn_color_primary);
    }
}
