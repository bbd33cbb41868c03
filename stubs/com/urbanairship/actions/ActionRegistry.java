// Stand-in for the Urban Airship SDK (not served): the action registry: actions by name.
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    private final Map<String, Action> actions = new HashMap<>();

    /** Registers the action under each name. */
    public void a(Action action, String... names) {
        for (String name : names) {
            actions.put(name, action);
        }
    }

    /** Unregisters the name. */
    public void b(String name) {
        actions.remove(name);
    }
}
