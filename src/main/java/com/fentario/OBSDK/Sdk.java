/*
 * A process-wide singleton. register stores the application Context and fills the WidgetInfo that
 * every fetch passes to its loader, and fetch queues that loader on the single-thread executor.
 * The RedirectResolver shares that executor, so its work is queued in the same order as the
 * fetches. onResponse keeps the latest Settings, which getUrl reads for paid documents.
 */
package com.fentario.OBSDK;

import android.content.Context;
import android.text.TextUtils;

import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.model.RecommendationsResponse;
import com.fentario.OBSDK.model.Settings;
import com.fentario.OBSDK.model.WidgetInfo;
import com.fentario.OBSDK.request.RedirectResolver;
import com.fentario.OBSDK.utils.ParamsProvider;
import com.fentario.OBSDK.widget.WidgetCallback;
import com.fentario.OBSDK.widget.WidgetIdentifier;
import com.fentario.OBSDK.widget.WidgetLoaderFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's state: the partner key given at registration, the settings of the last response, and
 * one background thread that runs the requests in the order they were made.
 */
public class Sdk {

	public static final String VERSION = "1.0";

	private static Sdk instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final RedirectResolver redirectResolver = new RedirectResolver(executor);
	private final ParamsProvider paramsProvider = new ParamsProvider();
	private final WidgetInfo widgetInfo = new WidgetInfo();
	private Context context;
	/**
	 * This is volatile so that a value onResponse writes on one thread is seen by getUrl on
	 * another; it stays null until the first onResponse.
	 */
	private volatile Settings settings;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls still share
	 * one instance.
	 */
	public static synchronized Sdk getInstance() {
		if (instance == null) {
			instance = new Sdk();
		}
		return instance;
	}

	public void register(Context context, String partnerKey) throws SdkException {
		if (TextUtils.isEmpty(partnerKey)) {
			throw new SdkException("No partner key");
		}
		// The application context is kept instead of the caller's, so an Activity passed in here
		// is not held after it ends.
		this.context = context.getApplicationContext();
		widgetInfo.partnerKey = partnerKey;
		widgetInfo.version = VERSION;
	}

	/**
	 * The callback gets exactly one of onSuccess/onError, on the main thread.
	 */
	public void fetch(WidgetIdentifier identifier, WidgetCallback callback) {
		executor.submit(WidgetLoaderFactory.create(context, identifier, widgetInfo, callback, paramsProvider));
	}

	/**
	 * The address to open for a document. An organic one records the click in the background and
	 * gives the document's own address; a paid one gives the redirect address when the server's
	 * settings ask for it, else null.
	 */
	public String getUrl(Document document) {
		// With no settings yet, or with the flag off, a paid document gets null; when
		// sdkShouldReturnPaidRedirectUrl is true it gets its url field, the server's redirect
		// address.
		if (document.isPaid()) {
			return settings != null && settings.isSdkShouldReturnPaidRedirectUrl() ? document.getUrl() : null;
		}
		return redirectResolver.resolve(context, document);
	}

	public void onResponse(RecommendationsResponse response) {
		this.settings = response.getSettings();
	}

}
