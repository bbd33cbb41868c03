package com.sydania.news.customtabs;

import android.support.customtabs.CustomTabsClient;

/**
 * Connection listener to the Custom Tabs Service.
 * Receives connect and disconnect events.
 */
public interface ServiceConnectionListener {
    /**
     * Implemented by CustomTabsManager; events arrive through WeakServiceConnection.
     */
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
