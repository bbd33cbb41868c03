/*
 * Builds the widget URL and sends a synchronous GET through the shared HTTP client, returning the
 * raw response for the caller to read.
 */
package com.fentario.OBSDK.widget;

import android.content.Context;

import com.fentario.OBSDK.http.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class WidgetRequester {
    private final HttpClient client;
    private final WidgetUrlBuilder urlBuilder;

    public WidgetRequester(HttpClient client, WidgetUrlBuilder urlBuilder) {
        this.client = client;
        this.urlBuilder = urlBuilder;
    }

    public Response execute(Context context, WidgetIdentifier identifier) throws IOException {
        String url = urlBuilder.buildUrl(context, identifier);
        Request request = new Request.Builder().url(url).build();
        // execute blocks until the reply arrives, so this belongs on a background thread, as
        // WidgetLoader runs it inside a BaseTask.
        return client.newCall(request).execute();
    }
}
