// Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model): a shape added to the map; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Polygon {
}
