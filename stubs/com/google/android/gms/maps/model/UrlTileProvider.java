// Stand-in for Google Maps' UrlTileProvider (com.google.android.gms.maps.model): fetches each tile from the URL that getTileUrl names.
package com.google.android.gms.maps.model;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    /** NO_TILE where there is no URL; null when the fetch fails. */
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try {
            return new Tile(width, height, IOUtils.toByteArray(url));
        } catch (IOException e) {
            return null;
        }
    }
}
