/*
 * Collects every installed app that can open a plain web link and lets the Custom Tabs support
 * library choose the browser package to bind to.
 */
package com.sydania.news.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed browser to open Custom Tabs with.
 */
public class CustomTabsHelper {

    /**
     * The default browser when it supports Custom Tabs, else the first browser that does; null
     * when none does.
     */
    public static String getPackageNameToUse(Context context) {
        // Any http URL would do here; it only serves to find the apps that handle web links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(viewIntent, 0)) {
            // The names are kept in the order the package manager returns them.
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
