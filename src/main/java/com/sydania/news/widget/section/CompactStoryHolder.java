/*
 * A compact story row built on the base holder, with the same date rules as the full card but no
 * author line. bind resets the badges, fills the headline and date, applies the light or dark
 * theme, then fills the media area by content type. Images are requested at the image view's size
 * as ViewUtils reports it, through the base class's Picasso instance. Slideshows fall back to the
 * item thumbnail and show an icon-only gallery badge. A click opens the item saved by the last
 * bind.
 */
package com.sydania.news.widget.section;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.R;
import com.squareup.picasso.Callback;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CompactStoryHolder extends BaseStoryHolder implements View.OnClickListener {

    /**
     * Used only to read the frn_update_time string resource in bind.
     */
    final Context context;

    public CompactStoryHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The whole row is the click target, and onClick uses the fields that bind stores.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view's context is cast to Activity, so the row must be inflated with an Activity
        // context.
        ArticleHelper.openItem((Activity) v.getContext(), section, story, sourceName);
    }

    @Override
    public void bind(Section section, NewsItem story, String sourceName) {
        super.bind(section, story, sourceName);

        // Always hide play indicator and image count. They are shown again below if needed
        playIndicator.setVisibility(View.GONE);
        // Holders are recycled, so badges from a previous story must be cleared before this one
        // decides whether to show them.
        imageCount.setVisibility(View.GONE);

        // Set headline
        headline.setText(story.getTitle());

        // Date
        String updateDate = ArticleHelper.formatDate(story);
        // A recent update shows the ago label and the wrapped update string. An older update shows
        // the bare date. Without an update date, formatAgo on the publication date is used. If
        // both are null, both date views are hidden.
        if (updateDate != null) {
            if (DateUtils.isRecent(story.getUpdated())) {
                agoLabel.setVisibility(View.VISIBLE);
                updatedAt.setText(context.getResources().getString(R.string.frn_update_time, updateDate));
            } else {
                updatedAt.setText(updateDate);
                agoLabel.setVisibility(View.GONE);
            }
            updatedAt.setVisibility(View.VISIBLE);
        } else {

            String date = ArticleHelper.formatAgo(story);
            if (date != null) {
                if (DateUtils.isRecent(story.getPubDate())) {
                    agoLabel.setVisibility(View.VISIBLE);
                } else {
                    agoLabel.setVisibility(View.GONE);
                }
                updatedAt.setText(date);
                updatedAt.setVisibility(View.VISIBLE);
            } else {
                agoLabel.setVisibility(View.GONE);
                updatedAt.setVisibility(View.GONE);
            }
        }

        // Theme
        if (section.isBreaking()) {
            // Here the theme is applied before the media views are filled. It only changes
            // colours, so the visibility choices below are unaffected.
            applyDarkTheme(section.timestampColor, section.highlightColor);
        } else {
            applyLightTheme(section.timestampColor, section.highlightColor);
        }

        ContentType contentType = story.getContentType();
        if (contentType == ContentType.ARTICLE && !story.isSlideshow()) {
            // The cast relies on ARTICLE items always being NewsArticle instances.
            NewsArticle article = (NewsArticle) story;
            NewsArticle.Enclosure enclosure = article.getEnclosure();
            NewsItem.Features features = story.getSurfaceable();
            boolean hasVideo = features != null && features.hasVideo(NetworkUtils.isWifiConnected());

            // Same rule as the full card: an enclosure image wins. Its badge is the play indicator
            // when a video exists, or a count when countMedia is above 1.
            if (enclosure != null) {
                loadImage(enclosure.getUrl(), storyImage);
                container.setVisibility(View.VISIBLE);
                if (hasVideo) {
                    playIndicator.setVisibility(View.VISIBLE);
                    imageCount.setVisibility(View.GONE);
                } else {
                    int mediaCount = ArticleHelper.countMedia(article);
                    if (mediaCount > 1) {
                        imageCount.setText(String.valueOf(mediaCount));
                        imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
                        imageCount.setVisibility(View.VISIBLE);
                    } else {
                        imageCount.setVisibility(View.GONE);
                    }
                    playIndicator.setVisibility(View.GONE);
                }
            } else if (hasVideo) {
                // Load image
                NewsItem.Thumbnail thumbnail = CollectionUtils.get(features.findVideo(NetworkUtils.isWifiConnected()).getThumbnails(), 0);
                // The video's first thumbnail is used. A missing thumbnail leaves the URL null.
                String thumbnailUrl = (thumbnail != null ? thumbnail.getUrl() : null);
                loadImage(thumbnailUrl, storyImage);
                container.setVisibility(View.VISIBLE);

                // Display play indicator
                playIndicator.setVisibility(View.VISIBLE);
                imageCount.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
                imageCount.setVisibility(View.GONE);
            }
        } else if (contentType == ContentType.VIDEO_CLIP) {
            // Get thumbnail
            NewsItem.Thumbnail thumbnail = story.getThumbnail();
            // The indicator branch depends on the thumbnail object, not its URL, so a thumbnail
            // with a null URL still goes through the load path.
            String thumbnailUrl = thumbnail != null ? thumbnail.getUrl() : null;

            if (thumbnail != null) {
                // The play indicator, hidden during the reset, appears once the thumbnail request
                // finishes either way.
                loadImageThenShow(thumbnailUrl, storyImage, playIndicator);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            imageCount.setVisibility(View.GONE);
        } else if (contentType == ContentType.ARTICLE && story.isSlideshow()) {
            // Get image
            String thumbnailUrl = null;
            // Unlike the full card, a slideshow without images falls back to the item thumbnail
            // rather than the media group.
            List<NewsArticle.Image> images = ((NewsArticle) story).getImages();
            if (images != null && images.size() > 0) {
                // Get the first image which is used as thumbnail
                NewsArticle.Image image = images.get(0);
                boolean hasImage = (image != null);
                thumbnailUrl = hasImage ? image.getUrl() : null;
            } else {
                NewsItem.Thumbnail thumbnail = story.getThumbnail();
                boolean hasThumbnail = (thumbnail != null);
                thumbnailUrl = hasThumbnail ? thumbnail.getUrl() : null;
            }

            if (thumbnailUrl != null) {
                loadImage(thumbnailUrl, storyImage);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            // The small gallery icon is shown with no text, and it stays visible even when no
            // image URL was found.
            imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_small);
            imageCount.setText("");
            imageCount.setVisibility(View.VISIBLE);
        }
    }

    private void loadImage(String url, ImageView imageView) {
        loadImageThenShow(url, imageView, null);
    }

    private void loadImageThenShow(String url, final ImageView imageView, final ImageView hiddenView) {
        // Made visible before the load, since an earlier bind may have hidden it.
        imageView.setVisibility(View.VISIBLE);

        // Load image into image view
        ViewUtils.Size size = ViewUtils.getViewSize(imageView);
        // Uses the base class's shared instance, not ArticleHolder's. The request matches the
        // view's current size, and hiddenView is shown whether the load succeeds or fails.
        picasso.load(url).resize(size.width, size.height).centerCrop().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
