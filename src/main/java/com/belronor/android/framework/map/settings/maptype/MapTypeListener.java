/*
 * A single-method callback that receives a MapTypeOption; MapTypeProvider keeps and removes these
 * listeners.
 */
package com.belronor.android.framework.map.settings.maptype;

import com.belronor.android.framework.map.MapTypeOption;

/**
 * Told the base map type when it is chosen, and the current one when it registers.
 */
public interface MapTypeListener {
    void applyMapType(MapTypeOption mapTypeOption);
}
