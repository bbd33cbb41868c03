/*
 * Holds one geodata point with the title and description its callout shows. It is Parcelable so it
 * can be saved and restored. The parcel carries position, title and description only, so a
 * restored item has no overlay.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeodataOverlayBase;
import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a geodata overlay, as its callout shows it. The overlay it came from is not
 * parcelled.
 */
public class GeoOverlayItem implements Parcelable {
    private final LatLng position;
    private final String title;
    private final String description;
    /**
     * Not written to the parcel, so an item rebuilt from a parcel has no overlay.
     */
    private transient GeodataOverlayBase overlay;

    public GeoOverlayItem(GeodataOverlayBase overlay, LatLng position, String title, String description) {
        this.overlay = overlay;
        this.position = position;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads back in the order writeToParcel writes: position, title, description.
     */
    protected GeoOverlayItem(Parcel in) {
        position = in.readParcelable(LatLng.class.getClassLoader());
        title = in.readString();
        description = in.readString();
    }

    /**
     * Null for an item rebuilt from a parcel.
     */
    public GeodataOverlayBase getOverlay() {
        return overlay;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
        dest.writeString(title);
        dest.writeString(description);
    }

    /**
     * Parcelable rebuilds items through this CREATOR.
     */
    public static final Creator<GeoOverlayItem> CREATOR = new Creator<GeoOverlayItem>() {
        @Override
        public GeoOverlayItem createFromParcel(Parcel in) {
            return new GeoOverlayItem(in);
        }

        @Override
        public GeoOverlayItem[] newArray(int size) {
            return new GeoOverlayItem[size];
        }
    };
}
