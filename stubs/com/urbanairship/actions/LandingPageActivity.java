// Stand-in for the Urban Airship SDK (not served): the landing page screen (never started here).
package com.urbanairship.actions;

import android.app.Activity;

public class LandingPageActivity extends Activity {
}
