/*
 * Represents a video clip item and chooses which stream to play from its media group. Date
 * visibility reads the clip flags of the base class's Dates and defaults to visible. pickRendition
 * turns the high or low choice into a preferred bitrate of 2000 or 400. selectRendition then picks
 * the MP4 entry closest to that bitrate, or the HLS entry when the chosen MP4 entry has no
 * bitrate.
 */
package com.sydania.news.feed;

import com.google.gson.annotations.SerializedName;

public class VideoItem extends NewsItem {

    @SerializedName("wn:clipid")
    private Integer clipId;

    @Override
    public boolean isUpdatedVisible() {
        Dates dates = getDates();
        if (dates == null || dates.dateRange == null || dates.dateRange.updated == null)
            return true;
        return dates.dateRange.updated.showOnClip;
    }

    @Override
    public boolean isPublishedVisible() {
        Dates dates = getDates();
        if (dates == null || dates.dateRange == null || dates.dateRange.published == null)
            return true;
        return dates.dateRange.published.showOnClip;
    }

    public Integer getClipId() {
        return clipId;
    }

    public void setClipId(Integer clipId) {
        this.clipId = clipId;
    }

    public String getStreamUrl(boolean high) {
        MediaGroup.MediaContent rendition = pickRendition(high);
        return rendition!=null ? rendition.getUrl() : null;
    }

    public MediaGroup.MediaContent pickRendition(boolean high) {
        return high ? selectHighBitrate() : selectLowBitrate();
    }

    /**
     * If our video has multiple renditions, find the MP4 one closest to the preferred bitrate;
     * the HLS rendition is used instead when the chosen MP4 one has no known bitrate.
     */
    public MediaGroup.MediaContent selectRendition(int preferredKbps) {
        MediaGroup group = getMediaGroup();
        MediaGroup.MediaContent result = null;
        MediaGroup.MediaContent hlsResult = null;
        if (group!=null) {
            for (MediaGroup.MediaContent content : group.getContents()) {
                if ("application/x-mpegURL".equals(content.getType())) {
                    // If there are several HLS entries, the last one wins.
                    hlsResult = content;
                } else if ("video/mp4".equals(content.getType()) || content.getUrl().contains(".mp4")) {
                    // The first MP4 entry is taken, and a later one replaces it only when it is
                    // strictly closer. For example, with a preference of 2000, bitrates 1500 then
                    // 2500 keep 1500.
                    if (result==null  || isBetterFit(preferredKbps, normalizeBitrate(result.getBitrate()), normalizeBitrate(content.getBitrate())))
                        result = content;
                }
            }
            if (result!=null && hlsResult!=null && result.getBitrate()==null)
                result = hlsResult;
        }
        return result;
    }

    static private Integer normalizeBitrate(Integer bitrate) {
        // Values above 100000 are scaled down by 1000, so 1500000 becomes 1500 and 800 stays 800.
        return bitrate!=null ? (bitrate>100000 ? bitrate/1000 : bitrate) : null;
    }

    static private boolean isBetterFit(int preferred, Integer previous, Integer current) {
        // An entry with an unknown bitrate never replaces another, while a known bitrate always
        // replaces an unknown one.
        return current!=null && ( (previous==null) || Math.abs(preferred-previous)>Math.abs(preferred-current));
    }

    public MediaGroup.MediaContent selectHighBitrate() {
        return selectRendition(2000);
    }

    public MediaGroup.MediaContent selectLowBitrate() {
        return selectRendition(400);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.VIDEO_CLIP;
    }
}
