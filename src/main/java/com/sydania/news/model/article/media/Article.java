/*
 * Holds one parsed feed item and its media. Setters take raw text, repair spaces in URLs and odd
 * date suffixes, and log instead of throwing when a value will not parse, leaving the field as it
 * was. getDate prefers the ISO date over the RFC date, and that date drives compareTo, so a sort
 * puts the newest first. Thumbnail and MediaRendition entries sit in lists that copy duplicates
 * entry by entry and that reset empties for reuse. Lookup by bitrate expects the renditions in
 * ascending bitrate order and picks the highest entry not above the target.
 */
package com.sydania.news.model.article.media;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Article implements Comparable<Object> {
    private static final String TAG = Article.class.getSimpleName();
    private String description = "";
    private URL link;
    private String summary;
    private String caption = "";
    private String type = "article";
    private String source;
    private String category;
    private String guid;
    private String title = "";
    private String credit = "";
    /**
     * Sorted in place, widest first, on every getThumbnails call. setThumbnails keeps the caller's
     * list object itself, so that list gets reordered too.
     */
    private List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
    /**
     * One SimpleDateFormat is shared by every article for both parsing and formatting. It holds
     * mutable state, so calls from different threads must not overlap. Day and month names are
     * English, as feeds write them, whatever the device's locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    /**
     * Set only by setRfcDate. getDate falls back to it when isoDate is null, and both dates take
     * part in equals and hashCode.
     */
    private Date rfcDate;
    private Date isoDate;
    /**
     * Lookup by bitrate assumes ascending bitrate order, but addRendition appends without sorting.
     */
    private List<MediaRendition> renditions = new ArrayList<MediaRendition>();

    @Override
    public int compareTo(Object other) { return compareByDate((Article)other); }
    public String getTitle() { return title; }
    /**
     * trim throws on null, so this setter can never leave title null; caption and description
     * behave the same way.
     */
    public void setTitle(String title) { this.title = title.trim(); }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description
            .trim(); }
    public URL getLink() {
        return link;
    }
    public void setLink(URL link) {
        this.link = link;
    }

    public void setLink(String link) {
        try {
            if (link.contains(" ")) {
                link = link.replaceAll("\\s", "%20");
                Log.w(TAG, "spaces to %20: " + link);
            }
            this.link = new URL(link);
        } catch (MalformedURLException ex) {
            // On a malformed URL the previous link stays, so isArticle remains false if no link
            // ever parsed.
            Log.w(TAG, "bad link: '" + link + "'" + ex);
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCaption() { return caption; }

    public void setCaption(String caption) { this.caption = caption.trim(); }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public Date getDate() {
        // When both dates parsed, ISO wins. The result is null only when neither parsed.
        if (isoDate != null) {
            return isoDate;
        } else if (rfcDate != null) {
            return rfcDate;
        } else {
            return null;
        }
    }

    public Date getIsoDate() {
        return isoDate;
    }

    public String getRfcDate() {
        if (rfcDate != null) {
            // Formats the parsed date again with DATE_FORMAT, so the text is in normalised form
            // rather than the string that was passed in.
            return DATE_FORMAT.format(rfcDate);
        }
        return null;
    }

    public void setRfcDate(String date) {
        // Rewrites zone suffixes the pattern's Z field cannot read: " UT" becomes " UTC" and " Z"
        // becomes " GMT". A null argument throws NullPointerException here.
        if (date.endsWith(" UT")) {
            date += 'C';
        } else if (date.endsWith(" Z")) {
            date = date.replace(" Z", " GMT");
        } else {
            // Any other ending is padded with zeros until it ends in "00", so a short offset such
            // as "+01" becomes "+0100". An ending already in "00" is left untouched.
            while (!date.endsWith("00")) {
                date += '0';
            }
        }
        try {
            // A failed parse is logged and leaves rfcDate unchanged rather than clearing it; the
            // logged text is the already rewritten string.
            this.rfcDate = DATE_FORMAT.parse(date.trim());
        } catch (Exception ex) {
            Log.w(TAG, "bad date: " + date, ex);
        }
    }

    public void setIsoDate(String date) {
        try {
            // Gson's ISO8601Utils throws on bad input. The exception is caught here, and isoDate
            // keeps its old value.
            this.isoDate = ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (Exception ex) {
            Log.w(TAG, "bad date: " + date, ex);
        }
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Thumbnail> getThumbnails() {
        Collections.sort(thumbnails, new Comparator<Thumbnail>() {
            @Override
            public int compare(Thumbnail lhs, Thumbnail rhs) {
                // Descending by width, because a narrower lhs returns 1. Widths 100, 300, 200 end
                // up as 300, 200, 100. The stored list itself is reordered and returned, not a
                // copy.
                return (lhs.getWidth() < rhs.getWidth()) ? 1
                        : (lhs.getWidth().intValue() == rhs.getWidth().intValue()) ? 0 : -1;
            }
        });
        return thumbnails;
    }

    public void setThumbnails(List<Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void addThumbnail(Thumbnail thumbnail) {
        this.thumbnails.add(thumbnail);
    }

    public boolean isVideo() {
        return type.equalsIgnoreCase("video");
    }

    public boolean isArticle() {
        // An "article" whose link never parsed is not treated as an article.
        return type.equalsIgnoreCase("article") && link != null;
    }

    public boolean isWeather() {
        return type.equalsIgnoreCase("weather");
    }

    /**
     * Image variant of an article. The numeric setters take text and keep the prior value, 0 by
     * default, when the text is not an integer.
     */
    public static class Thumbnail {
        protected URL url;
        protected String caption = "";
        protected Integer length = 0;
        protected String type = "";
        protected Integer width = 0;
        protected Integer height = 0;

        public URL getUrl() {
            return url;
        }

        public void setUrl(String url) {
            try {
                if (url.contains(" ")) {
                    url = url.replaceAll("\\s", "%20");
                    Log.w(TAG, "spaces to %20: " + url);
                }
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                Log.w(TAG, "Incorrect URL: "+url+e);
            }
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public Integer getLength() {
            return length;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Integer getWidth() {
            return width;
        }

        public void setLength(String length) {
            try {
                this.length = Integer.valueOf(length);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "bad length: " + length + nfe);
            }
        }

        public void setWidth(String width) {
            try {
                this.width = Integer.valueOf(width);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "bad width: " + width + nfe);
            }
        }

        public void setHeight(String height) {
            try {
                this.height = Integer.valueOf(height);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "bad height: " + height + nfe);
            }
        }

        /**
         * Copies field values. The URL object is shared with the original.
         */
        public Thumbnail copy() {
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.url = this.url;
            thumbnail.caption = this.caption;
            thumbnail.length = this.length;
            thumbnail.type = this.type;
            thumbnail.width = this.width;
            thumbnail.height = this.height;
            return thumbnail;
        }
    }

    public List<MediaRendition> getRenditions() {
        return this.renditions;
    }

    public void addRendition(MediaRendition rendition) {
        this.renditions.add(rendition);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * The rendition and thumbnail lists hold fresh copies of each entry. All other fields,
     * including the mutable Date objects and the URL, are shared references.
     */
    public Article copy() {
        Article article = new Article();

        // strings - immutable
        article.description = this.description;
        article.title = this.title;
        article.link = this.link;
        article.summary = this.summary;
        article.caption = this.caption;
        article.rfcDate = this.rfcDate;
        article.isoDate = this.isoDate;
        article.type = this.type;
        article.credit = this.credit;
        article.category = this.category;
        article.source = this.source;
        article.guid = this.guid;

        // copy renditions
        if (!this.renditions.isEmpty()) {
            Iterator<MediaRendition> renditionIterator = this.renditions.iterator();
            article.renditions = new ArrayList<MediaRendition>();
            while (renditionIterator.hasNext()) {
                article.renditions.add(renditionIterator.next().copy());
            }
        }
        if (!this.thumbnails.isEmpty()) {
            Iterator<Thumbnail> thumbnailIterator = this.thumbnails.iterator();
            article.thumbnails = new ArrayList<Thumbnail>();
            while (thumbnailIterator.hasNext()) {
                article.thumbnails.add(thumbnailIterator.next().copy());
            }
        }
        return article;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal articles hash alike. Changing one
        // method without the other breaks hash-based collections.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((rfcDate == null) ? 0 : rfcDate.hashCode());
        result = prime * result
                + ((isoDate == null) ? 0 : isoDate.hashCode());
        // not using title, matching equals
        result = prime * result
                + ((caption == null) ? 0 : caption.hashCode());
        result = prime * result + ((link == null) ? 0 : link.hashCode());
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        return result;
    }
    /**
     * Title is not used in equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals an Article.
        if (getClass() != obj.getClass())
            return false;
        Article other = (Article) obj;
        if (rfcDate == null) {
            if (other.rfcDate != null)
                return false;
        } else if (!rfcDate.equals(other.rfcDate))
            return false;
        if (isoDate == null) {
            if (other.isoDate != null)
                return false;
        } else if (!isoDate.equals(other.isoDate))
            return false;
        if (caption == null) {
            if (other.caption != null)
                return false;
        } else if (!caption.equals(other.caption))
            return false;
        if (link == null) {
            if (other.link != null)
                return false;
        } else if (!link.equals(other.link))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        return true;
    }

    /**
     * Newest first: when this article's date is later than the other's, the result is negative.
     * Articles without a date come before dated ones and equal each other.
     */
    public int compareByDate(Article another) {
        Date thisDate = this.getDate();
        Date anotherDate = another.getDate();
        // Example: if this article is dated a day later than the other,
        // anotherDate.compareTo(thisDate) is negative, so this one sorts first.
        return (anotherDate == null) ? (thisDate == null ? 0 : 1) : (thisDate == null ? -1 : anotherDate.compareTo(thisDate));
    }

    /**
     * Returns most fields to their declared defaults so one instance can be refilled. Title and
     * category keep their values. The lists are cleared in place, so any list already handed out
     * by getThumbnails or getRenditions empties as well.
     */
    public void reset() {
        this.description = "";
        this.link = null;
        this.summary = null;
        this.caption = "";
        this.rfcDate = null;
        this.isoDate = null;
        this.credit = "";
        this.type = "article";
        this.guid = null;
        this.source = null;
        this.renditions.clear();
        this.thumbnails.clear();
    }

    /**
     * In case if we could not find the exact bitrate, then we set it to the one immediately lower than the bitrate provided
     * @param bitrate
     * @return index of rendition
     */
    public int indexForBitrate(final int bitrate) {
        // Stays -1 when the list is empty or its first entry is already above the target.
        int indexSelected = -1;
        MediaRendition selectedRendition = null;
        MediaRendition previousRendition = null;
        // Walks in list order and stops at the first rendition that is above the target or lower
        // than its predecessor. The result is the nearest lower bitrate only when the list is
        // sorted ascending.
        for (int i = 0; i < this.getRenditions().size(); i++) {
            MediaRendition renditionToTry = this.getRenditions().get(i);
            if (previousRendition == null) {
                previousRendition = renditionToTry;
            }
            // With bitrates 300, 800, 1500 and a target of 1000, indexes 0 and 1 are taken and
            // 1500 ends the loop, giving 1. A target of 200 stops at index 0 and gives -1. With
            // 800, 300, 1500 and a target of 2000, the drop to 300 stops at index 1, giving 0.
            if (renditionToTry.getBitrate() > bitrate
                    || previousRendition.getBitrate() > renditionToTry.getBitrate()) {
                break;
            }
            selectedRendition = renditionToTry;
            previousRendition = renditionToTry;
            indexSelected = i;
        }
        if (selectedRendition != null) {
            Log.d(TAG, "bitrate requested: " + bitrate
                    + " provided: " + selectedRendition.getBitrate()
                    + " - " + selectedRendition.getUrl());
        }
        return indexSelected;
    }

    public MediaRendition getRenditionForBitrate(int bitrate) {
        int indexToTry = indexForBitrate(bitrate);
        // Null when no leading rendition is at or below the target.
        return (indexToTry >= 0) ? this.getRenditions().get(indexToTry) : null;
    }

    public MediaRendition getLowBitrateRendition() {
        // Target of 400 from MediaRendition; getHighBitrateRendition does the same lookup with
        // 2000.
        return getRenditionForBitrate(MediaRendition.getLowBitrate());
    }

    public MediaRendition getHighBitrateRendition() {
        return getRenditionForBitrate(MediaRendition.getHighBitrate());
    }

    public URL getLowBitrateUrl() {
        MediaRendition renditionToTry = getLowBitrateRendition();
        // Null when no rendition qualifies, or when the chosen one's URL never parsed.
        return (renditionToTry != null) ? renditionToTry.getUrl() : null;
    }

    public URL getHighBitrateUrl() {
        MediaRendition renditionToTry = getHighBitrateRendition();
        return (renditionToTry != null) ? renditionToTry.getUrl() : null;
    }
}
