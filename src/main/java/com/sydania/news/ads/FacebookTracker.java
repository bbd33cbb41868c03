/*
 * Process-wide holder for an app id that forwards activateApp and deactivateApp, with the caller's
 * context, to g.a and g.b. Both calls do nothing until setAppId supplies a non-empty id.
 */
package com.sydania.news.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.a.g;

public final class FacebookTracker {
    private static FacebookTracker instance = new FacebookTracker();
    private String appId = null;
    
    private FacebookTracker(){}

    public static FacebookTracker getInstance() {
        return instance;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void activateApp(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            g.a(context, appId);
        }
    }

    public void deactivateApp(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            g.b(context, appId);
        }
    }

}
