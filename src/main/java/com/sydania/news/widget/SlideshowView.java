/*
 * Shows a list of slides in a FixedViewPager whose inner PagerAdapter builds each page from an
 * Item: a Picasso-loaded image, a play badge for video stills and a caption strip. setItems copies
 * the list into the adapter, sets its zoom and share flags and asks the pager to rebuild. Every
 * page forwards taps to this view's performClick, so callers listen on the SlideshowView itself.
 * Zooming turns paging off on the shared viewPager, so a pinch does not also turn the page.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydania.news.feed.VideoItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of images (and video stills) loaded with Picasso. A tap on a page is a click on this
 * view; the full-screen form can also zoom its images and share them.
 */
public class SlideshowView extends FrameLayout {
    /**
     * Created in the constructor and shared with the adapter's scale listeners, which switch its
     * paging off while an image is zoomed.
     */
    private final FixedViewPager viewPager;
    /**
     * One adapter for the life of the view; setItems replaces its contents, never the adapter
     * itself.
     */
    private final SlideAdapter adapter = new SlideAdapter();

    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new FixedViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FixedViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Plain pages: images are center-cropped, with no pinch zoom and no long-press share.
     */
    public void setItems(List<Item> items) {
        setItems(items, false, false);
    }

    /**
     * @param zoomable  whether a pinch zooms the image of a page
     * @param shareable whether a long press shares the image of a page
     */
    public void setItems(List<Item> items, boolean zoomable, boolean shareable) {
        // A copy, so later changes to the caller's list do not reach the pager until setItems is
        // called again; a null list throws here, before any flag changes.
        adapter.items = new ArrayList<>(items);
        adapter.zoomable = zoomable;
        adapter.shareable = shareable;
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild every page, so new flags also apply to pages already on screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * One slide: type 0 is an image, type 1 the still of a video. The video is not written to a
     * parcel, so only image slides are passed to other screens.
     */
    public static class Item implements Parcelable {
        /**
         * The adapter tests only for 1, which adds a play badge; any other value is drawn as a
         * plain image.
         */
        private final int type;
        private final String url;
        /**
         * May be null; it is never written to a parcel, so an Item read back always has null here.
         */
        private final VideoItem video;
        private final String title;
        private final String description;
        private final String credit;

        public Item(int type, String url, VideoItem video) {
            this(type, url, video, null, null, null);
        }

        public Item(int type, String url, VideoItem video, String title, String description, String credit) {
            this.type = type;
            this.url = url;
            this.video = video;
            this.title = title;
            this.description = description;
            this.credit = credit;
        }

        /**
         * Reads in the exact order writeToParcel writes: type, url, title, description, credit.
         */
        protected Item(Parcel in) {
            this(in.readInt(), in.readString(), null, in.readString(), in.readString(), in.readString());
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public VideoItem getVideo() {
            return video;
        }

        /**
         * The title, description and credit joined by new lines, skipping empty ones.
         */
        String getCaption() {
            // For title "Fire", an empty description and credit "Staff", the loop yields
            // "Fire\nStaff"; with all three null or empty it returns an empty string, which the
            // adapter takes as no caption.
            StringBuilder sb = new StringBuilder();
            for (String part : new String[] { title, description, credit }) {
                if (!TextUtils.isEmpty(part)) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(part);
                }
            }
            return sb.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor.
            dest.writeInt(type);
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(credit);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    private class SlideAdapter extends PagerAdapter {
        /**
         * Starts empty, so getCount is zero before the first setItems.
         */
        private List<Item> items = new ArrayList<>();
        private boolean zoomable;
        private boolean shareable;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each object returned by instantiateItem is the page view itself, so identity is the
            // test.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the items are replaced.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh FrameLayout for each position; nothing is recycled, since destroyItem
            // only removes the view.
            final Item item = items.get(position);
            final Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);

            final ImageView imageView = new ImageView(context);
            page.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A null or empty url starts no load and leaves an empty ImageView.
            if (!TextUtils.isEmpty(item.getUrl())) {
                // Zoomable pages use centerInside so the whole image shows before zooming; other
                // pages centerCrop to fill the page.
                if (zoomable) {
                    Picasso.with(context).load(item.getUrl()).fit().centerInside().into(imageView);
                } else {
                    Picasso.with(context).load(item.getUrl()).fit().centerCrop().into(imageView);
                }
            }

            // Video stills get the platform play icon centered over the image; nothing is played
            // here.
            if (item.getType() == 1) {
                ImageView playIndicator = new ImageView(context);
                playIndicator.setImageResource(android.R.drawable.ic_media_play);
                page.addView(playIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            String caption = item.getCaption();
            if (caption.length() > 0) {
                TextView captionView = new TextView(context);
                captionView.setText(caption);
                captionView.setTextColor(Color.WHITE);
                captionView.setBackgroundColor(0x99000000);
                // 8 dp in pixels: at density 2.0 this is 16 px, with the cast dropping any
                // fraction.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                captionView.setPadding(padding, padding, padding, padding);
                page.addView(captionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the outer SlideshowView's performClick, so its own click listener
                    // fires for a tap on any page.
                    performClick();
                }
            });

            if (shareable) {
                page.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Shares the image url as plain text; a subject is added only when the
                        // item has a title.
                        Intent intent = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, item.getUrl());
                        if (!TextUtils.isEmpty(item.title)) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
                        }
                        context.startActivity(Intent.createChooser(intent, null));
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

            if (zoomable) {
                final ScaleGestureDetector detector = new ScaleGestureDetector(context,
                        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            @Override
                            public boolean onScale(ScaleGestureDetector detector) {
                                // Multiplies the current scale by this gesture step and clamps it
                                // to 1 through 4: a scale of 3.5 times a factor of 1.5 gives 5.25,
                                // held at 4, and pinching in below 1 stops at 1.
                                float scale = Math.max(1f, Math.min(4f, imageView.getScaleX() * detector.getScaleFactor()));
                                // Pivoting on the gesture focus keeps the point between the
                                // fingers in place while scaling.
                                imageView.setPivotX(detector.getFocusX());
                                imageView.setPivotY(detector.getFocusY());
                                imageView.setScaleX(scale);
                                imageView.setScaleY(scale);
                                // A zoomed image keeps the pager from turning the page.
                                viewPager.setPagingEnabled(scale == 1f);
                                return true;
                            }
                        });
                page.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        detector.onTouchEvent(event);
                        // Taps and long presses still reach the click listeners.
                        return false;
                    }
                });
            }

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
