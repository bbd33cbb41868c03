/*
 * Adds a touchable letter index bar to a RecyclerView. getSections reads the letters from the
 * adapter's section map and sorts them again on every call. The decoration draws the letters in
 * equal slots down the full height, and touch handling maps a y coordinate to the same slot to
 * choose where to scroll. A touch that starts on the bar scrolls as the finger moves, even off the
 * bar, until it lifts or is cancelled.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * A list with an index bar of section letters along its right edge. Touching a letter scrolls to
 * the first row of that section, as given by the adapter's {@link SectionedAdapter} map. The bar
 * is drawn by a {@link FastScrollItemDecoration}.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * An adapter that maps each section letter to the position of its first row.
     */
    public interface SectionedAdapter {
        /**
         * Maps each letter to an adapter position; a letter mapped to null is skipped when
         * touched.
         */
        HashMap<String, Integer> getSectionIndexMap();
    }

    /**
     * 24dp in pixels. The rightmost strip of this width is both the touch area and the column the
     * letters are drawn in.
     */
    private final float barWidth;
    /**
     * Set by a down on the bar and cleared on up or cancel; move events scroll only while it is
     * set.
     */
    private boolean scrolling;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = 24 * getResources().getDisplayMetrics().density;
    }

    /**
     * The section letters in order; empty when the adapter has no sections.
     */
    List<String> getSections() {
        Adapter adapter = getAdapter();
        if (adapter instanceof SectionedAdapter && ((SectionedAdapter) adapter).getSectionIndexMap() != null) {
            // The TreeSet sorts the keys in natural string order, so {"C":9, "A":0, "B":4} gives
            // [A, B, C]. The list is built anew on each call.
            return new ArrayList<>(new TreeSet<>(((SectionedAdapter) adapter).getSectionIndexMap().keySet()));
        }
        return new ArrayList<>();
    }

    float getBarWidth() {
        return barWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming the down event here keeps child rows from receiving touches that start on the
        // bar.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOnBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnBar(event)) {
                    break;
                }
                // Set before falling through, so the down event itself already scrolls.
                scrolling = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    scrollToSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    return true;
                }
                break;
        }
        // Touches that did not start on the bar get normal list scrolling.
        return super.onTouchEvent(event);
    }

    private boolean isOnBar(MotionEvent event) {
        // With no sections there is no bar, and the whole width scrolls normally.
        return event.getX() >= getWidth() - barWidth && !getSections().isEmpty();
    }

    private void scrollToSectionAt(float y) {
        List<String> sections = getSections();
        // Uses the same slot height the decoration draws with, so the touched slot matches the
        // drawn letter.
        float sectionHeight = (float) getHeight() / sections.size();
        // Example: height 600 with 3 sections gives 200-px slots, so y=450 picks index 2 and y=700
        // clamps from 3 down to 2.
        int index = Math.max(0, Math.min(sections.size() - 1, (int) (y / sectionHeight)));
        Integer position = ((SectionedAdapter) getAdapter()).getSectionIndexMap().get(sections.get(index));
        if (position != null) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Draws the section letters of a FastScrollRecyclerView, spread evenly over its height.
     */
    public static class FastScrollItemDecoration extends ItemDecoration {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public FastScrollItemDecoration(Context context) {
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12 * scaledDensity);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            super.onDrawOver(canvas, parent, state);
            FastScrollRecyclerView list = (FastScrollRecyclerView) parent;
            List<String> sections = list.getSections();
            if (sections.isEmpty()) {
                return;
            }
            float sectionHeight = (float) list.getHeight() / sections.size();
            // Centres the letters horizontally in the bar strip.
            float x = list.getWidth() - list.getBarWidth() / 2;
            // Each letter sits at the middle of its slot.
            float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2;
            for (int i = 0; i < sections.size(); i++) {
                // With height 600 and 3 letters, the letters sit at 100, 300 and 500 plus the
                // shift.
                canvas.drawText(sections.get(i), x, sectionHeight * i + sectionHeight / 2 + baselineShift, textPaint);
            }
        }
    }
}
