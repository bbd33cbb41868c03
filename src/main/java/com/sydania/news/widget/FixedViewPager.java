/*
 * A ViewPager that ignores all touch input while paging is disabled, so pages can't be swiped,
 * though setCurrentItem still changes them.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages can still be set from code.
 */
public class FixedViewPager extends ViewPager {
    /**
     * Enabled by default, so the pager acts like a plain ViewPager.
     */
    private boolean pagingEnabled = true;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, the superclass never sees the event, so the pager neither takes
        // children's touches nor starts a drag.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled by the pager.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
