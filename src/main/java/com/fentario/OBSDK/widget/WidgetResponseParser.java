package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.ErrorResponse;
import com.fentario.OBSDK.model.RecommendationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

class WidgetResponseParser {

    /**
     * A body without a "response" object still yields a RecommendationsResponse with every field
     * null; invalid JSON throws.
     */
    public static RecommendationsResponse parseRecommendations(String string, WidgetIdentifier widgetIdentifier) throws JSONException {
        JSONObject root = new JSONObject(string);

        return new RecommendationsResponse(root.optJSONObject("response"), widgetIdentifier);
    }

    public static ErrorResponse parseError(String string) throws JSONException {
        String json = stripErrorWrapper(string);
        JSONObject jsObject = new JSONObject(json);
        return new ErrorResponse(jsObject.optJSONObject("response"));
    }

    // Error bodies come wrapped in a JSONP-style callback; strip it to get plain JSON.
    private static String stripErrorWrapper(String string) {
        // Example: outbrain.returnedError({"response":{}}) becomes {"response":{}}. Every "})" in
        // the body is replaced, not only the last one.
        return string.replace("outbrain.returnedError(", "").replace("})", "}");
    }
}
