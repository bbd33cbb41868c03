/*
 * Receives the set, the category and the new on/off state for each change of a geodata switch.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * Told when a geodata set is switched on or off.
 */
public interface GeodataSettingsListener {
    void onGeoDataOverlaySettingsChanged(GeodataSet overlay, GeodataCategory overlayCategory, boolean enabled);
}
