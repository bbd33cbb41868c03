// Stand-in for the Urban Airship SDK (not served): the receiver of push events (no push service delivers any here).
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    /** What a notification callback gets: the push it shows. */
    public static class b_2 {
        private PushMessage message;

        public PushMessage a() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** Channel created. */
    protected void a(Context context, String channelId) {
    }

    /** Channel registration failed. */
    protected void a(Context context) {
    }

    /** Push received. */
    protected void a(Context context, PushMessage message, boolean notificationPosted) {
    }

    /** Notification opened; true when the receiver started an activity itself. */
    protected boolean a(Context context, b_2 notificationInfo) {
        return false;
    }

    /** Notification dismissed. */
    protected void b(Context context, b_2 notificationInfo) {
    }
}
