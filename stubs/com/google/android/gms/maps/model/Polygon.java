// Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model): keeps its points; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<? super Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;

    /** Made by GoogleMap.addPolygon; remove() takes it out of the map's collection. */
    public Polygon(PolygonOptions options, Collection<? super Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
    }

    public void remove() {
        owner.remove(this);
    }
}
