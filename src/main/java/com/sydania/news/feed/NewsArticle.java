/*
 * Maps a feed article read by Gson from JSON whose keys mirror XML names, and decodes its nested
 * wrapper objects into typed values each time a getter is called. Each list getter unwraps one
 * child key and accepts either an array or a lone object, so a single entry comes back as a
 * one-element list. The four date-visibility getters read the Dates that the base class parses
 * lazily, and they treat a missing level as visible. The nested Image, BodyImage, Byline and
 * Enclosure types hold the decoded values.
 */
package com.sydania.news.feed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NewsArticle extends NewsItem {

    /**
     * Kept as raw JSON because the feed wraps the entries in an object under "wn:image", and the
     * value there may be one object or an array; getImages decodes it.
     */
    @SerializedName("wn:images")
    private JsonElement images;

    @SerializedName("wn:bodyimages")
    private JsonElement bodyImages;

    @SerializedName("wn:bylines" )
    private JsonElement bylines;

    @SerializedName("wn:datelines")
    private JsonElement datelines;

    @SerializedName("enclosure" )
    private Enclosure enclosure;

    @Override
    public boolean isUpdatedVisible() {
        // No options block, no date element or no updated entry means no visibility rule was sent,
        // so the date is shown.
        Dates dates = getDates();
        if (dates == null || dates.dateRange== null || dates.dateRange.updated == null)
            return true;
        return dates.dateRange.updated.showOnAbstract;
    }

    @Override
    public boolean isPublishedVisible() {
        Dates dates = getDates();
        if (dates == null || dates.dateRange== null || dates.dateRange.published == null)
            return true;
        return dates.dateRange.published.showOnAbstract;
    }

    /**
     * Same defaults as isUpdatedVisible, but reads the story flag instead of the abstract flag.
     */
    public boolean isUpdatedOnStory() {
        Dates dates = getDates();
        if (dates == null || dates.dateRange== null || dates.dateRange.updated == null)
            return true;
        return dates.dateRange.updated.showOnStory;
    }

    public boolean isPublishedOnStory() {
        Dates dates = getDates();
        if (dates == null || dates.dateRange== null || dates.dateRange.published == null)
            return true;
        return dates.dateRange.published.showOnStory;
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    /**
     * Decodes the wrapper again on every call, so each call returns a new list.
     */
    public List<BodyImage> getBodyImages() {
        if (bodyImages == null)
            return null;
        // The wrapper must be a JSON object; Gson's getAsJsonObject throws IllegalStateException
        // otherwise.
        JsonObject jo = bodyImages.getAsJsonObject();
        JsonElement entries = jo.get("wn:bodyimage");
        Gson gson = new Gson();
        // A lone entry arrives as an object rather than a one-element array, so both shapes are
        // accepted. For example, {"wn:bodyimage": {...}} gives a one-element list. Neither
        // returned list can be added to or removed from.
        return entries.isJsonArray() ?
                Arrays.asList(gson.fromJson(entries, BodyImage[].class))
                : Collections.singletonList(gson.fromJson(entries, BodyImage.class));
    }

    public List<Image> getImages() {
        if (images == null)
            return null;
        JsonObject jo = images.getAsJsonObject();
        JsonElement entries = jo.get("wn:image");
        Gson gson = new Gson();
        return entries.isJsonArray() ?
                Arrays.asList(gson.fromJson(entries, Image[].class))
                : Collections.singletonList(gson.fromJson(entries, Image.class));
    }

    public List<Byline> getBylines() {
        if (bylines == null)
            return null;
        JsonObject jo = bylines.getAsJsonObject();
        JsonElement entries = jo.get("wn:byline");
        Gson gson = new Gson();
        return entries.isJsonArray() ?
                Arrays.asList(gson.fromJson(entries, Byline[].class))
                : Collections.singletonList(gson.fromJson(entries, Byline.class));
    }

    public String getDatelines() {
        if (datelines==null)
            return null;
        JsonObject jo = datelines.getAsJsonObject();
        JsonElement entries = jo.get("wn:dateline");
        Gson gson = new Gson();
        // When several datelines are sent, only the first is returned.
        if (entries.isJsonArray()) {
            List<String> values = Arrays.asList(gson.fromJson(entries, String[].class));
            return values != null && values.size() > 0 ? values.get(0) : null;
        }
        // A single dateline is decoded directly as a string.
        return gson.fromJson(entries, String.class);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.ARTICLE;
    }

    static public class Image {

        @SerializedName("wn:title")
        private String title;

        @SerializedName("wn:url")
        private String url;

        /**
         * Raw JSON because a caption is either a plain string or an object that wraps its text in
         * a CDATA section.
         */
        @SerializedName("wn:caption")
        private JsonElement caption;

        @SerializedName("wn:credit")
        private String credit;

        public String getCaption() {
            if (caption==null)
                return null;
            // An object caption carries its text under "#cdata-section", and an object without
            // that key yields null. Any other element is read as a string.
            if (caption.isJsonObject()) {
                JsonObject jo = caption.getAsJsonObject();
                JsonElement cdata = jo.get("#cdata-section");
                return cdata!=null ? cdata.getAsString() : null;
            }
            return caption.getAsString();
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCredit() {
            return credit;
        }
    }

    static public class BodyImage {

        @SerializedName("wn:filename")
        private String filename;

        /**
         * Gson decodes the caption object into a map, so only the "#cdata-section" entry is read.
         */
        @SerializedName("wn:caption")
        private Map<String, Object> caption;

        public String getCaption() {
            String res = null;
            if (caption!=null) {
                Object cdata = caption.get("#cdata-section");
                // The stored value is turned into text with toString, whatever type Gson gave it.
                res = cdata!=null ? cdata.toString() : null;
            }
            return res;
        }

        public String getFilename() {
            return filename;
        }

    }

    static public class Byline {

        @SerializedName("wn:firstname")
        private String firstName;

        @SerializedName("wn:lastname")
        private String lastName;

        @SerializedName("wn:prefix")
        private String prefix;

        @SerializedName("wn:title")
        private String title;


        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Built either by Gson from "@"-prefixed attribute keys or by fromFeedEntry from the first
     * non-thumbnail rendition entry.
     */
    static public class Enclosure {

        @SerializedName("@url")
        private String url;

        @SerializedName("@type")
        private String type;

        /**
         * Boxed so that an absent length stays null rather than 0.
         */
        @SerializedName("@length")
        private Integer length;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLength(Integer length) {
            this.length = length;
        }

    }
}
