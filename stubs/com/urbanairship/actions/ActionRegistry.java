// Stand-in for the Urban Airship SDK (not served): the action registry (no push service runs here, so no action is ever run).
package com.urbanairship.actions;

public class ActionRegistry {
    /** Registers the action under each name. */
    public void a(Action action, String... names) {
    }

    /** Unregisters the name. */
    public void b(String name) {
    }
}
