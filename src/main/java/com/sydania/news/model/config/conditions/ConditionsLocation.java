/*
 * A weather location that Gson builds from JSON and that Android can pass between components as a
 * Parcelable. Identity rests on the name alone: equals and hashCode compare only name, so two
 * entries with the same name but different points count as one in sets and maps. The device's own
 * location is recognized by matching its name against a localized string resource.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydania.news.R;
import com.sydania.news.App;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Conditions location
 */
public final class ConditionsLocation implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("videoWeatherReportUrl")
    public String videoWeatherReportUrl;
    @SerializedName("todaysForecastUrl")
    public String todaysForecastUrl;
    @SerializedName("altitude")
    public double altitude;
    @SerializedName("centerPoint")
    public LatLng centerPoint;
    /**
     * isDefault, isPinned and postalCode have no SerializedName, so Gson maps them by their field
     * names.
     */
    public boolean isDefault;
    public boolean isPinned;
    public String postalCode;   // may be resolved from geocoding service

    /**
     * Gson can use this no-argument constructor, so the 55000 altitude applies whenever the JSON
     * omits altitude.
     */
    public ConditionsLocation() {
        this.altitude = 55000d;
    }

    public ConditionsLocation(final String name) {
        this.name = name;
        this.altitude = 55000d;
        this.postalCode = null;
    }

    public boolean isMyLocation() {
        // Compares against the string resource for the current locale; a null name throws.
        return name.equals(App.getAppContext()
                .getString(R.string.frn_my_location));    }

    public void setCenterPoint(LatLng center) {
        this.centerPoint = center;
    }

    public ConditionsLocation(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        name = in.readString();
        videoWeatherReportUrl = in.readString();
        todaysForecastUrl = in.readString();
        altitude = in.readDouble();
        centerPoint = in.readParcelable(LatLng.class.getClassLoader());
        // Booleans travel as ints, with 1 for true, mirroring writeToParcel.
        isDefault = in.readInt() == 1;
        isPinned = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match readFromParcel exactly, because Parcel data has no keys.
        // postalCode is not written, so a parcelled copy comes back with it null.
        dest.writeString(name);
        dest.writeString(videoWeatherReportUrl);
        dest.writeString(todaysForecastUrl);
        dest.writeDouble(altitude);
        dest.writeParcelable(centerPoint, flags);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeInt(isPinned ? 1 : 0);
    }

    public static final Parcelable.Creator<ConditionsLocation> CREATOR
            = new Parcelable.Creator<ConditionsLocation>() {
        public ConditionsLocation createFromParcel(Parcel in) {
            return new ConditionsLocation(in);
        }

        public ConditionsLocation[] newArray(int size) {
            return new ConditionsLocation[size];
        }
    };

    @Override
    public int hashCode() {
        // A location with a null name throws here, so name must be set before the object goes into
        // a hash-based collection.
        return name.hashCode();

    }

    @Override
    public boolean equals(Object o) {
        // Consistent with hashCode, it compares names only and ignores centerPoint, altitude and
        // the flags.
        return null != o &&
                o instanceof ConditionsLocation &&
                ((ConditionsLocation) o).name.equals(this.name);
    }
}
