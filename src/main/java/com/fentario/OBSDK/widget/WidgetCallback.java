/*
 * Receives a widget load's outcome; WidgetLoader calls both methods on the main thread.
 */
package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.RecommendationsResponse;

public interface WidgetCallback {

	public void onSuccess(RecommendationsResponse response);

	public void onError(Exception e);

}
