// Stand-in for the Urban Airship SDK (not served): an in-app message (its button actions).
package com.urbanairship.push.iam;

import com.urbanairship.actions.ActionValue;

import java.util.HashMap;
import java.util.Map;

public class InAppMessage {
    private final Map<String, ActionValue> clickActionValues = new HashMap<>();

    /** Actions run on a click, by action name. */
    public Map<String, ActionValue> f() {
        return clickActionValues;
    }
}
