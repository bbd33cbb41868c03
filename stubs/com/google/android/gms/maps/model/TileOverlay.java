// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): an overlay added to the map; no tile is fetched or drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<? super TileOverlay> owner;

    /** Made by GoogleMap.addTileOverlay; remove() takes it out of the map's collection. */
    public TileOverlay(Collection<? super TileOverlay> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
    }

    public void setTransparency(float transparency) {
    }
}
