/*
 * Callback given the map view's new size whenever it changes.
 */
package com.belronor.android.framework.map.overlay;

/**
 * Told the size of the map view whenever it changes.
 */
public interface ViewportListener {
    void onViewportChanged(int width, int height);
}
