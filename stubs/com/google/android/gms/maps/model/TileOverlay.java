// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): keeps its provider and state; no tile is fetched or drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<? super TileOverlay> owner;
    private final TileProvider tileProvider;
    private boolean visible;
    private float transparency;

    /** Made by GoogleMap.addTileOverlay; remove() takes it out of the map's collection. */
    public TileOverlay(TileOverlayOptions options, Collection<? super TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.tileProvider;
        visible = options.visible;
        transparency = options.transparency;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
