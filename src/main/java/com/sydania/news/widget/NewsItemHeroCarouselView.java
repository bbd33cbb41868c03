/*
 * Shows a swipeable strip of story pages for one section, filled by a background load. setNewItems
 * empties the adapter, hides the pager and indicator, cancels any earlier load and starts a
 * SectionLoadTask. That task shows the spinner, fetches up to ten stories from the section's first
 * feed off the main thread, and on completion hands them to HeroPagerAdapter and reveals the
 * pager. The adapter creates HeroItemView pages on demand and keeps the last removed page for
 * reuse; each page binds a headline, a time, a category pill and a picture chosen by content type.
 * Tapping a page opens the story, and tapping the pill opens the section.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydania.news.R;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.feed.ContentType;
import com.sydania.news.feed.NewsArticle;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.loader.ContentLoader;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A carousel view which hosts items with a headline, time,
 * and image thumbnail.
 */
public final class NewsItemHeroCarouselView extends FrameLayout {
    /**
     * Created once in setupViews and kept for the life of the view; each load swaps its list
     * rather than making a new adapter.
     */
    private HeroPagerAdapter heroAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ProgressBar progressBar;
    /**
     * The most recent load, kept so the next setNewItems call can cancel it; null until the first
     * call.
     */
    private SectionLoadTask loadTask;

    public NewsItemHeroCarouselView(Context context) {
        this(context, null);
    }

