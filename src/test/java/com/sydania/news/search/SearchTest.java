/*
 * Checks search against the news feed's search endpoint, from the query through the result list to
 * the story or clip a result opens. PlatformSearchManager replaces Robolectric's SearchManager
 * shadow so the search view gets the manifest's searchable info. setUp loads the local config and
 * serves an XML answer for park with three results, one of them archived. Tests either go through
 * the main screen's menu and search view, or start SearchArticleActivity directly with an
 * ACTION_SEARCH intent through search, then poll the result list. FeedSearch.search is also called
 * directly to check how result types and dates are parsed.
 */
package com.sydania.news.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.SearchArticleActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.ContentType;
import com.sydania.news.util.FeedSearch;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: searching stories and clips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.PlatformSearchManager.class)
public class SearchTest {
    /**
     * Host of both the search and the feed requests; the opened story's link and the clip's feed
     * path are built on it.
     */
    private static final String FEEDS = "developer.newsfeed.example";
    /**
     * Three results: 101, a live story with a last-edited time in GMT; 202, a clip with a creation
     * time in a named zone; 303, an archived story that is expected to be left out.
     */
    private static final String RESULTS = "<SEARCH><RESULTS>"
            + "<RESULT><TITLE>101</TITLE><HEADLINE>Park reopens</HEADLINE><SEARCHRESULTTYPE>1</SEARCHRESULTTYPE><STATUS>live</STATUS>"
            + "<LASTEDITEDDATE><DATE>4</DATE><MONTH>March</MONTH><YEAR>2024</YEAR><TIME>3:05 PM</TIME><TIMEZONE>GMT</TIMEZONE></LASTEDITEDDATE></RESULT>"
            + "<RESULT><TITLE>202</TITLE><HEADLINE>Park clip</HEADLINE><SEARCHRESULTTYPE>2</SEARCHRESULTTYPE>"
            + "<CREATIONDATE><DATE>1</DATE><MONTH>March</MONTH><YEAR>2024</YEAR><TIME>9:30 AM</TIME><TIMEZONE>America/New_York</TIMEZONE></CREATIONDATE></RESULT>"
            + "<RESULT><TITLE>303</TITLE><HEADLINE>Old park</HEADLINE><SEARCHRESULTTYPE>1</SEARCHRESULTTYPE><STATUS>archive</STATUS></RESULT>"
            + "</RESULTS></SEARCH>";

