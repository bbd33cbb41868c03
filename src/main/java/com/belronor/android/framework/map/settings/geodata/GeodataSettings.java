/*
 * Contract for the geodata configuration and its on/off state. setGeodataSetEnabled is the write
 * path, and each change reaches the registered GeodataSettingsListener objects. A set must be in
 * the configuration and supported before switching it is meaningful.
 */
package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * The geodata overlays the configured layers use, and which of them are switched on (see
 * map.GeoSettings).
 */
public interface GeodataSettings extends LayerSettingsBase {
    void addListener(GeodataSettingsListener listener);

    void removeListener(GeodataSettingsListener listener);

    /**
     * True while at least one geodata set is switched on.
     */
    boolean isEnabled();

    /**
     * The sets the configured layers and basemap layers use.
     */
    GeodataSetMap getConfiguration();

    /**
     * Stores the choice and tells the listeners; category null means the set's own category.
     */
    void setGeodataSetEnabled(GeodataSet set, boolean enabled, GeodataCategory category);

    boolean isGeodataSetEnabled(GeodataSet set);

    /**
     * True for a set defined in maplayers_config.xml.
     */
    boolean isGeodataSetSupported(GeodataSet set);
}
