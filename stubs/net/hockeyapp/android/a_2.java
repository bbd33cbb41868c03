// Stand-in for the HockeyApp SDK (not served): shared constants.
package net.hockeyapp.android;

public class a_2 {
    /** The app version reported with crashes. */
    public static String b = null;
}
