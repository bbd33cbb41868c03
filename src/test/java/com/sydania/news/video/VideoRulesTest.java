package com.sydania.news.video;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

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

/** The rules under jobs 8 and 9: caption URLs, stream info, and the source a home video block plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private static final String PLATFORM = "https://platform.newsapp.example/streams/";
    private static final String STATION = "http://www.station.example/streams/";

    @Before
    public void setUp() throws Exception {
        AppConfigManager.getInstance().initLocally();
        StandIn.put("platform.newsapp.example", "/streams/live", "{\"streamUri\":\"" + STATION + "a.m3u8\",\"isLive\":true}");
        StandIn.put("platform.newsapp.example", "/streams/replay", "{\"streamUri\":\"" + STATION + "b.m3u8\",\"isLive\":false}");
        StandIn.put("platform.newsapp.example", "/streams/gone", "{\"streamUri\":\"" + STATION + "none.m3u8\",\"isLive\":true}");
        StandIn.put("www.station.example", "/streams/a.m3u8", "#EXTM3U\n");
        StandIn.put("www.station.example", "/streams/b.m3u8", "#EXTM3U\n");
    }

    @Test
    public void theCaptionUrlFillsTheTemplateWithTheClipIdAndThereIsNoneWithoutOne() {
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
        Section[] sections = new Gson().fromJson("["
                + "{title:'Live',layoutType:'videoBlock',video:{livestreamServiceUrl:'" + PLATFORM + "live'," + feed + "}},"
                + "{title:'Clips',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "b.m3u8'," + feed + "}},"
                + "{title:'Stream',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "b.m3u8'}},"
                + "{title:'Off air',layoutType:'videoBlock',video:{streamUrl:'" + STATION + "none.m3u8'}}]", Section[].class);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(Arrays.asList(sections)))).commitNow();
        final RecyclerView rows = Feeds.find(host.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(Screens.idleUntil(() -> rows.getAdapter().getItemCount() == 3, 10000));
        Feeds.texts(rows);

        LiveStream live = (LiveStream) played(rows, 0);
        assertEquals(STATION + "a.m3u8", live.streamUri);
        assertTrue(live.live);
        assertEquals(STATION + "c.mp4", played(rows, 1).getStreamUrl(false));
        LiveStream stream = (LiveStream) played(rows, 2);
        assertEquals(STATION + "b.m3u8", stream.streamUri);
        assertFalse(stream.live);
    }

    private static VideoItem played(RecyclerView rows, int position) {
        return (VideoItem) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frn_video_view).getTag();
    }
}