    /** The platform's search service: the searchable info of the activity's manifest, which Robolectric's own shadow leaves null. */
    @Implements(SearchManager.class)
    public static class PlatformSearchManager {
        /**
         * Reads the activity's meta-data from the package manager, then builds SearchableInfo with
         * the non-public static getActivityMetaData, called by reflection with a user id of 0.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            ActivityInfo activity = context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, context),
                    ClassParameter.from(ActivityInfo.class, activity), ClassParameter.from(int.class, 0));
        }
    }

    @Before
    public void setUp() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        AppConfigManager.getInstance().initLocally();
        // Served only for the query park; the other tests' queries are served separately or not at
        // all.
        StandIn.put(FEEDS, "/search?qu=park&affiliateno=750&num=50", RESULTS);
    }

    @Test
    public void theMainScreensSearchListsTheServedResultsAndATapOpensTheStory() throws Exception {
        Activity main = Screens.open(Screens.launchMain());
        // clickMenuItem starts the search screen, whose intent is then run through a controller so
        // that newIntent can be called on it later.
        shadowOf(main).clickMenuItem(R.id.frn_menu_search);
        ActivityController<SearchArticleActivity> search = Robolectric.buildActivity(SearchArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((SearchView) search.get().findViewById(R.id.frn_search_view)).setQuery("park", true);
        // Submitting the query starts a search intent, which is handed back to the same activity
        // with newIntent, as a single-top search screen receives it.
        search.newIntent(shadowOf(search.get()).getNextStartedActivity());

        RecyclerView results = (RecyclerView) search.get().findViewById(R.id.frn_search_results_view);
        // Two rows, not three, because the archived 303 is left out.
        assertTrue(Screens.idleUntil(() -> results.getAdapter().getItemCount() == 2
                && Feeds.texts(results).containsAll(Arrays.asList("Park reopens", "Park clip")), 10000));
        // a tap while the rows are being replaced, before they are laid out again, opens nothing
        View row = results.findViewHolderForAdapterPosition(0).itemView;
        // After notifyDataSetChanged, RecyclerView treats every adapter position as unknown until
        // the next layout, so clicking the old row finds no position and starts nothing.
        results.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(search.get()).getNextStartedActivity());
        // The result is unused; the call comes between the stale click and the next lookup of
        // position 0.
        Feeds.texts(results);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent story = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // Built from the result id 101 on the feed host with alt=json and the API key; the served
        // path below shows that the story screen adds clienttype and config when it requests it.
        assertArrayEquals(new String[] {"http://" + FEEDS + "/feed/stories/101?alt=json&apikey=SAMPLE_API_KEY"},
                story.getStringArrayExtra("arg_story_urls"));
        StandIn.put(FEEDS, "/feed/stories/101?alt=json&apikey=SAMPLE_API_KEY&clienttype=rssstory&config=media",
                "{\"rss\":{\"channel\":{\"item\":{\"title\":\"Park reopens today\",\"guid\":{\"#text\":\"101\"},\"description\":\"<p>Open again.</p>\"}}}}");
        Activity opened = Screens.open(story);
        assertTrue(Screens.idleUntil(() -> Feeds.texts(opened.getWindow().getDecorView()).contains("Park reopens today"), 10000));
    }

    @Test
    public void resultsAreStoriesOrClipsWithTheirDatesAndArchivedOnesAreLeftOut() throws Exception {
        // Parses the served XML directly, with no screen involved.
        List<FeedSearch.Result> results = FeedSearch.search(RuntimeEnvironment.getApplication(), "park");
        assertEquals(2, results.size());
        assertEquals("101", results.get(0).newsItemId);
        assertEquals("Park reopens", results.get(0).headline);
        assertEquals(ContentType.ARTICLE, results.get(0).searchResultType);
        assertEquals(new Date(1709564700000L), results.get(0).lastUpdated); // 2024-03-04 15:05 GMT
        // The story has only a last-edited date, so its creation date stays null.
        assertNull(results.get(0).createdAt);
        assertEquals(ContentType.VIDEO_CLIP, results.get(1).searchResultType);
        assertEquals(new Date(1709303400000L), results.get(1).createdAt); // 2024-03-01 09:30 in New York
    }

    @Test
    public void aTappedClipIsLoadedAndPlayedOrItsFailureToasted() throws Exception {
        RecyclerView results = (RecyclerView) search("park").findViewById(R.id.frn_search_results_view);
        // Row 1 is the clip 202.
        assertTrue(Screens.idleUntil(() -> results.getAdapter().getItemCount() == 2, 10000));
        Feeds.texts(results);
        // The clip's feed is not served yet, so the first tap must end in the load-failed toast.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Screens.idleUntil(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.frn_toast_video_load_failed)), 10000));

        // The clip feed now holds one mp4 media content, and its url is what the video screen is
        // expected to receive.
        StandIn.put(FEEDS, "/feed/clips/202?alt=json&apikey=SAMPLE_API_KEY&clienttype=rssstory&config=media", "{\"rss\":{\"channel\":{\"item\":{\"title\":\"Park clip\","
                + "\"wn:featuretype\":\"clip\",\"wn:clipid\":202,\"media:group\":{\"media:content\":"
                + "{\"@url\":\"http://www.station.example/park.mp4\",\"@type\":\"video/mp4\",\"@bitrate\":800}}}}}}");
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A one-element array lets the polling lambda keep the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] video = new Intent[1];
        // The video screen is started from the application, so its intent is read from the
        // application's shadow.
        assertTrue(Screens.idleUntil(() -> (video[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(FranklyVideoActivity.class.getName(), video[0].getComponent().getClassName());
        assertEquals("http://www.station.example/park.mp4", video[0].getStringExtra("link"));
    }

    @Test
    public void anEmptyResultAndAFailedRequestShowTheirMessages() throws Exception {
        // An empty RESULTS element gives zero results, which must show the no-results message.
        StandIn.put(FEEDS, "/search?qu=nothing&affiliateno=750&num=50", "<SEARCH><RESULTS/></SEARCH>");
        TextView empty = (TextView) search("nothing").findViewById(R.id.frn_search_message);
        assertTrue(Screens.idleUntil(() -> empty.isShown() && empty.getText().toString().equals("No results found."), 10000));

        // nothing is served for this query: the request fails
        TextView failed = (TextView) search("unserved").findViewById(R.id.frn_search_message);
        assertTrue(Screens.idleUntil(() -> failed.isShown() && failed.getText().toString().equals("The search failed."), 10000));
    }

    /**
     * Starts SearchArticleActivity directly with an ACTION_SEARCH intent holding the query,
     * skipping the main screen and the search view; setup brings it up to resumed.
     */
    private static Activity search(String query) {
        return Robolectric.buildActivity(SearchArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchArticleActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }
}
