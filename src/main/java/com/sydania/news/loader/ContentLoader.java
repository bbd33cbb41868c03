/*
 * Loads news story lists, single stories, widgets, live stream info, closing alerts and weather
 * alerts, either synchronously or as Futures on a shared thread pool. Story lists and single
 * stories are looked up in ArticleCache first and reach the network through FeedReader only on a
 * miss. Fetched results are written back to the cache under the URL the caller passed in. Cache
 * check and fill for one URL are serialized by a per-URL lock, except for list refreshes, which
 * skip the lock. Closing and weather alerts are gated by user preferences and record an update
 * timestamp in Prefs.
 */
package com.sydania.news.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.api.AffiliateHosts;
import com.sydania.news.api.client.RetrofitClient;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.api.service.ClosingService;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.FeedReader;
import com.sydania.news.model.LiveStream;
import com.sydania.news.util.ArticleCache;
import com.sydania.news.util.Prefs;
import com.sydania.news.util.StreamFetcher;
import com.sydania.news.weather.WeatherXmlParser;
import com.sydania.news.weather.model.Forecast;
import com.sydania.news.weather.model.WeatherAlert;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.xmlpull.v1.XmlPullParserException;
import org.apache.commons.lang3.StringUtils;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ContentLoader {

    private static final String TAG = ContentLoader.class.getSimpleName();

    /**
     * Shared by every asynchronous loader here, so at most five loads run at once and later
     * submissions queue until a thread frees up.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * One lock per URL. Keys are held strongly but locks weakly, so an entry can be reclaimed once
     * no caller still references its lock. A later caller for that URL then gets a fresh lock, and
     * nobody can be holding the old one.
     */
    private static Map<String, Lock> locks = new ReferenceMap<>(AbstractReferenceMap.ReferenceStrength.HARD,
            AbstractReferenceMap.ReferenceStrength.WEAK);

    // Synchronized so that concurrent callers for the same url share one lock
    private static synchronized Lock getLock(String url) {
        Lock lock = locks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(url, lock);
        }

        return lock;
    }

    /**
     * Runs loadStoriesSync on the pool; a refresh bypasses both the cache read and the per-URL
     * lock.
     */
    public static Future<List<NewsItem>> loadStories(String storiesRequestUrl, int count, int offset, boolean refresh) {
        return executor.submit(new Callable<List<NewsItem>>() {
            @Override
            public List<NewsItem> call() throws Exception {
                return doLoad();
            }

            public List<NewsItem> doLoad() throws Exception {
                return loadStoriesSync(storiesRequestUrl, count, offset, refresh);
            }
        });
    }

    /**
     * The Future yields null when neither the cache, the story-id lookup nor the RSS form of the
     * URL finds a story.
     */
    public static Future<NewsItem> loadStory(final Context context, final String requestUrl) {
        return executor.submit(new Callable<NewsItem>() {
            @Override
            public NewsItem call() throws Exception {
                return doLoad();
            }

            public NewsItem doLoad() throws Exception {
                return loadStoryWithContext(context, requestUrl);
            }
        });
    }

    /**
     * Typed Object although it carries a LiveStream (and checkStatus a Boolean), so callers cast
     * the result.
     */
    public static Future<Object> loadLiveStream(final String serviceUrl) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return doLoad();
            }

            public LiveStream doLoad() throws Exception {
                return StreamFetcher.fetchStreamInfo(serviceUrl);
            }
        });
    }

    public static Future<Object> checkStatus(final String url) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return doLoad();
            }

            public Boolean doLoad() throws Exception {
                return StreamFetcher.isUrlReachable(url);
            }
        });
    }

    /**
     * The Future yields null when closing alerts are off or no organization ids are stored, an
     * empty list when the response has no body, and otherwise the closings for the checked
     * organizations.
     */
    public static Future<Object> loadClosingAlerts() {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return doLoad();
            }

            public ArrayList<ClosingsResponse.Closing> doLoad() throws Exception {
                boolean alertSetting = Prefs.getBoolean("closings_homepage_alerts", true);
                String checkedOrganizations = Prefs.getString("checked_organization", null);
                ArrayList<ClosingsResponse.Closing> filteredClosings = null;
                if (!TextUtils.isEmpty(checkedOrganizations) && alertSetting) {
                    ArrayList<ClosingsResponse.Closing> matchingClosings = new ArrayList<>();
                    // Checked organizations are stored as one comma-separated string of ids, e.g.
                    // "12,40" gives ["12", "40"].
                    ArrayList<String> organizationList = new ArrayList<>(Arrays.asList(checkedOrganizations.split(",")));
                    if (organizationList.size() > 0) {
                        Retrofit retrofit = RetrofitClient.getRetrofit();
                        ClosingService closingService = retrofit.create(ClosingService.class);
                        Call<ClosingsResponse> call = closingService.getClosingStatus(AffiliateHosts.buildAffiliateHost());
                        // A synchronous Retrofit call on the pool thread; an IOException surfaces
                        // from Future.get() as an ExecutionException.
                        Response<ClosingsResponse> response = call.execute();
                        ClosingsResponse closingsResponse = response.body();

                        if (closingsResponse != null) {
                            ArrayList<ClosingsResponse.Closing> closings = (ArrayList<ClosingsResponse.Closing>) closingsResponse.closings;
                            Prefs.putLong("timestamp_closings_updated", System.currentTimeMillis());
                            //Filter closings by organization ids
                            for (String organizationString : organizationList) {
                                // The outer loop follows the stored ids and the break keeps only
                                // the first closing per id. The result is therefore in the user's
                                // order, with at most one entry per organization. Example: ids
                                // "12,40" against closings for 40, 12, 12 give [first 12, 40].
                                for (ClosingsResponse.Closing closing : closings) {
                                    if (organizationString.equals(closing.organization.organizationId)) {
                                        matchingClosings.add(closing);
                                        break;
                                    }

                                }
                            }
                        }
                        filteredClosings = matchingClosings;
                    }
                }
                return filteredClosings;
            }
        });
    }

    /**
     * The Future yields null when severe-weather alerts are off, parsing fails or no forecast
     * comes back.
     */
    public static Future<Object> loadWeatherAlerts(final LatLng latLng) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return doLoad();
            }

            public List<WeatherAlert> doLoad() throws Exception {
                List<WeatherAlert> listAlerts = null;
                boolean alertSetting = Prefs.getBoolean("severe_weather_homepage_alerts", true);
                if (alertSetting) {
                    WeatherXmlParser parser = new WeatherXmlParser(latLng, false);
                    try {
                        Forecast forecast = parser.parse();
                        if (forecast != null) {
                            listAlerts = forecast.getAlerts();
                            Prefs.putLong("timestamp_closings_updated", System.currentTimeMillis());
                        }
                    } catch (IOException | XmlPullParserException | ParseException e) {
                        // Network and parse failures are logged and swallowed, so the caller gets
                        // null instead of an exception.
                        Log.e(TAG, "Load Wsi weather forecast failed ", e);
                    }
                }
                return listAlerts;
            }
        });
    }

    public static List<NewsItem> loadStoriesPage(String storiesRequestUrl, int count, int offset) {
        return loadStoriesSync(storiesRequestUrl, count, offset, false);
    }

    public static List<NewsItem> loadStoriesSync(String url, int count, int offset, boolean refresh) {
        // Non-refresh loads of one URL run one at a time, so a second caller finds the list the
        // first one cached. A refresh skips the lock and may overlap them.
        Lock lock = !refresh ? getLock(url) : null;
        if (lock != null) {
            lock.lock();
        }

        try {
            return fetchStories(url, count, offset, refresh);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Locking on the URL means concurrent requests for one story cause a single fetch, and later
     * callers hit the cached item; loadStoryWithContext uses the same lock map.
     */
    public static NewsItem loadStoryByUrl(String url) {
        Lock lock = getLock(url);
        lock.lock();
        try {
            return fetchStory(url);
        } finally {
            lock.unlock();
        }
    }

    public static NewsItem loadStoryWithContext(Context context, String url) {
        Lock lock = getLock(url);
        lock.lock();

        try {
            return resolveStory(context, url);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The context is unused; the key comes from the app config.
     */
    public static NewsArticle loadWidget(Context context, String widgetId) {
        return loadWidgetByKey(getApiKey(), widgetId);
    }

    /**
     * Returns null when the widget id or the key is empty. The built URL,
     * …/stories/<widgetId>/widgets?apiKey=…&alt=json, is also the cache key.
     */
    public static NewsArticle loadWidgetByKey(String apiKey, String widgetId) {
        NewsArticle widget = null;
        if (!TextUtils.isEmpty(widgetId) && !TextUtils.isEmpty(apiKey)) {
            String url = Uri.parse("http://api.storyfeed.example/feed/stories/").buildUpon()
                    .appendPath(widgetId)
                    .appendPath("widgets")
                    .appendQueryParameter("apiKey", apiKey)
                    .appendQueryParameter("alt", "json")
                    .toString();

            // The cast throws ClassCastException if the feed yields an item that is not a
            // NewsArticle.
            widget = (NewsArticle) loadStoryByUrl(url);
        }
        return widget;
    }

    /**
     * Offset 0 means the first page; a positive offset is the 1-based start-index sent to the
     * feed. A limit of Integer.MAX_VALUE means the whole cached list.
     */
    private static List<NewsItem> fetchStories(String url, int limit, int offset, boolean refresh) {
        ArticleCache feedCache = ArticleCache.getInstance();
        List<NewsItem> cached = feedCache.getList(url);
        // && binds tighter than ||, so the network is used on refresh, on a cache miss, or when
        // the cache is too short for the page. With limit Integer.MAX_VALUE, any cached list
        // counts as enough. Example: 20 cached, offset 21, limit 10 gives 20 < 31, so the page is
        // fetched.
        if (refresh || cached == null || cached.size() < offset + limit && limit != Integer.MAX_VALUE) {
            // Fetch from internet
            String limitOrMax = Integer.toString(limit);
            Uri.Builder urlBuilder = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("num-results", limitOrMax);
            if (offset > 0) {
                urlBuilder.appendQueryParameter("start-index", Integer.toString(offset));
            }

            FeedReader reader = new FeedReader(urlBuilder.toString());
            List<NewsItem> stories = reader.parseMessages();
            if (stories != null) {
                // A first page replaces the cached list entirely, which is how a refresh resets
                // it.
                if (offset == 0) {
                    // Initial load, save all
                    feedCache.saveList(url, stories);
                } else {
                    // Saving more items
                    if (cached != null && cached.size() + 1 >= offset) {
                        // The page is spliced in after the first offset - 1 cached items, dropping
                        // anything cached from there on. Example: 20 cached, offset 21 keeps
                        // indices 0..19, appends the page and saves it; the page is returned
                        // untrimmed. A cache shorter than offset - 1 is left unchanged.
                        List<NewsItem> result = new ArrayList<>(cached.subList(0, offset - 1));
                        result.addAll(stories);
                        feedCache.saveList(url, result);
                        return stories;
                    }
                }

                // Trims to limit in case the feed returned more items than num-results asked for.
                return stories.size() > limit ? new ArrayList<>(stories.subList(0, limit)) : stories;
            }

            return stories;
        } else {
            // A later page's offset is its start-index, counted from 1, as on the network path above.
            int fromIndex = Math.max(offset - 1, 0);
            // The branch condition guarantees at least offset + limit cached items, so toIndex
            // stays in range. Example: 30 cached, offset 11, limit 10 gives indices 10..19.
            int toIndex = limit == Integer.MAX_VALUE ? cached.size() : fromIndex + limit;
            return new ArrayList<>(cached.subList(fromIndex, toIndex));
        }
    }

    /**
     * The first item from the RSS form of the URL is cached under the plain URL, so the next
     * lookup by that URL hits. Returns null when the feed yields no items.
     */
    public static NewsItem fetchStory(String url) {
        ArticleCache feedCache = ArticleCache.getInstance();

        // Check cache
        NewsItem story = feedCache.findItem(url);
        if (story != null) {
            return story;
        }

        String rssUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("clienttype", "rssstory")
                .appendQueryParameter("config", "media")
                .toString();


        FeedReader feedReader = new FeedReader(rssUrl);
        List<NewsItem> stories = feedReader.parseMessages();
        if (stories != null && !stories.isEmpty()) {
            story = stories.get(0);
            feedCache.saveItem(url, story);
            return story;
        }

        return null;
    }

    /**
     * A story found by id is cached under the original URL; otherwise fetchStory runs, which
     * checks the cache again before the network.
     */
    public static NewsItem resolveStory(Context context, String url) {
        ArticleCache feedCache = ArticleCache.getInstance();

        // Check cache
        NewsItem story = feedCache.findItem(url);
        if (story != null) {
            return story;
        }

        String storyId = extractStoryId(url);
        if (StringUtils.isNotEmpty(storyId)) {
            // Fetch by story id
            story = fetchStoryById(getApiKey(), storyId);
            if (story != null) {
                feedCache.saveItem(url, story);
                return story;
            }
        }

        return fetchStory(url);
    }

    public static NewsItem fetchStoryById(String apiKey, String storyId) {
        String requestUrl = Uri.parse("http://api.storyfeed.example/feed/stories").buildUpon()
                .appendPath(storyId)
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("alt", "json")
                .toString();

        FeedReader feedReader = new FeedReader(requestUrl);
        List<NewsItem> stories = feedReader.parseMessages();
        if (stories != null && !stories.isEmpty()) {
            return stories.get(0);
        }

        return null;
    }

    /**
     * Returns the segment after "stories" on the feed API host, or after "story" on any other
     * host. It is null when that marker is absent or is the last segment. Example:
     * /feed/stories/abc123/widgets on the API host gives "abc123". Switching on a null host throws
     * NullPointerException.
     */
    private static String extractStoryId(String url) {
        // Parse story id from URL
        Uri uri = Uri.parse(url);
        String idParamName;
        switch (uri.getHost()) {
            case "api.storyfeed.example":
                idParamName = "stories";
                break;
            default:
                idParamName = "story";
        }

        List<String> segments = uri.getPathSegments();
        String storyId = null;
        int index = segments.indexOf(idParamName);
        if (index >= 0 && index < segments.size() - 1) {
            storyId = segments.get(index + 1);
        }

        return storyId;
    }

    private static String getApiKey() {
        return AppConfigManager.getInstance().getConfig().customer.apiKey;
    }
}
