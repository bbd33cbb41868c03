/*
 * Static helpers for article rows and taps: shared colours, timestamp and byline text, media
 * counts, and openItem. openItem chooses the story pager, the video player or an image slideshow
 * from the item's content type. openItem and buildLinkMap both read the section's first-feed list
 * from ArticleCache, so they see only a cached, unexpired list. Each tap branch reports analytics
 * through AnalyticsTracker.
 */
package com.sydania.news.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.feed.VideoItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ArticleHelper
{
    /**
     * Resolved when the class first loads, which requires the application context to exist by
     * then.
     */
    public static final int colorPrimary = App.getAppContext().getResources().getColor(R.color.frn_color_primary);
    public static final int colorTamarillo = App.getAppContext().getResources().getColor(R.color.frn_tamarillo);
    public static final int colorCharcoal = App.getAppContext().getResources().getColor(R.color.frn_charcoal);
    public static final int colorGray53 = App.getAppContext().getResources().getColor(R.color.frn_gray_53);
    public static final int colorGray43 = App.getAppContext().getResources().getColor(R.color.frn_gray_43);
    public static final int colorGray53Secondary = App.getAppContext().getResources().getColor(R.color.frn_gray_53);

    @NonNull
    private static Map<String, String> buildLinkMap(@NonNull Section section)
    {
        // Keyed by guid text in feed order. A repeated guid keeps its first position but takes the
        // later link. A cache miss or an expired list gives an empty map.
        Map<String, String> linkMap = new LinkedHashMap<>();
        List<NewsItem> routeItems = ArticleCache.getInstance().getList(section.getFirstFeed().feedUrl);
        if (routeItems != null) {
            for (NewsItem routeItem : routeItems) {
                if (routeItem instanceof NewsArticle) {
                    NewsArticle article = (NewsArticle) routeItem;
                    linkMap.put(article.getGuid().getText(), article.getLink());
                }
            }
        }
        return linkMap;
    }

    //===================================================================
    // Analytics helpers
    //===================================================================

    private static void trackArticleTap(@NonNull Section section, @NonNull NewsItem item, @NonNull String viewCategory, int sectionCount)
    {
        String sectionName = section.title;
        String itemName = AnalyticsTracker.resolveName(item);
        final String elementName = "tap";
        AnalyticsTracker.trackViewStory(sectionName, itemName, item.getTitle());
        AnalyticsTracker.trackSelectStory(viewCategory, "internal_native", sectionName, itemName, elementName, sectionCount);
    }

    private static void trackVideoTap(@NonNull Section section, @NonNull VideoItem item, @NonNull String viewCategory, int sectionCount)
    {
        String sectionName = section.title;
        String itemName = AnalyticsTracker.resolveName(item);
        AnalyticsTracker.trackSelectVideo(viewCategory, sectionName, itemName, sectionCount);
    }

    private static void trackUrlTap(@NonNull Section section, @NonNull String thumbnailUrl, @NonNull String viewCategory)
    {
        String sectionName = section.title;
        // Tracking uses the decoded form, so percent-escapes in the image URL are reported as
        // plain characters.
        thumbnailUrl = Uri.decode(thumbnailUrl);
        AnalyticsTracker.trackSelectImage(viewCategory, sectionName, thumbnailUrl, "tap");
    }

    //===================================================================
    // Metadata helpers
    //===================================================================

    @Nullable
    public static String formatDate(@NonNull NewsItem article)
    {
        // Returns null unless the item marks its updated time as visible and has one;
        // bindTimestamp then falls back to the publish date.
        if (article.isUpdatedVisible()) {
            Date date = article.getUpdated();
            if (date != null) {
                return DateUtils.formatRelative(date);
            }
        }
        return null;
    }

    @Nullable
    public static String formatAgo(@NonNull NewsItem article)
    {
        // Same gate as formatDate, but on the publish date, formatted with
        // DateUtils.formatDateString.
        if (article.isPublishedVisible()) {
            String date = article.getPubDate();
            if (date != null) {
                return DateUtils.formatDateString(date);
            }
        }
        return null;
    }

    public static void bindTimestamp(@NonNull TextView textView, @NonNull NewsItem article)
    {
        // Reset on every call, because an earlier call on the same view may have left it
        // INVISIBLE.
        textView.setVisibility(View.VISIBLE);
        String date = formatDate(article);
        if (date != null) {
            if (DateUtils.isRecent(date)) {
                textView.setText(App.getAppContext().getString(R.string.frn_update_time_ago, date));
            } else {
                textView.setText(date);
            }
        } else {
            // Falls back to the raw publish string rather than formatAgo, so this path skips both
            // the publish-visibility check and the formatting.
            date = article.getPubDate();
            if (date != null) {
                if (DateUtils.isRecent(date)) {
                    textView.setText(App.getAppContext().getString(R.string.frn_ago_parameterized, date));
                } else {
                    textView.setText(date);
                }
            } else {
                // INVISIBLE rather than GONE keeps the view's layout space when neither date
                // exists.
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    //===================================================================
    // Intent helpers
    //===================================================================

    public static void openItem(@NonNull Activity activity, @NonNull Section section, @NonNull NewsItem item, @NonNull final String viewCategory)
    {
        ContentType contentType = item.getContentType();
        List<NewsItem> items = ArticleCache.getInstance().getList(section.getFirstFeed().feedUrl);
        // The cached list size is used when present; section.displayCount counts only when the
        // feed list is missing or expired.
        int sectionCount = items != null ? items.size() : section.displayCount;

        // Content types other than ARTICLE and VIDEO_CLIP match no branch, so nothing opens and
        // nothing is tracked.
        if (contentType == ContentType.ARTICLE && !item.isSlideshow()) {
            String initialArticleId = item.getGuid().getText();
            // The pager receives the section's full guid-to-link map together with the tapped
            // guid.
            Intent intent = StoryActivity.createIntent(activity, section, buildLinkMap(section), initialArticleId);
            activity.startActivity(intent);
            trackArticleTap(section, item, viewCategory, sectionCount);
        } else if (contentType == ContentType.VIDEO_CLIP) {
            VideoItem video = (VideoItem) item;
            // Which stream URL is returned depends on whether Wi-Fi is connected; null means there
            // is nothing to play and leads to the toast below.
            String streamUrl = video.getStreamUrl(NetworkUtils.isWifiConnected());
            if (streamUrl != null) {
                Integer videoId = video.getClipId();
                String name = AnalyticsTracker.resolveNameOrDefault(video, streamUrl);
                String thumbnail = null;
                NewsItem.Thumbnail item_thumbnail = video.getThumbnail();
                if (item_thumbnail != null) {
                    thumbnail = item_thumbnail.getUrl();
                }
                Intent intent = FranklyVideoActivity.createIntent(activity, section, videoId, streamUrl, name, thumbnail, video.getTitle());
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show();
            }
            // Tracked even after the toast, so a failed load still counts as a tap.
            trackVideoTap(section, video, viewCategory, sectionCount);
        } else if (contentType == ContentType.ARTICLE && item.isSlideshow()) {
            String sectionName = section.title;
            String itemName = AnalyticsTracker.resolveName(item);
            String elementName = "tap";
            // Reported before any slides are built, so the tap is tracked even when no slide
            // results and nothing opens.
            AnalyticsTracker.trackSelectSlideshow(viewCategory, item.getTitle(), sectionName, itemName, elementName);
            List<SlideshowView.Item> slideshowItems = new ArrayList<>();
            int index = 0;

            // Set images from article
            List<NewsArticle.Image> images = ((NewsArticle)item).getImages();
            // The article's own images take priority; each image becomes one slide and the start
            // index stays 0.
            if (images != null && !images.isEmpty()) {
                for (int i = 0, n = images.size(); i < n; i++) {
                    NewsArticle.Image image = images.get(i);
                    String itemTitle = image.getTitle();
                    String itemDescription = image.getCaption();
                    String itemCredit = image.getCredit();
                    String uri = image.getUrl();
                    slideshowItems.add(new SlideshowView.Item(0, uri, null, itemTitle, itemDescription, itemCredit));
                }
            } else if (items != null) {

                // Build slideshow from the route feed
                for (int i = 0, n = items.size(); i < n; i++) {
                    // Each route item adds at most one slide, from its first media content; items
                    // without media add none.
                    NewsArticle article = (NewsArticle) items.get(i);
                    NewsItem.MediaGroup mediaGroup = article.getMediaGroup();
                    List<NewsItem.MediaGroup.MediaContent> mediaContents = mediaGroup.getContents();
                    if (mediaContents != null && mediaContents.size() > 0) {
                        NewsItem.MediaGroup.MediaContent mediaContent = mediaContents.get(0);
                        String itemTitle = article.getTitle();
                        String itemDescription = article.getDescription();
                        String itemCredit = article.getCredit();
                        String uri = mediaContent.getUrl();
                        slideshowItems.add(new SlideshowView.Item(0, uri, null, itemTitle, itemDescription, itemCredit));
                    }

                    // Find the initial slide in the list: the tapped item's own slide, or the one
                    // before it when it has no media
                    if (article.getGuid().equals(item.getGuid())) {
                        // Example: with feed A (media), B (no media), C (media) and B tapped, the
                        // slides are [A, C] and the index is 0, which is A's slide. Tapping A or C
                        // gives 0 or 1. The max guards a tapped first item without media, where
                        // size minus 1 would be -1.
                        index = Math.max(slideshowItems.size() - 1, 0);
                    }
                }
            }
            // Nothing opens when no slide was built.
            if (slideshowItems.size() > 0) {
                trackUrlTap(section, slideshowItems.get(index).getUrl(), viewCategory);
                activity.startActivity(ImageSlideShowActivity.createIntent(activity, section.title, slideshowItems, index));
            }
        }
    }

    public static int countMedia(@NonNull NewsArticle item)
    {
        // Start with embedded videos/media
        List<NewsArticle.BodyImage> bodyImages = item.getBodyImages();
        NewsArticle.Enclosure enclosure = item.getEnclosure();
        // The body-image list decides whenever it exists, even when empty. An empty list plus an
        // enclosure counts 0. With no list, an enclosure counts 1, and with neither the count is
        // 0.
        return bodyImages != null ? bodyImages.size() : enclosure != null ? 1 : 0;
    }

    public static String formatByline(@NonNull NewsArticle.Byline byline)
    {
        StringBuilder builder = new StringBuilder();
        // appendSpace puts a space between name parts, and appendComma puts ", " before the title;
        // each applies only when something came before.
        boolean appendSpace = false;
        boolean appendComma = false;

        if (byline.getPrefix() != null) {
            builder.append(byline.getPrefix());
            appendSpace = true;
            appendComma = true;
        }

        if (byline.getFirstName() != null) {
            if (appendSpace) {
                builder.append(" ");
            }
            builder.append(byline.getFirstName());
            appendSpace = true;
            appendComma = true;
        }

        if (byline.getLastName() != null) {
            if (appendSpace) {
                builder.append(" ");
            }
            builder.append(byline.getLastName());
            // No space flag is set here, because only the title can follow and it is joined with a
            // comma.
            appendComma = true;
        }
        if (byline.getTitle() != null) {
            if (appendComma) {
                builder.append(", ");
            }
            builder.append(byline.getTitle());
        }
        // Example: prefix "By", first "F", last "L" and title "T" give "By F L, T". A title alone
        // gives "T", and all fields null give an empty string.
        return builder.toString();
    }
}
