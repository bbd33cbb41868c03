/*
 * Keeps the state of one geodata set: its last parsed items, the markers drawn for them and, for
 * center-based sets, the center to fetch around. GeodataOverlay calls buildUrl and parse from a
 * worker thread, then show on the main thread; clear undoes show.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.geodata.GeodataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The overlay of one geodata set: its markers on the map and the items behind them. A set whose
 * URL has {lat}, {lon} and {radius} in it is fetched around a center.
 */
public class GeodataOverlayBase {
    private final GeodataSet settings;
    /**
     * The markers this overlay added; clear removes each from the map.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Null means not loaded, both before the first show and after clear.
     */
    private GeoDataCollection data;
    private LatLng center;
    private double radius;

    GeodataOverlayBase(GeodataSet settings) {
        this.settings = settings;
    }

    public GeodataSet getSettings() {
        return settings;
    }

    String getIdentifier() {
        return settings.getId();
    }

    boolean isCenterBased() {
        // Only {lat} decides whether a set is center-based.
        return settings.getUrl().contains("{lat}");
    }

    boolean isLoaded() {
        return null != data;
    }

    /**
     * Returns true when the center differs from the one the data was fetched for.
     */
    boolean setCenter(LatLng center, double radius) {
        // This compares with the center and radius last passed in, whether or not a fetch used
        // them; the first call always counts as a change, because the stored center starts null.
        final boolean changed = !center.equals(this.center) || radius != this.radius;
        this.center = center;
        this.radius = radius;
        return changed;
    }

    /**
     * Null while a center-based set has no center yet.
     */
    String buildUrl() {
        String url = settings.getUrl();
        if (isCenterBased()) {
            if (null == center) {
                return null;
            }
            // %f with Locale.US gives six decimals and a dot, so center 52.5, 13.4 with radius 10
            // fills "52.500000", "13.400000" and "10.000000".
            url = url.replace("{lat}", String.format(Locale.US, "%f", center.latitude))
                    .replace("{lon}", String.format(Locale.US, "%f", center.longitude))
                    .replace("{radius}", String.format(Locale.US, "%f", radius));
        }
        return url;
    }

    /**
     * Reads the Point features of a GeoJSON feature collection, with their "title" and
     * "description" properties.
     */
    GeoDataCollection parse(String json) throws JSONException {
        final GeoDataCollection collection = new GeoDataCollection();
        // A body without a "features" array throws, and the caller counts it as a failed load.
        final JSONArray features = new JSONObject(json).getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            final JSONObject feature = features.getJSONObject(i);
            final JSONObject geometry = feature.getJSONObject("geometry");
            // Features of any other geometry type are skipped.
            if ("Point".equals(geometry.getString("type"))) {
                final JSONArray coordinates = geometry.getJSONArray("coordinates");
                final JSONObject properties = feature.optJSONObject("properties");
                // GeoJSON lists longitude first, so index 1 is the latitude and index 0 the
                // longitude.
                final LatLng position = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                // A missing properties object, or a missing key, leaves title and description
                // null.
                collection.getItems().add(new GeoOverlayItem(this, position,
                        null == properties ? null : properties.optString("title", null),
                        null == properties ? null : properties.optString("description", null)));
            }
        }
        return collection;
    }

    void show(GoogleMap map, GeoDataCollection data) {
        // Clearing first removes the previous markers so they are not left on the map; it also
        // resets data, which is then set to the new data.
        clear();
        this.data = data;
        for (GeoOverlayItem item : data.getItems()) {
            // Each item gets a marker whose title and snippet are the item's title and
            // description.
            markers.add(map.addMarker(new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getDescription())));
        }
    }

    void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        data = null;
    }

    /**
     * Adds to the caller's list rather than replacing it, so several overlays can fill one list;
     * nothing is added while unloaded.
     */
    void collectItems(LatLngBounds bounds, List<GeoOverlayItem> result) {
        if (null != data) {
            for (GeoOverlayItem item : data.getItems()) {
                if (bounds.contains(item.getPosition())) {
                    result.add(item);
                }
            }
        }
    }
}
