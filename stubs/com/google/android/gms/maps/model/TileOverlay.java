// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): keeps its provider and state; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<? super TileOverlay> owner;
    private final TileProvider tileProvider;
    private float zIndex;
    private boolean visible;
    private boolean fadeIn;
    private float transparency;

    /** Made by GoogleMap.addTileOverlay; remove() takes it out of the map's collection. */
    public TileOverlay(TileOverlayOptions options, Collection<? super TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        visible = options.visible;
        fadeIn = options.fadeIn;
        transparency = options.transparency;
    }

    public void remove() {
        owner.remove(this);
    }

    public void clearTileCache() {
    }

    public TileProvider getTileProvider() {
        return tileProvider;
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

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
