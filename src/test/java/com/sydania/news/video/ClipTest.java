/*
 * Drives the main screen end to end under Robolectric. It puts a one-clip RSS feed and a TTML
 * caption file into StandIn, selects the third tab and taps the first clip. It then opens the
 * started intent as FranklyVideoActivity and waits for the view's path to equal the feed's media
 * URL. After firing the prepared callback by hand, it waits for playback and caption text, then
 * checks the exit result. listShowing is polled rather than called once because the list fills
 * asynchronously.
 */
package com.sydania.news.video;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a clip tapped in the video tab plays after its pre-roll, with captions, and returns where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class ClipTest {
    /**
     * Host key for both the clip feed and its caption file.
     */
    private static final String FEEDS = "developer.newsfeed.example";
    /**
     * Appears both in the feed's media:content URL and in the path assertion, so the two must stay
     * the same string.
     */
    private static final String STREAM = "http://www.station.example/clips/7301.mp4";

    @Before
    public void setUp() {
        // App's launched flag and the new_user preference are process-wide, so they are reset
        // before each test rather than carried over from an earlier one.
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
    }

    @Test
    public void aClipTappedInTheVideoTabPlaysItsStreamAfterTheAbsentPrerollAndReturnsItsStopPosition() throws Exception {
        StandIn.put(FEEDS, "/feed/categories/1003/clips", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:wn=\"http://www.worldnow.com/\">"
                + "<channel><item><title>Morning weather forecast</title><guid>7301</guid><wn:clipid>7301</wn:clipid>"
                + "<media:content url=\"" + STREAM + "\" type=\"video/mp4\" bitrate=\"400\"/></item></channel></rss>");
        // The path carries 7301 from wn:clipid. VideoRulesTest shows that buildMediaUrl(42) gives
        // .../feed/clips/42/captions, so the id here and the id in the feed must match.
        StandIn.put(FEEDS, "/feed/clips/7301/captions",
                "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"0s\" end=\"10s\">Good morning</p></div></body></tt>");
        // Enabled before the player opens, because the test later waits for caption text.
        CaptionSettings.setCaptionEnabled(RuntimeEnvironment.getApplication(), true);

        final Activity screen = Screens.open(Screens.launchMain());
        Feeds.find(screen.getWindow().getDecorView(), TabLayout.class).getTabAt(2).select();
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        final RecyclerView[] clips = new RecyclerView[1];
        // Polls for up to 10000 ms. The assignment inside the condition keeps the latest result,
        // so clips[0] holds the matching list once the wait returns true.
        assertTrue(Screens.idleUntil(() -> (clips[0] = listShowing(screen.getWindow().getDecorView(), "Morning weather forecast")) != null, 10000));
        // Position 0 is the feed's only item. The wait above ensures its holder is laid out, since
        // findViewHolderForAdapterPosition gives null otherwise.
        clips[0].findViewHolderForAdapterPosition(0).itemView.performClick();

        // getNextStartedActivity hands over the intent the tap started, which the test then opens
        // itself.
        Intent clip = shadowOf(screen).getNextStartedActivity();
        assertEquals(FranklyVideoActivity.class.getName(), clip.getComponent().getClassName());
        final Activity player = Screens.open(clip);
        final VideoView video = (VideoView) player.findViewById(R.id.frn_video_view);
        // the pre-roll is asked for first; the IMA stand-in reports no ad and the content starts
        assertTrue(Screens.idleUntil(() -> STREAM.equals(shadowOf(video).getVideoPath()), 5000));
        assertTrue(ShadowLog.getLogsForTag("ImaAdsController").stream().anyMatch(log -> log.msg.equals("IMA Event: CONTENT_RESUME_REQUESTED")));

        // Robolectric never prepares media on its own, so the registered OnPreparedListener is
        // called with a null MediaPlayer to move the player past preparation.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        final SubtitleLayout captions = (SubtitleLayout) player.findViewById(R.id.frn_subtitle);
        // "Good morning" is the cue from 0 s to 10 s in the caption file.
        assertTrue(Screens.idleUntil(() -> video.isPlaying() && "Good morning".equals(captions.getText().toString()), 10000));

        // The position sought here must come back under stopPosition; the -1 default makes a
        // missing extra fail the comparison.
        video.seekTo(42000);
        player.findViewById(R.id.frn_exit_button).performClick();
        assertEquals(42000, shadowOf(player).getResultIntent().getIntExtra("stopPosition", -1));
    }

    /** The shown list under root whose texts include text, or null. */
    static RecyclerView listShowing(View root, String text) {
        // The root is checked before its children, so an outer matching list wins. isShown skips
        // lists in tabs that are not showing.
        if (root instanceof RecyclerView && root.isShown() && Feeds.texts(root).contains(text)) {
            return (RecyclerView) root;
        }
        // Depth-first search over the children in index order, returning the first match. A view
        // that is neither a matching list nor a group yields null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = listShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
