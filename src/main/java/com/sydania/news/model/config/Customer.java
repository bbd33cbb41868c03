/*
 * Gson-mapped customer settings: an affiliate id, an API key and a media URL template, each read
 * from its same-named JSON key.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public final class Customer {

    @SerializedName("affiliateId") public String affiliateId;
    @SerializedName("apiKey") public String apiKey;
    @SerializedName("mediaUrlTemplate") public String mediaUrlTemplate;
}
