/*
 * Gson-mapped body used in both directions: it sends the anonymous device id under
 * network.anonymous_device and reads the assigned user id from the reply's id field.
 */
package com.sydania.news.user.identify;

import com.google.gson.annotations.SerializedName;

/**
 * Body of identify request to user service.
 */
public final class IdentifyRequest {

    @SerializedName("id")
    private String userId;

    @SerializedName("network")
    private Network network;

    public String getUserId() {
        return userId;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Nested object serialized under the network key; its only field is the device id.
     */
    public static final class Network {

        @SerializedName("anonymous_device")
        private String anonymousDevice;

        public void setAnonymousDevice(String anonymousDevice) {
            this.anonymousDevice = anonymousDevice;
        }
    }
}
