/*
 * Shows a story's images in a horizontal RecyclerView that a PagerSnapHelper settles on one
 * full-size image at a time. setWnImages copies the list into the inner adapter, redraws and jumps
 * back to the first image; each bound image is loaded with Picasso, and every image view passes
 * taps to this view's performClick.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.feed.NewsArticle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of a story's images that snaps to one image at a time. A tap on an image is a
 * click on this view.
 */
public class WidgetSlideshowView extends RecyclerView {
    private final ImageAdapter adapter = new ImageAdapter();

    public WidgetSlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal and not reversed, so position 0 is at the left edge.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setWnImages(List<NewsArticle.Image> images) {
        adapter.images = new ArrayList<>(images);
        adapter.notifyDataSetChanged();
        // Without this, a new list could open at the old scroll offset.
        scrollToPosition(0);
    }

    private class ImageAdapter extends Adapter<ViewHolder> {
        private List<NewsArticle.Image> images = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Each item fills the list, so exactly one image shows per snap.
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            // An empty anonymous subclass, since ViewHolder is abstract.
            return new ViewHolder(imageView) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            String url = images.get(position).getUrl();
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(imageView.getContext()).load(url).fit().centerCrop().into(imageView);
            } else {
                // Clears any image a recycled holder still shows from an earlier position.
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
