// Stand-in for the Urban Airship SDK (not served): the default notification factory (icon and accent colour).
package com.urbanairship.push.a;

import android.content.Context;

public class b_2 {
    public b_2(Context context) {
    }

    /** Small icon. */
    public void a(int smallIconId) {
    }

    /** Accent colour. */
    public void b(int color) {
    }
}
