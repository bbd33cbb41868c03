// Stand-in for the HockeyApp SDK (not served): the crash manager; registers nothing and sends no crash.
package net.hockeyapp.android;

import android.content.Context;

public class b_2 {
    public static void a(Context context, String appId, c_2 listener) {
    }
}
