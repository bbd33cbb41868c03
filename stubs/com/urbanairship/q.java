// Stand-in for the Urban Airship SDK (not served): the airship singleton: take-off, push manager, inbox, in-app messages, actions.
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.iam.d_2;
import com.urbanairship.richpush.b_2;

public class q {
    private static q shared;
    private static boolean flying;

    private final PushManager pushManager = new PushManager();
    private final b_2 inbox = new b_2();
    private final d_2 inAppMessageManager = new d_2();
    private final ActionRegistry actionRegistry = new ActionRegistry();

    /** Take-off callback. */
    public interface a_2 {
        void a(q airship);
    }

    /** The shared airship; made on first use if take-off has not run yet. */
    public static synchronized q a() {
        // Before take-off this makes an airship, unlike Urban Airship, whose shared() throws
        // IllegalStateException then.
        if (shared == null) {
            shared = new q();
        }
        return shared;
    }

    /** Take-off: the airship is ready at once; the callback runs on the main thread after the caller returns, as the real take-off's does. */
    public static void a(Application application, c_2 config, final a_2 callback) {
        final q airship;
        synchronized (q.class) {
            airship = a();
            flying = true;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a(airship);
                }
            });
        }
    }

    /** Land: drops the shared airship and its state. */
    public static synchronized void b() {
        shared = null;
        flying = false;
    }

    /** Whether take-off has run. */
    public static synchronized boolean j() {
        return flying;
    }

    public PushManager p() {
        return pushManager;
    }

    public b_2 q() {
        return inbox;
    }

    public d_2 s() {
        return inAppMessageManager;
    }

    public ActionRegistry w() {
        return actionRegistry;
    }
}
