/*
 * Exercises HomeFragment, whose RecyclerView rows are built from a list of Section objects with
 * each row kind chosen by layoutType. The first test goes through the launcher with the built-in
 * config and the feeds at categories 1001 and 1002. The second builds seven sections from JSON
 * with Gson, serves their feeds, closings and a weather report, and checks the nine view types and
 * their texts. The third checks that a section failing to load still hides the progress bar.
 * home() finds the fragment among the activity's support fragments.
 */
package com.sydania.news.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.HomeFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.NewsItemHeroCarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the main screen's home page, its rows chosen by each section's layoutType. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every feed answer in these tests is registered under this host, and section feedUrls point
     * at it.
     */
    private static final String FEEDS = "developer.newsfeed.example";

    @Before
    public void setUp() {
        App.setLaunched(false);
        // A fresh launch by a user who is not new goes to the main screen rather than onboarding.
        Prefs.putBoolean("new_user", false);
    }

    @Test
    public void theLauncherOpensTheMainScreenWithTheStoriesOfTheHomeFeeds() throws Exception {
        StandIn.put(FEEDS, "/feed/categories/1001/stories", Feeds.rss("Hero one", "Hero two"));
        StandIn.put(FEEDS, "/feed/categories/1002/stories", Feeds.rss("Latest one", "Latest two"));
        Intent main = Screens.launchMain();
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());

        final FragmentActivity screen = (FragmentActivity) Screens.open(main);
        final List<String> expected = Arrays.asList("TOP STORIES", "Hero one", "Hero two", "LATEST NEWS", "Latest one", "Latest two");
        // Waits until the uppercased section titles and both stories of each feed are shown in the
        // home page.
        assertTrue(Screens.idleUntil(() -> Feeds.texts(home(screen).getView()).containsAll(expected), 10000));

        RecyclerView rows = Feeds.find(home(screen).getView(), RecyclerView.class);
        // The row at adapter position 2 is a story, and clicking it starts StoryActivity.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(StoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachLayoutTypeGetsItsOwnRowInTheOrderOfTheSections() throws Exception {
        // The local config supplies the weather conditions provider and the selected location used
        // to build the report URL below.
        AppConfigManager.getInstance().initLocally();
        AppConfig config = AppConfigManager.getInstance().getConfig();
        StandIn.put(FEEDS, "/rows/hero", Feeds.rss("Carousel story"));
        StandIn.put(FEEDS, "/rows/list", Feeds.rss("Listed A", "Listed B"));
        // an RSS clip (no clip id): its still and stream from media:thumbnail and media:content
        StandIn.put(FEEDS, "/rows/clips", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><title>Clip</title><guid>c</guid>"
                + "<media:thumbnail url=\"http://www.station.example/c.png\"/>"
                + "<media:content url=\"http://www.station.example/c.mp4\" type=\"video/mp4\" bitrate=\"300\"/></item></channel></rss>");
        StandIn.put("platform.newsapp.example", "/api/closings/status",
                "{\"closings\":[{\"organization\":{\"id\":\"42\",\"name\":\"Lincoln School\"},\"status\":\"Closed\"}]}");
        // Following organization 42 makes the closings row show Lincoln School's status.
        Prefs.putString("checked_organization", "42");
        String report = config.getWsiConditionsProvider().buildReportUrl(config.getSelectedLatLng());
        // The path registered is the part of the built report URL from "/2004" onward, so it
        // matches whatever the provider requests for that location.
        StandIn.put("data-services.belronor.com", report.substring(report.indexOf("/2004")), "<Report><Alert Type=\"Tornado Warning\" "
                + "Headline=\"Tornado warning until 5 PM\" StartTime=\"24:03:04:01:00:00\" EndTime=\"24:03:04:05:00:00\"/></Report>");
        // Gson's lenient parsing accepts the unquoted names and single-quoted strings of this
        // section list.
        Section[] sections = new Gson().fromJson("["
                + "{title:'Top',layoutType:'heroCarousel',displayCount:3,feeds:[{feedUrl:'http://" + FEEDS + "/rows/hero'}]},"
                + "{title:'Sports',layoutType:'categoryBlock'},"
                + "{title:'More',layoutType:'categoryCarousel',subsections:[{title:'Golf'},{title:'Tennis'}]},"
                + "{title:'Latest',layoutType:'itemVerticalList',displayCount:2,feeds:[{feedUrl:'http://" + FEEDS + "/rows/list'}]},"
                + "{title:'Watch',layoutType:'videoBlock',video:{feed:{feedUrl:'http://" + FEEDS + "/rows/clips'}}},"
                + "{title:'Closings',layoutType:'closingsAlert'},"
                + "{title:'Alerts',layoutType:'severeWeatherAlert'}]", Section[].class);

        final FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        final RecyclerView rows = Feeds.find(host.getWindow().getDecorView(), RecyclerView.class);
        // Seven sections make nine rows because the itemVerticalList section takes three of them.
        assertTrue(Screens.idleUntil(() -> rows.getAdapter().getItemCount() == 9, 10000));

        // hero carousel, category block, category carousel, list bar + first story + other story, video, closings, weather
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            types.add(rows.getAdapter().getItemViewType(i));
        }
        // View types follow the layout kind rather than the position: the category block has type
        // 2 and the category carousel type 1, though they sit in rows 1 and 2.
        assertEquals(Arrays.asList(0, 2, 1, 3, 4, 5, 6, 7, 8), types);
        final List<String> expected = Arrays.asList("Carousel story", "SPORTS", "GOLF", "TENNIS", "LATEST", "Listed A", "Listed B",
                "Lincoln School", "Tornado warning until 5 PM");
        assertTrue(Screens.idleUntil(() -> Feeds.texts(host.getWindow().getDecorView()).containsAll(expected), 5000));
        // bound again at once to a section whose feed does not answer, the carousel shows nothing of the load before
        NewsItemHeroCarouselView hero = (NewsItemHeroCarouselView) rows.findViewHolderForAdapterPosition(0).itemView;
        hero.setNewItems(sections[3]);
        hero.setNewItems(new Gson().fromJson("{feeds:[{feedUrl:'http://" + FEEDS + "/rows/none'}]}", Section.class));
        // The full 1000 ms passes, so a late result from the first binding would have arrived
        // before the check.
        Screens.idleUntil(() -> false, 1000);
        assertFalse(Feeds.texts(hero).contains("Listed A"));

        // Row 1 is the category block, and clicking it opens SectionActivity.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(SectionActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSectionThatFailsToLoadStillEndsTheProgress() throws Exception {
        // An answer that is not JSON makes the livestream load of the only section fail.
        StandIn.put("platform.newsapp.example", "/api/livestream-broken", "not json");
        Section[] sections = new Gson().fromJson("[{title:'Live',layoutType:'videoBlock',"
                + "video:{livestreamServiceUrl:'https://platform.newsapp.example/api/livestream-broken'}}]", Section[].class);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        View progress = host.findViewById(R.id.frn_progress_bar_loading);
        // The progress bar is shown while the section loads and must be hidden within 10000 ms
        // even though the load fails.
        assertTrue(progress.isShown());
        assertTrue(Screens.idleUntil(() -> !progress.isShown(), 10000));
    }

    private static Fragment home(FragmentActivity screen) {
        // Returns the first HomeFragment among the support fragments and fails the test if there
        // is none.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no home page");
    }
}
