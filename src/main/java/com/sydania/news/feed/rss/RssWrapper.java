/*
 * Gson model of the rss and channel nesting above ItemContainer; each getter returns null when its
 * key is absent.
 */
package com.sydania.news.feed.rss;

import com.google.gson.annotations.SerializedName;

public class RssWrapper {
	public static class ChannelWrapper {
		@SerializedName("channel") private ItemContainer channel;

		public ItemContainer getChannel() {
			return this.channel;
		}
	}

	@SerializedName("rss") private ChannelWrapper rss;

	public ChannelWrapper getRss() {
		return this.rss;
	}
}
