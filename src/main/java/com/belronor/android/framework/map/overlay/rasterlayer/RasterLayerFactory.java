/*
 * Public way to make a RasterLayer, whose constructor is package-private; each call returns a new
 * one.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;

import com.belronor.android.framework.map.settings.SettingsHolder;

public final class RasterLayerFactory {
    public static RasterLayer create(Context context, SettingsHolder settingsHolder) {
        return new RasterLayer(settingsHolder);
    }
}
