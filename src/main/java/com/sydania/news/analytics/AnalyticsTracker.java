/*
 * Sends app analytics to two Google Analytics trackers at once, one with an id from the app config
 * and one with an id from a string resource. initialize stores the context, builds both trackers
 * and starts a background fetch of the user, whose id is then set on both. Each track method
 * builds an AnalyticsEvent and hands it to sendEvent. sendEvent drops invalid events and any that
 * arrive before initialize or after flush, adds common fields, sends a screen view for screen-type
 * events, then sends an event hit to each tracker. Static helpers turn text and news items into
 * names for events.
 */
package com.sydania.news.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.ads.KruxTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.model.User;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.user.UserManager;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.DeviceInfo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getName();
    /**
     * Kept from initialize and used by setupTrackers and the user fetch task.
     */
    private static Context context;
    /**
     * Set only by setupTrackers and cleared by flush; while it is false, sendEvent sends nothing.
     */
    private static boolean initialized = false;
    private static GoogleAnalytics analytics;
    private static Tracker resourceTracker;
    private static Tracker configTracker;
    /**
     * Filled by setUserId once the background fetch succeeds; until then hits carry no user id.
     */
    private static String userId = null;

    /**
     * Can be called again after flush. setupTrackers then rebuilds the trackers, and each call
     * starts another user fetch.
     */
    public static void initialize(Context context) {
        AnalyticsTracker.context = context;

        setupTrackers();
        new UserFetchTask().execute();
    }

    private static void setupTrackers() {
        // Keeps a second pair of trackers from being built while the current pair is live.
        if (initialized) {
            return;
        }

        analytics = GoogleAnalytics.getInstance(context);

        // Needs a loaded config with a tracking section here, because googleTrackingId is read
        // without checks.
        AppConfig config = AppConfigManager.getInstance().getConfig();
        String configTrackingId = config.tracking.googleTrackingId;
        configTracker = analytics.newTracker(configTrackingId);
        configTracker.enableAdvertisingIdCollection(true);
        // Automatic activity tracking is off on both trackers, so screen views go out only through
        // trackScreenEvent.
        configTracker.enableAutoActivityTracking(false);

        String resourceId = context.getString(R.string.google_analytics_tracker_id);
        resourceTracker = analytics.newTracker(resourceId);
        resourceTracker.enableAdvertisingIdCollection(true);
        resourceTracker.enableAutoActivityTracking(false);

        initialized = true;
    }

    private static void setUserId(String userId) {
        // Null or empty ids are ignored, so an id that was already set is never cleared.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        AnalyticsTracker.userId = userId;

        // The trackers are null if flush ran before the fetch returned. The id is still stored for
        // later sendEvent calls.
        if (configTracker != null) {
            configTracker.set("&uid", userId);
        }
        if (resourceTracker != null) {
            resourceTracker.set("&uid", userId);
        }
    }

    /**
     * Synchronized on the class like flush, so flush cannot clear the trackers while an event is
     * being sent.
     */
    private synchronized static void sendEvent(final AnalyticsEvent event) {
        if (!event.isValid()) {
            Log.e(TAG, "Invalid event " + event.toString());
            return;
        }

        if (!initialized) {
            return;
        }

        // The event's own map is extended in place, so the common fields sit beside its levels and
        // value. affiliate_id comes from the config's customer section.
        HashMap<String, String> params = event.getParams();
        params.put("timestamp", DateUtils.nowIso8601());
        params.put("affiliate_id", AppConfigManager.getInstance().getConfig().customer.affiliateId);
        params.put("framework_version", DeviceInfo.getFrameworkVersion());
        params.put("platform", "android");
        params.put("layout", "tile");
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }

        // The screen view, if any, goes out before the event hit, and each goes to both trackers.
        trackScreenEvent(event.getName(), params);
        sendHit(event.getName(), params);
    }

    /**
     * Both trackers get the same action, label and category, built separately for each. For
     * example, trackViewVideo("play", "sports", "Game", "clip42") gives action view_video, label
     * sports/clip42 and category view_content.
     */
    private static void sendHit(final String event, final HashMap<String, String> params) {
        HitBuilders.EventBuilder configBuilder = new HitBuilders.EventBuilder();
        configBuilder.setAction(getAction(event, params))
                .setLabel(getLabel(event, params))
                .setCategory(getCategory(event));
        Map<String, String> configHit = configBuilder.build();

        configTracker.send(configHit);

        HitBuilders.EventBuilder resourceBuilder = new HitBuilders.EventBuilder();
        resourceBuilder.setAction(getAction(event, params))
                .setLabel(getLabel(event, params))
                .setCategory(getCategory(event));
        Map<String, String> resourceHit = resourceBuilder.build();

        resourceTracker.send(resourceHit);
    }

    /**
     * Only three event names produce a screen view. For screen_appear the screen is the kingdom,
     * or category/<phylum> when the kingdom is "category", and the listed kingdoms such as splash
     * or video send none. view_story uses story/<series> and select_slideshow uses
     * slideshow/<phylum>.
     */
    private static void trackScreenEvent(String event, HashMap<String, String> params) {
        if (StringUtils.equals(event, "screen_appear")) {
            String kingdom = params.get("kingdom");
            if (StringUtils.equals(kingdom, "category")) {
                sendScreenName("category/" + params.get("phylum"));
            } else if (StringUtils.equals(kingdom, "advertisement") || StringUtils.equals(kingdom, "splash")
                    || StringUtils.equals(kingdom, "interstitial") || StringUtils.equals(kingdom, "story")
                    || StringUtils.equals(kingdom, "video") || StringUtils.equals(kingdom, "slideshow")
                    || StringUtils.equals(kingdom, "map_radar_settings") || StringUtils.equals(kingdom, "map_traffic_settings")) {
                return;
            } else {
                sendScreenName(kingdom);
            }
        } else if (StringUtils.equals(event, "view_story")) {
            sendScreenName("story/" + params.get("series"));
        } else if (StringUtils.equals(event, "select_slideshow")) {
            sendScreenName("slideshow/" + params.get("phylum"));
        }
    }

    /**
     * The screen name is set on each tracker first, because the screen view hit built next is sent
     * with the tracker's current screen name.
     */
    private static void sendScreenName(String screenName) {
        configTracker.setScreenName(screenName);
        resourceTracker.setScreenName(screenName);

        Map<String, String> configHit = new HitBuilders.ScreenViewBuilder().build();
        configTracker.send(configHit);

        Map<String, String> resourceHit = new HitBuilders.ScreenViewBuilder().build();
        resourceTracker.send(resourceHit);
    }

    private static String getAction(String event, HashMap<String, String> params) {
        // For loc_optin the action is the event type held in kingdom, so opt-in hits differ by
        // type; every other event uses its own name.
        if (event.equals("loc_optin")) {
            return params.get("kingdom");
        }

        return event;
    }

    /**
     * The label is "N/A" except for the three content-view events, which take it from their
     * levels.
     */
    private static String getLabel(String event, HashMap<String, String> params) {
        String label = "N/A";
        if (event.equals("view_video")) {
            label = params.get("phylum") + "/" + params.get("family");
        } else if (event.equals("view_story")) {
            label = params.get("series");
        } else if (event.equals("select_slideshow")) {
            label = params.get("phylum");
        }

        return label;
    }

    /**
     * Puts the three content-view events under view_content, keeps loc_optin as its own category
     * and files everything else under All.
     */
    private static String getCategory(String event) {
        if (event.equals("view_video") || event.equals("view_story") || event.equals("select_slideshow")) {
            return "view_content";
        } else if (event.equals("loc_optin")) {
            return event;
        } else {
            return "All";
        }
    }

    /**
     * Dispatches queued hits, then drops the trackers. Later events are ignored until initialize
     * runs again; the stored user id and context are kept.
     */
    public static synchronized void flush() {
        if (analytics != null) {
            analytics.dispatchLocalHits();
        }

        initialized = false;
        configTracker = null;
        resourceTracker = null;
    }

    public static void trackAppLaunch(String eventType) {
        sendEvent(new AnalyticsEvent("app_launch", eventType));
    }

    public static void trackCrash(String eventType) {
        sendEvent(new AnalyticsEvent("crash", eventType));
    }

    /**
     * storyIndex goes into the series level as text, and segmentId goes into family.
     */
    public static void trackLoadBreakingNewsItem(String eventType, String category, int storyIndex, String segmentId) {
        String indexString = String.valueOf(storyIndex);
        sendEvent(new AnalyticsEvent("load_breaking_news_item", eventType, category, indexString, segmentId));
    }

    /**
     * The count goes into value, replacing the default 1.
     */
    public static void trackLoadBreakingNewsTotal(String event, int newsItemCount) {
        AnalyticsEvent e = new AnalyticsEvent("load_breaking_news_total", event);
        e.setValue(newsItemCount);
        sendEvent(e);
    }

    public static void trackOutbrainRequest() {
        sendEvent(new AnalyticsEvent("outbrain_server_request", "request_call"));
    }

    public static void trackOutbrainResponse(int count) {
        AnalyticsEvent e = new AnalyticsEvent("outbrain_server_response", "response");
        e.setValue(count);
        sendEvent(e);
    }

    public static void trackReceiveNotification(String eventType, String pushItem) {
        sendEvent(new AnalyticsEvent("receive_notification", eventType, pushItem));
    }

    public static void trackScreenAppear(String screen) {
        trackScreenAppearDetail(screen, null);
    }

    public static void trackScreenAppearDetail(String screen, String screenType) {
        sendEvent(new AnalyticsEvent("screen_appear", screen, screenType));
    }

    public static void trackScreenDisappear(String screen) {
        sendEvent(new AnalyticsEvent("screen_disappear", screen));
    }

    public static void trackScreenRefresh(String screen) {
        sendEvent(new AnalyticsEvent("screen_refresh", screen));
    }

    public static void trackSelectAd(String eventType, String category, String adName) {
        sendEvent(new AnalyticsEvent("select_ad", eventType, category, adName));
    }

    public static void trackSelectCategory(String eventType, String category, String categoryName) {
        sendEvent(new AnalyticsEvent("select_category", eventType, category, categoryName));
    }

    public static void trackSelectImage(String eventType, String category, String storyName, String imageUrl) {
        sendEvent(new AnalyticsEvent("select_image", eventType, category, storyName, imageUrl));
    }

    /**
     * Levels are eventType, category, story name, slide number and url. The slideshow is also
     * reported to KruxTracker.
     */
    public static void trackSelectSlideshow(String eventType, String category, String storyName, String slideNumber, String url) {
        sendEvent(new AnalyticsEvent("select_slideshow", eventType, category, storyName, slideNumber, url));
        // KRUX event for slideshow
        KruxTracker.trackSlideshow(storyName, category);
    }

    public static void trackSelectStoryDefault(String eventType, String category, String storyName, String providerId, String url) {
        trackSelectStory(eventType, category, storyName, providerId, url, 1);
    }

    public static void trackSelectStory(String eventType, String category, String storyName, String providerId, String url, int value) {
        AnalyticsEvent e = new AnalyticsEvent("select_story", eventType, category, storyName, providerId, url);
        e.setValue(value);
        sendEvent(e);
    }

    public static void trackSelectVideoDefault(String eventType, String category, String storyName) {
        trackSelectVideo(eventType, category, storyName, 1);
    }

    public static void trackSelectVideo(String eventType, String category, String storyName, int value) {
        AnalyticsEvent e = new AnalyticsEvent("select_video", eventType, category, storyName);
        e.setValue(value);
        sendEvent(e);
    }

    public static void trackSelectWeather(String eventType, String story) {
        sendEvent(new AnalyticsEvent("select_weather", eventType, story));
    }

    public static void trackShareView(String eventType, String category, String name) {
        sendEvent(new AnalyticsEvent("share_view", eventType, category, name));
    }

    public static void trackShareSelect(String eventType, String shareType, String category, String name) {
        sendEvent(new AnalyticsEvent("share_select", eventType, shareType, category, name));
    }

    public static void trackViewAd(String eventType, String category, String issuer) {
        sendEvent(new AnalyticsEvent("view_ad", eventType, category, issuer));
    }

    /**
     * The category becomes the kingdom here, with no phylum.
     */
    public static void trackViewCategoryOnly(String category) {
        trackViewCategory(category, null);
    }

    public static void trackViewCategory(String eventType, String category) {
        sendEvent(new AnalyticsEvent("view_category", eventType, category));
    }

    public static void trackLocationOptin(String eventType) {
        sendEvent(new AnalyticsEvent("loc_optin", eventType));
    }

    public static void trackViewOutbrain(String eventType, String category, String name, String providerId, int index) {
        AnalyticsEvent e = new AnalyticsEvent("view_outbrain", eventType, category, name, providerId);
        e.setValue(index);
        sendEvent(e);
    }

    /**
     * Besides the event, this reports the story to KruxTracker; through trackScreenEvent it also
     * sends the screen story/<storyName>.
     */
    public static void trackViewStory(String eventType, String category, String storyName) {
        sendEvent(new AnalyticsEvent("view_story", eventType, category, storyName));
        // KRUX event for story
        KruxTracker.trackStory(eventType, storyName);
    }

    public static void trackViewVideo(String eventType, String category, String storyName, String url) {
        sendEvent(new AnalyticsEvent("view_video", eventType, category, storyName, url));
        // KRUX event for video
        KruxTracker.trackVideo(category, url);
    }

    /**
     * isOn is sent as the text "on" or "off" in the genus level.
     */
    public static void trackUpdateMapSettings(String settingType, String category, String settingName, boolean isOn) {
        String enableString = "off";
        if (isOn) {
            enableString = "on";
        }
        sendEvent(new AnalyticsEvent("update_map_settings", settingType, category, settingName, enableString));
    }

    public static void trackUpdateSettings(String category, String settingsName, boolean isOn) {
        String enableString = "off";
        if (isOn) {
            enableString = "on";
        }
        sendEvent(new AnalyticsEvent("update_settings", "settings", category, settingsName, enableString));
    }

    public static void trackEnterSearch(String eventType) {
        sendEvent(new AnalyticsEvent("enter_search", eventType));
    }

    public static void trackInteractSearch(boolean articleSelected) {
        String articleSelectedString = "article_not_selected";
        if (articleSelected) {
            articleSelectedString = "article_selected";
        }
        sendEvent(new AnalyticsEvent("interact_search", articleSelectedString));
    }

    /**
     * The item number is the kingdom and is never null, so the event stays valid even when
     * eventType is null.
     */
    public static void trackSelectSearchItem(int itemNumber, String eventType) {
        sendEvent(new AnalyticsEvent("select_search_item", Integer.toString(itemNumber), eventType));
    }

    /**
     * Both counts go into levels as text, stories as kingdom and videos as phylum, not into value.
     */
    public static void trackSearchServerResponse(int numStories, int numVideos) {
        sendEvent(new AnalyticsEvent("search_server_response", Integer.toString(numStories), Integer.toString(numVideos)));
    }

    public static void trackSearchServerResponseTime(long timeResponsed) {
        sendEvent(new AnalyticsEvent("search_server_response_time", Long.toString(timeResponsed)));
    }

    /**
     * Joins runs of word characters with "_", so "Top Stories!" becomes "Top_Stories" before the
     * final call. Input with no word characters gives an empty string.
     */
    public static String toSnakeCase(String text) {
        StringBuilder b = new StringBuilder();
        String patternStr = "\\w+";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            b.append(matcher.group()).append("_");
        }
        String retStr = b.toString();
        // Drops the trailing underscore the loop leaves behind; Math.max keeps the end index at 0
        // when nothing matched.
        retStr = retStr.substring(0, Math.max(retStr.length() - 1, 0));
        // Lowercasing comes last, so "Top Stories!" ends up as top_stories.
        return StringUtils.lowerCase(retStr);
    }

    /**
     * Tries names in order: a video's clip id, or any other item's story id, then the link, then
     * the guid text, then defaultName. For example, a VideoItem with no clip id but with a link
     * resolves to the link. A null item always gives defaultName.
     */
    public static String resolveNameOrDefault(NewsItem newsItem, String defaultName) {
        String name = null;
        if (newsItem != null) {
            if (newsItem instanceof VideoItem) {
                Integer clipId = ((VideoItem) newsItem).getClipId();
                if (clipId != null) {
                    name = clipId.toString();
                }
            } else {
                name = newsItem.getStoryId();
            }

            if (TextUtils.isEmpty(name)) {
                name = newsItem.getLink();
            }

            if (TextUtils.isEmpty(name) && newsItem.getGuid() != null) {
                name = newsItem.getGuid().getText();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = defaultName;
        }

        return name;
    }

    public static String resolveName(NewsItem newsItem) {
        return resolveNameOrDefault(newsItem, "unknown");
    }

    /**
     * Fetches the user off the main thread and keeps retrying until one comes back, then sets its
     * id on the trackers.
     */
    private static class UserFetchTask extends AsyncTask<Void, Void, User> {
        /**
         * Static, so it counts attempts across all task instances, including the delayed ones.
         */
        private static int attemptCount = 0;
        private final String tag = this.getClass().getSimpleName();

        @Override
        protected User doInBackground(Void... params) {
            User user = null;
            UserManager userManager = UserManager.getInstance(context);
            try {
                attemptCount++;
                user = userManager.getUser();
            } catch (IOException e) {
                Log.e(tag, "Failed to get User", e);
                // After an IO failure the background thread waits 5 seconds before returning null,
                // which spaces out the quick retries. Other failures return at once.
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ignored) {
                }
            } catch (Exception e) {
                Log.e(tag, "Failed to get User", e);
            }

            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            // Retry schedule: attemptCount goes from 1 to 4 over up to four back-to-back runs.
            // When the fourth fails, 4 > 3, so the count resets to 0 and a new run starts 180000
            // ms (3 minutes) later, which begins the next cycle.
            if (user == null) {
                if (attemptCount <= 3) {
                    new UserFetchTask().execute();
                } else {
                    attemptCount = 0;
                    // onPostExecute runs on the main thread, so this Handler posts the delayed
                    // retry to the main looper, where execute must be called.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new UserFetchTask().execute();
                        }
                    }, 180000L);
                }
            } else {
                AnalyticsTracker.setUserId(user.getId());
            }
        }
    }
}
