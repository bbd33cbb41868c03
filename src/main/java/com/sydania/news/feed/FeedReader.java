/*
 * Downloads a feed and picks a parser from its first non-whitespace character. XML items are
 * parsed to Article and then converted one by one to NewsItem, while JSON maps straight to
 * NewsItem. An empty body, an unknown format and any I/O or SAX error all end in null.
 */
package com.sydania.news.feed;

import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.download.HttpFetcher;
import com.sydania.news.model.article.media.Article;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public final class FeedReader {


	private static final String TAG = FeedReader.class.getSimpleName();
	
	private String feedUrl;


	public FeedReader(final String feedUrl) {
		this.feedUrl = feedUrl;
	}
	
	
	public List<NewsItem> parseMessages() {
		try {
			final String text = HttpFetcher.fetchText(feedUrl);
			// Covers both fetchText's null for a missing resource and an empty body.
			if ( TextUtils.isEmpty(text) ) return null;

			final int c = firstNonWhitespace(text);

			switch ( c ) {
			case '<': {
				// Passes no practical item limit and an empty feed type.
				final List<Article> rawItems = XmlFeedParser.parseItems(text, Integer.MAX_VALUE, "");
				final List<NewsItem> items = new ArrayList<NewsItem>(rawItems.size());
				for (Article item : rawItems) {
					items.add(NewsItem.fromFeedEntry(item));
				}

				return items;
			}

			case '[':
			case '{':
				return JsonFeedParser.parseJson(text);

			default:
				// An all-whitespace body arrives here with c equal to -1.
				Log.e(TAG, "Unknown type of content : " + c);
			}
		} catch (IOException | SAXException ex) {
			Log.e(TAG, "Error is parsing feed.", ex);
		}

		return null;
	}

	
	private static int firstNonWhitespace( String text ) {
		int len = text.length();
		
		for( int i=0; i < len; i++ ) {
			char ch = text.charAt(i);
			if ( !Character.isWhitespace( ch ) ) {
				return ch;
			}
		}
		
		// -1 means no non-whitespace character was found, and it matches none of the switch cases.
		return -1;
	}
}
