package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.Document2;

public class WidgetUtils {
    /**
     * Both methods throw ClassCastException unless the document is a WidgetDocument.
     */
    public static String getClickUrl(Document2 document2) {
        return ((WidgetDocument) document2).getClickUrl();
    }

    public static String getImpressionUrl(Document2 document2) {
        return ((WidgetDocument) document2).getImpressionUrl();
    }
}
