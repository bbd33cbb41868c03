/*
 * Turns reply bodies into model objects. A success body's "response" object becomes a
 * RecommendationsResponse; an error body is unwrapped first and then becomes an ErrorResponse.
 */
package com.fentario.OBSDK.widget;

import com.fentario.OBSDK.model.ErrorResponse;
import com.fentario.OBSDK.model.RecommendationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

class WidgetResponseParser {

    public static RecommendationsResponse parseRecommendations(String body, WidgetIdentifier widgetIdentifier) throws JSONException {
        // Throws JSONException when the body isn't JSON; a missing "response" key passes null JSON
        // to the model.
        JSONObject root = new JSONObject(body);

        return new RecommendationsResponse(root.optJSONObject("response"), widgetIdentifier);
    }

    public static ErrorResponse parseError(String body) throws JSONException {
        String json = stripErrorWrapper(body);
        JSONObject root = new JSONObject(json);
        return new ErrorResponse(root.optJSONObject("response"));
    }

    // Error bodies come wrapped in a JSONP-style callback; strip it to get plain JSON.
    private static String stripErrorWrapper(String body) {
        // Example: outbrain.returnedError({"a":1}) loses its prefix to give {"a":1}), and the "})"
        // replacement then yields {"a":1}.
        return body.replace("outbrain.returnedError(", "").replace("})", "}");
    }
}
