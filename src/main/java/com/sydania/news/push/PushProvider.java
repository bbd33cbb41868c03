/*
 * The contract each push service wrapper meets for PushManager. An implementation is created by
 * reflection, so it needs a public no-argument constructor. It is initialized with its settings
 * and a registration callback, switched on or off, and then given tags and the notification
 * switch. Unread counts come back through the PushListener passed to setUnreadListener.
 */
package com.sydania.news.push;

import android.content.Context;

import java.util.Map;
import java.util.Set;

/**
 * Push notifications service provider
 */
public interface PushProvider {

    /**
     * Service provider identification
     *
     * @return provider id
     */
    String getProviderId();


    /**
     * PushManager passes null settings to providers it is about to switch off.
     */
    void initialize(Context context, Map<String, String> settings,
                    String defaultProviderId, ProviderCallback callback);

    void setActive(boolean active);

    boolean isReady();

    void setUnreadListener(final PushListener listener);

    void addTag(String tag);

    void setTags(Set<String> tags);

    void removeTag(String tag);

    void setNotificationsEnabled(final boolean enabled);

    boolean supportsUnreadCount();

    int getUnreadCount();

    boolean isPushEnabled();

    boolean isSilent();

    Set<String> getTags();

    String getToken();

    interface ProviderCallback {
        void onRegistered();
    }
}
