/*
 * Drives the app's ad code under Robolectric and checks it through the request lists and counters
 * that AdView and PublisherInterstitialAd record. The tests cover which ad unit each screen and
 * section asks for, when an interstitial shows after counted interactions, and that empty fills
 * and unknown networks leave the screens working. setUp clears the AdManager singleton and those
 * recorders, so each test acts as a fresh launch. tearDown turns interstitial fill off and reloads
 * the bundled config, because several tests edit the shared config object or serve a changed copy.
 */
package com.sydania.news.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.Gson;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.ads.banner.BannerAdFactory;
import com.sydania.news.ads.banner.adapters.AdMobBanner;
import com.sydania.news.ads.interstitial.AdProviderListener;
import com.sydania.news.ads.interstitial.VerveInterstitialProvider;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.Prefs;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the screens ask for ads as the config's advertising block says, and go on with no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test is a new launch: the process-wide ad manager starts again. */
    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        // AdManager keeps its one instance in a private static field; nulling it by reflection
        // stops a later getInstance from reusing a manager set up by an earlier test.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The recorders are static and live for the whole JVM, so without clearing them the list
        // equality checks would also see requests from earlier tests.
        AdView.requests.clear();
        PublisherInterstitialAd.requests.clear();
        PublisherInterstitialAd.shown = 0;
    }

    @After
    public void tearDown() {
        PublisherInterstitialAd.fill = false;
        AppConfigManager.getInstance().initLocally();
    }

    @Test
    public void theMainScreenAndAStoryAskForBannersAndTheFifthInteractionForAnInterstitial() throws Exception {
        StandIn.put("developer.newsfeed.example", "/feed/categories/1002/stories", Feeds.rss("One", "Two", "Three", "Four", "Five"));
        // The bundled config.json is the base and is edited by plain text replacement, so each
        // target string must match its exact spacing. A target that doesn't match leaves the
        // served config unchanged without warning, and the ad assertions then fail.
        String local = IOUtils.toString(context.getAssets().open("config.json"), "UTF-8");
        // A splash ad at every cold launch, which the launch waits for until it reports no fill.
        StandIn.put("parse.newsapp.example", "/classes/AppConfig/sydania-news", local
                .replace("\"advertising\": {", "\"advertising\": {\"splashAd\": {\"triggerEvent\": \"cold-launch\", \"showPercentage\": 100},")
                .replace("\"type\": \"homepage\",", "\"type\": \"homepage\", \"adTargets\": [{\"target\": \"front\"}],")
                .replace("\"title\": \"Latest News\",", "\"title\": \"Latest News\", \"adTargets\": [{\"target\": \"latest\"}],"));
        // Makes the launch fetch the config from the server, so the edited copy is the one
        // applied.
        Prefs.putBoolean("server_app_config", true);

        Activity main = Screens.open(Screens.launchMain());
        // At this point only the homepage's front target has been asked for.
        assertEquals(Arrays.asList("/1234/news/front"), AdView.requests);
        final RecyclerView rows = Feeds.find(main.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> Feeds.texts(rows).contains("One"), 10000));
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();

        // From here the interstitial fills; opening the story is the first interaction, each swipe another.
        PublisherInterstitialAd.fill = true;
        Activity story = Screens.open(shadowOf(main).getNextStartedActivity());
        // The story screen adds a banner of its own, with the latest target given to the Latest
        // News section above.
        assertEquals(Arrays.asList("/1234/news/front", "/1234/news/latest"), AdView.requests);
        ViewPager pager = Feeds.find(story.getWindow().getDecorView(), ViewPager.class);
        // Opening the story is interaction 1 and the swipes to pages 1 to 4 are 2 to 5. The count
        // is checked before each swipe, so the interstitial may show only on the fifth. Idling the
        // main looper lets its load and show callbacks run.
        for (int page = 1; page <= 4; page++) {
            assertEquals(0, PublisherInterstitialAd.shown);
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, PublisherInterstitialAd.shown);
        assertEquals("/1234/news/home", PublisherInterstitialAd.requests.get(0));
        // After four swipes from page 0 the pager shows its fifth item, the served story Five.
        assertEquals("Five", Feeds.texts(story.getWindow().getDecorView()).get(1));
    }

    @Test
    public void eachScreenFillsTheAdUnitWithItsOwnTargetOrDropsIt() throws Exception {
        AppConfigManager.getInstance().initLocally();
        Robolectric.buildActivity(WeatherActivity.class).setup();
        AppConfig config = AppConfigManager.getInstance().getConfig();
        Robolectric.buildActivity(SectionActivity.class, SectionActivity.newIntent(context, config.sections.get(1))).setup();
        // The weather screen fills in its own target. Section 1 of the bundled config has none,
        // so, as '/9/{AD_TARGET}' becomes '/9' below, its unit is just /1234/news.
        assertEquals(Arrays.asList("/1234/news/weather", "/1234/news"), AdView.requests);
    }

    @Test
    public void aSectionWithoutAdsAsksForNoBannerAndItsPageHidesIt() throws Exception {
        AppConfigManager.getInstance().initLocally();
        AppConfig config = AppConfigManager.getInstance().getConfig();
        // This changes the object that getConfig returns and every screen reads, which is why
        // tearDown reloads the config.
        config.sections.get(1).showAds = false;
        BaseActivity section = Robolectric.buildActivity(SectionActivity.class, SectionActivity.newIntent(context, config.sections.get(1))).setup().get();
        assertNull(section.getBannerView());
        assertEquals(0, AdView.requests.size());

        // On the main screen the pages of the News section (without ads) and the Video section (with them)
        BaseActivity main = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        ViewPager pager = Feeds.find(main.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(1);
        // Visibility is checked right after setCurrentItem without idling; ViewPager reports the
        // page change synchronously, so the banner must follow the page's section at once.
        assertEquals(View.GONE, main.getBannerView().getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, main.getBannerView().getVisibility());
        assertEquals(Arrays.asList("/1234/news", "/1234/news"), AdView.requests);
    }

    @Test
    public void theInterstitialCountsTheConfiguredInteractionsAndStartsAgainAfterEachShow() throws Exception {
        // Gson parses leniently here, so these literals may use unquoted keys and single quotes.
        Advertising taps = new Gson().fromJson("{networks: [{type: 'dfp', adNetworkKey: '/9/{AD_TARGET}'}],"
                + " interstitialAd: {triggerEvent: 'tap', adFrequency: 2}}", Advertising.class);
        AdManager manager = AdManager.getInstance(context, taps);
        PublisherInterstitialAd.fill = true;
        // With trigger tap and frequency 2, swipes (0) don't count. Tap gives 1, two swipes keep
        // it at 1, tap gives 2 and shows (then the count starts again), tap gives 1, and tap gives
        // 2 and shows. That yields 0, 0, 0, 1, 1, 2.
        assertEquals(Arrays.asList(0, 0, 0, 1, 1, 2), shownAfter(manager, 1, 0, 0, 1, 1, 1));
        // With no target given, the {AD_TARGET} segment goes along with its slash, leaving /9.
        assertEquals("/9", PublisherInterstitialAd.requests.get(0));

        // A frequency below 1 turns the interstitial off.
        Advertising never = new Gson().fromJson("{networks: [{type: 'dfp', adNetworkKey: '/9'}],"
                + " interstitialAd: {triggerEvent: 'swipe-and-tap', adFrequency: 0}}", Advertising.class);
        never.prepareVideoAds();
        // The same manager takes the new block, so the frequency rule is checked on
        // reconfiguration as well as on creation.
        manager.configure(never);
        PublisherInterstitialAd.shown = 0;
        // shown is reset first because the counter is cumulative across configurations.
        assertEquals(Arrays.asList(0, 0, 0), shownAfter(manager, 1, 0, 1));
    }

    @Test
    public void anUnknownOrNoNetworkGetsNoInterstitialAndTheDefaultBanner() throws Exception {
        Advertising other = new Gson().fromJson("{networks: [{type: 'other'}], interstitialAd: {triggerEvent: 'tap', adFrequency: 1}}", Advertising.class);
        AdManager manager = AdManager.getInstance(context, other);
        // An unknown network type shows nothing, even at frequency 1 after two taps.
        assertEquals(Arrays.asList(0, 0), shownAfter(manager, 1, 1));

        // nor without any network, or without an interstitial
        Advertising none = new Gson().fromJson("{}", Advertising.class);
        manager.configure(none);
        assertEquals(Arrays.asList(0), shownAfter(manager, 1));
        // With no networks at all, banners fall back to AdMobBanner.
        assertTrue(BannerAdFactory.create(none, context, "news") instanceof AdMobBanner);
    }

    @Test
    public void aVerveInterstitialThatCameBackEmptyIsAskedForAgain() {
        Advertising verve = new Gson().fromJson("{networks: [{type: 'verve'}]}", Advertising.class);
        // A one-element array, so that the anonymous listener can increment it.
        final int[] failed = new int[1];
        VerveInterstitialProvider provider = new VerveInterstitialProvider();
        provider.initialize(context, new AdProviderListener() {
            public void onLoaded() { }
            public void onFailed() { failed[0]++; }
            public void onClosed() { }
            public void onLeftApplication() { }
        }, verve);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Each load is followed by idling, so its failure callback lands before the next load. Two
        // failures mean the second load really asked again instead of keeping the first empty
        // result.
        provider.load(activity);
        ShadowLooper.idleMainLooper();
        provider.load(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(2, failed[0]);
    }

    @Test
    public void aStoryFromAListPlacesTheInlineAdWhereItsPageSaysAndNoneWhenTheSectionHasNoAds() throws Exception {
        StandIn.put("developer.newsfeed.example", "/feed/categories/1002/stories", Feeds.rss("One", "Two"));
        AppConfigManager.getInstance().initLocally();
        Section news = AppConfigManager.getInstance().getConfig().sections.get(1);
        BaseActivity story = openFirstStory(news);
        WebView body = Feeds.find(story.getWindow().getDecorView(), WebView.class);
        String page = shadowOf(body).getLastLoadDataWithBaseURL().data;
        // The served story page carries the inline slot with the home target. Its script puts the
        // slot after paragraph min(3, count): the third paragraph, or the last one of a shorter
        // story, e.g. the second of two.
        assertTrue(page.contains("slot.setAttribute('data-ad-unit', '/1234/news/home');"));
        assertTrue(page.contains("paragraphs[Math.min(3, paragraphs.length) - 1]"));
        // The page's script reports the slot in view (top and bottom in dp): the banner gives way to it.
        Object bridge = shadowOf(body).getJavascriptInterface("FrnNative");
        // Calls the page's JavaScript bridge by reflection, as the page script would, reporting a
        // slot from 0 to 50 dp.
        bridge.getClass().getMethod("onInlineAdsFound", int.class, int.class).invoke(bridge, 0, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, story.getBannerView().getVisibility());

        // The same section object now has ads off. The page has no slot, and the story screen
        // builds no banner at all: null, not merely hidden.
        news.showAds = false;
        story = openFirstStory(news);
        page = shadowOf(Feeds.find(story.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertFalse(page.contains("data-ad-unit"));
        assertNull(story.getBannerView());
    }

    /**
     * Opens the list for the given section, waits up to 10 s for a story titled One, clicks the
     * first row and opens the story screen it started. It returns once the story's WebView exists,
     * so callers must serve a feed containing One.
     */
    private BaseActivity openFirstStory(Section section) throws Exception {
        Activity list = Robolectric.buildActivity(SectionActivity.class, SectionActivity.newIntent(context, section)).setup().get();
        RecyclerView rows = Feeds.find(list.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> Feeds.texts(rows).contains("One"), 10000));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity story = Screens.open(shadowOf(list).getNextStartedActivity());
        assertTrue(Screens.idleUntil(() -> Feeds.find(story.getWindow().getDecorView(), WebView.class) != null, 10000));
        return (BaseActivity) story;
    }

    /** The shown count after each interaction (0 swipe, 1 tap), each given time to load. */
    private static List<Integer> shownAfter(AdManager manager, int... interactions) {
        Integer[] shown = new Integer[interactions.length];
        for (int i = 0; i < interactions.length; i++) {
            // shown is read only after idling, so an interstitial that this interaction's load
            // makes ready is counted for this step.
            manager.trackInteraction(null, interactions[i]);
            ShadowLooper.idleMainLooper();
            shown[i] = PublisherInterstitialAd.shown;
        }
        return Arrays.asList(shown);
    }
}
