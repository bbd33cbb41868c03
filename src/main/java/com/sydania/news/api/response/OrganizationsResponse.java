/*
 * Gson model for the organizations list. Organization is also nested in ClosingsResponse, and its
 * JSON "id" maps to organizationId, which ClosingListFragment matches against saved ids.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationsResponse {

    @SerializedName("organizations")
    public List<Organization> organizations;

    public static class Organization {

        @SerializedName("id")
        public String organizationId;

        @SerializedName("name")
        public String name;

        @SerializedName("category")
        public String category;

        @SerializedName("county")
        public String county;
    }

}
