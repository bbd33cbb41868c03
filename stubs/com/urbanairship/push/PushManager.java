// Stand-in for the Urban Airship SDK (not served): the push manager: keeps tags, the enabled flag and a channel id.
package com.urbanairship.push;

import com.urbanairship.push.a.b_2;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private final Set<String> tags = new HashSet<>();
    /**
     * Set at construction, so never null here, unlike Urban Airship, whose channel id stays null
     * until registration.
     */
    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;

    /** Sets the notification factory. */
    public void a(b_2 factory) {
    }

    /** Sets whether notifications are shown to the user. */
    public void a(boolean enabled) {
        this.userNotificationsEnabled = enabled;
    }

    /** Whether notifications are shown to the user. */
    public boolean d() {
        return userNotificationsEnabled;
    }

    /** A copy of the tags. */
    public Set<String> k() {
        return new HashSet<>(tags);
    }

    /** Replaces the tags. */
    public void a(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    /** The channel id. */
    public String v() {
        return channelId;
    }

    /** Sets whether quiet time is on. */
    public void b(boolean enabled) {
    }

    /** Sets the quiet time window. */
    public void a(Date start, Date end) {
    }
}
