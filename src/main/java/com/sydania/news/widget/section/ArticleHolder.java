/*
 * A RecyclerView holder for a full story card, adding an author line to the views the base holder
 * finds. bind stores the data through the base class and resets the play indicator and image
 * count. It then fills the headline, the date line, the author line and the media area, choosing
 * by content type and slideshow flag. Last it applies the light or dark theme, depending on
 * whether the section is breaking. Images load through a static Picasso instance at screen width
 * by video height. For video clips, the play indicator appears only after the thumbnail request
 * finishes. A click opens the item saved by the last bind.
 */
package com.sydania.news.widget.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ArticleHolder extends BaseStoryHolder implements View.OnClickListener {

    public final CustomTextView authorName;
    public final CustomTextView byLabel;
    /**
     * A static field, initialised when the class loads, and used by every ArticleHolder instead of
     * the base class's picasso field.
     */
    private static Picasso articlePicasso = Picasso.with(App.getAppContext());
    public final Context context;

    public ArticleHolder(final View itemView, ViewGroup parent) {
        super(itemView);
        // The whole card is the click target. onClick reads the section, story and sourceName that
        // bind stores, so clicks before the first bind pass nulls.
        itemView.setOnClickListener(this);

        // Find views
        authorName = (CustomTextView) itemView.findViewById(R.id.frn_author_name);
        byLabel = (CustomTextView) itemView.findViewById(R.id.frn_by);

        // Limit the image height to 3/4 of the parent width
        storyImage.setMaxHeight(parent.getWidth() * 3 / 4);
        // The max height set above is parent width times 3/4 in integer arithmetic, so a 1080 px
        // parent gives 810 px. loadImageThenShow later sets fixed layout sizes on the same view.
        context = itemView.getContext();
    }

    /**
     * A timestampColor from the section colours both the by label and the author name. Without
     * one, the by label gets colorGray53Secondary and the author gets colorGray43.
     */
    @Override
    public void applyLightTheme(Integer timestampColor, Integer highlightColor) {
        super.applyLightTheme(timestampColor, highlightColor);
        byLabel.setTextColor(timestampColor != null
                ? timestampColor : ArticleHelper.colorGray53Secondary);
        authorName.setTextColor(timestampColor != null
                ? timestampColor : ArticleHelper.colorGray43);
    }

    /**
     * The order is: save the data, reset the badges, fill the text, fill the media, then apply the
     * theme. The theme only sets colours and backgrounds, so it doesn't undo any visibility set
     * earlier.
     */
    @Override
    public void bind(Section section, final NewsItem story, String sourceName) {
        super.bind(section, story, sourceName);

        // Always hide play indicator and image count. They are shown again below if needed
        playIndicator.setVisibility(View.GONE);
        // Holders are recycled, so a badge shown for an earlier story would stay visible unless it
        // is cleared on every bind.
        imageCount.setVisibility(View.GONE);

        // Set headline
        headline.setText(story.getTitle());

        // Date
        String updateDate = ArticleHelper.formatDate(story);
        // A non-null formatDate result means the update date is shown. If the update is recent,
        // the ago label shows and the text is wrapped in the frn_update_time string; if not, the
        // date stands alone. Otherwise formatAgo on the publication date is tried. If both are
        // null, both date views are hidden.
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

        // Author
        if (story instanceof NewsArticle) {
            // Only the first byline is shown, and the by label is hidden for it. Items without
            // bylines fall back to the creators list.
            List<NewsArticle.Byline> bylines = ((NewsArticle) story).getBylines();
            if (bylines != null && bylines.size() > 0) {
                String name = ArticleHelper.formatByline(bylines.get(0));

                // Add space to separate author from date
                if (updatedAt.getVisibility() == View.VISIBLE || agoLabel.getVisibility() == View.VISIBLE) {
                    // The leading space keeps the name from running into a date that is visible
                    // before it.
                    name = " " + name;
                }
                byLabel.setVisibility(View.GONE);
                authorName.setVisibility(View.VISIBLE);
                authorName.setText(name);
            } else {
                // getCreators must return a non-null list here, since its size is read without a
                // check. Creators ["A", "B"] are shown as "A, B" after the by label.
                List<String> creators = story.getCreators();
                if (creators.size() > 0) {
                    byLabel.setVisibility(View.VISIBLE);
                    authorName.setVisibility(View.VISIBLE);
                    authorName.setText(TextUtils.join(", ", creators));
                } else {
                    byLabel.setVisibility(View.GONE);
                    authorName.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-article items use only the creators list, with the same joining as above.
            List<String> creators = story.getCreators();
            if (creators.size() > 0) {
                byLabel.setVisibility(View.VISIBLE);
                authorName.setVisibility(View.VISIBLE);
                authorName.setText(TextUtils.join(", ", creators));
            } else {
                byLabel.setVisibility(View.GONE);
                authorName.setVisibility(View.GONE);
            }
        }

        // Media
        ContentType contentType = story.getContentType();
        // Regular articles, video clips and slideshow articles each get their own media branch. An
        // ARTICLE item is cast to NewsArticle, so that content type must always come with that
        // class.
        if (contentType == ContentType.ARTICLE && !story.isSlideshow()) {
            NewsArticle article = (NewsArticle) story;

            // Enclosure
            NewsArticle.Enclosure enclosure = article.getEnclosure();
            boolean hasEnclosure = (enclosure != null);

            // Features
            NewsItem.Features features = story.getSurfaceable();
            // Whether a video counts depends on the current Wi-Fi state, which is passed through
            // to the features check.
            boolean hasVideo = features != null && features.hasVideo(NetworkUtils.isWifiConnected());

            // An enclosure image takes precedence over a video thumbnail. With a video it gets the
            // play indicator. Without one, it gets a count badge only when countMedia is above 1,
            // so 3 media items show "3" and 1 shows no badge.
            if (hasEnclosure) {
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
                // The thumbnail comes from the first entry of the video that findVideo picks for
                // the same Wi-Fi state. A missing thumbnail leaves the URL null.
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
            boolean hasThumbnail = false;
            // The play indicator was hidden during the reset above. Passing it to
            // loadImageThenShow shows it again once the thumbnail request succeeds or fails,
            // rather than before the image arrives.
            String thumbnailUrl = null;
            NewsItem.Thumbnail thumbnail = story.getThumbnail();
            if (thumbnail != null) {
                hasThumbnail = true;
                thumbnailUrl = thumbnail.getUrl();
            }

            if (hasThumbnail) {
                loadImageThenShow(thumbnailUrl, storyImage, playIndicator);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            imageCount.setVisibility(View.GONE);
        } else if (contentType == ContentType.ARTICLE && story.isSlideshow()) {
            // Get image
            boolean hasImage = false;
            String imageUrl = null;

            // The first image's URL is used, decoded with Uri.decode. Without images, the first
            // media group entry is used instead. getMediaGroup is dereferenced without a null
            // check.
            List<NewsArticle.Image> images = ((NewsArticle) story).getImages();
            if (images != null && images.size() > 0) {
                // Get the first image which is used as thumbnail
                NewsArticle.Image image = images.get(0);
                hasImage = (image != null);
                imageUrl = Uri.decode(hasImage ? image.getUrl() : null);
            } else {
                // Check in media group
                NewsItem.MediaGroup mediaGroup = story.getMediaGroup();
                List<NewsItem.MediaGroup.MediaContent> mediaContents = mediaGroup.getContents();
                if (mediaContents != null && mediaContents.size() > 0) {
                    NewsItem.MediaGroup.MediaContent content = mediaContents.get(0);
                    hasImage = (content != null);
                    imageUrl = hasImage ? content.getUrl() : null;
                }
            }

            // The image loads only when an entry was found and its URL is non-null. Otherwise the
            // media container collapses.
            if (hasImage && imageUrl != null) {
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            // The slideshow badge is always shown, even when no image was found.
            imageCount.setBackgroundResource(R.drawable.frn_ic_gallery);
            imageCount.setText(R.string.frn_slideshow);
            imageCount.setVisibility(View.VISIBLE);
        }

        // Apply theme colors
        if (!section.isBreaking()) {
            // Breaking sections get the dark theme and all others the light theme. Each theme
            // falls back to its own defaults for null section colours.
            applyLightTheme(section.timestampColor, section.highlightColor);
        } else {
            applyDarkTheme(section.timestampColor, section.highlightColor);
        }
    }

    @Override
    public void onClick(View v) {
        // The click view's context is cast to Activity, so the item view must have been inflated
        // with an Activity context.
        ArticleHelper.openItem((Activity) v.getContext(), section, story, sourceName);
    }

    private void loadImage(String url, ImageView imageView) {
        // Plain image loads have no view to reveal when the request finishes.
        loadImageThenShow(url, imageView, null);
    }

    /**
     * Forces the view to screen width by video height, and requests the image at that same size.
     * This overrides the maxHeight set in the constructor. hiddenView is shown in both callbacks, so
     * it appears whether the load succeeds or fails.
     */
    private void loadImageThenShow(String url, final ImageView imageView, final ImageView hiddenView) {
        // Made visible first, since an earlier bind may have hidden the container's image.
        imageView.setVisibility(View.VISIBLE);
        int width = ViewUtils.getScreenWidth();
        int height = ViewUtils.getVideoHeight();
        // The layout size and the Picasso resize use the same width and height, so the
        // centre-cropped bitmap fills the view exactly.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

        articlePicasso.load(url).centerCrop().resize(width, height).into(imageView, new Callback() {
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

    @Override
    public void applyDarkTheme(Integer timestampColor, Integer highlightColor) {
        // The dark-theme defaults for the author line are white for both views, unless the section
        // supplies a timestampColor.
        super.applyDarkTheme(timestampColor, highlightColor);
        byLabel.setTextColor(timestampColor != null
                ? timestampColor : Color.WHITE);
        authorName.setTextColor(timestampColor != null
                ? timestampColor : Color.WHITE);
    }
}
