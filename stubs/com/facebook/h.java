// Stand-in for the Facebook SDK set-up class (not served): keeps the app id, calls back at once.
package com.facebook;

import android.content.Context;

public final class h {
    private static String applicationId;

    public interface a_2 {
        void a();
    }

    public static void a(String appId) {
        applicationId = appId;
    }

    /** There is nothing to set up here, so the callback runs at once. */
    public static void a(Context context, a_2 callback) {
        if (callback != null) {
            callback.a();
        }
    }
}
