/*
 * Pairs a widget identifier with the recommendations response fetched for it; WidgetLoader builds
 * one after each successful load and passes it to ParamsProvider.storeResult.
 */
package com.fentario.OBSDK.model;

import com.fentario.OBSDK.widget.WidgetIdentifier;

public class WidgetResult {

	private WidgetIdentifier identifier;
	private final RecommendationsResponse response;

	public WidgetResult(WidgetIdentifier identifier, RecommendationsResponse response) {
		this.identifier = identifier;
		this.response = response;
	}

	public WidgetIdentifier getIdentifier() {
		return identifier;
	}

	public RecommendationsResponse getResponse() {
		return response;
	}

}
