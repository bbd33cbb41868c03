/*
 * Each rule the end-to-end video tests depend on is checked on its own.
 * CaptionSettings.buildMediaUrl maps a clip id to a URL, or to null. StreamFetcher.fetchStreamInfo
 * returns null when the stream URL in the JSON does not answer. A HomeFragment video block prefers
 * the livestream service, then the feed, then streamUrl, and drops a block whose stream does not
 * answer. The players clear captions and use their own start position when they are released or
 * given a new source. setUp prepares three stream-info answers, and only the live and replay ones
 * point at playlists that are also served.
 */
package com.sydania.news.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.fragment.HomeFragment;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.CaptionSettings;
import com.sydania.news.util.StreamFetcher;
import com.sydania.news.widget.FranklyVideoPlayer;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under jobs 8 and 9: caption URLs, stream info, the source a home video block plays, and the players' captions and start times. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    /**
     * Base for the stream-info JSON paths that setUp registers.
     */
    private static final String PLATFORM = "https://platform.newsapp.example/streams/";
    /**
     * Base for the playlists and clips that those JSON answers point to.
     */
    private static final String STATION = "http://www.station.example/streams/";

    @Before
    public void setUp() throws Exception {
        // Each test starts from the locally loaded configuration.
        AppConfigManager.getInstance().initLocally();
        StandIn.put("platform.newsapp.example", "/streams/live", "{\"streamUri\":\"" + STATION + "a.m3u8\",\"isLive\":true}");
        StandIn.put("platform.newsapp.example", "/streams/replay", "{\"streamUri\":\"" + STATION + "b.m3u8\",\"isLive\":false}");
        // Shaped like the live answer, but none.m3u8 is never served, so this one must give null.
        StandIn.put("platform.newsapp.example", "/streams/gone", "{\"streamUri\":\"" + STATION + "none.m3u8\",\"isLive\":true}");
        StandIn.put("www.station.example", "/streams/a.m3u8", "#EXTM3U\n");
        StandIn.put("www.station.example", "/streams/b.m3u8", "#EXTM3U\n");
    }

    @Test
    public void theCaptionUrlFillsTheTemplateWithTheClipIdAndThereIsNoneWithoutOne() {
        // Both the Integer and int overloads are used; null and -1 each count as no clip id.
        assertEquals("http://developer.newsfeed.example/feed/clips/42/captions", CaptionSettings.buildMediaUrl(Integer.valueOf(42)));
        assertNull(CaptionSettings.buildMediaUrl((Integer) null));
        assertNull(CaptionSettings.buildMediaUrl(-1));
    }

    @Test
    public void streamInfoTellsLiveFromNotLiveAndIsNoneWhenItsStreamDoesNotAnswer() {
        LiveStream live = StreamFetcher.fetchStreamInfo(PLATFORM + "live");
        assertEquals(STATION + "a.m3u8", live.streamUri);
        assertTrue(live.live);
        assertFalse(StreamFetcher.fetchStreamInfo(PLATFORM + "replay").live);
        assertNull(StreamFetcher.fetchStreamInfo(PLATFORM + "gone"));
    }

    @Test
    public void aVideoBlockPlaysItsLivestreamServiceElseItsFeedElseItsStreamUrlWhenThatAnswers() throws Exception {
        // a served clip without a thumbnail
        StandIn.put("developer.newsfeed.example", "/video/clips", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item>"
                + "<title>Clip</title><guid>c</guid><media:content url=\"" + STATION + "c.mp4\" type=\"video/mp4\" bitrate=\"300\"/></item></channel></rss>");
        String feed = "feed:{feedUrl:'http://developer.newsfeed.example/video/clips'}";
        // There are four blocks: Live has a service URL and a feed, Clips has a streamUrl and a
        // feed, Stream has only a streamUrl, and Off air has a streamUrl that never answers.
        Section[] sections = new Gson().fromJson("["
                + "{title:'Live',layoutType:'videoBlock',video:{livestreamServiceUrl:'" + PLATFORM + "live'," + feed + "}},"
                + "{title:'Clips',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "b.m3u8'," + feed + "}},"
                + "{title:'Stream',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "b.m3u8'}},"
                + "{title:'Off air',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "none.m3u8'}}]", Section[].class);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        final RecyclerView rows = Feeds.find(host.getWindow().getDecorView(), RecyclerView.class);
        // Three rows from four sections: the Off air block is dropped because its stream does not
        // answer, and rows 0 to 2 map to Live, Clips and Stream.
        assertTrue(Screens.idleUntil(() -> rows.getAdapter().getItemCount() == 3, 10000));
        Feeds.texts(rows);

        // The service URL wins over the block's feed, and the played item is the service's
        // LiveStream.
        LiveStream live = (LiveStream) played(rows, 0);
        assertEquals(STATION + "a.m3u8", live.streamUri);
        assertTrue(live.live);
        // The feed wins over streamUrl: the block plays c.mp4, not b.m3u8.
        assertEquals(STATION + "c.mp4", played(rows, 1).getStreamUrl(false));
        // With only streamUrl set, the item is still a LiveStream, carrying that URL with live
        // false.
        LiveStream stream = (LiveStream) played(rows, 2);
        assertEquals(STATION + "b.m3u8", stream.streamUri);
        assertFalse(stream.live);
    }

    @Test
    public void aBlocksClipOpensFullScreenPlayingWithItsCaptionsAndNotOnceTheListReleasedIt() throws Exception {
        StandIn.put("developer.newsfeed.example", "/video/captioned", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\" "
                + "xmlns:wn=\"http://www.worldnow.com/\"><channel><item><title>Clip</title><guid>c</guid><wn:clipid>4201</wn:clipid>"
                + "<media:content url=\"" + STATION + "c.mp4\" type=\"video/mp4\" bitrate=\"300\"/></item></channel></rss>");
        StandIn.put("developer.newsfeed.example", "/feed/clips/4201/captions",
                "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"0s\" end=\"60s\">Good evening</p></div></body></tt>");
        Section[] sections = new Gson().fromJson("[{title:'Live',layoutType:'videoBlock',video:{livestreamServiceUrl:'" + PLATFORM + "live'}},"
                + "{title:'Clips',layoutType:'videoBlock',video:{feed:{feedUrl:'http://developer.newsfeed.example/video/captioned'}}}]", Section[].class);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        final RecyclerView rows = Feeds.find(host.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> rows.getAdapter().getItemCount() == 2, 10000));
        Feeds.texts(rows);
        // Both rows must be laid out here, since player() reads the view holder without a null
        // check.
        FranklyVideoView live = player(rows, 0);
        FranklyVideoView clip = player(rows, 1);
        assertTrue(live.isLive());
        assertFalse(clip.isLive());

        // full screen, the clip starts by itself and shows its captions
        clip.findViewById(R.id.frn_fullscreen_button).performClick();
        // The started intent is opened directly, and its frn_video_view is the fullscreen player.
        FranklyVideoView full = (FranklyVideoView) Screens.open(shadowOf(host).getNextStartedActivity()).findViewById(R.id.frn_video_view);
        final TextView captions = (TextView) full.findViewById(R.id.frn_view_subtitles);
        assertTrue(Screens.idleUntil(() -> "Good evening".equals(captions.getText().toString()), 5000));
        // the same player given the live stream next shows none of them
        full.release();
        full.loadVideo(new FranklyVideoView.VideoWrapper((VideoItem) live.getTag()), sections[0], false, true, false);
        assertEquals("", captions.getText().toString());

        // released by the list, the clip opens no full screen
        clip.release();
        clip.findViewById(R.id.frn_fullscreen_button).performClick();
        // A null intent means the tap started no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theClipPlayerStartsANewClipAtItsOwnTimeWithoutTheCaptionsOfTheOneBefore() throws Exception {
        StandIn.put("developer.newsfeed.example", "/rules/captions",
                "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"0s\" end=\"60s\">First clip</p></div></body></tt>");
        Activity host = Robolectric.setupActivity(Activity.class);
        FranklyVideoPlayer player = new FranklyVideoPlayer(host);
        host.setContentView(player);
        player.setVideoViewCallbacks();
        VideoView video = (VideoView) player.findViewById(R.id.frn_video_view);
        // the first clip is moved to 5 s while its captions still load; the next one has none and starts at 2 s
        player.startPlayback(STATION + "a.mp4", "http://developer.newsfeed.example/rules/captions", 0);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        player.seekTo(5000);
        // This call carries no caption URL and is made while the first clip's captions may still
        // be loading.
        player.startPlayback(STATION + "b.mp4", null, 2000);
        // The condition is always false, so idleUntil serves as a plain 1000 ms wait that lets
        // pending work run; its result is ignored.
        Screens.idleUntil(() -> false, 1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        Screens.idleUntil(() -> false, 300);
        assertTrue(video.isPlaying());
        // Being at 2000 and not 5000 shows the earlier seek was not carried over to the new clip.
        assertEquals(2000, video.getCurrentPosition());
        // Empty text shows that captions loaded for the first clip are not shown over the second.
        assertEquals("", ((TextView) player.findViewById(R.id.frn_subtitle)).getText().toString());
    }

    private static FranklyVideoView player(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // first wait for the rows.
        return (FranklyVideoView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frn_video_view);
    }

    private static VideoItem played(RecyclerView rows, int position) {
        // The item a block plays is the tag set on its FranklyVideoView.
        return (VideoItem) player(rows, position).getTag();
    }
}
