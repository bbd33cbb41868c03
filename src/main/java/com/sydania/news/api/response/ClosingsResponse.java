/*
 * Gson model for the closings status reply: a list of closings, each pairing an Organization from
 * OrganizationsResponse with its status and comments text.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClosingsResponse {

    @SerializedName("closings")
    public List<Closing> closings;

    public static class Closing {

        @SerializedName("organization")
        public OrganizationsResponse.Organization organization;

        @SerializedName("status")
        public String status;

        @SerializedName("comments")
        public String comments;
    }

}
