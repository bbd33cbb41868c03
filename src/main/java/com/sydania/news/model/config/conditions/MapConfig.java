/*
 * Gson fills these settings from the app config, and they are passed between screens as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and that includes the transient modified flag that Gson skips. getRadarSettings and
 * getAdTarget hand out this object's own data, not copies.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydania.news.model.config.Advertising;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a radar or traffic map: the raster layer, the geodata overlays by name, the base map
 * type and the mode (1 traffic, 2 radar). The map settings dialog changes them in place.
 */
public final class MapConfig implements Parcelable {
    @SerializedName("showAds")
    public boolean showAds;
    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets;
    @SerializedName("layer")
    public String layer;
    @SerializedName("overlays")
    public List<String> overlays = new ArrayList<>();
    @SerializedName("mapType")
    public String mapType;
    @SerializedName("mode")
    public int mode;
    /**
     * Set once the user has changed the settings.
     */
    private transient boolean modified;

    public MapConfig() {
        // Gson calls this, so a config without "overlays" keeps the empty list.
    }

    protected MapConfig(Parcel in) {
        // Booleans are sent as ints, with 1 for true.
        showAds = in.readInt() == 1;
        // This read order must match writeToParcel field for field; otherwise every later field is
        // read from the wrong slot.
        adTargets = in.createTypedArrayList(Advertising.AdTarget.CREATOR);
        layer = in.readString();
        // If null was written, null comes back here, replacing the empty default list.
        overlays = in.createStringArrayList();
        mapType = in.readString();
        mode = in.readInt();
        modified = in.readInt() == 1;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Only the first target is used. Returns null for a null or empty list.
     */
    public Advertising.AdTarget getAdTarget() {
        // For example, [a, b] gives a, and both [] and null give null.
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    /**
     * The settings the radar map shows; ConditionsConfig has already set the radar mode and map
     * type on the radar section's config.
     */
    public MapConfig getRadarSettings() {
        // Returns this same object, so changes made through the result change this config.
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showAds ? 1 : 0);
        // Each write here is matched by a read at the same position in the Parcel constructor.
        dest.writeTypedList(adTargets);
        dest.writeString(layer);
        dest.writeStringList(overlays);
        dest.writeString(mapType);
        dest.writeInt(mode);
        // modified is transient for Gson but is still written to the Parcel, so a flag set by the
        // dialog survives being passed between screens.
        dest.writeInt(modified ? 1 : 0);
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MapConfig> CREATOR = new Creator<MapConfig>() {
        @Override
        public MapConfig createFromParcel(Parcel in) {
            return new MapConfig(in);
        }

        @Override
        public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };
}
