/*
 * Process-wide singleton that stores fetched article lists under a reference string and indexes
 * every article for lookup by link or by a caller-given key. saveList stores a timestamped list
 * and passes each item through saveItem. getList returns a list only while it is younger than a
 * refresh interval read from app config. findItem checks the key index first and then scans a
 * weakly held set of saved items. Every public method synchronizes on the instance, so the three
 * stores change together.
 */
package com.sydania.news.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

// Caches retrieved lists of articles and allows retrieving individual articles by key
public class ArticleCache
{
    private static final String TAG = ArticleCache.class.getSimpleName();
    private static final ArticleCache INSTANCE = new ArticleCache();
    /**
     * Read once when the class initializes, so a refresh interval changed later in config has no
     * effect on expiry.
     */
    private static final long MAX_AGE_MILLIS = computeMaxAge();

    /**
     * Default LruCache sizing counts entries, so at most 150 lists are kept and the least recently
     * used one is evicted first.
     */
    public final LruCache<String, Entry> entries = new LruCache<>(150);
    /**
     * Weak keys keep an item findable by link while something else holds it, even after it drops
     * out of itemsByKey.
     */
    private final Set<NewsItem> itemSet = Collections.newSetFromMap(new WeakHashMap<NewsItem, Boolean>());
    private final LruCache<String, NewsItem> itemsByKey = new LruCache<>(150);

    private ArticleCache() {
    }

    private static long computeMaxAge()
    {
        return AppConfigManager.getInstance().getConfig().getRefreshInterval();
    }

    private static long currentUptime() {
        return SystemClock.uptimeMillis();
    }

    public static ArticleCache getInstance() {
        return INSTANCE;
    }

    public synchronized void saveList(@NonNull String reference, @NonNull List<NewsItem> items)
    {
        Entry entry = new Entry(currentUptime(), items);
        entries.put(reference, entry);
        Log.d(TAG, "Save cache - " + reference);
        // Save the items that way too
        for (NewsItem item : items) {
            saveItem(null, item);
        }
    }

    public synchronized void saveItem(@Nullable String key, @NonNull NewsItem item)
    {
        itemSet.add(item);
        if (item.getLink() != null) {
            itemsByKey.put(item.getLink(), item);
        }
        if (key != null && !key.equals(item.getLink())) {
            itemsByKey.put(key, item);
        }
    }

    public synchronized List<NewsItem> getList(@NonNull String reference)
    {
        Entry entry = entries.get(reference);
        if (entry != null) {
            // The uptime clock pauses in deep sleep, so sleep time does not age entries. Example:
            // with a 300000 ms interval, a list saved at 1000 is a hit at 250000 (age 249000) and
            // expired at 301000, because an age equal to the limit already fails.
            long age = currentUptime() - entry.timestamp;
            if (age < MAX_AGE_MILLIS) {
                Log.d(TAG, "Hit cache - " + reference);
                return entry.items;
            } else {
                Log.d(TAG, "Cache expired - " + reference);
                // Removing the stale entry makes later calls miss straight away until saveList
                // stores a fresh list.
                entries.remove(reference);
            }
        }
        return null;
    }

    public synchronized NewsItem findItem(@Nullable String key)
    {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        NewsItem item = itemsByKey.get(key);
        // The scan compares links only, so an item saved under a custom key alone cannot be found
        // once that key is evicted.
        if (item == null) {
            for (Iterator<NewsItem> it = itemSet.iterator(); it.hasNext(); ) {
                NewsItem candidate = it.next();
                if (StringUtils.equals(candidate.getLink(), key)) {
                    return candidate;
                }
            }
        }
        return item;
    }

    private static class Entry {
        public final long timestamp;
        public final List<NewsItem> items;

        private Entry(long timestamp, List<NewsItem> items) {
            this.timestamp = timestamp;
            this.items = items;
        }
    }
}
