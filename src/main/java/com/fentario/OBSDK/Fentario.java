/*
 * A static facade over two singletons: Sdk handles registration, fetching and document addresses,
 * and ViewabilityTracker handles header views. Call register first, because fetch builds its
 * loader from the Context and partner key that registration stores. trackHeaderView has an effect
 * only after trackViewability has recorded a response for the same widget id and url.
 */
package com.fentario.OBSDK;

import android.content.Context;
import android.widget.TextView;

import com.fentario.OBSDK.Viewability.ViewabilityTracker;
import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.widget.WidgetCallback;
import com.fentario.OBSDK.widget.WidgetIdentifier;

/**
 * The SDK's public entry point, as the app calls it: register, a widget's header view, fetch, and
 * the address to open for a document.
 */
public class Fentario {

	public static void register(Context context, String partnerKey) throws SdkException {
		Sdk.getInstance().register(context, partnerKey);
	}

	public static void trackHeaderView(TextView headerView, String widgetJsId, String url) {
		ViewabilityTracker.getInstance().trackView(headerView, widgetJsId, url);
	}

	public static void fetchRecommendations(WidgetIdentifier identifier, WidgetCallback callback) {
		Sdk.getInstance().fetch(identifier, callback);
	}

	public static String getUrl(Document document) {
		return Sdk.getInstance().getUrl(document);
	}

}
