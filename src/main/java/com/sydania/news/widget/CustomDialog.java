/*
 * Wraps a view in a plain Dialog with no title bar; it closes on a tap outside and then calls the
 * given dismiss listener.
 */
package com.sydania.news.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title that shows the given view and reports its dismissal.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View contentView, OnDismissListener dismissListener) {
        super(context);
        // Must come before setContentView, because window features can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(dismissListener);
    }
}
