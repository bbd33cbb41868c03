/*
 * Static lookups of device and app facts: platform version checks, the app's version name, label
 * and framework version, the device model and OS release, build-type tests and a px-to-dp
 * conversion. Package- and resource-based lookups read from App.getAppContext(), while
 * openAppSettings and pxToDp use the Activity or Context passed in. The version checks, model and
 * OS release come from Build.
 */
package com.sydania.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;

/**
 * Provides information on the user device.
 */
public class DeviceInfo {
    private static final String logTag = DeviceInfo.class.getName();

    public static boolean isLollipopOrLater() {
        int version = android.os.Build.VERSION.SDK_INT;
        return version >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        int version = android.os.Build.VERSION.SDK_INT;
        return version >= android.os.Build.VERSION_CODES.M;
    }

    public static String getAppVersionName() {
        // Starts empty, so a missing package entry yields an empty string; HockeyCrashListener
        // passes this value to the analytics crash event.
        String appVersionName = "";
        try {
            Context appContext = App.getAppContext();

            //Get information about the package.
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

            //Get versionName from the current version of application
            appVersionName = pinfo.versionName;

        }catch (PackageManager.NameNotFoundException ex){
            Log.e(logTag, "Error in getting PackageInfo");
        }
        return appVersionName;
    }

    public static String getFrameworkVersion() {
        return App.getAppContext().getString(R.string.framework_version);
    }

    public static String getAppName() {
        Context context = App.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void openAppSettings(Activity activity) {
        // Builds a package: URI for this app so that the settings action opens this app's own
        // details screen.
        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(packageUri);
        activity.startActivity(intent);
    }

    public static boolean isDebugBuild() {
        String packageName = App.getAppContext().getPackageName();
        // Returns true only when the package name ends in .debug or .qa; any other name, or a null
        // one, gives false.
        return (packageName != null && (packageName.endsWith(".debug") || packageName.endsWith(".qa")));
    }

    public static boolean isDebugFeaturesEnabled() {
        // Read from a boolean resource, so its value can differ between build variants or resource
        // qualifiers.
        return App.getAppContext().getResources().getBoolean(R.bool.enable_debug_features);
    }

    public static boolean isTablet() {
        Resources resources = App.getAppContext().getResources();
        // Comes from resources, so it follows whichever qualified value the system picks for the
        // current configuration.
        boolean isTablet = resources.getBoolean(R.bool.is_tablet);
        return isTablet;
    }

    public static float pxToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 320 px at 480 dpi gives 320 / 3 ≈ 106.67 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
