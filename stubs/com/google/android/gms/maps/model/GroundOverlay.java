// Stand-in for Google Maps' GroundOverlay (com.google.android.gms.maps.model): keeps its image and bounds; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final Collection<? super GroundOverlay> owner;
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float zIndex;
    private boolean visible;
    private float transparency;

    /** Made by GoogleMap.addGroundOverlay; remove() takes it out of the map's collection. */
    public GroundOverlay(GroundOverlayOptions options, Collection<? super GroundOverlay> owner) {
        this.owner = owner;
        image = options.image;
        bounds = options.bounds;
        zIndex = options.zIndex;
        visible = options.visible;
        transparency = options.transparency;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
