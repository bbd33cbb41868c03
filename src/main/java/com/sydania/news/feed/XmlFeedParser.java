/*
 * Parses RSS XML into Article objects with android.sax element listeners. parseItems runs a
 * detailed handler first and, only when that yields no items, a simpler handler over the same text
 * and list. Each handler owns one mutable Article that child listeners fill while an item is open.
 * The item end listener decides whether to keep the item, stores a copy and resets the article.
 * Reaching the limit throws ItemLimitException out of the parse, and parseItems catches it so the
 * items gathered so far are returned.
 */
package com.sydania.news.feed;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.model.article.media.Article;
import com.sydania.news.model.article.media.Article.Thumbnail;
import com.sydania.news.model.article.media.MediaRendition;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class XmlFeedParser {

	private static final String TAG = XmlFeedParser.class.getSimpleName();


	/**
	 * Unchecked, so it can be thrown from listener callbacks, which declare no checked exceptions,
	 * and abort the parse at once. count records the list size at that moment for toString.
	 */
	private static class ItemLimitException extends RuntimeException {
		
		private int count = 0;
		
		public ItemLimitException( int count ) {
			super();
			this.count = count;
		}
		
		@Override
		public String toString() {
			return super.toString() + " Item Count: " + this.count;
		}
	}


	/**
	 * Example with limit 2 and three plain items: after two are stored, the third item's end sees
	 * size 2 >= 2 and throws, so two items are returned.
	 */
	static List<Article> parseItems( final String msg, final int limit, final String feedType ) throws SAXException {
		final List<Article> items = new ArrayList<>();
		// try for a 'full blown' messages xml first... if no messages are found, do a basic one
		try {
			Xml.parse(msg, buildFullHandler(items, limit, feedType));
			if (items.size() == 0) {
				// Runs only after a first pass that ended normally with no items. A limit
				// exception from the first pass goes straight to the catch, so with limit 0 the
				// result stays empty.
				Xml.parse(msg, buildBasicHandler(items, limit, feedType));
			}
		} catch (ItemLimitException e) {
			/* item limit reached; keep the items collected so far */
		}

		return items;
	}

	
	/**
	 * Stores every item it sees, with no filtering by type or content.
	 */
	private static ContentHandler buildBasicHandler( final List<Article> items, final int limit, final String feedType ) {

		// Reused for every item of this parse; storing a copy and then resetting keeps stored
		// entries from changing while the next item is filled.
		final Article article = new Article();

		final RootElement root = new RootElement("rss");
		final Element channel = root.getChild("channel");
		// The link text is parsed as a URL; malformed text only prints a stack trace and leaves
		// the link unchanged.
		channel.getChild("item").getChild("link").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					final URL url = new URL(body);
					article.setLink(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});

		final Element item = channel.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Checked before adding, so exactly limit items are stored and the next item end
				// throws.
				final boolean tooMany = items.size() >= limit;
				if (tooMany) {
					throw new ItemLimitException(items.size());
				}
				items.add(article.copy());
				article.reset();
			}
		});

		// guid text is stored in the category field.
		item.getChild("guid").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setCategory(body);
					}
				});
		// Both plain and media title set the description, so whichever ends later in the item
		// wins.
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setDescription(body);
					}
				});
		item.getChild("http://search.yahoo.com/mrss/", "title")
				.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setDescription(body);
					}
				});
		// A url child also sets the link, as a string, so whichever of link and url ends later
		// wins.
		item.getChild("url").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setLink(body);
					}
				});
		item.getChild("description").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setCaption(body);
					}
				});
		item.getChild("pubDate").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setRfcDate(body);
					}
				});

		// Each media thumbnail replaces the list with a one-element list, so only the last one in
		// an item is kept. Without a url attribute, the entry has neither url nor caption.
		item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				final Article.Thumbnail thumb = new Article.Thumbnail();
				if (attributes.getValue("url") != null) {
					thumb.setUrl(attributes.getValue("url"));
					thumb.setCaption("thumbnail");
				}
				final List<Article.Thumbnail> thumbs = new ArrayList<>();
				thumbs.add(thumb);
				article.setThumbnails(thumbs);
			}
		});

		return root.getContentHandler();
	}

	/**
	 * url and type are set even when absent; the other attributes are set only when present.
	 */
	private static StartElementListener createMediaListener(
			final Article article) {
		return new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				final String url = attributes.getValue("url");
				final String type = attributes.getValue("type");
				final String filesize = attributes.getValue("fileSize");
				final String duration = attributes.getValue("duration");
				final String label = attributes.getValue("medium");
				final String width = attributes.getValue("width");
				final String height = attributes.getValue("height");
				final String bitrate = attributes.getValue("bitrate");

				final MediaRendition rendition = new MediaRendition();
				rendition.setUrl(url);
				rendition.setType(type);
				if (filesize != null) {
					rendition.setFileSize(filesize);
				}
				if (duration != null) {
					rendition.setDuration(duration);
				}
				if (label != null) {
					rendition.setLabel(label);
				}
				if (width != null) {
					rendition.setWidth(width);
				}
				if (height != null) {
					rendition.setHeight(height);
				}
				if (bitrate != null) {
					rendition.setBitrate(bitrate);
				}

				// An mp4 rendition marks the whole article as video, which changes how the
				// detailed item end filters and counts it.
				if (rendition.isMp4()) {
					article.setType("video");
				}

				article.addRendition(rendition);

				// The first rendition's url fills an empty link; a non-empty link element ending
				// later replaces it.
				if (article.getLink() == null) {
					article.setLink(url);
				}
			}
		};

	}

	/**
	 * Keeps video items with renditions, article items with a link and weather items, and applies
	 * the limit differently to videos.
	 */
	private static ContentHandler buildFullHandler(final List<Article> items, final int limit, final String type) {

		final Article article = new Article();

		// Count kept videos having a low or a high bitrate url, across all items of this parse;
		// they are not reset between items.
		final AtomicInteger hiresMedia = new AtomicInteger(0);
		final AtomicInteger loresMedia = new AtomicInteger(0);

		final RootElement root = new RootElement("rss");

		final Element channel = root.getChild("channel");

		final Element item = channel.getChild("item");

		channel.getChild("category").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String s) {
				Log.d(TAG, "root.channel.category fired: " + s );
			}
		});
		

		// Runs as the item opens, before any of its children are read.
		item.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				if (type.equalsIgnoreCase("weather")) {
					article.setType(type);
					Log.d(TAG, "item.setStartElementListener fired - message.type: " + article.getType());
				}
			}
		});

		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// max number of messages reached when number of articles is
				// maxed or, for videos, when both high and low bitrate counts are maxed
				boolean tooMany = false;
				
				if (article.isVideo()) {
					// Example with limit 2: a video item arriving when the high count is 2 and the
					// low count is 1 is still processed, so the list can grow past limit.
					tooMany = (hiresMedia.get() >= limit && loresMedia.get() >= limit);
					if ( tooMany ) {
						Log.d(TAG, "hiresMedia and loresMedia are at max" );
					}
				} else {
					tooMany = items.size() >= limit;
				}

				if (tooMany) {
					throw new ItemLimitException(items.size());
				}

				boolean keep = false;

				// Items that are not video, article or weather leave keep false and are dropped.
				if ( article.isVideo() ) {
					keep = !article.getRenditions().isEmpty();
					if ( keep ) {
						// Sorting comes first, so the low and high bitrate getters below read the
						// ordered list.
						Collections.sort( article.getRenditions(), MediaRendition.getBitrateComparator() );
			
						if ( article.getLowBitrateUrl() != null )
							loresMedia.incrementAndGet();
						
						if ( article.getHighBitrateUrl() != null )
							hiresMedia.incrementAndGet();
					}
				} else if ( article.isArticle() ) {
					keep = (article.getLink() != null); // throw away article without url
				} else if ( article.isWeather() ) {
					keep = true; // Can have empty content
				}

				if (keep) {
					items.add(article.copy());
				} else {
					Log.d(TAG, "skipping message: " + article.toString());
				}
				Log.d(TAG, "post messages count: " + items.size() );
				
				// Runs for kept and dropped items alike, so the next item starts from a reset
				// article.
				article.reset();
			}
		});

		// Credit sets the title, and below category sets the credit while guid sets the category.
		item.getChild("credit").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						article.setTitle( body );
					}
				});
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setDescription(body);
					}
				});
		item.getChild("http://search.yahoo.com/mrss/", "title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				article.setDescription(body);
			}
		});

		// A link whose target is webview, in any case, flags the article through its summary.
		item.getChild("link").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				if (attrs.getLength() > 0) {
					String target = attrs.getValue("target");
					if ( target != null && target.equalsIgnoreCase("webview") ) {
						article.setSummary("web-view");
					}
				}
			}
		});
		item.getChild("link").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						// Empty link text is ignored, so it cannot clear a link already taken from
						// a media rendition.
						if ( body != null && body.length() > 0 )
							article.setLink( body );
					}
				});

		item.getChild("description").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						article.setCaption(body);
					}
				});


		// The namespaced storyid text becomes the article's source.
		item.getChild("http://api.worldnow.com/cms", "storyid").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						article.setSource(body);
					}
				});
		
		item.getChild("pubDate").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						article.setRfcDate(body);
					}
				});
		item.getChild("http://www.w3.org/2005/Atom", "updated").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						article.setIsoDate(body);
					}
				});

		item.getChild("category").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// The trim comes after the empty check, so whitespace-only text is stored
						// as an empty credit.
						if ( body != null && !body.isEmpty() ) {
							body = body.trim();
							article.setCredit(body);
						}
						Log.d(TAG, "root.channel.item.category fired: " + body );
					}
				});

		item.getChild("guid").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						article.setCategory(body);
					}
				});
		item.getChild("enclosure").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				// Only enclosures whose type contains "image" become thumbnails, captioned with
				// that type.
				if (attrs.getLength() > 0 && attrs.getValue( "type" ) != null && attrs.getValue( "type" ).contains( "image" ) ) {
					Thumbnail thumb = new Thumbnail();
					thumb.setCaption( attrs.getValue( "type" ) );
					if ( attrs.getValue( "url" ) != null )
						thumb.setUrl( attrs.getValue( "url" ) );
					if ( attrs.getValue( "length" ) != null )
						thumb.setLength( attrs.getValue( "length" ) );
					article.addThumbnail(thumb);
				}
			}
		});

		// The text listener below fires for the same elements, so a media thumbnail with
		// attributes adds two entries: one from its attributes and one from its text, which may be
		// empty.
		item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				if (attrs.getLength() > 0) {
					final Thumbnail thumb = new Thumbnail();
					if (attrs.getValue( "size" ) != null)
						thumb.setType( attrs.getValue( "size" ) );
					if (attrs.getValue( "width" ) != null)
						thumb.setWidth( attrs.getValue( "width" ) );
					if (attrs.getValue( "height" ) != null)
						thumb.setHeight( attrs.getValue( "height" ) );
					if (attrs.getValue( "url" ) != null )
						thumb.setUrl( attrs.getValue( "url" ) );
					thumb.setCaption("thumbnail");
					article.addThumbnail(thumb);
				}
			}
		});

		item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				final Thumbnail thumb = new Thumbnail();
				thumb.setUrl(body);
				thumb.setCaption("thumbnail");
				article.addThumbnail(thumb);
			}
		});

		item.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				final Thumbnail thumb = new Thumbnail();
				thumb.setUrl(body);
				thumb.setCaption("thumbnail");
				article.addThumbnail(thumb);
			}
		});


		// Media content is read both directly under item and inside a media group, using one
		// listener per path.
		item.getChild("http://search.yahoo.com/mrss/", "content")
				.setStartElementListener(createMediaListener(article));

		item.getChild("http://search.yahoo.com/mrss/", "group")
				.getChild("http://search.yahoo.com/mrss/", "content")
				.setStartElementListener(createMediaListener(article));

		final Element images 	= item.getChild("http://api.worldnow.com/cms", "images");
		final Element image  	= images.getChild("http://api.worldnow.com/cms", "image");

		// Shared by all images of all items. Each image end takes the url stored here since the
		// previous one, or none.
		final Map<String, String> imageAttrs = new HashMap<String, String>();

		image.getChild("http://api.worldnow.com/cms", "url").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Uri.decode undoes percent-encoding in the image url.
						imageAttrs.put( "url", Uri.decode( body ) );
					}
				});
		image.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				final Thumbnail thumb = new Thumbnail();
				// remove both reads and clears the entry.
				thumb.setUrl( imageAttrs.remove( "url" ) );
				article.addThumbnail(thumb);
			}
		});

		// The trimmed clipid becomes the guid; null or empty text leaves the guid unchanged.
		item.getChild("http://www.worldnow.com/", "clipid").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end( String body ) {
						if ( body != null && !body.isEmpty() ) { 
							body = body.trim();
							article.setGuid( body );
						}
					}
				});

		return root.getContentHandler();
	}
}
