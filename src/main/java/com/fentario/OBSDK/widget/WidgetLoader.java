/*
 * Runs one widget fetch as a BaseTask: it builds the request URL, sends it, and parses either an
 * error body or a recommendations body. On success it stores the result, starts viewability
 * tracking, configures web views from the settings and informs the Sdk singleton, then posts
 * onSuccess to the main thread. Every failure path ends in onError on the main thread instead. The
 * static apvEnabled flag is shared with WidgetUrlBuilder, so one load's settings affect the URL of
 * the next request.
 */
package com.fentario.OBSDK.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentario.OBSDK.BaseTask;
import com.fentario.OBSDK.Sdk;
import com.fentario.OBSDK.SdkException;
import com.fentario.OBSDK.CustomWebView.WebViewHelper;
import com.fentario.OBSDK.Viewability.ViewabilityTracker;
import com.fentario.OBSDK.utils.ParamsProvider;
import com.fentario.OBSDK.model.ErrorResponse;
import com.fentario.OBSDK.model.RecommendationsResponse;
import com.fentario.OBSDK.model.WidgetInfo;
import com.fentario.OBSDK.model.WidgetResult;
import com.squareup.okhttp.Response;

public class WidgetLoader extends BaseTask {

    private final WidgetIdentifier identifier;
    private final WidgetCallback callback;
    private final WidgetInfo widgetInfo;
    private final Context context;
    private final ParamsProvider paramsProvider;
    /**
     * Static, so every loader and every WidgetUrlBuilder share one value; it holds the APV setting
     * from the most recent successful reply.
     */
    public static boolean apvEnabled = false;

    public WidgetLoader(Context context, WidgetIdentifier identifier, WidgetInfo widgetInfo, WidgetCallback callback, ParamsProvider paramsProvider) {
        super(context);

        this.identifier = identifier;
        this.widgetInfo = widgetInfo;
        this.callback = callback;
        this.context = context;
        this.paramsProvider = paramsProvider;
    }

    @Override
    protected void execute() {
        long startTime = System.currentTimeMillis();

        WidgetUrlBuilder urlBuilder = new WidgetUrlBuilder(widgetInfo, paramsProvider);
        WidgetRequester requester = new WidgetRequester(client, urlBuilder);
        try {
            // Must run before requester.execute, which builds the URL that reads this flag. Index
            // 0 starts a page and clears the flag; later indexes reuse the value from an earlier
            // reply.
            if (this.identifier.getWidgetIndex() == 0) apvEnabled = false;
            Response response = requester.execute(context, identifier);
            // The body is read before the status check because both branches parse it.
            String responseString = response.body().string();

            if (!response.isSuccessful()) {
                // Non-2xx replies are parsed as wrapped error JSON; a parse failure falls through
                // to the catch below.
                ErrorResponse error = WidgetResponseParser.parseError(responseString);
                notifyErrorResponse(error);
            } else {

                RecommendationsResponse result = WidgetResponseParser
                        .parseRecommendations(responseString, identifier);
                if (result != null) {
                    // A reply without a settings object throws NullPointerException here, which
                    // the catch turns into an error callback.
                    apvEnabled = result.getSettings().isApvEnabled();
                }
                WidgetResult widgetResult = new WidgetResult(identifier, result);

                // Storing happens before the callback is posted, so the tracking parameter for the
                // next widget can come from this result.
                paramsProvider.storeResult(widgetResult);
                ViewabilityTracker.getInstance().trackViewability(result, startTime, context);

                WebViewHelper.configure(context, result.getSettings());
                Sdk.getInstance().onResponse(result);

                notifySuccess(result);
            }
        }catch (Exception e) {
            // Any exception becomes an SdkException, and notifyError wraps it once more before
            // calling onError.
            notifyError(new SdkException(e));
        }
    }

    /**
     * Callbacks are posted to the main looper so that receivers can update views; each notify
     * method creates its own Handler.
     */
    private void notifyError(final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new SdkException(exception));
            }
        });
    }

    private void notifyErrorResponse(final ErrorResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the status "content" text as the message; it is empty or null when the
                // reply had no content or no status.
                callback.onError(new SdkException(response.status.getMessage()));
            }
        });
    }

    private void notifySuccess(final RecommendationsResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

}
