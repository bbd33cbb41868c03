// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): an overlay on the map; while visible, its map asks its tile provider for the tiles in view (nothing is drawn).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashSet;
import java.util.Set;

public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider tileProvider;
    /** The tiles already asked for, as zoom/x/y: like the real map's cache, each is asked once. */
    private final Set<String> asked = new HashSet<>();
    private boolean visible;
    private float transparency;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.tileProvider = options.getTileProvider();
        this.transparency = options.getTransparency();
        setVisible(options.isVisible());
    }

    public void remove() {
        visible = false;
        map.removeTileOverlay(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            map.requestTiles(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    /** Asks the provider for the tile unless it was asked before; called off the main thread. */
    public void fetch(int x, int y, int zoom) {
        synchronized (asked) {
            if (!visible || !asked.add(zoom + "/" + x + "/" + y)) {
                return;
            }
        }
        // The tile returned is dropped and never asked again, though the library retries a tile
        // whose provider returned null.
        tileProvider.getTile(x, y, zoom);
    }
}
