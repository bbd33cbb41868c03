/*
 * Holds the fields shared by every feed item, read by Gson from JSON whose keys mirror RSS/XML
 * names, and builds items from Article entries. Several fields stay raw JsonElements and are
 * decoded on every getter call, accepting either an array or a single object; getDates instead
 * parses the options once and caches the result. fromFeedEntry picks NewsArticle or VideoItem by
 * the entry type. It then fills the shared fields and turns thumbnails and renditions into the
 * same JSON shapes that a parsed feed would have. Subclasses supply the content type and the
 * date-visibility rules.
 */
package com.sydania.news.feed;

import android.util.Log;

import com.sydania.news.model.article.media.Article;
import com.sydania.news.model.article.media.MediaRendition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class NewsItem {

    @SerializedName("title")
    private String title;

    @SerializedName("pubDate")
    private String pubDate;

    @SerializedName("a10:updated")
    private Date updated;

    @SerializedName("description")
    private String description;

    /**
     * A primitive, so a missing "isSlideshow" key leaves it false.
     */
    @SerializedName("isSlideshow")
    private boolean slideshow;

    /**
     * Raw options JSON, decoded into dates on demand by getDates.
     */
    @SerializedName("wn:options" )
    private JsonElement options;

    /**
     * Has no annotation, so Gson maps it to a "dates" key. Otherwise getDates fills it from
     * options.
     */
    private Dates dates;

    @SerializedName("link")
    private String link;

    @SerializedName("guid")
    private Guid guid;

    @SerializedName("wn:storyid")
    private String storyId;

    /**
     * Either one creator string or an array of them; decoded by getCreators.
     */
    @SerializedName("dc:creator")
    private JsonElement creators;

    @SerializedName("media:group")
    private MediaGroup mediaGroup;

    /**
     * Either one thumbnail object or an array. setThumbnails always replaces it with an array.
     */
    @SerializedName("media:thumbnail")
    private JsonElement thumbnails;

    @SerializedName("wn:surfaceable")
    private JsonElement surfaceable;

    @SerializedName("credit")
    private String credit;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public void setSlideshow(boolean slideshow) {
        this.slideshow = slideshow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public Date getUpdated() {
        return updated;
    }
    /**
     * Parses options on the first call and caches the result. Gson returns null for a null
     * element, so with no options the cache stays empty and parsing is tried again on the next
     * call. A parse failure is logged, and null is returned, and parsing is likewise tried again
     * later.
     */
    public Dates getDates() {
        if (dates==null) {
            try {
                dates = new Gson().fromJson(options, Dates.class);
            } catch (Exception ex) {
                Log.e(NewsItem.class.getSimpleName(), "Unreadable options: " + options, ex);
            }
        }
        return dates;
    }
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Guid getGuid() {
        return guid;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * An array gives every name in order. Otherwise the single value is wrapped in a list, and an
     * absent element, which Gson decodes to null, gives an empty list.
     */
    public List<String> getCreators() {
        Gson gson = new Gson();
        List<String> craetorsValues;
        if (creators != null && creators.isJsonArray())
            craetorsValues =  Arrays.asList(gson.fromJson(creators, String[].class));
        else  {
            String creatorValue = gson.fromJson(creators, String.class);
            craetorsValues = creatorValue != null ? Collections.singletonList(creatorValue) : Collections.emptyList();
        }
        return craetorsValues;
    }

    public abstract boolean isUpdatedVisible();

    public abstract boolean isPublishedVisible();

    public abstract ContentType getContentType();

    /**
     * Decodes a new Features object on every call; the result is not cached.
     */
    public Features getSurfaceable() {
        return surfaceable==null ? null : new Gson().fromJson(surfaceable, Features.class);
    }

    public Thumbnail getThumbnail() {
        List<Thumbnail> thumbnails = getThumbnails();
        // getThumbnails can return a list holding only null, so the first element is checked as
        // well as the size.
        if (thumbnails.size()>0) {
            Thumbnail first = thumbnails.get(0);
            if (first!=null)
                return first;
        }
        return null;
    }

    /**
     * When thumbnails is null, Gson decodes it to null, so the result is a one-element list
     * containing null rather than an empty list.
     */
    public List<Thumbnail> getThumbnails() {
        Gson gson = new Gson();
        return thumbnails!=null && thumbnails.isJsonArray() ?
                Arrays.asList(gson.fromJson(thumbnails, Thumbnail[].class))
                : Collections.singletonList(gson.fromJson(thumbnails, Thumbnail.class));

    }

    /**
     * Each thumbnail is stored as a JSON tree so that getThumbnails decodes it exactly as it would
     * decode parsed feed data. Each call replaces the previous value.
     */
    public void setThumbnails(List<Thumbnail> thumbnails) {
        JsonArray array = new JsonArray();
        Gson gson = new Gson();
        for (Thumbnail thumbnail : thumbnails)
            array.add(gson.toJsonTree(thumbnail));
        this.thumbnails = array;
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public void setMediaGroup(MediaGroup mediaGroup) {
        this.mediaGroup = mediaGroup;
    }

    /**
     * Converts a model Article into a feed item. The entry type must be exactly "article" or
     * "video" (case-sensitive), or an IllegalArgumentException is thrown.
     */
    public static NewsItem fromFeedEntry(Article entry) {
        NewsItem item;
        String type = entry.getType();
        if ("article".equals(type)) {
            NewsArticle article = new NewsArticle();
            List<Thumbnail> thumbnails = new ArrayList<>();
            NewsArticle.Enclosure enclosure = null;
            for (Article.Thumbnail thumbnail : entry.getThumbnails()) {
                // Every thumbnail caption must be non-null, because a switch on a null String
                // throws NullPointerException.
                switch (thumbnail.getCaption()) {
                    // This exact match is case-sensitive, unlike the case-insensitive match in
                    // Thumbnail.fromEntries.
                    case "thumbnail":
                        Thumbnail t = new Thumbnail();
                        if (thumbnail.getUrl()!=null)
                            t.setUrl(thumbnail.getUrl().toString());
                        thumbnails.add(t);
                        break;
                    // Any other caption counts as an enclosure. Only the first such entry is kept,
                    // with its caption as the type, and its URL must be non-null.
                    default:
                        if (enclosure==null) {
                            enclosure = new NewsArticle.Enclosure();
                            enclosure.setType(thumbnail.getCaption());
                            enclosure.setLength(thumbnail.getLength());
                            enclosure.setUrl(thumbnail.getUrl().toString());
                        }
                            break;
                }
            }
            article.setThumbnails(thumbnails);
            article.setEnclosure(enclosure);
            article.setDescription(entry.getCaption());
            item = article;
        } else if ("video".equals(type)) {
            item = new VideoItem();
            // An RSS clip's wn:clipid is parsed into the entry's guid.
            if (entry.getGuid() != null)
                ((VideoItem) item).setClipId(Integer.valueOf(entry.getGuid()));
        } else
        throw new IllegalArgumentException("Unsupported message type : "+type);
        // Renditions are stored as a JSON array that getContents decodes back. With no renditions
        // the item has no media group.
        if (entry.getRenditions()!=null) {
            MediaGroup g = new MediaGroup();
            g.setContents(MediaGroup.MediaContent.fromEntries(entry.getRenditions()));
            item.setMediaGroup(g);
        }
        // The guid text comes from the category, or from the description when the category is
        // null. In both cases it is marked as not a permalink.
        item.setGuid(Guid.create(false, entry.getCategory()));
        if (item.getGuid().getText() ==null)
            item.setGuid(Guid.create(false, entry.getDescription().toString()));
        if (entry.getLink()!=null)
            item.setLink(entry.getLink().toString());
        // The Article names do not line up with the item names: source becomes storyId, title
        // becomes credit and description becomes title.
        item.setStoryId(entry.getSource());
        item.setCredit(entry.getTitle());
        item.setTitle(entry.getDescription());
        item.setPubDate(entry.getRfcDate());
        item.setUpdated(entry.getIsoDate());
        item.setDescription(entry.getCaption());
        // This keeps only "thumbnail" entries, in any case, and carries their widths.
        item.setThumbnails(Thumbnail.fromEntries(entry.getThumbnails()));
        return item;

    }
    static public class Features {

        /**
         * Either one feature object or an array.
         */
        @SerializedName("wn:feature")
        private JsonElement features;

        public List<Feature> getFeatures() {
            if (features==null)
                return Collections.emptyList();
            Gson gson = new Gson();
            // A lone object becomes a one-element list, and anything else is decoded as an array.
            return  features.isJsonObject() ?
                    Collections.singletonList(gson.fromJson(features, Feature.class))
                    : Arrays.asList(gson.fromJson(features, Feature[].class));

        }

        /**
         * Returns the first clip feature whose video offers a rendition for the requested quality;
         * every feature is decoded again on each call.
         */
        public VideoItem findVideo(boolean high) {
            for (Feature feature : getFeatures()) {
                VideoItem v = feature.getVideo();
                if (v!=null && v.pickRendition(high)!=null)
                    return v;
            }
            return null;
        }

        public boolean hasVideo(boolean high) {
            return findVideo(high)!=null;
        }

        static public class Feature {

            @SerializedName("wn:type")
            private String type;

            @SerializedName("item")
            private JsonElement item;

            public VideoItem getVideo() {
                // The type is compared ignoring case; any feature that is not a clip gives null.
                return "clip".equalsIgnoreCase(type) ? new Gson().fromJson(item, VideoItem.class) : null;
            }
        }
    }
    /**
     * Mirrors the "wn:date" element inside the options. The flags are primitives, so an updated or
     * published entry that lacks a flag key reads as false and hides that date.
     */
    static public class Dates {

        @SerializedName("wn:date")
        DateRange dateRange;

        static public class DateRange {

            @SerializedName("wn:updated")
            Visibility updated;

            @SerializedName("wn:published")
            Visibility published;

            static public class Visibility {
                @SerializedName("wn:showonabstract")
                public boolean showOnAbstract;

                @SerializedName("wn:showonstory")
                public boolean showOnStory;

                @SerializedName("wn:showonclip")
                public boolean showOnClip;
            }

        }

    }
    static public class Thumbnail {

        @SerializedName("@width")
        private Integer width;


        @SerializedName("@url")
        private String url;

        public void setWidth(Integer width) {
            this.width = width;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Keeps only entries whose caption is "thumbnail" in any case, preserving their order. An
         * entry with no URL gives a thumbnail whose url is null.
         */
        public static List<Thumbnail> fromEntries(List<Article.Thumbnail> list) {
            List<Thumbnail> result = new ArrayList<>();
            for (Article.Thumbnail entry : list) {
                if ("thumbnail".equalsIgnoreCase(entry.getCaption())) {
                    Thumbnail t = new Thumbnail();
                    t.setWidth(entry.getWidth());
                    if (entry.getUrl()!=null)
                        t.setUrl(entry.getUrl().toString());
                    result.add(t);
                }
            }
            return result;
        }
    }

    static public class Guid {

        @SerializedName("@isPermaLink")
        private boolean permaLink;

        @SerializedName("#text")
        private String text;


        public void setPermaLink(boolean permaLink) {
            this.permaLink = permaLink;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public static Guid create(boolean permaLink, String text) {
            Guid guid = new Guid();
            guid.setPermaLink(permaLink);
            guid.setText(text);
            return guid;
        }
    }

    static public class MediaGroup {

        @SerializedName("media:content")
        private JsonElement contents;

        /**
         * Decodes the stored JSON again on every call; a lone object becomes a one-element list.
         */
        public List<MediaContent> getContents() {
            Gson gson = new Gson();
            return contents.isJsonArray() ?
                    Arrays.asList(gson.fromJson(contents, MediaContent[].class))
                    : Collections.singletonList(gson.fromJson(contents, MediaContent.class));
        }

        public void setContents(List<MediaContent> contents) {
            JsonArray array = new JsonArray();
            Gson gson = new Gson();
            for (MediaContent content : contents)
                array.add(gson.toJsonTree(content));
            this.contents = array;
        }

        static public class MediaContent {

            @SerializedName("@medium")
            private String medium;

            @SerializedName("@url")
            private String url;

            @SerializedName("@fileSize")
            private Integer fileSize;

            @SerializedName("@bitrate")
            private Integer bitrate;

            @SerializedName("@width")
            private Integer width;

            @SerializedName("@height")
            private Integer height;

            @SerializedName("@type")
            private String type;

            @SerializedName("@duration")
            private Integer duration;

            public void setMedium(String medium) {
                this.medium = medium;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setFileSize(Integer fileSize) {
                this.fileSize = fileSize;
            }

            public Integer getBitrate() {
                // When no bitrate is given, it is derived from size and duration with integer
                // division. For example, fileSize 15000000 and duration 60 give 15000000*8/60/1000
                // = 2000. A zero duration throws ArithmeticException.
                if (bitrate==null && fileSize!=null && duration!=null)
                    return fileSize*8/duration/1000;
                return bitrate;
            }

            public void setBitrate(Integer bitrate) {
                this.bitrate = bitrate;
            }

            public void setWidth(Integer width) {
                this.width = width;
            }

            public void setHeight(Integer height) {
                this.height = height;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * The rendition's label becomes the medium, and its URL must be non-null. Duration is
             * not copied, so getBitrate cannot derive a bitrate for contents built here.
             */
            public static MediaContent fromEntry(MediaRendition rendition) {
                MediaContent content = new MediaContent();
                content.setBitrate(rendition.getBitrate());
                content.setFileSize(rendition.getFileSize());
                content.setHeight(rendition.getHeight());
                content.setMedium(rendition.getLabel());
                content.setType(rendition.getType());
                content.setUrl(rendition.getUrl().toString());
                content.setWidth(rendition.getWidth());
                return content;
            }

            /**
             * One content per rendition, in the same order.
             */
            public static List<MediaContent> fromEntries(List<MediaRendition> list) {
                List<MediaContent> result = new ArrayList<>();
                for (MediaRendition rendition  : list)
                    result.add(fromEntry(rendition));
                return result;
            }
        }

    }

}
