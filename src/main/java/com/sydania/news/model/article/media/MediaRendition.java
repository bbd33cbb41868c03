/*
 * Describes one encoded variant of a media item, filled from feed text through string setters that
 * log and keep the previous value when parsing fails. getBitrate returns a normalised figure: it
 * estimates one from file size and duration when none is given and divides very large values by a
 * thousand. That figure is what the comparator and Article's lookup compare against the 400 and
 * 2000 targets.
 */
package com.sydania.news.model.article.media;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

public class MediaRendition {
    private static final String TAG = MediaRendition.class.getSimpleName();
    private String type = "";
    private String label = "";
    private Integer width = 0;
    private Integer height = 0;
    private Integer fileSize = 0;
    private Integer bitrate = 0;
    private Integer duration = 0;
    private URL url;

    /**
     * On the same scale as the value getBitrate returns. Article passes it as the target for its
     * low pick, and getHighBitrate for its high pick.
     */
    public static int getLowBitrate() {
        return 400;
    }

    public static int getHighBitrate() {
        return 2000;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public Integer getBitrate() {
        // Estimate example: fileSize 5,000,000 and duration 100 give 5,000,000 * 8 / 100 / 1000 =
        // 400. The long multiply keeps large sizes from overflowing before the division.
        if (!isPositive(bitrate) && isPositive(duration) && isPositive(fileSize)) {
            // Calculate approximate bitrate based on file size & duration.
            return (int) (fileSize * 8L / duration / 1000);
        } else if (isPositive(bitrate) && bitrate > 100000) {
            // convert from bps to kbps if larger than assumed values.
            return bitrate / 1000;
        }
        return bitrate;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Treats null and zero alike as missing.
     */
    private static boolean isPositive(Integer argument) {
        return argument != null && argument > 0;
    }

    public void setUrl(String url) {
        try {
            // Only a literal space triggers the rewrite, but every whitespace character is then
            // replaced; a URL that still fails leaves url unchanged, so it may stay null.
            if (url.contains(" ")) {
                url = url.replaceAll("\\s", "%20");
                Log.w(TAG, "spaces to %20: " + url);
            }
            this.url = new URL(url);
        } catch (MalformedURLException ex) {
            Log.w(TAG, "bad URL: '" + url + "'" + ex);
        }
    }

    public void setBitrate(String bitrate) {
        try {
            // Integer.valueOf never returns null, so the numeric fields stay non-null and
            // getBitrate's arithmetic can unbox them.
            this.bitrate = Integer.valueOf(bitrate);
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "bad bitrate: " + bitrate + nfe);
        }
    }

    public void setFileSize(String fileSize) {
        try {
            this.fileSize = Integer.valueOf(fileSize);
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "bad fileSize: " + fileSize + nfe);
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

    public void setDuration(String duration) {
        // used to compute approx bitrate
        try {
            this.duration = Integer.valueOf(duration);
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "bad duration: " + duration, nfe);
        }
    }

    public boolean isMp4() {
        // The protocol test accepts both http and https. The path excludes any query string, so
        // ".../clip.MP4?x=1" still counts.
        return this.url != null && this.url.getProtocol().startsWith("http") &&
                this.url.getPath().toLowerCase().endsWith(".mp4");
    }

    private static Comparator<MediaRendition> BITRATE_COMPARATOR = new Comparator<MediaRendition>() {
        @Override
        public int compare(MediaRendition lhs, MediaRendition rhs) {
            // Ascending by getBitrate, so a list sorted with it is in the order
            // Article.indexForBitrate relies on.
            return (lhs.getBitrate() > rhs.getBitrate()) ? 1 : (lhs.getBitrate() < rhs.getBitrate()) ? -1 : 0;
        }
    };

    public static Comparator<MediaRendition> getBitrateComparator() {
        return BITRATE_COMPARATOR;
    }

    /**
     * The URL object is shared with the original; the other fields hold immutable values.
     */
    public MediaRendition copy() {
        MediaRendition clone = new MediaRendition();
        clone.label = this.label;
        clone.fileSize = this.fileSize;
        clone.duration = this.duration;
        clone.bitrate = this.bitrate;
        clone.width = this.width;
        clone.height = this.height;
        clone.type = this.type;
        clone.url = this.url;
        return clone;
    }

}
