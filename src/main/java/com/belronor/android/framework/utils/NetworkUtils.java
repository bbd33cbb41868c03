/*
 * Sorts the current connection into three coarse kinds, using ConnectivityManager's active
 * network.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public enum ConnectionType {
        WIFI,
        MOBILE,
        NONE
    }

    /**
     * The type of the active network; NONE when there is none or it is not connected.
     */
    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated the same as having no active
        // network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        switch (info.getType()) {
            // Wired Ethernet is grouped with WIFI, so callers cannot tell the two apart.
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE;
            // Other transports, such as Bluetooth or VPN, report NONE even when they are
            // connected.
            default:
                return ConnectionType.NONE;
        }
    }
}
