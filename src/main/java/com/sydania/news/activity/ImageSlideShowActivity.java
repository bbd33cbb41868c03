/*
 * Shows the images passed in the intent as a full-screen zoomable, shareable slideshow with a
 * "position of count" counter. Each page the user moves to is logged to analytics with its decoded
 * image URL, and finish returns the current page index to the caller.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.SlideshowView;

import java.util.ArrayList;
import java.util.List;

public final class ImageSlideShowActivity extends Activity {

    private SlideshowView slideshow;
    private CustomTextView counterView;

    public static Intent createIntent(Context context, String sectionTitle, List<SlideshowView.Item> items, int page) {
        // Items are copied into an ArrayList because the extra requires one.
        return new Intent(context, ImageSlideShowActivity.class)
                .putParcelableArrayListExtra("items", new ArrayList<>(items))
                .putExtra("section_title", sectionTitle)
                .putExtra("init_page", page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_image_slide_show);

        ImageButton exitButton = (ImageButton) findViewById(R.id.frn_button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        slideshow = (SlideshowView) findViewById(R.id.frn_view_image_slide_show);

        Intent intent = getIntent();
        final List<SlideshowView.Item> items = intent.getParcelableArrayListExtra("items");
        boolean zoomable = true, shareable = true;
        slideshow.setItems(items, zoomable, shareable);
        final String sectionTitle = intent.getStringExtra("section_title");
        // Defaults to the first page when the extra is missing.
        int currentIndex = intent.getIntExtra("init_page", 0);

        ViewPager viewPager = slideshow.getViewPager();
        // Page 0 is already the pager's default, so only later pages need setting.
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex);
        }

        // The item count is fixed for the life of the activity.
        final int count = items.size();

        counterView = (CustomTextView) findViewById(R.id.frn_text_counter);
        // The counter is 1-based: starting on page 0 of 5 items shows 1 and 5 in the counter
        // format.
        updateCounter(currentIndex + 1, count);

        // Added after the initial page is set, so the starting page is not logged as a selection.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position + 1, count);

                String url = items.get(position).getUrl();
                // The URL is decoded before being logged with the section title and the "swipe"
                // action.
                AnalyticsTracker.trackSelectImage("slideshow", sectionTitle, Uri.decode(url), "swipe");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // return the current index to the host activity
        intent.putExtra("current_page_index", slideshow.getViewPager().getCurrentItem());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void updateCounter(int index, int count) {
        // Fills the frn_counter string resource with the position and total.
        counterView.setText(getString(R.string.frn_counter, index, count));
    }

}
