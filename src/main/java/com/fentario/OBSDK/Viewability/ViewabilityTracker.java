/*
 * Works in two steps through one shared instance. trackViewability stores a response under the key
 * "widgetJsId|url". trackView then takes the header view for that key, waits the threshold, and
 * reports impressions if the view is still shown. The pending map is guarded by the instance lock,
 * and a newer response for the same key replaces the older one.
 */
package com.fentario.OBSDK.Viewability;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fentario.OBSDK.http.HttpClient;
import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.model.RecommendationsResponse;
import com.fentario.OBSDK.widget.WidgetIdentifier;
import com.fentario.OBSDK.widget.WidgetUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts a widget as viewed once its header has been on screen for the response's viewability
 * threshold, and then fetches each document's impression URL, once per response. Responses whose
 * settings turn widget statistics off are not tracked.
 */
public class ViewabilityTracker {

	private static ViewabilityTracker instance;

	private final Map<String, RecommendationsResponse> pending = new HashMap<>();
	private final HttpClient client = new HttpClient();

	public static synchronized ViewabilityTracker getInstance() {
		if (instance == null) {
			instance = new ViewabilityTracker();
		}
		return instance;
	}

	public synchronized void trackViewability(RecommendationsResponse response, long startTime, Context context) {
		if (response.getSettings().isGlobalWidgetStatisticsEnabled()) {
			WidgetIdentifier identifier = response.getWidgetIdentifier();
			pending.put(identifier.getWidgetJSId() + "|" + identifier.getUrl(), response);
		}
	}

	/**
	 * Called on the main thread with the widget's header view.
	 */
	public void trackView(final View view, String widgetJsId, String url) {
		final String key = widgetJsId + "|" + url;
		final RecommendationsResponse response;
		synchronized (this) {
			response = pending.get(key);
		}
		if (response == null) {
			return;
		}
		// The delay is the response's ViewabilityThreshold, 1000 ms when it is absent; isShown
		// checks only visibility up the view hierarchy, not how much of the view is on screen.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// take succeeds only while this same response is still pending, so a second posted
				// check, or one whose response was replaced, reports nothing. If the view is not
				// shown, the entry stays pending and a later trackView can try again.
				if (view.isShown() && take(key, response)) {
					reportImpressions(response);
				}
			}
		}, response.getSettings().getViewabilityThreshold());
	}

	/**
	 * Compares by identity, so a different response object stored later under the same key does
	 * not count as this one.
	 */
	private synchronized boolean take(String key, RecommendationsResponse response) {
		if (pending.get(key) != response) {
			return false;
		}
		pending.remove(key);
		return true;
	}

	private void reportImpressions(RecommendationsResponse response) {
		for (Document document : response.getDocuments()) {
			String impressionUrl = WidgetUtils.getImpressionUrl(document);
			if (TextUtils.isEmpty(impressionUrl)) {
				continue;
			}
			// Each impression URL is sent as its own asynchronous GET on OkHttp's dispatcher, and
			// a failure is only logged, never retried.
			client.newCall(new Request.Builder().url(impressionUrl).build()).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// Closing the body returns the connection to the shared pool.
					response.body().close();
				}
			});
		}
	}

}
