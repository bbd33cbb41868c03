/*
 * A BaseTask that sends a document's no-redirect request through the inherited HTTP client.
 */
package com.fentario.OBSDK.request;

import android.content.Context;

import com.fentario.OBSDK.BaseTask;
import com.fentario.OBSDK.model.Document;

public class RedirectTask extends BaseTask {
	private final Document document;

	public RedirectTask(Context context, Document document) {
		super(context);
		this.document = document;
	}

	@Override
	protected void execute() {
		RedirectFetcher fetcher = new RedirectFetcher(client);
		
		try {
			fetcher.fetch(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
