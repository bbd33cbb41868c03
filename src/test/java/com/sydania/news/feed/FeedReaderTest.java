/*
 * Checks FeedReader and XmlFeedParser on RSS and JSON feeds. read() registers a body for a path on
 * the feed host and parses it through FeedReader with the full URL, so each test sees what the
 * reader turns a given body into: NewsArticle for stories, VideoItem for clips, and null for a
 * body that is neither. The XML case covers title trimming, dropping items without a link,
 * renditions chosen by bitrate, and a pubDate rewritten with a +0000 offset. The JSON case covers
 * arrays and single items, the wn: image and surfaceable fields, and a clip whose MP4 has no
 * bitrate.
 */
package com.sydania.news.feed;

import com.sydania.news.Feeds;
import com.sydania.news.StandIn;
import com.sydania.news.model.article.media.Article;
import com.sydania.news.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The feed readers: RSS/XML and JSON items, their images and their video clips. */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {
    private static final String HOST = "developer.newsfeed.example";
    private static final String IMG = "http://www.station.example/i/";
    private static final String CLIP = "http://www.station.example/c/";

    /**
     * Each call replaces whatever was registered for that path, so tests reusing a path see only
     * the latest body.
     */
    private static List<NewsItem> read(String path, String content) throws Exception {
        StandIn.put(HOST, path, content);
        return new FeedReader("http://" + HOST + path).parseMessages();
    }

    @Test
    public void xmlItemsBecomeArticlesAndClipsWithTheirImagesAndRenditions() throws Exception {
        String xml = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>feed</title>"
                + "<item><title> Bridge reopens </title><link>http://www.station.example/story/1</link><guid>g1</guid>"
                + "<pubDate>Mon, 04 Mar 2024 15:05:00 GMT</pubDate><description>Traffic moves again.</description>"
                + "<enclosure url=\"" + IMG + "1.jpg\" type=\"image/jpeg\" length=\"1200\"/>"
                + "<media:thumbnail url=\"" + IMG + "1t.jpg\" width=\"120\"/></item>"
                + "<item><title>No link, dropped</title><guid>g2</guid></item>"
                + "<item><title>Clip</title><guid>g3</guid><media:group>"
                + "<media:content url=\"" + CLIP + "3-lo.mp4\" type=\"video/mp4\" bitrate=\"300\"/>"
                + "<media:content url=\"" + CLIP + "3-hi.mp4\" type=\"video/mp4\" bitrate=\"1800\"/></media:group></item>"
                + "</channel></rss>";
        // The newline and spaces before the rss tag must not stop the body from being read as XML.
        List<NewsItem> items = read("/xml/feed", "\n  " + xml);
        // Three items go in and the one with no link and no media is dropped, leaving the article
        // and the clip.
        assertEquals(2, items.size());

        NewsArticle article = (NewsArticle) items.get(0);
        // The spaces around the title in the feed are trimmed.
        assertEquals("Bridge reopens", article.getTitle());
        assertEquals("http://www.station.example/story/1", article.getLink());
        assertEquals("g1", article.getGuid().getText());
        assertEquals("Traffic moves again.", article.getDescription());
        // A date given in GMT is written back with a +0000 offset.
        assertEquals("Mon, 04 Mar 2024 15:05:00 +0000", article.getPubDate());
        assertEquals(IMG + "1.jpg", article.getEnclosure().getUrl());
        assertEquals(IMG + "1t.jpg", article.getThumbnail().getUrl());

        VideoItem clip = (VideoItem) items.get(1);
        assertEquals("Clip", clip.getTitle());
        // The true flag picks the 1800 rendition and false picks the 300 one.
        assertEquals(CLIP + "3-hi.mp4", clip.getStreamUrl(true));
        assertEquals(CLIP + "3-lo.mp4", clip.getStreamUrl(false));
        // clip link: the first rendition when the item names none
        assertEquals(CLIP + "3-lo.mp4", clip.getLink());

        // Given 1 as its second argument, parseItems returns a single article from the same XML
        // that gave two items above.
        assertEquals(1, XmlFeedParser.parseItems(xml, 1, "").size());
        // items the full reading keeps none of are read plainly, without the channel's own link
        List<Article> plain = XmlFeedParser.parseItems("<rss><channel><link>http://www.station.example/</link>"
                + "<item><title>A</title></item><item><title>B</title></item></channel></rss>", 10, "");
        assertEquals(2, plain.size());
        // The channel's own link is not copied onto items that have none.
        assertNull(plain.get(0).getLink());
    }

    @Test
    public void feedDatesAreReadInEnglishOnADeviceInAnotherLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German default locale, the English day and month names of the feed must still be
        // read the same way.
        Locale.setDefault(Locale.GERMANY);
        try {
            String date = read("/xml/dated", Feeds.rss("Dated")).get(0).getPubDate();
            assertEquals("Mon, 04 Mar 2024 15:05:00 +0000", date);
            // parseDate turns that same string into epoch milliseconds, so the result does not
            // depend on the default locale.
            assertEquals(1709564700000L, DateUtils.parseDate(date));
        } finally {
            // Restores the default locale even when an assertion fails, so later tests do not run
            // in German.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void jsonItemsBecomeArticlesOrClipsByTheirFeatureType() throws Exception {
        // The second JSON item has no link yet is still kept, unlike the linkless XML item above.
        List<NewsItem> articles = read("/json/articles", "{\"rss\":{\"channel\":{\"item\":["
                + "{\"title\":\"Storm damage\",\"link\":\"http://www.station.example/story/9\",\"guid\":{\"#text\":\"9\"},"
                + "\"enclosure\":{\"@url\":\"" + IMG + "9.jpg\",\"@type\":\"image/jpeg\"},"
                + "\"wn:images\":{\"wn:image\":[{\"wn:url\":\"" + IMG + "9a.jpg\",\"wn:caption\":\"Roof\"},{\"wn:url\":\"" + IMG + "9b.jpg\"}]},"
                + "\"wn:surfaceable\":{\"wn:feature\":{\"wn:type\":\"clip\",\"item\":{\"title\":\"Damage clip\","
                + "\"media:group\":{\"media:content\":{\"@url\":\"" + CLIP + "9.mp4\",\"@type\":\"video/mp4\",\"@bitrate\":800}}}}}},"
                + "{\"title\":\"Second\",\"guid\":{\"#text\":\"10\"}}]}}}");
        assertEquals(2, articles.size());
        NewsArticle article = (NewsArticle) articles.get(0);
        assertEquals("Storm damage", article.getTitle());
        assertEquals("9", article.getGuid().getText());
        assertEquals(IMG + "9.jpg", article.getEnclosure().getUrl());
        assertEquals(2, article.getImages().size());
        assertEquals("Roof", article.getImages().get(0).getCaption());
        // The clip nested under wn:surfaceable is found through findVideo on the article.
        assertEquals("Damage clip", article.getSurfaceable().findVideo(false).getTitle());
        assertTrue(articles.get(1) instanceof NewsArticle);

        // a single clip item; an MP4 of unknown bitrate gives way to the HLS stream
        List<NewsItem> clips = read("/json/clip", "{\"rss\":{\"channel\":{\"item\":{\"title\":\"Weather clip\",\"wn:featuretype\":\"clip\","
                + "\"wn:clipid\":77,\"media:thumbnail\":{\"@url\":\"" + IMG + "w.jpg\"},\"media:group\":{\"media:content\":["
                + "{\"@url\":\"" + CLIP + "w.mp4\",\"@type\":\"video/mp4\"},{\"@url\":\"" + CLIP + "w.m3u8\",\"@type\":\"application/x-mpegURL\"}]}}}}}");
        VideoItem clip = (VideoItem) clips.get(0);
        // The clip id comes from wn:clipid, and the still comes from media:thumbnail.
        assertEquals(Integer.valueOf(77), clip.getClipId());
        assertEquals(IMG + "w.jpg", clip.getThumbnail().getUrl());
        // With no bitrate on the MP4, the non-HD stream is the HLS URL.
        assertEquals(CLIP + "w.m3u8", clip.getStreamUrl(false));

        // An empty item array gives an empty list, while broken JSON and plain text give null
        // instead of a list.
        assertEquals(0, read("/json/empty", "{\"rss\":{\"channel\":{\"item\":[]}}}").size());
        assertNull(read("/json/broken", "{\"rss\": [not json"));
        assertNull(read("/text", "plain text"));
    }
}
