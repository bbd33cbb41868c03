/*
 * The settings contract for the base map type. Callers write the type through setMapType and watch
 * it through MapTypeListener objects, which they add and remove in matching pairs.
 */
package com.belronor.android.framework.map.settings.maptype;

import com.belronor.android.framework.map.MapTypeOption;
import com.belronor.android.framework.map.settings.LayerSettingsBase;

/**
 * The chosen base map type (see map.MapTypeSettings).
 */
public interface MapTypeProvider extends LayerSettingsBase {
    void setMapType(MapTypeOption mapType);

    void addTypeListener(MapTypeListener listener);

    void removeTypeListener(MapTypeListener listener);
}
