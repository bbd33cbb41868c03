/*
 * Holds the weather conditions settings that Gson fills from JSON. Once resolveColors runs, the
 * hex color strings become Android color ints and the temperature unit is read from preferences.
 * Call resolveColors after parsing and before reading isFahrenheit, the *AlertColor fields or any
 * section's colors, because they stay unset until then. Each WeatherSection resolves its own
 * colors and forces its radar map settings. getRadarBlock and getAdTarget each pick a single entry
 * out of the parsed lists.
 */
package com.sydania.news.model.config.conditions;

import android.content.Context;
import android.graphics.Color;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Weather conditions config
 */
public final class ConditionsConfig {
    /**
     * Must be non-null when resolveColors or getRadarBlock runs, because both iterate it without a
     * null check.
     */
    @SerializedName("weatherBlocks")
    public List<WeatherSection> weatherBlocks;
    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets;
    @SerializedName("showAds")
    public boolean showAds;
    @SerializedName("showRadarInNavigationMenu")
    public boolean showRadarInNavigationMenu;
    @SerializedName("showSevereWeatherOnHomePage")
    public boolean showSevereWeatherOnHomePage;
    /**
     * These three have no SerializedName, so Gson maps them from keys matching the field names if
     * present. resolveColors overwrites all three either way.
     */
    public Integer warningAlertColor;
    public Integer watchAlertColor;
    public Integer advisoryAlertColor;

    @SerializedName("warningAlertBackgroundColor")
    private String warningAlertBackgroundColor;
    @SerializedName("watchAlertBackgroundColor")
    private String watchAlertBackgroundColor;
    @SerializedName("advisoryAlertBackgroundColor")
    private String advisoryAlertBackgroundColor;

    /**
     * Gson reads this from the "mDefaultDegree" key, but resolveColors replaces it with the
     * "degree" preference, so the JSON value does not outlast that call.
     */
    @SerializedName("mDefaultDegree")
    private String defaultDegree;

    /**
     * Resolves every section first, then the three alert colors. Color.parseColor throws
     * IllegalArgumentException on a malformed string, which aborts the rest of the call. A null
     * string falls back to the primary color.
     */
    public void resolveColors() {
        for (int i = 0, n = weatherBlocks.size(); i < n; i++) {
            weatherBlocks.get(i).resolveColors();
        }

        // Falls back to "fahrenheit" when the preference is unset, so isFahrenheit is true until
        // another unit is stored.
        defaultDegree = Prefs.getString("degree", "fahrenheit");

        Context context = App.getAppContext();
        // Looked up once and shared by all three null fallbacks below.
        Integer primary =
                context.getResources().getColor(R.color.frn_color_primary);
        warningAlertColor = warningAlertBackgroundColor != null ?
                Color.parseColor(ColorUtils.ensureHashPrefix(warningAlertBackgroundColor)) : primary;

        watchAlertColor = watchAlertBackgroundColor != null ?
                Color.parseColor(ColorUtils.ensureHashPrefix(watchAlertBackgroundColor)) : primary;

        advisoryAlertColor = advisoryAlertBackgroundColor != null ?
                Color.parseColor(ColorUtils.ensureHashPrefix(advisoryAlertBackgroundColor))
                : primary;
    }

    public Advertising.AdTarget getAdTarget() {
        // Only the first target is used; a missing or empty list gives null.
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    /**
     * Matches the name exactly and case-sensitively, while WeatherSection.resolveColors uses
     * equalsIgnoreCase. A section named "Radar" gets the forced map settings but is not returned
     * here. A section with a null name throws.
     */
    public WeatherSection getRadarBlock() {
        for(WeatherSection section : weatherBlocks) {
            if(section.name.equals("radar")) {
                return section;
            }
        }
        return null;
    }

    public boolean isFahrenheit() {
        // Exact, case-sensitive match on "fahrenheit"; any other stored unit, such as "celsius",
        // gives false.
        return this.defaultDegree.equals("fahrenheit");
    }

    /**
     * Changes only this in-memory value and does not write the "degree" preference, so the next
     * resolveColors call restores the stored unit.
     */
    public void setDefaultDegree(String unit) {
        this.defaultDegree = unit;
    }

    /**
     * One configurable weather screen block. Gson skips the transient color ints, and
     * resolveColors fills them from the hex strings.
     */
    public static class WeatherSection {
        @SerializedName("name")
        public String name;
        @SerializedName("mapConfig")
        public MapConfig mapConfig;
        @SerializedName("conditionsToDisplay")
        public List<String> conditionsToDisplay;
        @SerializedName("foregroundColor")
        private String foregroundColorHex;
        @SerializedName("backgroundColor")
        private String backgroundColorHex;
        public transient Integer foregroundColor;
        public transient Integer backgroundColor;

        /**
         * For the radar section, mode 2 (radar) and map type "Terrain" always override the configured values,
         * so mapConfig must be present there. Foreground defaults to white, background to the
         * primary color.
         */
        public void resolveColors() {
            if (name.equalsIgnoreCase("radar")) {
                this.mapConfig.mode = 2;
                this.mapConfig.mapType = "Terrain";
            }
            foregroundColor = foregroundColorHex != null ?
                    Color.parseColor(ColorUtils.ensureHashPrefix(foregroundColorHex)) :
                    Color.WHITE;
            backgroundColor = backgroundColorHex != null ?
                    Color.parseColor(ColorUtils.ensureHashPrefix(backgroundColorHex)) :
                    App.getAppContext().getResources()
                            .getColor(R.color.frn_color_primary);
        }
    }
}
