/*
 * Maps JSON text onto RssWrapper with Gson and returns the channel's items, or null when any
 * exception occurs while mapping the text or reaching the items.
 */
package com.sydania.news.feed;

import com.sydania.news.feed.rss.RssWrapper;
import com.google.gson.Gson;

import java.util.List;

class JsonFeedParser {

	static List<NewsItem> parseJson(final String text) {
		List<NewsItem> retval = null;

		try {
			RssWrapper wrapper = new Gson().fromJson(text, RssWrapper.class);
			retval = wrapper.getRss().getChannel().getItems();
		} catch (Exception ex) {
			/* unparseable content yields null */
		}
		return retval;
	}
}
