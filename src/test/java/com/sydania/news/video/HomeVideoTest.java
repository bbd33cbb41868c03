/*
 * Covers the home page's video block. A JSON answer supplies streamUri, and the block plays it in
 * place. Its fullscreen button then starts FranklyExoVideoActivity, whose exit result carries a
 * VideoTimestamp for the same URL. Two further tests parse Section arrays with Gson and add
 * HomeFragment to a bare FragmentActivity. One scrolls a short screen so that two video rows are
 * each only partly visible. The other pauses and resumes the host while a clip plays. videoBlock
 * finds the row by its adapter view type and scrolls to it before searching for the player.
 */
package com.sydania.news.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyExoVideoActivity;
import com.sydania.news.fragment.HomeFragment;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.Prefs;
import com.sydania.news.util.StreamFetcher;
import com.sydania.news.widget.FranklyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the home page's video block plays the live stream in place, then full screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeVideoTest {
    /**
     * Sent as streamUri and expected back both on the block's tag and in the fullscreen result.
     */
    private static final String STREAM = "http://www.station.example/live/news.m3u8";

    @Before
    public void setUp() {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
    }

    @Test
    public void theHomeVideoBlockGetsItsStreamFromTheLivestreamServiceAndOpensFullScreenWithIt() throws Exception {
        // streamUri and isLive become LiveStream's streamUri and live, as VideoRulesTest also
        // asserts.
        StandIn.put("platform.newsapp.example", "/api/livestream", "{\"streamUri\":\"" + STREAM + "\",\"isLive\":true}");
        // The playlist itself must answer too: VideoRulesTest shows fetchStreamInfo gives null
        // when the stream URL does not.
        StandIn.put("www.station.example", "/live/news.m3u8", "#EXTM3U\n");
        StandIn.put("developer.newsfeed.example", "/feed/categories/1002/stories", Feeds.rss("One", "Two", "Three"));

        final Activity screen = Screens.open(Screens.launchMain());
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.frn_section_recycler_view);
        // A one-element array so the polling lambda can keep the player it finds.
        final FranklyVideoView[] block = new FranklyVideoView[1];
        // scrolled to, the live stream plays muted in place, marked live
        assertTrue(Screens.idleUntil(() -> (block[0] = videoBlock(rows)) != null
                && block[0].findViewById(R.id.frn_text_live).isShown() && block[0].findViewById(R.id.frn_text_mute).isShown(), 10000));
        // The block's tag holds the LiveStream it was bound with.
        assertEquals(STREAM, ((LiveStream) block[0].getTag()).streamUri);

        // scrolled just off the bottom and back, the row comes back from the list's cache without a new bind
        int off = rows.getHeight() - rows.findContainingItemView(block[0]).getTop();
        rows.scrollBy(0, -off);
        // A null here confirms the row was detached by the scroll.
        assertNull(rows.findContainingItemView(block[0]));
        // The same amount back. The held block[0] reference is then tapped, so this works only if
        // the very same view returns.
        rows.scrollBy(0, off);
        block[0].findViewById(R.id.frn_fullscreen_button_live).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(FranklyExoVideoActivity.class.getName(), full.getComponent().getClassName());
        final Activity player = Screens.open(full);
        final View live = player.findViewById(R.id.frn_text_live);
        // Waits for the live label and for the loading spinner to go, which shows the fullscreen
        // player has the stream.
        assertTrue(Screens.idleUntil(() -> live.isShown() && !player.findViewById(R.id.frn_progress_bar_loading).isShown(), 5000));

        player.findViewById(R.id.frn_exit_button).performClick();
        Intent result = shadowOf(player).getResultIntent();
        // arg_stop_position holds a Parcelable VideoTimestamp, whose url must be the stream that
        // was played.
        assertEquals(STREAM, ((FranklyVideoView.VideoTimestamp) result.getParcelableExtra("arg_stop_position")).url);
        // Hands the result back to the home screen so its result handling runs with it. Nothing is
        // asserted afterwards, so passing means no exception.
        shadowOf(screen).receiveResult(full, Activity.RESULT_OK, result);

        // an empty answer of the livestream service is no stream
        StandIn.put("platform.newsapp.example", "/api/empty", "");
        // An empty body yields null rather than a LiveStream with empty fields.
        assertNull(StreamFetcher.fetchStreamInfo("https://platform.newsapp.example/api/empty"));
    }

    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void aScrollWithTwoVideoRowsAndNoRowWhollyShownIsNoCrash() throws Exception {
        StandIn.put("developer.newsfeed.example", "/rows/clips", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item>"
                + "<title>Clip</title><guid>c</guid><media:content url=\"http://www.station.example/c.mp4\" type=\"video/mp4\"/></item></channel></rss>");
        // Gson's fromJson reads leniently, which is why single quotes and unquoted names parse.
        String block = "{layoutType:'videoBlock',video:{feed:{feedUrl:'http://developer.newsfeed.example/rows/clips'}}}";
        Section[] sections = new Gson().fromJson("[" + block + "," + block + "]", Section[].class);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        RecyclerView rows = Feeds.find(host.getWindow().getDecorView(), RecyclerView.class);
        // Waits for both rows to be in the adapter and for at least one to be laid out.
        assertTrue(Screens.idleUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() > 0, 10000));

        // both rows in part
        rows.scrollBy(0, rows.getChildAt(0).getHeight() - rows.getHeight() / 2);
        assertEquals(2, rows.getChildCount());
        // NO_POSITION proves no row is wholly visible, which is the case this test exists for.
        assertEquals(RecyclerView.NO_POSITION, ((LinearLayoutManager) rows.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        // A one-pixel smooth scroll runs the list's scroll handling in that state. The test passes
        // if nothing throws.
        rows.smoothScrollBy(0, 1);
    }

    @Test
    public void aHomeClipPausedWithTheScreenGoesOnFromWhereItWas() throws Exception {
        StandIn.put("developer.newsfeed.example", "/rows/clip", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item>"
                + "<title>Clip</title><guid>c</guid><media:content url=\"http://www.station.example/c.mp4\" type=\"video/mp4\"/></item></channel></rss>");
        Section[] sections = new Gson().fromJson("[{layoutType:'videoBlock',video:{feed:{feedUrl:'http://developer.newsfeed.example/rows/clip'}}}]", Section[].class);
        // The ActivityController is kept, unlike setupActivity above, so the test can drive pause
        // and resume.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        final FranklyVideoView[] clip = new FranklyVideoView[1];
        // Waits until the clip has played past 1000 ms, so a restart from zero after resume would
        // show.
        assertTrue(Screens.idleUntil(() -> (clip[0] = Feeds.find(host.get().getWindow().getDecorView(), FranklyVideoView.class)) != null
                && clip[0].getTimestamp().position > 1000, 10000));

        // The position must still be past 1000 after pause and resume, so the clip did not start
        // over.
        host.pause().resume();
        assertTrue(clip[0].getTimestamp().position > 1000);
    }

    /** Scrolls the home rows to the video block and returns its shown player, or null. */
    private static FranklyVideoView videoBlock(RecyclerView rows) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // The video block is found by the hard-coded view type 6, so renumbering the adapter's
            // types breaks this lookup.
            if (rows.getAdapter().getItemViewType(i) == 6) {
                // Scrolling first makes the row laid out, so its player exists in the view tree
                // when the search runs.
                rows.scrollToPosition(i);
                return Feeds.find(rows, FranklyVideoView.class);
            }
        }
        return null;
    }
}
