/*
 * Downloads an RSS feed with an HTTP GET and fills a single StationInfo from the item titled
 * "Today's Forecast", using Android's SAX element listeners. createHandler registers one listener
 * per element path. The item's title text is stored first, and each of the other listeners checks
 * it before copying its own text or attribute into the shared StationInfo. parse runs the download
 * and the parse, logs any failure, and returns the holder with whatever was filled in.
 */
package com.sydania.news.weather;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.weather.model.StationHolder;
import com.sydania.news.weather.model.StationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

/**
 * Parses weather RSS feed.
 */
public final class WeatherRssParser {

    private static final String LOG_TAG = WeatherRssParser.class.getSimpleName();

    private StationHolder stationHolder;

    /**
     * Holds the text of the most recently ended item title. It is null until the first title ends,
     * and it carries over into the next item until that item's own title ends.
     */
    private String currentTitle;

    private String feedUrl;

    public WeatherRssParser(String feedUrl) {
        // One holder is kept per parser, so calling parse again returns the same holder. Each new
        // parse gets a fresh StationInfo from createHandler.
        this.stationHolder = new StationHolder();
        this.feedUrl = feedUrl;
    }

    /**
     * Parses the RSS feed and returns a {@link StationHolder}.
     * Failures are logged and the holder is returned as filled so far.
     *
     * @return The station holder.
     */
    public StationHolder parse() throws IOException {
        // Any exception is caught and logged here, including network, timeout and SAX errors, so
        // callers always get the holder back.
        try {
            InputStream in = openConnection(feedUrl);
            // A non-200 response gives a null stream. In that case createHandler never runs, and
            // no StationInfo is set on the holder by this parse.
            if (in != null) {
                Xml.parse(in, Xml.Encoding.UTF_8, createHandler());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Parse RssWeatherForecast failed", e);
        }
        return stationHolder;
    }

    private ContentHandler createHandler() {
        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element item = channel.getChild("item");
        final StationInfo info = new StationInfo();
        // The station is attached before any element is read, so a feed that fails partway still
        // returns this partly filled StationInfo. If several items match the title, their values
        // overwrite each other in document order.
        stationHolder.setStation(info);
        // /rss/channel/item/title
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentTitle = body;
            }
        });

        // byline, its children and lastupdatedate are matched in this namespace URI, while title,
        // description and enclosure are matched with no namespace.
        Element block = item.getChild("http://www.worldnow.com", "byline");
        // /rss/channel/item/byline/firstname
        block.getChild("http://www.worldnow.com", "firstname").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (isTodaysForecast()) {
                    info.setFirstName(body);
                }
            }
        });
        // /rss/channel/item/byline/lastname
        block.getChild("http://www.worldnow.com", "lastname").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (isTodaysForecast()) {
                    info.setLastName(body);
                }
            }
        });
        // /rss/channel/item/byline/title
        block.getChild("http://www.worldnow.com", "title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (isTodaysForecast()) {
                    info.setJobTitle(body);
                }
            }
        });

        // /rss/channel/item/lastupdatedate
        item.getChild("http://www.worldnow.com", "lastupdatedate").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (isTodaysForecast()) {
                    info.parseLastUpdated(body);
                }
            }
        });

        // /rss/channel/item/description
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (isTodaysForecast()) {
                    info.setDescription(body);
                }
            }
        });

        // /rss/channel/item/enclosure (url attribute)
        item.getChild("enclosure").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // An enclosure without attributes is skipped; one with attributes but no url sets
                // a null image URL.
                if (isTodaysForecast() && attributes.getLength() > 0) {
                    info.setImageUrl(attributes.getValue("url"));
                }
            }
        });

        return root.getContentHandler();
    }

    private boolean isTodaysForecast() {
        // The comparison is exact and case-sensitive. It relies on each item's title ending before
        // its other children. Before any title has ended, currentTitle is null and this call
        // throws, which parse catches and logs.
        return currentTitle.equals("Today's Forecast");
    }

    private InputStream openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are 15 seconds; when one is exceeded, a SocketTimeoutException is thrown and
        // parse logs it.
        connection.setConnectTimeout(15000);    //ms
        connection.setReadTimeout(15000);       //ms
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        final int responseCode = connection.getResponseCode();
        // Only status 200 gives a stream. Any other code, including other 2xx codes such as 204,
        // returns null.
        return responseCode == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
    }
}
