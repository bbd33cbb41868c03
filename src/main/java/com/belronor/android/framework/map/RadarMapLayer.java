/*
 * Adapts one LayerSettings to the MapLayer interface, reading every answer from those settings at
 * call time. activate hands the settings to the host settings, making this layer the shown one,
 * and hasSettings lets callers find the wrapper for a given settings object.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.map.settings.SettingsHolder;
import com.belronor.android.framework.map.settings.layers.LayerSettings;
import com.belronor.android.framework.map.settings.layers.LayerSettingsHost;

import java.util.Locale;
import java.util.Map;

/**
 * A MapLayer backed by one layer of the raster layer settings.
 */
class RadarMapLayer implements MapLayer {
    private final Context context;
    private final LayerSettings settings;

    RadarMapLayer(Context context, LayerSettings settings, SettingsHolder settingsHolder) {
        this.context = context;
        this.settings = settings;
    }

    void activate(LayerSettingsHost hostSettings) {
        hostSettings.setLayer(settings);
    }

    boolean hasSettings(LayerSettings layerSettings) {
        // Uses LayerSettings.equals, so matching depends on how that class defines equality.
        return settings.equals(layerSettings);
    }

    /**
     * The layer holds nothing that needs freeing.
     */
    void release() {
    }

    @Override
    public String getName() {
        return settings.getDisplayName(context);
    }

    /**
     * The legend file "LegendsPrecipitation.png" is the drawable legends_precipitation.
     */
    @Override
    public int getLegendResId() {
        final String fileName = settings.getLegendFileName();
        // A legend that is switched off or has no file name gives -1 without a resource lookup.
        if (!settings.isShowLegend() || TextUtils.isEmpty(fileName)) {
            return -1;
        }
        // Strips the last extension, puts '_' before each capital that follows a lowercase letter
        // or digit, then lowercases: "Radar2Temp.gif" becomes "radar2_temp", while "USRadar.png"
        // becomes "usradar".
        final String name = fileName.replaceFirst("\\.[^.]*$", "")
                .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 for a missing drawable, mapped to -1 to match the no-legend
        // case.
        return 0 == id ? -1 : id;
    }

    @Override
    public boolean isAnimationModeSupported(MapAnimationMode mode) {
        // Asks the display mode itself whether these settings can show it.
        return mode.getDisplayMode().isSupportedBy(settings);
    }

    @Override
    public String getLayerKey() {
        return settings.getIdHelper().getKey();
    }

    @Override
    public String getLayerId() {
        return settings.getPastId();
    }

    @Override
    public Map<String, String> getRadarIds() {
        return null == settings.getDataProviderEntry() ? null : settings.getDataProviderEntry().getDataProviderParameters();
    }

    @Override
    public LayerSettings getSettings() {
        return settings;
    }
}
