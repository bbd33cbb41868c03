package com.fentario.OBSDK;

import android.content.Context;
import android.widget.TextView;

import com.fentario.OBSDK.Viewability.ViewabilityTracker;
import com.fentario.OBSDK.model.Document2;
import com.fentario.OBSDK.widget.WidgetCallback;
import com.fentario.OBSDK.widget.WidgetIdentifier;

/**
 * The SDK's public entry point, as the app calls it: register, a widget's header view, fetch, and
 * the address to open for a document.
 */
public class b_2 {

	public static void a(Context context, String partnerKey) throws SdkException {
		Sdk.getInstance().register(context, partnerKey);
	}

	public static void a(TextView headerView, String widgetJsId, String url) {
		ViewabilityTracker.getInstance().trackView(headerView, widgetJsId, url);
	}

	public static void a(WidgetIdentifier identifier, WidgetCallback callback) {
		Sdk.getInstance().fetch(identifier, callback);
	}

	public static String a(Document2 document) {
		return Sdk.getInstance().getUrl(document);
	}

}
