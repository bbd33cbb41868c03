package com.sydania.news.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Class that holds instances to {@link CustomTabsSession} and {@link CustomTabsClient}.
 * Also statically opens a custom tab or launches the browser.
 */
public class CustomTabsManager implements ServiceConnectionListener {

    /**
     * Set only by onServiceConnected and cleared on disconnect or unbind, so null means no usable
     * client.
     */
    private CustomTabsClient client;
    private CustomTabsSession session;
    /**
     * Non-null from bindCustomTabService until unbindCustomTabService, even before the service has
     * connected.
     */
    private CustomTabsServiceConnection connection;
    private ConnectionListener listener;

    public interface FallbackLauncher {
        void launch(Activity activity, Uri uri);
    }

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Opens a custom tab or if not available the default browser.
     * 
     * @param activity The activity that hosts the custom tab.
     * @param customTabsIntent The custom tabs intent.
     * @param uri The uri to display.
     * @param fallback Fallback launcher for the browser.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent,
                                     Uri uri, FallbackLauncher fallback) {
        // A null package name means no installed app supports Custom Tabs.
        String name = CustomTabsHelper.getPackageNameToUse(activity);
        if (name == null) {
            // With no fallback given, nothing is opened and no error is reported.
            if (fallback != null) {
                fallback.launch(activity, uri);
            }
        } else {
            // Pinning the intent to the chosen package keeps the system from asking the user to
            // pick a browser.
            customTabsIntent.intent.setPackage(name);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Unbinds the Custom Tabs Service from the given context (activity).
     *
     * @param context The context of the activity that bound the service.
     */
    public void unbindCustomTabService(Activity context) {
        if (connection != null) {
            // The activity passed here must be the one that bound the service. Clearing the fields
            // afterwards makes getSession return null and lets bindCustomTabService bind again.
            context.unbindService(connection);
            client = null;
            session = null;
            connection = null;
        }
    }

    /**
     * The CustomTabsSession this class manages.
     *
     * @return Returns an instance of CustomTabsSession or null if no client is connected.
     */
    public CustomTabsSession getSession() {
        // A session is only valid for the client that created it, so it is dropped whenever the
        // client is gone.
        if (client == null) {
            session = null;
        } else if (session == null) {
            // Created once per client and reused; the null argument means no navigation callback
            // is registered.
            session = client.newSession(null);
        }
        return session;
    }

    /**
     * Binds the Custom Tabs Service to the given context (activity).
     *
     * @param context Activity that will bind the service.
     */
    public void bindCustomTabService(Activity context) {
        // Skipped while a connection is bound, connected or not; unbindCustomTabService clears it.
        if (connection == null) {
            String packageName = CustomTabsHelper.getPackageNameToUse(context);
            // No Custom Tabs provider is installed, so nothing is bound and no connection is kept.
            if (packageName == null) return;
            connection = new WeakServiceConnection(this);
            CustomTabsClient.bindCustomTabsService(context, packageName, connection);
        }
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
        // Warming up as soon as the client arrives makes the first launch faster; 0 passes no
        // flags.
        this.client.warmup(0);
        if (listener != null) listener.onConnected();
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        // The old session belongs to the lost client and cannot be reused.
        session = null;
        if (listener != null) listener.onDisconnected();
    }
}
