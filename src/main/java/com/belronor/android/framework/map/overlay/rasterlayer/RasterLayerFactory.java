package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;

import com.belronor.android.framework.map.settings.SettingsHolder;

public final class RasterLayerFactory {
    private RasterLayerFactory() {
    }

    public static RasterLayer create(Context context, SettingsHolder settingsHolder) {
        return new RasterLayer(context, settingsHolder);
    }
}
