package com.sydania.news.model.config.conditions;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * WSI block settings
 */
public final class WeatherBlock {
    @SerializedName("name")
    public String name;
    @SerializedName("serviceId")
    public String serviceId;
    @SerializedName("memberId")
    public String memberId;
    @SerializedName("mapId")
    public String mapId;
    @SerializedName("sdkKey")
    public String sdkKey;
    /**
     * The map config resource the map view loads, beside the framework's map package, e.g.
     * "weather_map_config.xml".
     */
    @SerializedName("mapSettings")
    public String mapSettings;

    /**
     * %f prints six decimal places with a point, whatever the device's locale, so latitude 40.5
     * appears in the path as 40.500000.
     */
    public String buildReportUrl(LatLng latLng) {
        return String.format(Locale.US, "http://data-services.belronor.com/2004-01/%s/weather/Report/%f/%f",
                this.serviceId, latLng.latitude, latLng.longitude);
    }
}
