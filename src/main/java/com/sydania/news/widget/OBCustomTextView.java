/*
 * Adds no behaviour of its own: it only passes the context and XML attributes on to
 * CustomTextView.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text view that heads the recommendation block of a story.
 */
public class OBCustomTextView extends CustomTextView {

    public OBCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