    public NewsItemHeroCarouselView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsItemHeroCarouselView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupViews(context);
    }

    /**
     * Children are added in stacking order: the pager first, then the indicator and progress bar,
     * which a FrameLayout draws above the pager because they are added later.
     */
    private void setupViews(Context context) {
        int height = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_image_height);
        // The carousel's height comes from a dimension resource and its width fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ColorUtils.setBackgroundToPrimaryColor(this);

        FrameLayout.LayoutParams viewPagerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(viewPagerLP);
        addView(viewPager);

        heroAdapter = new HeroPagerAdapter(context);
        viewPager.setAdapter(heroAdapter);

        FrameLayout.LayoutParams pageIndicatorLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom end corner, which moves to the left side in right-to-left layouts.
        pageIndicatorLP.gravity = Gravity.BOTTOM | Gravity.END;

        int indicatorVPadding = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_circle_page_indicator_padding_bottom);
        int indicatorHPadding = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_padding_horizontal);
        pageIndicator = new CirclePageIndicator(context);
        pageIndicator.setFillColor(Color.WHITE);
        pageIndicator.setStrokeColor(Color.WHITE);
        pageIndicator.setLayoutParams(pageIndicatorLP);
        // Binding to the pager lets the dots follow page changes and the page count.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setPadding(indicatorHPadding, indicatorVPadding, indicatorHPadding, indicatorVPadding);
        addView(pageIndicator);

        FrameLayout.LayoutParams progressBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(progressBarLayoutParams);
        // A new ProgressBar starts visible, so the spinner shows from creation until a load
        // returns a non-null list.
        addView(progressBar);
    }

    /**
     * Set new items to display in this carousel.
     */
    public void setNewItems(Section section) {
        // Clearing and hiding first means no pages from the previous section show while the new
        // one loads.
        heroAdapter.clear();
        pageIndicator.setVisibility(GONE);
        viewPager.setVisibility(GONE);
        // An earlier load still running is cancelled, so its items cannot replace these.
        if (loadTask != null) {
            // With false, a doInBackground that is already running is not interrupted; the
            // cancelled task's onPostExecute is skipped instead.
            loadTask.cancel(false);
        }
        loadTask = new SectionLoadTask(section);
        // executeParallel uses the thread-pool executor, so this load is not queued behind other
        // AsyncTasks in the app.
        AsyncTaskCompat.executeParallel(loadTask);
    }

    /**
     * Adapter over the loaded stories; section is shared by every page for the pill text, the pill
     * colour and the click targets.
     */
    private class HeroPagerAdapter extends PagerAdapter {
        private List<NewsItem> items = new ArrayList<>();
        private Section section;
        private Context context;
        private Picasso picasso;
        /**
         * Holds at most one page removed by destroyItem, handed back by the next instantiateItem.
         */
        private View recycledView;

        public HeroPagerAdapter(Context context) {
            this.context = context;
            this.picasso = Picasso.with(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View itemView = (View) object;
            // Only the latest removed page is kept; if two are removed before one is created, the
            // earlier one is simply dropped.
            recycledView = itemView;
            container.removeView(itemView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NewsItem newsItem = items.get(position);
            HeroItemView itemView;
            // Reuse the last removed page when there is one
            if (recycledView != null) {
                itemView = (HeroItemView) recycledView;
                recycledView = null;
            } else {
                itemView = new HeroItemView(context);
            }
            // A reused page still carries the previous story's state, so setNewsItem has to set
            // each view it touches.
            itemView.setNewsItem(newsItem);
            container.addView(itemView);
            return itemView;
        }

        public void setItems(Section section, List<NewsItem> items) {
            this.section = section;
            // The list is kept by reference, not copied, so clear() later empties this same list
            // in place.
            this.items = items;
        }

        public void clear() {
            items.clear();
        }

        private void loadImage(ImageView imageView, String url) {
            // Centre-crops to the screen width and the image view's layout-param height, which is
            // read from the inflated layout rather than a measured size, so it is available before
            // layout.
            picasso.load(url)
                    .centerCrop()
                    .resize(ViewUtils.getScreenWidth(), imageView.getLayoutParams().height)
                    .into(imageView);
        }

        /**
         * One carousel page; a tap on the page and a tap on the category pill lead to different
         * screens.
         */
        public final class HeroItemView extends FrameLayout implements View.OnClickListener {
            private NewsItem item;
            private ImageView backgroundImage;
            private ImageView playIndicator;
            private CustomTextView categoryPill;
            private CustomTextView headline;
            private CustomTextView publishedTime;
            private CustomTextView imageCount;

            public HeroItemView(Context context) {
                super(context);
                inflate(context, R.layout.frn_list_item_story_hero_carousel, this);
                backgroundImage = (ImageView) findViewById(R.id.frn_image_background);
                categoryPill = (CustomTextView) findViewById(R.id.frn_text_category_pill);
                playIndicator = (ImageView) findViewById(R.id.frn_play_indicator_image);
                headline = (CustomTextView) findViewById(R.id.frn_text_headline);
                publishedTime = (CustomTextView) findViewById(R.id.frn_text_published_time);
                imageCount = (CustomTextView) findViewById(R.id.frn_text_image_number);
                setOnClickListener(this);
            }

            /**
             * Picks the background by content type: plain articles use the enclosure image or a
             * video thumbnail, slideshows use the first image or the first media content, and
             * other items use their thumbnail. Each falls back to the primary colour when there is
             * no picture.
             */
            public void setNewsItem(final NewsItem newsItem) {
                this.item = newsItem;

                ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
                // Every page in the carousel shows the same section title, in upper case.
                categoryPill.setText(StringUtils.upperCase(section.title));

                Integer backgroundColor = section.backgroundColor;
                if (backgroundColor != null) {
                    categoryPill.setBackgroundColor(backgroundColor);
                } else {
                    ColorUtils.setBackgroundToPrimaryColor(categoryPill);
                }

                // For breaking-news sections this call sets no pill click handler.
                if (!section.isBreaking()) {
                    categoryPill.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context is cast to Activity to start the section screen, so the
                            // carousel has to be created with an Activity context.
                            Activity activity = (Activity) v.getContext();
                            activity.startActivity(SectionActivity.newIntent(activity, section));
                        }
                    });
                }

                headline.setText(newsItem.getTitle());
                ArticleHelper.bindTimestamp(publishedTime, newsItem);
                imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
                imageCount.setVisibility(VISIBLE);
                ContentType contentType = newsItem.getContentType();
                if (contentType == ContentType.ARTICLE && !newsItem.isSlideshow()) {
                    NewsArticle article = (NewsArticle) newsItem;
                    NewsArticle.Enclosure enclosure = article.getEnclosure();
                    boolean hasImage = (enclosure != null);
                    NewsItem.Features features = newsItem.getSurfaceable();
                    // Whether a video counts depends on the current connection, because the wifi
                    // flag is passed to the feature check.
                    boolean hasVideo = (features != null) && features.hasVideo(NetworkUtils.isWifiConnected());
                    int imageCountNum = ArticleHelper.countMedia(article);
                    if (hasImage) {
                        loadImage(backgroundImage, enclosure.getUrl());
                        playIndicator.setVisibility(hasVideo ? VISIBLE : GONE);
                        if (hasVideo) {
                            imageCountNum++;
                        }
                        // Example: an enclosure image, a countMedia of 1 and a playable video give
                        // 2, so the badge reads 2. Without the video the count stays 1 and the
                        // badge becomes invisible.
                        if (imageCountNum > 1) {
                            imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
                            imageCount.setText(String.valueOf(imageCountNum));
                            imageCount.setVisibility(VISIBLE);
                        } else {
                            imageCount.setVisibility(INVISIBLE);
                        }
                    } else if (hasVideo) {
                        // The video is looked up with the same wifi flag as hasVideo, so it is the
                        // one that check found; its first thumbnail becomes the background.
                        NewsItem.Thumbnail thumbnail = CollectionUtils.get(features.findVideo(NetworkUtils.isWifiConnected()).getThumbnails(), 0);
                        String thumbnailUrl = thumbnail != null ? thumbnail.getUrl() : null;
                        loadImage(backgroundImage, thumbnailUrl);
                        playIndicator.setVisibility(VISIBLE);
                        imageCount.setVisibility(INVISIBLE);
                    } else {
                        playIndicator.setVisibility(GONE);
                        // setImageResource(0) clears any picture left by a reused page so the
                        // primary-colour background shows.
                        backgroundImage.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
                        imageCount.setText(null);
                        imageCount.setVisibility(INVISIBLE);
                    }
                } else if (contentType == ContentType.ARTICLE && newsItem.isSlideshow()) {
                    // Slideshows show the slideshow badge and label in place of a media count.
                    imageCount.setBackgroundResource(R.drawable.frn_ic_gallery);
                    imageCount.setText(R.string.frn_slideshow);
                    imageCount.setVisibility(VISIBLE);
                    String imageSource = null;
                    NewsArticle article = (NewsArticle) newsItem;
                    List<NewsArticle.Image> images = article.getImages();
                    if (images != null && images.size() > 0) {
                        NewsArticle.Image image = images.get(0);
                        if (image != null) {
                            // Image URLs are percent-decoded before loading; the media-content URL
                            // below is used as given.
                            imageSource = Uri.decode(image.getUrl());
                        }
                    } else {
                        NewsItem.MediaGroup.MediaContent mediaContent = null;
                        NewsItem.MediaGroup mediaGroup = newsItem.getMediaGroup();
                        // Reached when the article has no images list or an empty one.
                        List<NewsItem.MediaGroup.MediaContent> contents = mediaGroup.getContents();
                        if (contents != null && contents.size() > 0) {
                            mediaContent = contents.get(0);
                        }
                        if (mediaContent != null) {
                            imageSource = mediaContent.getUrl();
                        }
                    }
                    if (imageSource != null) {
                        loadImage(backgroundImage, imageSource);
                        playIndicator.setVisibility(VISIBLE);
                    } else {
                        backgroundImage.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
                    }
                    playIndicator.setVisibility(GONE);
                } else {
                    // Other content types use the item's own thumbnail and always hide both the
                    // play icon and the count.
                    NewsItem.Thumbnail thumbnail = newsItem.getThumbnail();
                    if (thumbnail != null) {
                        loadImage(backgroundImage, thumbnail.getUrl());
                        playIndicator.setVisibility(GONE);
                    } else {
                        playIndicator.setVisibility(GONE);
                        backgroundImage.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
                    }
                    imageCount.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                Activity activity = (Activity) v.getContext();
                // Opens the bound item with this page's section and the fixed "home" tag.
                ArticleHelper.openItem(activity, section, item, "home");
            }
        }
    }

    /**
     * Loads one section's stories. doInBackground runs off the main thread, while onPreExecute and
     * onPostExecute run on it, so only those two touch the views.
     */
    private class SectionLoadTask extends AsyncTask<Void, Void, List<NewsItem>> {
        private Section section;

        public SectionLoadTask(Section section) {
            this.section = section;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(VISIBLE);
        }

        protected List<NewsItem> loadItems(Void... params) {
            // Only the section's first feed is fetched.
            String url = section.getFirstFeed().feedUrl;
            List<NewsItem> newsItems = ContentLoader.loadStoriesPage(url, maxItemCount(section), 0);
            // Slideshow sections mark every loaded item, so article items take the slideshow
            // branch in setNewsItem.
            if (section.hasImageSlideshow() && newsItems != null) {
                for (NewsItem newsItem : newsItems) {
                    newsItem.setSlideshow(true);
                }
            }
            return newsItems;
        }

        protected void showItems(List<NewsItem> newsItems) {
            // On a null list nothing changes: the pager stays hidden and the progress bar keeps
            // spinning.
            if (newsItems != null) {
                heroAdapter.setItems(section, newsItems);
                heroAdapter.notifyDataSetChanged();
                // Setting the adapter again makes the pager discard its pages and rebuild them
                // from position zero.
                viewPager.setAdapter(heroAdapter);
                viewPager.setVisibility(VISIBLE);
                // The dots appear only with more than one page: one story gives GONE, three give
                // VISIBLE.
                pageIndicator.setVisibility(newsItems.size() > 1 ?
                        VISIBLE :
                        GONE);
                pageIndicator.requestLayout();
                pageIndicator.invalidate();
                progressBar.setVisibility(GONE);
            }
        }

        @Override
        protected List<NewsItem> doInBackground(Void... params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<NewsItem> newsItems) {
            showItems(newsItems);
        }

        private int maxItemCount(Section section) {
            // Caps the request at ten: a displayCount of 4 asks for 4, and one of 25 asks for 10.
            return Math.min(section.displayCount, 10);
        }
    }
}
