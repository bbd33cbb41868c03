/*
 * Request body for ClosingService.updateClosingPreferences, which Gson serializes as an object
 * holding an organizations string array.
 */
package com.sydania.news.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OrganizationsRequest {

    @SerializedName("organizations")
    public List<String> organizations;

    public OrganizationsRequest(List<String> organizations) {
        this.organizations = organizations;
    }
}
