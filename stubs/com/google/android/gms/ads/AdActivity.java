// Stand-in for Google Mobile Ads (Play services, not served at this version): the activity that shows full-screen ads (never started here).
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Empty, so a started instance shows nothing, unlike the library's.
 */
public final class AdActivity extends Activity {
}
