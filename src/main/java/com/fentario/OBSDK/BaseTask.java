/*
 * A template for background jobs: run only calls execute, so subclasses put their work there and
 * use the inherited client for requests.
 */
package com.fentario.OBSDK;

import android.content.Context;

import com.fentario.OBSDK.http.HttpClient;

/**
 * A unit of SDK work that Sdk submits to its executor; execute() runs on that background thread.
 */
public abstract class BaseTask implements Runnable {

	protected final HttpClient client;

	public BaseTask(Context context) {
		this.client = new HttpClient();
	}

	@Override
	public void run() {
		execute();
	}

	protected abstract void execute();

}
