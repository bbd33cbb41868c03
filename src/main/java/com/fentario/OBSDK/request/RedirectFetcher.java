package com.fentario.OBSDK.request;

import com.fentario.OBSDK.http.HttpClient;
import com.fentario.OBSDK.model.Document;
import com.squareup.okhttp.Request;

public class RedirectFetcher {

	private final HttpClient client;
	private final NoRedirectUrlBuilder urlBuilder;

	public RedirectFetcher(HttpClient client) {
		this.client = client;
		urlBuilder = new NoRedirectUrlBuilder();
	}

	/**
	 * Sends the document's no-redirect URL and closes the response unread; any failure is printed and
	 * then rethrown to the caller.
	 */
	public void fetch(Document document) throws Exception {
		String url = urlBuilder.buildUrl(document);

		try {
			Request request = new Request.Builder().url(url).build();
			client.newCall(request).execute().body().close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
