/*
 * Tests ContentLoader.loadStoriesSync(url, count, startIndex, refresh) together with ArticleCache.
 * A first page is fetched, cut to count and cached whole under its URL, and later calls read from
 * the cache until it expires or refresh is true. Pages with a start index above 0 are requested
 * with num-results and start-index and joined to the cached list. ShadowSystemClock moves time
 * forward to cross the expiry.
 */
package com.sydania.news.loader;

import com.sydania.news.Feeds;
import com.sydania.news.StandIn;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.util.ArticleCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Story pages: num-results/start-index requests, the cached list they build, and its expiry. */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {
    private static final String HOST = "developer.newsfeed.example";

    @Before
    public void setUp() {
        // The loader needs the local app config to be initialized before any story page is loaded.
        AppConfigManager.getInstance().initLocally();
    }

    private static List<String> titles(List<NewsItem> items) {
        List<String> titles = new ArrayList<>();
        for (NewsItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void theFirstPageIsServedFromTheCacheUntilItExpiresOrIsRefreshed() throws Exception {
        String url = "http://" + HOST + "/cache/first?alt=xml";
        StandIn.put(HOST, "/cache/first", Feeds.rss("A1", "A2", "A3", "A4", "A5"));
        // a longer answer is cut to the count asked for, and kept whole
        assertEquals(Arrays.asList("A1", "A2", "A3"), titles(ContentLoader.loadStoriesSync(url, 3, 0, false)));
        // Three stories were returned, yet the cache holds all five under the URL, and any of them
        // can be found by its link.
        assertEquals(5, ArticleCache.getInstance().getList(url).size());
        assertEquals("A4", ArticleCache.getInstance().findItem(Feeds.link("A4")).getTitle());

        StandIn.put(HOST, "/cache/first", Feeds.rss("B1", "B2", "B3"));
        // The new B answer is not fetched, because the cached A list still answers the call.
        assertEquals(Arrays.asList("A1", "A2"), titles(ContentLoader.loadStoriesSync(url, 2, 0, false)));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        // Six minutes later the cache has expired, so B is fetched and cut to two.
        assertEquals(Arrays.asList("B1", "B2"), titles(ContentLoader.loadStoriesSync(url, 2, 0, false)));

        StandIn.put(HOST, "/cache/first", Feeds.rss("C1", "C2"));
        // With refresh true, C is fetched even though the B list is fresh.
        assertEquals(Arrays.asList("C1", "C2"), titles(ContentLoader.loadStoriesSync(url, 2, 0, true)));
    }

    @Test
    public void aLaterPageAsksFromItsStartIndexAndJoinsTheCachedList() throws Exception {
        String url = "http://" + HOST + "/cache/pages?alt=xml";
        StandIn.put(HOST, "/cache/pages", Feeds.rss("P1", "P2", "P3"));
        // The page request appends num-results=3 and start-index=4 to the URL's own alt=xml query,
        // so the registered path must match that exactly.
        StandIn.put(HOST, "/cache/pages?alt=xml&num-results=3&start-index=4", Feeds.rss("P4", "P5"));
        assertEquals(3, ContentLoader.loadStoriesSync(url, 3, 0, false).size());

        // Start index 4 with refresh fetches P4 and P5, which are appended to the cached list,
        // making five.
        assertEquals(Arrays.asList("P4", "P5"), titles(ContentLoader.loadStoriesSync(url, 3, 4, true)));
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4", "P5"), titles(ArticleCache.getInstance().getList(url)));
        StandIn.put(HOST, "/cache/pages", Feeds.rss("Q1"));
        // Q1 is never fetched, because the cached list already holds four items for a count of 4
        // from the start.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4"), titles(ContentLoader.loadStoriesSync(url, 4, 0, false)));
        // a later page that the cached list holds is read from it, from its start index on
        assertEquals(Arrays.asList("P3", "P4"), titles(ContentLoader.loadStoriesSync(url, 2, 3, false)));
        // Start index 3 gave P3 above, so the index counts from 1. An Integer.MAX_VALUE count from
        // 4 returns only the two remaining items.
        assertEquals(Arrays.asList("P4", "P5"), titles(ContentLoader.loadStoriesSync(url, Integer.MAX_VALUE, 4, false)));
    }
}
