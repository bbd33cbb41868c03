package com.belronor.android.framework.map.overlay.geodata;

/**
 * Handed to the map delegate with a geodata callout; the delegate does not look into it.
 */
public class OverlayEventDataWrapper {
}
