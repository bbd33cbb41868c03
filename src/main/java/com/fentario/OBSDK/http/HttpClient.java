/*
 * A thin wrapper that hands each Request to one static OkHttpClient; each Call it returns can run
 * only once, through execute or enqueue.
 */
package com.fentario.OBSDK.http;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * The SDK's HTTP access; every instance shares one OkHttpClient and so one connection pool.
 */
public class HttpClient {

	private static final OkHttpClient okHttpClient = new OkHttpClient();

	public Call newCall(Request request) {
		return okHttpClient.newCall(request);
	}

}
