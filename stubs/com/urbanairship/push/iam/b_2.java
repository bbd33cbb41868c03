// Stand-in for the Urban Airship SDK (not served): the view that shows an in-app message, and its listener.
package com.urbanairship.push.iam;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<a_2> listeners = new ArrayList<>();

    public interface a_2 {
        /** Paused. */
        void a(b_2 displayer);

        /** Resumed. */
        void b(b_2 displayer);

        /** Finished. */
        void c(b_2 displayer);
    }

    public void a(a_2 listener) {
        listeners.add(listener);
    }
}
