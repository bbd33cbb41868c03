// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public interface TileProvider {
}
