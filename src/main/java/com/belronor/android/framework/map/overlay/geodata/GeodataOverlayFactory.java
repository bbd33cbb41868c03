/*
 * Creates the geodata overlay for a map view from its settings holder.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;

import com.belronor.android.framework.map.settings.SettingsHolder;

public final class GeodataOverlayFactory {
    /**
     * context is not used.
     */
    public static GeodataOverlay create(Context context, SettingsHolder settingsHolder) {
        return new GeodataOverlay(settingsHolder);
    }
}
