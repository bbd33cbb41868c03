// Stand-in for the Urban Airship SDK (not served): the in-app message manager; no message arrives here, so none is shown.
package com.urbanairship.push.iam;

import android.app.Activity;

public class d_2 {
    public interface a_2 {
        /** A message is pending. */
        void a(InAppMessage message);

        /** A message is shown. */
        void a(b_2 displayer, InAppMessage message);
    }

    public void a(a_2 listener) {
    }

    public void b(a_2 listener) {
    }

    /** Shows the pending message in the activity; there is none. */
    public boolean a(Activity activity) {
        return false;
    }
}
