// Stand-in for the Urban Airship SDK (not served): an inbox message.
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class c_2 {
    private String id;
    private String title;
    private long sentMillis;
    private Bundle extras;
    boolean unread = true;

    /** Message id. */
    public String a() {
        return id;
    }

    /** Title. */
    public String c() {
        return title;
    }

    /** Sent date. */
    public Date e() {
        return new Date(sentMillis);
    }

    /** Sent time in milliseconds. */
    public long f() {
        return sentMillis;
    }

    /** Extras. */
    public Bundle h() {
        return extras;
    }
}
