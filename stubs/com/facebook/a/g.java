// Stand-in for the Facebook app-events logger (not served): app activation is reported nowhere.
package com.facebook.a;

import android.content.Context;

public final class g {
    public static void a(Context context, String appId) {
    }

    public static void b(Context context, String appId) {
    }
}
