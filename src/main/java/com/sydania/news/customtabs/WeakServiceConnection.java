/*
 * Forwards the Custom Tabs service's connect and disconnect callbacks to a listener that is held
 * only through a weak reference, so the bound connection does not keep that listener reachable.
 * Once the listener has been garbage collected, both callbacks do nothing.
 */
package com.sydania.news.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Service connection of the Custom Tabs API with a weak reference
 * to the {@link ServiceConnectionListener} it's used with.
 */
public class WeakServiceConnection extends CustomTabsServiceConnection {

    private WeakReference<ServiceConnectionListener> managerRef;

    public WeakServiceConnection(ServiceConnectionListener connectionListener) {
        this.managerRef = new WeakReference<>(connectionListener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // get() returns null after the listener is collected; the client is then dropped without
        // being passed on or warmed up.
        ServiceConnectionListener connectionListener = managerRef.get();
        if (connectionListener != null) {
            connectionListener.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionListener connectionListener = managerRef.get();
        if (connectionListener != null) {
            connectionListener.onServiceDisconnected();
        }
    }
}
