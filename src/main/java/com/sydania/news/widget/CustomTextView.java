/*
 * AppCompatTextView subclass with only the two-argument inflation constructor, so it can be
 * inflated from XML layouts but adds no behaviour of its own.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text view used by the app's layouts and views.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
