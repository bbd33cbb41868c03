// Stand-in for the Urban Airship SDK (not served): the inbox; no inbox server is reachable, so it holds
// the messages it is given (by a test's own call, or by a push that carries one).
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class b_2 {
    private final List<c_2> messages = new ArrayList<>();
    private final List<b_3> listeners = new ArrayList<>();

    /** Inbox listener: the inbox changed. */
    public interface b_3 {
        void a();
    }

    public void a(b_3 listener) {
        listeners.add(listener);
    }

    public void b(b_3 listener) {
        listeners.remove(listener);
    }

    /** Adds a message (a test's own call, or a push that arrives). */
    public void a(c_2 message) {
        messages.add(message);
        notifyListeners();
    }

    /** All messages. */
    public List<c_2> g() {
        return new ArrayList<>(messages);
    }

    /** The message with this id, or null. */
    public c_2 b(String messageId) {
        for (c_2 message : messages) {
            if (message.a().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /** Unread count. */
    public int f() {
        int count = 0;
        for (c_2 message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /** Deletes the messages with these ids. */
    public void a(Set<String> messageIds) {
        for (Iterator<c_2> it = messages.iterator(); it.hasNext(); ) {
            if (messageIds.contains(it.next().a())) {
                it.remove();
            }
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (b_3 listener : new ArrayList<>(listeners)) {
            listener.a();
        }
    }
}
