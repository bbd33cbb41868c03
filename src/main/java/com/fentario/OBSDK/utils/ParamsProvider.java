/*
 * The methods synchronize on the instance, so a token stored after one response is seen by the
 * next request's read on any thread. The map grows by one entry for each distinct url and is never
 * cleared.
 */
package com.fentario.OBSDK.utils;

import com.fentario.OBSDK.model.WidgetResult;
import com.fentario.OBSDK.widget.WidgetIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the server's request token per page url, so later requests for that page send it as t.
 */
public class ParamsProvider {

	private final Map<String, String> tokens = new HashMap<>();

	public synchronized String getTrackingParam(WidgetIdentifier identifier) {
		return tokens.get(identifier.getUrl());
	}

	public synchronized void storeResult(WidgetResult result) {
		String token = result.getResponse().getRequest().getToken();
		// An empty or missing token keeps the token already stored for that url instead of
		// clearing it.
		if (token != null && !token.isEmpty()) {
			tokens.put(result.getIdentifier().getUrl(), token);
		}
	}

}
