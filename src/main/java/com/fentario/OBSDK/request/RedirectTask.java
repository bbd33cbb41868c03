package com.fentario.OBSDK.request;

import android.content.Context;

import com.fentario.OBSDK.BaseTask;
import com.fentario.OBSDK.model.Document2;

public class RedirectTask extends BaseTask {
	private final Document2 document;

	public RedirectTask(Context context, Document2 document) {
		super(context);
		this.document = document;
	}

	/**
	 * Fetch failures are printed and swallowed here, so nothing reaches the code that submitted
	 * this task.
	 */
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
