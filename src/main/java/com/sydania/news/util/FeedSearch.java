/*
 * Runs a keyword search against the configured search server and turns its XML reply into Result
 * objects, leaving out archived stories. search reads the base URL, affiliate ids and result count
 * from the app config, builds the query URL, fetches the text and times the round trip. It then
 * walks the children of each RESULT element field by field. Date elements go through parseNodeDate
 * and parseDate, which share one static formatter whose time zone is reset before every parse.
 * Each Result can then build a stories or clips URL for its item id, and both need the configured
 * api key.
 */
package com.sydania.news.util;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.feed.ContentType;
import com.sydania.news.download.HttpFetcher;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.SearchConfig;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class FeedSearch {

    /**
     * Immutable record of one search hit. Any field whose element was absent from the reply stays
     * null, and only search creates instances.
     */
    public static class Result {
        public final String newsItemId;
        public final String headline;
        public final Date lastUpdated;
        public final Date createdAt;
        public final String thumbnail;
        public final ContentType searchResultType;
        public final String status;

        private Result(String newsItemId, String headline, Date lastUpdated, Date createdAt,
                String thumbnail, ContentType searchResultType, String status) {
            this.newsItemId = newsItemId;
            this.headline = headline;
            this.lastUpdated = lastUpdated;
            this.createdAt = createdAt;
            this.thumbnail = thumbnail;
            this.searchResultType = searchResultType;
            this.status = status;
        }

        /**
         * Appends newsItemId as a single encoded path segment under the stories endpoint and asks
         * for JSON. When no key is configured, getApiKey throws before any URL is built.
         */
        public String buildStoriesUrl(Context context) {
            String apiKey = getApiKey(context);
            String uri = Uri.parse("http://developer.newsfeed.example/feed/stories").buildUpon()
                    .appendPath(newsItemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString();
            return uri;
        }

        /**
         * Same construction as buildStoriesUrl except for the clips endpoint.
         */
        public String buildClipsUrl(Context context) {
            String apiKey = getApiKey(context);
            String uri = Uri.parse("http://developer.newsfeed.example/feed/clips").buildUpon()
                    .appendPath(newsItemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString();
            return uri;
        }

        /**
         * When the key is null, empty or whitespace only, this shows a short toast and then throws
         * IllegalArgumentException, so neither URL builder returns without a key.
         */
        private String getApiKey(Context context) {
            AppConfig appConfig = AppConfigManager.getInstance().getConfig();
            String apiKey = appConfig.customer.apiKey;
            if (StringUtils.isBlank(apiKey)) {
                String message = "api-key is missing from client manifest.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                throw new IllegalArgumentException(message);
            }
            return apiKey;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "headline='" + headline + '\'' +
                    ", newsItemId='" + newsItemId + '\'' +
                    ", lastUpdated=" + lastUpdated +
                    ", createdAt=" + createdAt +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", searchResultType='" + searchResultType + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }

    }

    // The server's "<month> <day>, <year> <time>" in English, whatever the device's locale.
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, y h:mm a", Locale.US);

    /**
     * Blocks on the network fetch and the parse. IO, parser and XPath failures propagate to the
     * caller, while a bad config raises IllegalArgumentException after a toast. A reply with no
     * RESULT elements yields an empty list.
     */
    public static List<Result> search(Context context, String queryStr)
            throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        SearchConfig searchConfig = appConfig.search;
        String baseUrl = searchConfig.baseUrl;
        // Falls back to the customer's own affiliate id when the configured list is empty. This
        // adds to the config's list itself, so later searches find it non-empty and skip this
        // step. A null list is left alone and then fails the check below.
        if (searchConfig.affiliateIds != null && searchConfig.affiliateIds.size() == 0 && appConfig.customer != null) {
            searchConfig.affiliateIds.add(appConfig.customer.affiliateId);
        }
        // Ids are joined with commas, e.g. ids 12 and 34 become "12,34". StringUtils.join returns
        // null for a null list, and isAnyEmpty treats that as missing.
        String affiliateIds = StringUtils.join(searchConfig.affiliateIds, ",");
        int resultCount = searchConfig.resultCount;
        if (StringUtils.isAnyEmpty(baseUrl, affiliateIds)) {
            String message = "base-url or affiliate-ids is missing from frn-search in client manifest.";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            throw new IllegalArgumentException(message);
        }

        // Uri.Builder percent-encodes each query value, so the raw user text can be passed as qu.
        String url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("qu", queryStr)
                .appendQueryParameter("affiliateno", affiliateIds)
                .appendQueryParameter("num", String.valueOf(resultCount))
                .toString();

        // Handed to fetchText. Its value is read only at the end, for the analytics event that
        // also carries the result count.
        AtomicInteger statusCode = new AtomicInteger();

        // uptimeMillis is monotonic, so wall clock changes during the request do not skew the
        // measured duration.
        long startTime = SystemClock.uptimeMillis();
        String responseJson = HttpFetcher.fetchText(url, statusCode);
        AnalyticsTracker.trackSearchServerResponseTime(SystemClock.uptimeMillis() - startTime);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        XPath xPath = XPathFactory.newInstance().newXPath();

        // The fetched text is parsed as XML despite the variable name, after being encoded back to
        // UTF-8 bytes for the parser.
        Document document = builder.parse(IOUtils.toInputStream(responseJson, StandardCharsets.UTF_8));
        // Only RESULT elements under RESULTS under the SEARCH root are read; anything else in the
        // reply is ignored.
        NodeList resultNodes = (NodeList) xPath.compile("/SEARCH/RESULTS/RESULT")
                .evaluate(document, XPathConstants.NODESET);

        List<Result> results = new ArrayList<Result>();
        for (int i = 0; i < resultNodes.getLength(); ++i) {
            Node node = resultNodes.item(i);
            NodeList nodeDetails = node.getChildNodes();

            String headline = null;
            String newsItemId = null;
            Date lastUpdated = null;
            Date createdAt = null;
            String thumbnail = null;
            ContentType searchResultType = null;
            String status = null;

            // Child nodes include whitespace text nodes. Their names match no case and fall
            // through, as do unknown elements. When an element repeats, the last one wins.
            for (int j = 0; j < nodeDetails.getLength(); ++j) {
                Node detail = nodeDetails.item(j);
                switch (detail.getNodeName()) {
                    case "TITLE":
                        // The TITLE element, not HEADLINE, supplies the id that the URL builders
                        // append.
                        newsItemId = detail.getTextContent();
                        break;
                    case "DESCRIPTION":
                        String description = detail.getTextContent();
                        break;
                    case "HEADLINE":
                        headline = detail.getTextContent();
                        break;
                    case "LASTEDITEDDATE":
                        lastUpdated = parseNodeDate(detail);
                        break;
                    case "CREATIONDATE":
                        createdAt = parseNodeDate(detail);
                        break;
                    case "ABSTRACTIMAGE":
                        thumbnail = detail.getTextContent();
                        break;
                    case "SEARCHRESULTTYPE":
                        String searchResultTypeCode = detail.getTextContent();
                        // Only codes 1 and 2 are mapped; any other value leaves searchResultType
                        // null.
                        if (searchResultTypeCode.equals("1")) {
                            searchResultType = ContentType.ARTICLE;
                        } else if (searchResultTypeCode.equals("2")) {
                            searchResultType = ContentType.VIDEO_CLIP;
                        }
                        break;
                    case "STATUS":
                        status = detail.getTextContent();
                        break;
                }
            }

            // Skip archived stories.
            if (!StringUtils.equals(status, "archive")) {
                // StringUtils.equals is null safe, so a result without a STATUS element is kept.
                // Only an exact, case-sensitive "archive" is dropped.
                results.add(new Result(newsItemId, headline, lastUpdated, createdAt, thumbnail, searchResultType, status));
            }
        }
        // Reports the HTTP status and the count after filtering, so archived results are not
        // counted.
        AnalyticsTracker.trackSearchServerResponse(statusCode.get(), results.size());
        return results;
    }

    /**
     * Gathers the DATE, MONTH, YEAR, TIME and TIMEZONE children of a date element. Any that is
     * missing stays null and is passed to parseDate as null.
     */
    private static Date parseNodeDate(Node node) {
        String day = null;
        String month = null;
        String year = null;
        String time = null;
        String timeZone = null;

        NodeList details = node.getChildNodes();
        for (int i = 0; i < details.getLength(); ++i) {
            Node detail = details.item(i);
            switch (detail.getNodeName()) {
                case "DATE": day = detail.getTextContent(); break;
                case "MONTH": month = detail.getTextContent(); break;
                case "YEAR": year = detail.getTextContent(); break;
                case "TIME": time = detail.getTextContent(); break;
                case "TIMEZONE": timeZone = detail.getTextContent(); break;
            }
        }

        return parseDate(day, month, year, time, timeZone);
    }

    /**
     * A missing part is formatted as the text "null", which makes the parse fail. A failed parse
     * returns null instead of throwing, so a bad date only leaves that Result field null.
     */
    private static Date parseDate(String day, String month, String year, String time, String timeZone) {
        // Builds "<month> <day>, <year> <time>"
        String dateText = String.format("%s %s, %s %s", month, day, year, time);
        // The zone is set right before parsing so the time is read in the reply's zone; an id
        // TimeZone does not recognise falls back to GMT. Because the formatter is static, this
        // zone stays on it until the next call resets it here.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date date = null;
        try {
            date = DATE_FORMAT.parse(dateText);
        } catch (ParseException e) {
            // Ignore, it will end up returning null...
        }
        return date;
    }

}
