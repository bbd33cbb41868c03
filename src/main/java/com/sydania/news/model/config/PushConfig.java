/*
 * Push notification settings: the default provider's name, the list of providers, and segmentation
 * tags. getActiveProvider chooses between the first two providers by name, isInboxEnabled reads
 * the chosen provider's inbox flag, and PushProvider.toMap flattens a provider's fields into a
 * string map.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public final class PushConfig {

    @SerializedName("defaultProvider") public String defaultProvider;
    @SerializedName("providers") public List<PushProvider> providers;
    @SerializedName("pushSegmentationTags") public List<PushTag> pushSegmentationTags;

    public PushProvider getActiveProvider() {
        // Returns the first provider if its name matches defaultProvider ignoring case, and
        // otherwise returns the second without checking its name. For example, default "b" with
        // [a, b] gives b, and with [a, c] also gives c.
        return providers.get(0).name.equalsIgnoreCase(defaultProvider) ? providers.get(0) : providers.get(1);
    }

    /**
     * False for any default provider other than the fixed name; otherwise the active provider's
     * showInbox flag decides.
     */
    public boolean isInboxEnabled() {
        return defaultProvider.equalsIgnoreCase("urbanAirship")
                ? getActiveProvider().showInbox
                : false;
    }

    public static final class PushTag {
        @SerializedName("tag") public String tag;
        @SerializedName("status") public boolean active;
        @SerializedName("title") public String title;

        /**
         * Two tags are equal when both tag strings are non-null and equal; title and status are
         * ignored, matching hashCode.
         */
        @Override
        public boolean equals(Object o) {
            return tag != null
                    && o instanceof PushTag
                    && ((PushTag) o).tag != null ? ((PushTag) o).tag.equals(tag) : false;
        }

        @Override
        public int hashCode() {
            return tag != null ? tag.hashCode() : 0;
        }
    }

    public static final class PushProvider {
        @SerializedName("name") public String name;
        @SerializedName("appId") public String appId;
        @SerializedName("appKey") public String appKey;
        @SerializedName("appSecret") public String appSecret;
        @SerializedName("showInbox") public boolean showInbox;
        @SerializedName("gcmSender") public String gcmSender;

        /**
         * Holds five entries, without showInbox. Null fields are stored as null values, which
         * HashMap allows.
         */
        public HashMap<String, String> toMap() {
            final HashMap<String, String> map = new HashMap<>(6);
            map.put("name", name);
            map.put("appId", appId);
            map.put("appKey", appKey);
            map.put("appSecret", appSecret);
            map.put("gcmSender", gcmSender);

            return map;
        }
    }
}
