/*
 * A video item for one stream, filled by Gson. The stream URI and live flag come from JSON keys,
 * and the source URL is set afterwards through setSourceUrl.
 */
package com.sydania.news.model;

import com.sydania.news.feed.VideoItem;
import com.google.gson.annotations.SerializedName;

public class LiveStream extends VideoItem {

    @SerializedName("streamUri")
    public String streamUri;
    @SerializedName("isLive")
    public boolean live;
    public String sourceUrl;

    public LiveStream(String streamUri, Boolean isLive){
        this.streamUri = streamUri;
        this.live = isLive;
    }

    public void setSourceUrl(String url){
        sourceUrl = url;
    }
}
