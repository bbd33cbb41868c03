/*
 * For unpaid documents, queues a RedirectTask on the given executor and returns the document's
 * click URL at once; paid documents get null.
 */
package com.fentario.OBSDK.request;

import android.content.Context;

import com.fentario.OBSDK.model.Document;
import com.fentario.OBSDK.widget.WidgetUtils;

import java.util.concurrent.ExecutorService;

public class RedirectResolver {

	private final ExecutorService executor;

	public RedirectResolver(ExecutorService executor) {
		this.executor = executor;
	}

	public String resolve(Context context, Document document) {
		String clickUrl = null;
		if (!document.isPaid()) {
			RedirectTask task = new RedirectTask(context, document);
			// The task runs asynchronously, so the click URL is returned before the redirect
			// request finishes.
			executor.submit(task);
			clickUrl = WidgetUtils.getClickUrl(document);
		} 
		
		return clickUrl;
	}

}
