/*
 * Creates a WidgetLoader from its five arguments, giving callers one static entry point that does
 * not call the constructor directly.
 */
package com.fentario.OBSDK.widget;

import android.content.Context;

import com.fentario.OBSDK.utils.ParamsProvider;
import com.fentario.OBSDK.model.WidgetInfo;

public class WidgetLoaderFactory {

	public static WidgetLoader create(Context context, WidgetIdentifier identifier, WidgetInfo widgetInfo, WidgetCallback callback, ParamsProvider paramsProvider) {
		return new WidgetLoader(context, identifier, widgetInfo, callback, paramsProvider);
	}

}
