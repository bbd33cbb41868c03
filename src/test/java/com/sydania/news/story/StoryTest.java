/*
 * Follows a story from the main screen's sections menu into the Photos list and on to
 * StoryActivity. It then checks the HTML given to the body WebView, the inline widget, the
 * recommendations list, and the gallery with its returned page. setUp registers sample responses
 * read from files under ../stubs/data for each host and path these screens fetch. openPhotosStory
 * is the shared route most tests start from. The other tests build StoryActivity straight from
 * links or a story map to cover URL mode, a next page that repeats a story, and the video's full
 * screen.
 */
package com.sydania.news.story;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.FranklyVideoPlayer;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.WidgetSlideshowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: a story opened from a section list, its recommendations and its gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class StoryTest {
    /**
     * Path of the Photos section feed; its sample file is named by host plus this path.
     */
    private static final String PHOTOS = "/feed/categories/1004/stories";
    /**
     * Path of the story's inline widget feed, named the same way.
     */
    private static final String WIDGET = "/feed/stories/5301/widgets";

    @Before
    public void setUp() throws Exception {
        // App's launched flag and the new_user preference outlive a test, so both are reset before
        // each one.
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        StandIn.put("developer.newsfeed.example", PHOTOS, sample("developer.newsfeed.example" + PHOTOS));
        StandIn.put("odb.fentario.com", "/utils/get", sample("odb.fentario.com/utils/get"));
        StandIn.put("api.storyfeed.example", WIDGET, sample("api.storyfeed.example" + WIDGET));
    }

    @Test
    public void aStoryShowsItsBodyFromTheTemplateAndPagesToTheNext() throws Exception {
        StoryActivity story = openPhotosStory();
        View page = story.getWindow().getDecorView();
        // The page must show the section name with the first story's headline and byline.
        assertTrue(Feeds.texts(page).containsAll(Arrays.asList("Photos", "Spring festival fills downtown", "Dana Reyes, Reporter")));
        // The body is loaded as data with a base URL, not from a URL, so the filled template is
        // read back from the last such call.
        String html = shadowOf(Feeds.find(page, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div id=\"body\"><p>Thousands came downtown"));
        assertTrue(html.contains("<div id=\"dateline\">SPRINGFIELD</div>"));
        // the story's inline widget: its images under the title
        assertTrue(Screens.idleUntil(() -> {
            WidgetSlideshowView widget = Feeds.find(story.getWindow().getDecorView(), WidgetSlideshowView.class);
            return widget != null && widget.getAdapter().getItemCount() == 2;
        }, 10000));

        // clickMenuItem returns false for an unhandled item, so share must be handled.
        assertTrue(shadowOf(story).clickMenuItem(R.id.action_share));

        ((ViewPager) story.findViewById(R.id.frn_container)).setCurrentItem(1);
        // Page index 1 shows the second story of the Photos list.
        assertTrue(Screens.idleUntil(() -> Feeds.texts(story.getWindow().getDecorView()).contains("Garden show opens at the fairgrounds"), 10000));
    }

    @Test
    public void theTemplateTakesTheStylesTheFontSizeAndTheInlineAdOfTheConfig() throws Exception {
        String html = shadowOf(Feeds.find(openPhotosStory().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        // The config's font size is written into the template's style.
        assertTrue(html.contains("body { font-size: 20.0px; }"));
        assertTrue(html.contains(".inline-ad {"));
        // the section has no ad target: the config's first one ("home") goes into the network's format
        assertTrue(html.contains("slot.setAttribute('data-ad-unit', '/1234/news/home');"));
        // The ad goes after the third paragraph, or after the last when there are fewer: with two
        // paragraphs Math.min gives 2, so index 1.
        assertTrue(html.contains("paragraphs[Math.min(3, paragraphs.length) - 1]"));
        assertTrue(html.contains("dateline.parentNode.removeChild(dateline)"));
        // No template placeholder may be left unfilled.
        assertTrue(!html.contains("{{"));
    }

    @Test
    public void theGalleryOpensOnTheTappedImageAndReturnsThePageShown() throws Exception {
        StoryActivity story = openPhotosStory();
        SlideshowView slideshow = Feeds.find(story.getWindow().getDecorView(), SlideshowView.class);
        // The second image is selected before the tap, so the gallery must open on page index 1.
        slideshow.getViewPager().setCurrentItem(1);
        slideshow.performClick();

        // Started for a result, so the gallery can report the page it ended on.
        Intent request = shadowOf(story).getNextStartedActivityForResult().intent;
        assertEquals(ImageSlideShowActivity.class.getName(), request.getComponent().getClassName());
        Activity gallery = Screens.open(request);
        SlideshowView pages = Feeds.find(gallery.getWindow().getDecorView(), SlideshowView.class);
        assertEquals(1, pages.getViewPager().getCurrentItem());
        // The counter is one-based: index 1 of three images reads 2 of 3.
        assertTrue(Feeds.texts(gallery.getWindow().getDecorView()).containsAll(Arrays.asList("The parade at noon", "2 of 3")));

        pages.getViewPager().setCurrentItem(2);
        gallery.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Robolectric does not deliver the result by itself; it is handed back here, and the story
        // must move its own slideshow to index 2.
        shadowOf(story).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(2, slideshow.getViewPager().getCurrentItem());
    }

    @Test
    public void aSlideshowItemOfTheSectionFeedOpensTheGalleryOnItsOwnSlide() throws Exception {
        String url = "http://developer.newsfeed.example/slides/feed";
        StandIn.put("developer.newsfeed.example", "/slides/feed", "{\"rss\":{\"channel\":{\"item\":["
                + slide("s1", "{\"@url\":\"http://www.station.example/i/s1.jpg\"}") + "," + slide("s2", "") + ","
                + slide("s3", "{\"@url\":\"http://www.station.example/i/s3.jpg\"}") + "]}}}");
        // Parses the JSON feed synchronously with page size 20 and start 0.
        List<NewsItem> items = ContentLoader.loadStoriesSync(url, 20, 0, false);
        Section section = new Gson().fromJson("{title:'Slides',feeds:[{feedUrl:'" + url + "'}]}", Section.class);
        // A plain Activity is enough to launch from, since only the started intent is checked.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // the second item has no picture, so the third one's is the second slide
        ArticleHelper.openItem(screen, section, items.get(2), "category");
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // Only the two items with an image URL become slides.
        assertEquals(2, gallery.getParcelableArrayListExtra("items").size());
        assertEquals(1, gallery.getIntExtra("init_page", -1));
    }

    /**
     * One feed item marked isSlideshow, with title and guid both set to id and content as its
     * media list, which may be empty.
     */
    private static String slide(String id, String content) {
        return "{\"title\":\"" + id + "\",\"isSlideshow\":true,\"guid\":{\"#text\":\"" + id + "\"},"
                + "\"media:group\":{\"media:content\":[" + content + "]}}";
    }

    @Test
    public void aTapOnTheInlineWidgetOpensTheGalleryOfItsImages() throws Exception {
        StoryActivity story = openPhotosStory();
        View page = story.getWindow().getDecorView();
        // The widget is added only after its feed loads, so its presence is awaited before the
        // tap.
        assertTrue(Screens.idleUntil(() -> Feeds.find(page, WidgetSlideshowView.class) != null, 10000));
        Feeds.find(page, WidgetSlideshowView.class).performClick();
        Activity gallery = Screens.open(shadowOf(story).getNextStartedActivityForResult().intent);
        // The caption's lines are joined by newlines, and the counter shows the first of two
        // images.
        assertTrue(Feeds.texts(gallery.getWindow().getDecorView()).containsAll(Arrays.asList("Main Street\nFood stands\nDana Reyes", "1 of 2")));
    }

    @Test
    public void recommendationsListUnderTheStoryAndATapOpensTheResolvedUrl() throws Exception {
        StoryActivity story = openPhotosStory();
        View page = story.getWindow().getDecorView();
        // the page has loaded: this starts the recommendations request
        WebView body = Feeds.find(page, WebView.class);
        // Robolectric's WebView never loads anything, so progress 100 is reported by hand.
        shadowOf(body).getWebChromeClient().onProgressChanged(body, 100);
        RecyclerView list = Feeds.find(page, RecyclerView.class);
        // slideshow, title, widget, body, then the header, one row a document and the footer
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 9, 10000));
        // Checks the adapter's view type at the first document row.
        assertEquals(9, list.getAdapter().getItemViewType(5));
        assertTrue(Feeds.texts(list).containsAll(Arrays.asList("Storms expected Thursday night", "Sydania News",
                "Five tips for a greener lawn", "Sponsored by Garden Supply Co")));

        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent opened = shadowOf(story).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The resolved URL reaches WebActivity in the arg_link extra.
        assertEquals("http://www.station.example/story/5102/storms-expected-thursday-night", opened.getStringExtra("arg_link"));
    }

    @Test
    public void urlModeFetchesAStoryByItsIdShowsOtherLinksAsPagesAndOpensRecommendations() throws Exception {
        // URL mode asks the story feed for the id in the link, so the response is registered under
        // that id's path.
        StandIn.put("api.storyfeed.example", "/feed/stories/5401", "{\"rss\":{\"channel\":{\"item\":{\"title\":\"School board meets\","
                + "\"link\":\"http://www.station.example/story/5401/school-board-meets\",\"description\":\"<p>The budget vote is Monday.</p>\"}}}}");
        String[] links = {"http://www.station.example/story/5401/school-board-meets", "http://www.station.example/weather-cams"};
        // Opens on link 0; the second link is not a story, so it becomes a web page in the pager.
        StoryActivity story = (StoryActivity) Screens.open(StoryActivity.createIntentForUrls(RuntimeEnvironment.getApplication(), links, 0));
        View page = story.getWindow().getDecorView();
        assertTrue(Screens.idleUntil(() -> Feeds.texts(page).contains("School board meets"), 10000));
        WebView body = Feeds.find(page, WebView.class);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>The budget vote is Monday.</p>"));

        shadowOf(body).getWebChromeClient().onProgressChanged(body, 100);
        RecyclerView list = Feeds.find(page, RecyclerView.class);
        // Seven items here against nine for the Photos story; the document row clicked below sits
        // at position 3.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 7, 10000));
        Feeds.texts(list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("http://www.station.example/story/5102/storms-expected-thursday-night", shadowOf(story).getNextStartedActivity().getStringExtra("arg_link"));

        ((ViewPager) story.findViewById(R.id.frn_container)).setCurrentItem(1);
        assertTrue(Screens.idleUntil(() -> {
            Feeds.texts(page);
            WebView other = Feeds.find(page, WebView.class);
            // other != body rules out reading the first page's WebView again.
            return other != body && links[1].equals(shadowOf(other).getLastLoadedUrl());
        }, 10000));
    }

    @Test
    public void aLaterPageThatRepeatsAStoryAddsOnlyTheNewOnes() throws Exception {
        // an identified user, so that the page load does not queue behind the retries of an unanswered identity
        StandIn.put("identity.example", "/identify", "{\"id\":\"u7\"}");
        Section news = AppConfigManager.getInstance().getConfig().sections.get(1);
        // After three known stories the next page starts at 3 + 1 = 4, and it repeats Three before
        // adding Four.
        StandIn.put("developer.newsfeed.example", "/feed/categories/1002/stories?apikey=SAMPLE_API_KEY&context-affiliate-id=750&alt=xml"
                + "&num-results=20&start-index=4", Feeds.rss("Three", "Four"));
        StandIn.put("www.station.example", "/story/Four?clienttype=rssstory&config=media", Feeds.rss("Four"));
        // LinkedHashMap keeps One, Two, Three in insertion order.
        Map<String, String> first = new LinkedHashMap<>();
        for (String title : new String[] {"One", "Two", "Three"}) {
            first.put(title, Feeds.link(title));
        }
        // opened on a story of the next page, which is shown once that page is in
        StoryActivity story = (StoryActivity) Screens.open(StoryActivity.createIntent(RuntimeEnvironment.getApplication(), news, first, "Four"));
        ViewPager pager = (ViewPager) story.findViewById(R.id.frn_container);
        // Only Four is added, so the pager ends with 3 + 1 = 4 pages and sits on index 3, with no
        // second Three.
        assertTrue(Screens.idleUntil(() -> pager.getCurrentItem() == 3 && Feeds.texts(pager).contains("Four"), 10000));
        assertEquals(4, pager.getAdapter().getCount());
        // Unregisters the identity response this test added.
        StandIn.remove("identity.example", "/identify");
    }

    @Test
    public void backInPortraitTakesTheStorysVideoOutOfFullScreen() throws Exception {
        // A story whose feature is a clip with one mp4 source; the path id matches the URL opened
        // below.
        StandIn.put("api.storyfeed.example", "/feed/stories/5501", "{\"rss\":{\"channel\":{\"item\":{\"title\":\"Flood watch\",\"description\":\"<p>Rain.</p>\","
                + "\"wn:surfaceable\":{\"wn:feature\":{\"wn:type\":\"clip\",\"item\":{\"wn:clipid\":5501,\"media:group\":{\"media:content\":"
                + "{\"@url\":\"http://www.station.example/flood.mp4\",\"@type\":\"video/mp4\",\"@bitrate\":800}}}}}}}}}");
        StoryActivity story = (StoryActivity) Screens.open(StoryActivity.createIntentForUrl(RuntimeEnvironment.getApplication(),
                "http://www.station.example/story/5501/flood-watch"));
        View page = story.getWindow().getDecorView();
        assertTrue(Screens.idleUntil(() -> Feeds.texts(page).contains("Flood watch"), 10000));
        Feeds.find(page, SlideshowView.class).performClick();
        // The player view appears only once the clip starts, after the slideshow tap.
        assertTrue(Screens.idleUntil(() -> Feeds.find(page, FranklyVideoPlayer.class) != null, 10000));
        page.findViewById(R.id.frn_fullscreen_button).performClick();
        // Full screen hides the action bar, tracked in actionBarHidden.
        assertTrue(story.actionBarHidden);

        // Back first leaves full screen and brings the bar back, without finishing the story.
        story.onBackPressed();
        assertFalse(story.actionBarHidden);
        assertFalse(story.isFinishing());
    }

    /** From the main screen: the sections menu, Photos, then the first story of its list. */
    private static StoryActivity openPhotosStory() throws Exception {
        Intent main = Screens.launchMain();
        Activity screen = Screens.open(main);
        Menu menu = ((Toolbar) screen.findViewById(R.id.frn_toolbar)).getMenu();
        // The Photos entry is found by title in the sections submenu and passed straight to
        // onOptionsItemSelected.
        screen.onOptionsItemSelected(find(menu.findItem(R.id.frn_menu_sections).getSubMenu(), "Photos"));
        Activity section = Screens.open(shadowOf(screen).getNextStartedActivity());
        RecyclerView list = Feeds.find(section.getWindow().getDecorView(), RecyclerView.class);
        // The sample Photos feed holds two stories.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        Feeds.texts(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StoryActivity story = (StoryActivity) Screens.open(shadowOf(section).getNextStartedActivity());
        View page = story.getWindow().getDecorView();
        // The body WebView is added after the story loads, so callers can read its template at
        // once.
        assertTrue(Screens.idleUntil(() -> Feeds.find(page, WebView.class) != null, 10000));
        return story;
    }

    /**
     * Compares with contentEquals because a menu title is a CharSequence; a missing title fails
     * the test with AssertionError instead of returning null.
     */
    static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static String sample(String path) throws Exception {
        // The path resolves from the working directory, one level up into the stubs folder, and
        // the file is read whole as UTF-8.
        return new String(Files.readAllBytes(new File("../stubs/data/" + path).toPath()), "UTF-8");
    }
}
