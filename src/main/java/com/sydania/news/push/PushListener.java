/*
 * Callback for changes to the unread inbox message count.
 */
package com.sydania.news.push;

/**
 * Told by a push provider when the inbox's unread count changes.
 */
public interface PushListener {

    void onUnreadCountChanged(int unreadCount);
}
