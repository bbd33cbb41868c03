// Stand-in for the Urban Airship SDK (not served): the receiver of push events. No push service runs here: the
// broadcast it is sent (its action, the push payload as extras) becomes the callbacks, and a push that carries
// an inbox message id ("_uamid") puts that message in the inbox; one that carries an in-app message
// ("com.urbanairship.in_app") hands it to the in-app message manager.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;
import com.urbanairship.push.iam.InAppMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    /** What a notification callback gets: the push it shows. */
    public static class b_2 {
        private final PushMessage message;

        b_2(PushMessage message) {
            this.message = message;
        }

        public PushMessage a() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle payload = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        PushMessage message = new PushMessage(payload);
        switch (String.valueOf(intent.getAction())) {
            case "com.urbanairship.push.CHANNEL_UPDATED":
                String channelId = payload.getString("com.urbanairship.push.EXTRA_CHANNEL_ID");
                if (channelId != null) {
                    a(context, channelId);
                } else {
                    a(context);
                }
                break;
            case "com.urbanairship.push.RECEIVED":
                String messageId = message.d();
                if (messageId != null && q.a().q().b(messageId) == null) {
                    q.a().q().a(new com.urbanairship.richpush.c_2(messageId,
                            payload.getString("com.urbanairship.push.ALERT"), System.currentTimeMillis(), payload));
                }
                InAppMessage inAppMessage = InAppMessage.a(payload.getString("com.urbanairship.in_app"));
                if (inAppMessage != null) {
                    q.a().s().a(inAppMessage);
                }
                a(context, message, payload.containsKey("com.urbanairship.push.NOTIFICATION_ID"));
                break;
            case "com.urbanairship.push.OPENED":
                a(context, new b_2(message));
                break;
            case "com.urbanairship.push.DISMISSED":
                b(context, new b_2(message));
                break;
            default:
                break;
        }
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
