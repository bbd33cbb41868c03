/*
 * A stateless static hook with one entry point, configure, which takes a Context and the Settings
 * of a response.
 */
package com.fentario.OBSDK.CustomWebView;

import android.content.Context;

import com.fentario.OBSDK.model.Settings;

/**
 * WidgetLoader passes it the settings of each response; the SDK has no web view of its own to
 * apply them to, so nothing is kept.
 */
public class WebViewHelper {

	public static void configure(Context context, Settings settings) {
	}

}
