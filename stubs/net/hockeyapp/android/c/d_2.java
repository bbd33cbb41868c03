// Stand-in for the HockeyApp SDK (not served): the metrics manager; registers nothing.
package net.hockeyapp.android.c;

import android.app.Application;

public class d_2 {
    public static void a(Application application, String appId) {
    }
}
