/*
 * Draws page dots for either a ViewPager or a horizontal RecyclerView. The dot count comes from
 * whichever source is set, and the pager is checked first. Page-change and scroll listeners update
 * currentItem, and onDraw compares it with each dot's index. onMeasure and onDraw use the same
 * geometry: dots of one radius, spaced one diameter apart and centred between the paddings. Data
 * changes request a new layout because the count sets the width.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of a ViewPager, or per item of a horizontal RecyclerView; the
 * current page's circle is filled, the others are outlined.
 */
public class CirclePageIndicator extends View {
    /**
     * Paints the current page's dot; strokePaint outlines every other dot.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3dp in pixels, fixed at construction; it also sets the dot spacing and the view's size.
     */
    private final float radius;

    private ViewPager viewPager;
    /**
     * If both sources are set, getCount reads the pager and ignores this list.
     */
    private RecyclerView recyclerView;
    private int currentItem;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2 the radius is 6 px.
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is 1dp wide.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * Follows the pager's pages. The pager's adapter must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                invalidate();
            }
        });
        // The adapter must already be set, or this call throws; the observer lets count changes
        // resize the view.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Re-reads the pager's position after a data change instead of keeping the old
                // index.
                currentItem = CirclePageIndicator.this.viewPager.getCurrentItem();
                requestLayout();
                invalidate();
            }
        });
        // A layout pass is requested because the new page count changes the measured width.
        currentItem = viewPager.getCurrentItem();
        requestLayout();
    }

    /**
     * Follows the items of a horizontal list with a LinearLayoutManager. The list's adapter must
     * be set before this call.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires a LinearLayoutManager; any other layout manager throws
                // ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only a fully visible item counts. While two items share the screen the result
                // can be NO_POSITION, and the current dot is then left as it was.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION && position != currentItem) {
                    currentItem = position;
                    invalidate();
                }
            }
        });
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Resets to the first dot, because the list's scroll position is not read again
                // here.
                currentItem = 0;
                requestLayout();
                invalidate();
            }
        });
        // currentItem is not read from the list here; it keeps its previous value, 0 by default.
        requestLayout();
    }

    public void setCurrentItem(int item) {
        // Precondition: setViewPager has been called, since viewPager is used here without a null
        // check.
        viewPager.setCurrentItem(item);
        currentItem = item;
        invalidate();
    }

    private int getCount() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            return viewPager.getAdapter().getCount();
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Circles are one diameter apart: n circles take (3n - 1) radii.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count > 0 ? (3 * count - 1) * radius : 0) + 2;
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius) + 2;
        // resolveSize keeps these sizes unless the parent demands an exact size or caps them at a
        // maximum.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float contentWidth = (3 * count - 1) * radius;
        // Centred in the space between the paddings.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each step adds 3 radii; with radius 6 the centres are at left+6, left+24 and
            // left+42.
            float cx = left + radius + i * 3 * radius;
            // A currentItem outside 0 to count-1 leaves every dot outlined.
            canvas.drawCircle(cx, cy, radius, i == currentItem ? fillPaint : strokePaint);
        }
    }
}
