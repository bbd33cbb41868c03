/*
 * One navigation section of the app, read from JSON by Gson and passed between Android components
 * as a Parcelable. It holds display settings, feeds, optional video, ad targets, and nested
 * subsections of the same type. resolveColors turns the hex color strings into the public Integer
 * fields, and AppConfig.finalizeConfig then copies those values down to subsections that lack
 * them. Small predicate methods compare the type and target-display strings. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The parcel carries
 * only the resolved colors, not the hex strings.
 */
package com.sydania.news.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydania.news.util.ColorUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class Section implements Parcelable {

    @SerializedName("title") public String title;
    @SerializedName("type") public String type;
    @SerializedName("targetDisplay") public String targetDisplay;
    /**
     * Boxed so that an absent key stays null. shouldShowAds treats null as true, and
     * finalizeConfig lets subsections inherit the parent's value.
     */
    @SerializedName("showAds") public Boolean showAds;
    @SerializedName("adTargets") public List<Advertising.AdTarget> adTargets;
    @SerializedName("video") public Video video;
    @SerializedName("layoutType") public String layoutType;
    /**
     * No constructor here sets it, so it stays 0 unless the JSON or a parcel supplies it.
     */
    @SerializedName("displayCount") public int displayCount;
    @SerializedName("perLoadCount") public int perLoadCount;
    @SerializedName("includeInPager") public boolean includeInPager;
    @SerializedName("subsections") public List<Section> subsections;
    @SerializedName("feeds") public List<Feed> feeds;
    /**
     * These hex strings are not parceled, so a copy restored from a parcel has them null.
     */
    @SerializedName("categoryTimestampColor") private String categoryTimestampColor;
    @SerializedName("categoryHighlightColor") private String categoryHighlightColor;
    @SerializedName("categoryBackgroundColor") private String categoryBackgroundColor;
    @SerializedName("backgroundImageUrl") public String backgroundImageUrl;
    @SerializedName("titleImageUrl") public String titleImageUrl;

    /**
     * Resolved color ints, where null means no color. resolveColors, parent inheritance or the
     * parcel fills them.
     */
    public Integer highlightColor;
    public Integer backgroundColor;
    public Integer timestampColor;

    /**
     * Defaults for a section without JSON values: a standard news list loading 20 items per load,
     * with empty lists. When Gson uses this constructor, any key missing from the JSON keeps these
     * values.
     */
    public Section() {
        title = "default";
        type = "standard";
        targetDisplay = "newsItemList";
        layoutType = "itemVerticalList";
        perLoadCount = 20;
        subsections = new ArrayList<>();
        adTargets = new ArrayList<>();
        feeds = new ArrayList<>();
    }

    /**
     * Only the title is set; type, the lists and the other fields keep their Java defaults, and
     * with a null type isStandard returns true.
     */
    public Section(String title) {
        this.title = title;
    }

    /**
     * Only adTargets is set; every other field keeps its Java default.
     */
    public Section(List<Advertising.AdTarget> adConfig) {
        this.adTargets = adConfig;
    }

    /**
     * A null hex string gives a null color, which lets finalizeConfig substitute the parent's
     * value. Calling this again re-derives each color from its string, so inherited values go back
     * to null, and so do colors restored from a parcel, whose strings are null.
     */
    public void resolveColors() {
        highlightColor = categoryBackgroundColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryBackgroundColor)) : null;
        backgroundColor = categoryHighlightColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryHighlightColor)) : null;
        timestampColor = categoryTimestampColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryTimestampColor)) : null;
    }

    public boolean shouldShowAds() {
        // A missing flag means ads are shown.
        return showAds != null ? showAds : true;
    }

    public boolean hasCustomTitle() {
        // Any title other than "default", ignoring case, counts as custom; the no-arg constructor
        // sets exactly that value.
        return !title.equalsIgnoreCase("default");
    }

    public boolean hasImageSlideshow() {
        // Looks only at the first feed's content type.
        return feeds != null && feeds.size() > 0 && StringUtils.equals(feeds.get(0).contentType, "image-slideshow");
    }

    public boolean isBreaking() {
        return StringUtils.equals(type, "breaking");
    }

    public boolean isHomepage() {
        return StringUtils.equals(type, "homepage");
    }

    public boolean isClosing() {
        return StringUtils.equals(type, "closing");
    }

    public boolean isStandard() {
        // True for "standard" and for any other type, null included, that is not closing, breaking
        // or homepage. For example, "video" or null counts as standard.
        return StringUtils.equals(type, "standard") || !isClosing() && !isBreaking() && !isHomepage();
    }

    public boolean opensExternalBrowser() {
        return StringUtils.equals(targetDisplay, "externalBrowser");
    }

    public boolean opensInternalBrowser() {
        return StringUtils.equals(targetDisplay, "internalBrowser");
    }

    public Advertising.AdTarget getFirstAdTarget() {
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    public Feed getFirstFeed() {
        return feeds != null && feeds.size() > 0 ? feeds.get(0) : null;
    }

    public boolean hasFeedUrl() {
        // Checks only the first feed; a null or empty list gives false.
        return feeds != null && !feeds.isEmpty() ? feeds.get(0).feedUrl != null : false;
    }

    /**
     * Mirrors writeToParcel field by field. showAds arrives as an int where -1 means null, 1 true
     * and 0 false, and the lists are rebuilt into fresh ArrayLists.
     */
    protected Section(Parcel in) {
        this.title = in.readString();
        this.type = in.readString();

        {
            int tmpShowAds = in.readInt();
            this.showAds = tmpShowAds == -1 ? null : tmpShowAds == 1;
        }

        this.subsections = new ArrayList<Section>();
        // Uses this class's own CREATOR, so nested subsections are rebuilt recursively.
        in.readTypedList(this.subsections, Section.CREATOR);

        this.feeds = new ArrayList<Feed>();
        in.readTypedList(this.feeds, Feed.CREATOR);

        this.adTargets = new ArrayList<Advertising.AdTarget>();
        in.readTypedList(this.adTargets, Advertising.AdTarget.CREATOR);

        this.video = in.readParcelable(Video.class.getClassLoader());
        this.layoutType = in.readString();
        this.displayCount = in.readInt();
        this.perLoadCount = in.readInt();
        this.includeInPager = in.readInt() != 0;
        this.targetDisplay = in.readString();
        this.backgroundImageUrl = in.readString();
        this.titleImageUrl = in.readString();
        // Read with readValue so that a null written by writeValue comes back as null; the cast
        // matches the Integer that was written.
        this.highlightColor = (Integer) in.readValue(Section.class.getClassLoader());
        this.backgroundColor = (Integer) in.readValue(Section.class.getClassLoader());
        this.timestampColor = (Integer) in.readValue(Section.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.type);
        // Three-state encoding of the boxed flag: null becomes -1, true 1, and false 0.
        dest.writeInt(this.showAds == null ? -1 : this.showAds ? 1 : 0);
        dest.writeTypedList(this.subsections);
        dest.writeTypedList(this.feeds);
        dest.writeTypedList(this.adTargets);
        dest.writeParcelable(this.video, flags);
        dest.writeString(this.layoutType);
        dest.writeInt(this.displayCount);
        dest.writeInt(this.perLoadCount);
        dest.writeInt(this.includeInPager ? 1 : 0);
        dest.writeString(targetDisplay);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.titleImageUrl);
        dest.writeValue(this.highlightColor);
        dest.writeValue(this.backgroundColor);
        dest.writeValue(this.timestampColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Parceled in the order livestream URL, stream URL, placeholder image, feed, which differs
     * from the field order; the constructor and writeToParcel must keep that same sequence.
     */
    public static final class Video implements Parcelable {
        @SerializedName("streamUrl") public String streamUrl;
        @SerializedName("placeholderImageUrl") public String placeholderImageUrl;
        @SerializedName("feed") public Feed feed;
        @SerializedName("livestreamServiceUrl") public String livestreamServiceUrl;

        protected Video(Parcel in) {
            this.livestreamServiceUrl = in.readString();
            this.streamUrl = in.readString();
            this.placeholderImageUrl = in.readString();
            this.feed = in.readParcelable(Feed.class.getClassLoader());
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.livestreamServiceUrl);
            dest.writeString(this.streamUrl);
            dest.writeString(this.placeholderImageUrl);
            dest.writeParcelable(this.feed, flags);
        }

        /**
         * TextUtils.isEmpty treats both null and "" as absent.
         */
        public boolean hasLivestream() {
            return !TextUtils.isEmpty(livestreamServiceUrl);
        }

        public boolean hasStream() {
            return !TextUtils.isEmpty(streamUrl);
        }

        /**
         * Only checks that the feed object exists, not whether it has a URL.
         */
        public boolean hasFeed() {
            return feed != null;
        }
    }

    /**
     * Parceled as content type, category id, then feed URL, in that order on both sides.
     */
    public static final class Feed implements Parcelable {
        @SerializedName("categoryId") public String categoryId;
        @SerializedName("feedUrl") public String feedUrl;
        @SerializedName("contentType") public String contentType;

        protected Feed(Parcel in) {
            this.contentType = in.readString();
            this.categoryId = in.readString();
            this.feedUrl = in.readString();
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel source) {
                return new Feed(source);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.contentType);
            dest.writeString(this.categoryId);
            dest.writeString(this.feedUrl);
        }
    }
}
