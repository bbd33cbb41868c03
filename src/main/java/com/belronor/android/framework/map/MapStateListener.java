/*
 * Single-method callback for the moment the map finishes loading.
 */
package com.belronor.android.framework.map;

/**
 * Told when the map has finished loading.
 */
interface MapStateListener {
    void onMapLoaded();
}
