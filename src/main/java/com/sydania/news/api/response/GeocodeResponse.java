/*
 * Gson model for GeocodeService replies. It keeps only each result's address components, and for
 * each component its long name and type tags; Gson skips any other JSON fields.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeResponse {


    @SerializedName("results")
    public List<GeocodeResult> results;

    public static class GeocodeResult {

        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;

    }

    public static class AddressComponent {

        @SerializedName("long_name")
        public String longName;

        @SerializedName("types")
        public List<String> types;
    }

}
