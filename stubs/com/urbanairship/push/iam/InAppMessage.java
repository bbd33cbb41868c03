// Stand-in for the Urban Airship SDK (not served): an in-app message, read from the JSON a push carries
// ("com.urbanairship.in_app": its display's alert and its click actions, "actions" / "on_click", by name).
package com.urbanairship.push.iam;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InAppMessage {
    private final Map<String, ActionValue> clickActionValues = new HashMap<>();
    private String alert;

    /** The message in this JSON, or null when there is none. */
    public static InAppMessage a(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject(json);
            InAppMessage message = new InAppMessage();
            message.alert = payload.getJSONObject("display").getString("alert");
            JSONObject onClick = payload.has("actions") ? payload.getJSONObject("actions").optJSONObject("on_click") : null;
            for (Iterator<String> names = onClick != null ? onClick.keys() : null; names != null && names.hasNext(); ) {
                message.clickActionValues.put(names.next(), new ActionValue());
            }
            return message;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The alert text. */
    public String e() {
        return alert;
    }

    /** Actions run on a click, by action name. */
    public Map<String, ActionValue> f() {
        return clickActionValues;
    }
}
