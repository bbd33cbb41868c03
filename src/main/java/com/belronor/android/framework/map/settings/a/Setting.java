/*
 * Read-only view of a named feature switch and whether it is on.
 */
package com.belronor.android.framework.map.settings.a;

/**
 * One feature switch of the map config.
 */
public interface Setting {
    String getName();

    boolean isEnabled();
}
