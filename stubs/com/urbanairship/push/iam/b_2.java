// Stand-in for the Urban Airship SDK (not served): the view that shows an in-app message, and its listener.
package com.urbanairship.push.iam;

public class b_2 {
    public interface a_2 {
        /** Paused. */
        void a(b_2 displayer);

        /** Resumed. */
        void b(b_2 displayer);

        /** Finished. */
        void c(b_2 displayer);
    }

    public void a(a_2 listener) {
    }
}
