// Stand-in for the Urban Airship SDK (not served): the in-app message manager. A push that carries a message makes
// it pending and tells the listeners; an activity shows it when asked.
package com.urbanairship.push.iam;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<a_2> listeners = new ArrayList<>();
    private InAppMessage pending;

    public interface a_2 {
        /** A message is pending. */
        void a(InAppMessage message);

        /** A message is shown. */
        void a(b_2 displayer, InAppMessage message);
    }

    public void a(a_2 listener) {
        listeners.add(listener);
    }

    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** A push carried this message: it is pending until an activity shows it. */
    public void a(InAppMessage message) {
        pending = message;
        for (a_2 listener : new ArrayList<>(listeners)) {
            listener.a(message);
        }
    }

    /** Shows the pending message in the activity; false when none is pending. */
    public boolean a(Activity activity) {
        InAppMessage message = pending;
        if (message == null) {
            return false;
        }
        pending = null;
        b_2 displayer = new b_2(activity, message);
        for (a_2 listener : new ArrayList<>(listeners)) {
            listener.a(displayer, message);
        }
        return true;
    }
}
