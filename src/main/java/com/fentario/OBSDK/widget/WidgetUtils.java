/*
 * Reads the click and impression URLs from a document, which must be a WidgetDocument, or the cast
 * throws ClassCastException.
 */
package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.Document;

public class WidgetUtils {
    public static String getClickUrl(Document document) {
        return ((WidgetDocument) document).getClickUrl();
    }

    public static String getImpressionUrl(Document document) {
        return ((WidgetDocument) document).getImpressionUrl();
    }
}
