// Stand-in for Google Maps' UrlTileProvider (com.google.android.gms.maps.model): names the URL of each tile (the stand-in map fetches and draws none).
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
