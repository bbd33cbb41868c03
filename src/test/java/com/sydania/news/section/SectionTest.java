/*
 * Drives the section screens under Robolectric. SectionActivity is opened with a Section taken
 * from the local config or parsed from inline JSON, and the shown stories are read back from its
 * RecyclerView. Feed responses are registered on StandIn by host and path before a screen asks for
 * them. Each wait goes through Screens.idleUntil with a 10000 limit, not a sleep. The config
 * singleton is reset in setUp, and the subsections test changes it and restores it at its end.
 */
package com.sydania.news.section;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.SubSectionsActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a section's story list pages on, its subsections sit under bars and open as tabs, and a pull refreshes. */
@RunWith(RobolectricTestRunner.class)
public class SectionTest {
    /**
     * Host that every feed URL here is built on, and under which StandIn responses are registered.
     */
    private static final String FEEDS = "developer.newsfeed.example";

    @Before
    public void setUp() {
        // Reloads the shared config before every test, so sections.get(1) and brandCustomization
        // start from the local values whatever an earlier test changed.
        AppConfigManager.getInstance().initLocally();
    }

    @Test
    public void aSectionListsItsStoriesAndPagesOnAtTheEnd() throws Exception {
        // The second configured section: its first page is served at the bare feed path, and later
        // pages at the full query string.
        Section news = AppConfigManager.getInstance().getConfig().sections.get(1);
        String[] first = new String[20];
        // Exactly twenty stories, so the first page is full and reaching its end asks for another
        // page.
        for (int i = 0; i < 20; i++) {
            first[i] = "Story " + (i + 1);
        }
        String feed = "/feed/categories/1002/stories";
        StandIn.put(FEEDS, feed, Feeds.rss(first));
        // The second page is keyed on the full query: after 20 stories the next start-index is 20
        // + 1 = 21, with the page size still 20.
        StandIn.put(FEEDS, feed + "?apikey=SAMPLE_API_KEY&context-affiliate-id=750&alt=xml&num-results=20&start-index=21",
                Feeds.rss("Story 21", "Story 22"));

        Activity screen = Screens.open(SectionActivity.newIntent(RuntimeEnvironment.getApplication(), news));
        final RecyclerView list = Feeds.find(screen.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000));
        assertTrue(Feeds.texts(list).containsAll(Arrays.asList("Story 1", "Story 20")));

