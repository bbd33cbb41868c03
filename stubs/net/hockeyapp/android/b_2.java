// Stand-in for the HockeyApp SDK (not served): the crash manager; keeps the listener it registers, sends no crash.
package net.hockeyapp.android;

import android.content.Context;

public class b_2 {
    /** The listener registered last, or null. */
    public static c_2 listener;

    public static void a(Context context, String appId, c_2 listener) {
        b_2.listener = listener;
    }
}
