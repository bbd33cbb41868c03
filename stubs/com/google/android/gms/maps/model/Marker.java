// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): keeps its position, z-index, visibility and tag; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<? super Marker> owner;
    private LatLng position;
    private float zIndex;
    private boolean visible = true;
    private Object tag;

    /** Made by GoogleMap.addMarker; remove() takes it out of the map's collection. */
    public Marker(MarkerOptions options, Collection<? super Marker> owner) {
        this.owner = owner;
        position = options.position;
        zIndex = options.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    /**
     * Icon, alpha and anchor are ignored; the library draws with them, and the anchor shifts where
     * taps hit.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAlpha(float alpha) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