        // Scrolling to the last of the 20 rows triggers the next page, and the count becomes 20 +
        // 2 = 22.
        list.scrollToPosition(19);
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 22, 10000));
        // the third page cannot be read: its spinner stops
        StandIn.put(FEEDS, feed + "?apikey=SAMPLE_API_KEY&context-affiliate-id=750&alt=xml&num-results=20&start-index=23", "?");
        // The third page starts at 22 + 1 = 23 and is answered with a body that is not a feed, so
        // the request is made but adds no stories.
        list.scrollToPosition(21);
        assertTrue(Feeds.texts(list).contains("Story 22"));
        // Waits for the request itself, so the spinner check below comes after the failed load and
        // not before it starts.
        assertTrue(Screens.idleUntil(() -> StandIn.server().requested().toString().contains("start-index=23"), 10000));
        View loading = screen.findViewById(R.id.frn_progress_bar_loading);
        assertTrue(Screens.idleUntil(() -> !loading.isShown(), 10000));
    }

    @Test
    public void aFeedThatCannotBeReadSaysSo() throws Exception {
        // an image enclosure without its url
        StandIn.put(FEEDS, "/broken", "<rss><channel><item><title>A</title><link>http://www.station.example/a</link>"
                + "<enclosure type=\"image/jpeg\"/></item></channel></rss>");
        // Gson reads this single-quoted JSON leniently and yields one feed at /broken with no
        // subsections.
        Section broken = new Gson().fromJson("{title:'Broken',feeds:[{feedUrl:'http://" + FEEDS + "/broken'}]}", Section.class);
        Activity screen = Screens.open(SectionActivity.newIntent(RuntimeEnvironment.getApplication(), broken));
        assertTrue(Screens.idleUntil(() -> Feeds.texts(screen.getWindow().getDecorView()).contains("The stories could not be loaded."), 10000));
    }

    @Test
    public void aSectionWithNullSubsectionsListsItsOwnStories() throws Exception {
        StandIn.put(FEEDS, "/local", Feeds.rss("Fair opens"));
        // subsections is explicitly null, so the fragment must list the section's own feed.
        Section local = new Gson().fromJson("{title:'Local',subsections:null,feeds:[{feedUrl:'http://" + FEEDS + "/local'}]}", Section.class);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Hosted on a bare FragmentActivity, so no SectionActivity code runs; commitNow attaches
        // the fragment before the wait begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StoryListFragment.newInstance(local)).commitNow();
        assertTrue(Screens.idleUntil(() -> Feeds.texts(host.getWindow().getDecorView()).contains("Fair opens"), 10000));
    }

    @Test
    public void subsectionsShowUnderTheirBarsOpenAsTabsAndRefreshOnAPull() throws Exception {
        Section sports = new Gson().fromJson("{title:'Sports',subsections:["
                + "{title:'Football',displayCount:2,feeds:[{feedUrl:'http://" + FEEDS + "/sub/football'}]},"
                + "{title:'Golf',displayCount:2,feeds:[{feedUrl:'http://" + FEEDS + "/sub/golf'}]}]}", Section.class);
        StandIn.put(FEEDS, "/sub/football", Feeds.rss("Kickoff", "Touchdown"));
        StandIn.put(FEEDS, "/sub/golf", Feeds.rss("Birdie"));

        Activity section = Screens.open(SectionActivity.newIntent(RuntimeEnvironment.getApplication(), sports));
        final RecyclerView list = Feeds.find(section.getWindow().getDecorView(), RecyclerView.class);
        // Five rows: a bar and two stories for Football, then a bar and one story for Golf (1 + 2
        // + 1 + 1).
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 5, 10000));
        assertEquals(Arrays.asList("FOOTBALL", "Kickoff", "Touchdown", "GOLF", "Birdie"), headlines(list));

        // Position 3 is the GOLF bar (0 FOOTBALL, 1 Kickoff, 2 Touchdown, 3 GOLF), so the tabs
        // should open on Golf.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent tabsIntent = shadowOf(section).getNextStartedActivity();
        assertEquals(SubSectionsActivity.class.getName(), tabsIntent.getComponent().getClassName());
        AnalyticsTracker.initialize(RuntimeEnvironment.getApplication());
        // Hit count before the tabs screen opens; only hits after this index are checked, so
        // earlier screens' reports can't match.
        int sent = GoogleAnalytics.getInstance(section).getHits().size();
        final Activity tabs = Screens.open(tabsIntent);
        assertTrue(Feeds.texts(tabs.getWindow().getDecorView()).containsAll(Arrays.asList("Sports", "Football", "Golf")));
        // the screen reported is the tab shown
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(tabs).getHits();
        // &cd is the hit's screen name; the first category screen reported must be the tapped Golf
        // tab, not the first tab.
        assertEquals("category/Golf", hits.subList(sent, hits.size()).stream().map(hit -> hit.get("&cd"))
                .filter(screen -> screen != null && screen.startsWith("category/")).findFirst().orElse(null));
        assertTrue(Screens.idleUntil(() -> Feeds.texts(Feeds.find(tabs.getWindow().getDecorView(), RecyclerView.class)).contains("Birdie"), 10000));

        StandIn.put(FEEDS, "/sub/golf", Feeds.rss("Eagle"));
        SwipeRefreshLayout pull = Feeds.find(tabs.getWindow().getDecorView(), SwipeRefreshLayout.class);
        // Set first, so the last assertion shows the refresh turned the indicator off.
        pull.setRefreshing(true);
        // The listener field is private; calling it does what a pull gesture would, without faking
        // touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(Screens.idleUntil(() -> Feeds.texts(Feeds.find(tabs.getWindow().getDecorView(), RecyclerView.class)).contains("Eagle"), 10000));
        assertFalse(pull.isRefreshing());

        // a config without brand customization shows the tabs too
        AppConfigManager.getInstance().getConfig().brandCustomization = null;
        // The same tabs intent is reopened with brand customization removed; the tab strip must
        // still be visible.
        assertEquals(View.VISIBLE, Screens.open(tabsIntent).findViewById(R.id.frn_tabs).getVisibility());
        AppConfigManager.getInstance().initLocally();
    }

    @Test
    public void aRecreatedSectionKeepsOneListAndItsBarsStillOpenTheTabs() throws Exception {
        Section sports = new Gson().fromJson("{title:'Sports',subsections:["
                + "{title:'Football',displayCount:2,feeds:[{feedUrl:'http://" + FEEDS + "/sub/football'}]},"
                + "{title:'Golf',displayCount:2,feeds:[{feedUrl:'http://" + FEEDS + "/sub/golf'}]}]}", Section.class);
        StandIn.put(FEEDS, "/sub/football", Feeds.rss("Kickoff"));
        StandIn.put(FEEDS, "/sub/golf", Feeds.rss("Birdie"));
        // setup() creates and resumes the activity, then recreate() destroys and rebuilds it as on
        // a configuration change.
        ActivityController<SectionActivity> section = Robolectric.buildActivity(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), sports)).setup().recreate();
        // A rebuild that added a second list fragment next to the restored one would count two
        // here.
        assertEquals(1, section.get().getSupportFragmentManager().getFragments().size());
        RecyclerView list = Feeds.find(section.get().getWindow().getDecorView(), RecyclerView.class);
        // Four rows: FOOTBALL, Kickoff, GOLF, Birdie, one story for each subsection.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 4, 10000));
        Feeds.texts(list);
        // Position 2 is the GOLF bar; its click must still start the tabs screen from the rebuilt
        // activity.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(SubSectionsActivity.class.getName(), shadowOf(section.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The section bars and headlines of the list, in order. */
    private static List<String> headlines(RecyclerView list) {
        // removeIf edits the list Feeds.texts returned, dropping empty texts, any text holding the
        // filtered number and the bare By label, which leaves bars and headlines.
        List<String> texts = Feeds.texts(list);
        texts.removeIf(text -> text.isEmpty() || text.contains("2024") || text.equals("By"));
        return texts;
    }
}
