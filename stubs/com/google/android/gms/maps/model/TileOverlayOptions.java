// Stand-in for Google Maps' TileOverlayOptions (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        return this;
    }
}
