// Stand-in for the Facebook SDK set-up class (not served): takes the app id, calls back at once.
package com.facebook;

import android.content.Context;

public final class h {
    public interface a_2 {
        void a();
    }

    public static void a(String appId) {
    }

    /** There is nothing to set up here, so the callback runs at once. */
    public static void a(Context context, a_2 callback) {
        if (callback != null) {
            callback.a();
        }
    }
}
