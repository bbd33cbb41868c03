package com.fentario.OBSDK.CustomWebView;

import android.content.Context;

import com.fentario.OBSDK.model.Settings2;

/**
 * Holds the server settings (cookies, reporting) that the SDK's own web view applies; WidgetLoader
 * passes the settings of each response.
 */
public class WebViewHelper {

	private static Settings2 settings;

	public static void configure(Context context, Settings2 settings) {
		WebViewHelper.settings = settings;
	}

}
