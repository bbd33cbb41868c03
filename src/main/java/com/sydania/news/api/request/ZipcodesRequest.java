/*
 * Request body for ClosingService.updateWeatherPreferences, which Gson serializes as an object
 * holding a zipcodes string array.
 */
package com.sydania.news.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZipcodesRequest {

    @SerializedName("zipcodes")
    public List<String> zipcodes;

    public ZipcodesRequest(List<String> zipcodes) {
        this.zipcodes = zipcodes;
    }
}
