/*
 * Converts the feed's "item" field, which may hold one object or an array, into a list of NewsItem
 * subclasses, using the "wn:featuretype" value to choose between VideoItem and NewsArticle.
 */
package com.sydania.news.feed.rss;

import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemContainer {
	@SerializedName("item") private JsonElement items;
	
	/**
	 * "item" may be missing, a single object or an array; a missing or empty one gives no items. A
	 * "wn:featuretype" of "clip" selects VideoItem, anything else NewsArticle.
	 */
	public List<NewsItem> getItems() {
		Gson gson = new Gson();
		List<NewsItem> items;
		if (this.items == null || this.items.isJsonArray() && this.items.getAsJsonArray().size() == 0) {
			// This shared list is immutable, while the single-object branch returns a mutable
			// ArrayList.
			items = Collections.emptyList();
		} else if (this.items.isJsonArray()) {
			// Only the first element is checked, so a mixed array is read entirely as that
			// element's class.
			JsonObject firstItemCheckType = this.items.getAsJsonArray().get(0).getAsJsonObject();
			// The feature type must be a string; a value that is not a JSON primitive makes
			// getAsString throw.
			if (firstItemCheckType.has("wn:featuretype") && firstItemCheckType.get("wn:featuretype").getAsString().equals("clip")) {
				TypeToken<List<VideoItem>> token = new TypeToken<List<VideoItem>>() {};
				items = gson.fromJson(this.items, token.getType());
			} else {
				TypeToken<List<NewsArticle>> token = new TypeToken<List<NewsArticle>>() {};
				items = gson.fromJson(this.items, token.getType());
			}
		} else {
			// A lone object is wrapped in a one-element list so callers see the same shape as for
			// an array.
			items = new ArrayList<NewsItem>();
			JsonObject itemJo = this.items.getAsJsonObject();
			if (itemJo.has("wn:featuretype") && itemJo.get("wn:featuretype").getAsString().equals("clip")) {
				items.add(gson.fromJson(this.items, VideoItem.class));
			} else {
				items.add(gson.fromJson(this.items, NewsArticle.class));
			}
		}
		return items;
	}
}
