/*
 * Appends a noRedirect=true flag to a document's redirect base URL; the document must be a
 * WidgetDocument, or the cast throws.
 */
package com.fentario.OBSDK.request;

import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.widget.WidgetDocument;

public class NoRedirectUrlBuilder {

	public String buildUrl(Document document) {
		String url = ((WidgetDocument) document).getRedirectBaseUrl();
		url += "&noRedirect=true";
		return url;
	}
}
