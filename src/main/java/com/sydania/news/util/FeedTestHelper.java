/*
 * Builds a developer preference that lists a fixed set of named feed URLs. When one is picked, it
 * loads that feed in the background and writes every parsed item's fields to the log. The static
 * initializer fills an ordered map from display name to URL and copies its keys into FEED_NAMES,
 * so the index the dialog reports maps back to a name and then to its URL. FeedParseTask shows a
 * progress dialog while ContentLoader parses the page, logs extra details for articles and videos,
 * and ends with a toast naming the log tag.
 */
package com.sydania.news.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sydania.news.model.article.media.Article;
import com.sydania.news.model.article.media.MediaRendition;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.R;

public class FeedTestHelper {

    /**
     * Returns a preference that is not yet on any screen. Its click handler returns true, which
     * marks the click as handled.
     */
    public static Preference createTestPreference(final Context context) {
        Preference preference = new Preference(context);

        preference.setTitle(R.string.test_feed_parse);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTestDialog(context);
                return true;
            }
        });

        return preference;
    }

    /**
     * The list entries come from FEED_NAMES in map order. show() both creates and displays the
     * dialog, so it is returned already visible.
     */
    public static Dialog showTestDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(FEED_NAMES, new FeedItemClickListener())
                .show();
        return dialog;
    }

    private static class FeedItemClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog handed to the listener is the AlertDialog, a Dialog subclass. Its context
            // is used to run the task and to show the task's own progress dialog.
            Context context = ((Dialog) dialog).getContext();
            // which is the tapped row's index. FEED_NAMES has the same order as the keys of
            // FEED_URLS, so the name looks up the matching URL.
            CharSequence itemName = FEED_NAMES[which];
            String feedUrl = FEED_URLS.get(itemName);
            new FeedParseTask(context, itemName, feedUrl).execute();
        }
    }

    /**
     * Runs one feed parse off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which only loads and logs.
     */
    private static class FeedParseTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final CharSequence itemName;
        private final String feedUrl;
        /**
         * Set in onPreExecute, which AsyncTask always runs before onPostExecute, so the dismiss
         * there finds it set.
         */
        private ProgressDialog progressDialog;

        public FeedParseTask(Context context, CharSequence itemName, String feedUrl) {
            this.context = context;
            this.itemName = itemName;
            this.feedUrl = feedUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, itemName);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "Item: " + itemName);
            Log.d(TAG, "Feed URL: " + feedUrl);

            // Any exception from loading or from logging an item stops the rest of the loop and is
            // logged below. The task still completes, so the progress dialog is always dismissed.
            try {
                List<NewsItem> messages = ContentLoader.loadStoriesPage(feedUrl, 20, 0);
                Log.d(TAG, "--- START MESSAGE ---");
                // The per-item number shows which item was the last one logged before a failure.
                int count = 0;
                for (NewsItem item : messages) {
                    count += 1;
                    NewsItem.Thumbnail thumb = item.getThumbnail();
                    NewsItem.Features features = item.getSurfaceable();
                    Log.d(TAG, "Message #" + count);
                    Log.d(TAG, "- Type: " + item.getContentType());
                    Log.d(TAG, "- Link: " + item.getLink());
                    Log.d(TAG, "- StoryId: " + item.getStoryId());
                    Log.d(TAG, "- Title: " + item.getTitle());
                    Log.d(TAG, "- PubDate: " + item.getPubDate());
                    Log.d(TAG, "- Updated: " + item.getUpdated());
                    // Null thumbnails, enclosures and descriptions are logged as "null" instead of
                    // being dereferenced.
                    Log.d(TAG, "- Thumb: " + (thumb != null ? thumb.getUrl() : null));
                    Log.d(TAG, "- Surfaceable: " + describeMedia(context, features));

                    String description;
                    NewsArticle.Enclosure enc;
                    if (item instanceof NewsArticle) {
                        NewsArticle article = (NewsArticle) item;
                        description = article.getDescription();
                        enc = article.getEnclosure();
                        // Html.fromHtml strips the markup first, so the 100 character limit counts
                        // visible text.
                        Log.d(TAG, "- (Article)Desc: " + (description != null ? truncate(Html.fromHtml(description), 100, "...") : null));
                        Log.d(TAG, "- (Article)Enclosure: " + (enc != null ? enc.getUrl() : null));

                        // Media group, body images and widget images are logged only when present.
                        // listToString reduces each entry to its URL or filename.
                        NewsItem.MediaGroup mg = article.getMediaGroup();
                        if (mg != null) {
                            Log.d(TAG, "- (Article)MediaGroup: " + listToString(context, mg.getContents()));
                        }
                        List<?> bodyImages = article.getBodyImages();
                        if (bodyImages != null) {
                            Log.d(TAG, "- (Article)BodyImage: " + listToString(context, bodyImages));
                        }
                        List<?> images = article.getImages();
                        if (images != null) {
                            Log.d(TAG, "- (Widget)Image: " + listToString(context, images));
                        }
                    } else if (item instanceof VideoItem) {
                        VideoItem video = (VideoItem) item;
                        // The stream URL is requested with the current network availability as its
                        // argument.
                        String streamUrl = video.getStreamUrl(NetworkUtils.isNetworkAvailable());
                        Log.d(TAG, "- (Video)Media: " + streamUrl);
                    }
                }
                Log.d(TAG, "--- END MESSAGE ---");
                Log.d(TAG, count + " message(s) were parsed.");
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e, e);
            }
            return null;
        }

        /**
         * Keeps the result to at most max characters, suffix included. With max 100 and suffix
         * "...", a longer text becomes its first 97 characters plus "...". Text of 100 or fewer
         * characters is returned unchanged. max must be at least suffix.length(), or subSequence
         * throws.
         */
        private static CharSequence truncate(CharSequence text, int max, CharSequence suffix) {
            if (text == null) return null;

            CharSequence newText = text;
            if (text.length() > max) {
                newText = text.subSequence(0, max - suffix.length()).toString() + suffix;
            }
            return newText;
        }

        /**
         * Maps each known media type to its URL, or to the filename for a body image. Anything
         * else is kept as is and rendered by its own toString, giving output such as "[url1,
         * url2]".
         */
        private static String listToString(Context context, List<?> list) {
            List<Object> strList = new ArrayList<>(list.size());
            for (Object item : list) {
                Object value = item;
                if (value instanceof MediaRendition) {
                    value = ((MediaRendition)value).getUrl();
                } else if (value instanceof Article.Thumbnail) {
                    value = ((Article.Thumbnail)value).getUrl();
                } else if (value instanceof NewsItem.MediaGroup.MediaContent) {
                    value = ((NewsItem.MediaGroup.MediaContent)value).getUrl();
                } else if (value instanceof NewsArticle.BodyImage) {
                    value = ((NewsArticle.BodyImage)value).getFilename();
                } else if (value instanceof NewsArticle.Image) {
                    value = ((NewsArticle.Image)value).getUrl();
                }
                strList.add(value);
            }
            return strList.toString();
        }

        /**
         * Returns null when there are no features, which logs as "null". Otherwise it lists the
         * stream URLs of the features that carry a video and skips the rest, so "[]" means
         * features without any video.
         */
        private static String describeMedia(Context context, NewsItem.Features surf) {
            String media = null;
            if (surf != null) {
                List<String> streams = new ArrayList<String>();
                List<NewsItem.Features.Feature> features = surf.getFeatures();
                for (NewsItem.Features.Feature surfItem : features) {
                    VideoItem vi = surfItem.getVideo();
                    if (vi != null) {
                        String streamUrl = vi.getStreamUrl(NetworkUtils.isNetworkAvailable());
                        streams.add(streamUrl);
                    }
                }
                media = streams.toString();
            }
            return media;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The toast points to the log because results are only written there. It shows even
            // when the parse failed.
            progressDialog.dismiss();
            Toast.makeText(context, "Check logs with tag '" + TAG + "'", Toast.LENGTH_SHORT).show();
        }
    }

    private static final String TAG = "TestFeedParsing";

    /**
     * Unmodifiable once the static block ends; its keys double as the dialog labels.
     */
    private static final Map<CharSequence, String> FEED_URLS;
    private static final CharSequence[] FEED_NAMES;

    static {
        // LinkedHashMap keeps insertion order, so the dialog lists feeds in the order they are put
        // here and the FEED_NAMES indices line up with it.
        final Map<CharSequence, String> map = new LinkedHashMap<>();
        // A later put with the same name would replace this URL and keep the entry's original
        // position.
        map.put("Widget example", "http://developer.newsfeed.example/feed/stories/29472057/widgets?apikey=DEMO_API_KEY&alt=json");
        map.put("Scribble", "http://api.mediafeed.example/Syndication/MediaRSSStation?PartitionId=PARTITION_ID_PLACEHOLDER&type=channel&channel-name=animals&mf=1");
        map.put("Sample Business (JSON)", "http://developer.newsfeed.example/feed/categories/13537/stories?apikey=SAMPLE_API_KEY&context-affiliate-id=750&alt=json");
        map.put("Sample Business (XML)", "http://developer.newsfeed.example/feed/categories/13537/stories?apikey=SAMPLE_API_KEY&context-affiliate-id=750");
        map.put("Sample Business (Legacy XML)", "http://www.station.example/category/13537/business?clienttype=rss");
        map.put("Sample Video (JSON)", "http://developer.newsfeed.example/feed/categories/132414/clips?apikey=SAMPLE_API_KEY&alt=json");
        map.put("Sample Video (XML)", "http://developer.newsfeed.example/feed/categories/132414/clips?apikey=SAMPLE_API_KEY");

        map.put("Test JSON", "http://developer.newsfeed.example/feed/categories/123971/stories?apikey=TEST_API_KEY&context-affiliate-id=750&alt=json");
        map.put("Test XML", "http://developer.newsfeed.example/feed/categories/123971/stories?apikey=TEST_API_KEY&context-affiliate-id=750&alt=xml");

        // Station feeds are appended after the fixed ones; site "demo" yields names starting
        // "Network DEMO - ".
        addStationEntries(map, "demo", 92, "DEMO_API_KEY");

        FEED_URLS = Collections.unmodifiableMap(map);
        // Copied after every put, so the array holds all names in map order.
        FEED_NAMES = map.keySet().toArray(new CharSequence[0]);
    }

    // Adds the category feeds of one station.
    private static void addStationEntries(Map<CharSequence, String> map, String site, int affiliateId, String apiKey) {
        // Every entry name shares this prefix. catId is reassigned before each put and used only
        // in that entry's URL.
        String nameBase = "Network " + site.toUpperCase() + " - ";
        int catId;
        catId = 211558;
        map.put(nameBase + "Breaking news", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 301367;
        map.put(nameBase + "Top Stories", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 306255;
        map.put(nameBase + "Trending stories", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 211780;
        // This feed, along with the fishing, anchors and reporters feeds, omits
        // context-affiliate-id, so affiliateId is not applied to them.
        map.put(nameBase + "Global Terrorism", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&apikey=" + apiKey);
        catId = 233416;
        map.put(nameBase + "Entertainment news", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);

        catId = 278493;
        map.put(nameBase + "Mecklenburg county news", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 241989;
        map.put(nameBase + "NC state news", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);

        catId = 296922;
        map.put(nameBase + "Weather blog", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 298912;
        map.put(nameBase + "Sports zone blog", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);
        catId = 132462;
        map.put(nameBase + "Recipes", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);

        catId = 136101;
        // This and the next entry use the clips endpoint instead of stories.
        map.put(nameBase + "Fishing forecast video", "http://developer.newsfeed.example/feed/categories/" + catId + "/clips?alt=xml&apikey=" + apiKey);
        catId = 128873;
        map.put(nameBase + "Top videos", "http://developer.newsfeed.example/feed/categories/" + catId + "/clips?alt=xml&context-affiliate-id=" + affiliateId + "&apikey=" + apiKey);

        catId = 134743;
        map.put(nameBase + "Anchors", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&apikey=" + apiKey);
        catId = 134919;
        map.put(nameBase + "Reporters", "http://developer.newsfeed.example/feed/categories/" + catId + "/stories?alt=xml&apikey=" + apiKey);
    }

}
