// Stand-in for the Urban Airship SDK (not served): an inbox message.
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class c_2 {
    private final String id;
    private final String title;
    private final long sentMillis;
    private final Bundle extras;
    boolean unread = true;

    public c_2(String id, String title, long sentMillis, Bundle extras) {
        this.id = id;
        this.title = title;
        this.sentMillis = sentMillis;
        this.extras = extras;
    }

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
