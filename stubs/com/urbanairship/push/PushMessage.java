// Stand-in for the Urban Airship SDK (not served): a push message (its bundle).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    /** The inbox message id the push carries, or null. */
    public String d() {
        return pushBundle.getString("_uamid");
    }

    public Bundle h() {
        return new Bundle(pushBundle);
    }
}
