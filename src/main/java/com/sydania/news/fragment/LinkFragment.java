/*
 * Turns a link into an ACTION_VIEW intent and hands it to another app. The link comes either from
 * the fragment arguments "link" and "type" or from a bare URL passed to the static helpers. Every
 * path ends in openUrlWithType, which parses and checks the URI, so only http, https and the
 * schemes isMailUri accepts ever launch anything. When the fragment is flagged as default, the
 * link opens as soon as its view is created, and a BaseActivity host finishes once the launch
 * succeeds.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.sydania.news.activity.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public final class LinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With isDefault set, the link is launched before the layout is even inflated, and request
        // code 302 goes with it to startActivityForResult.
        if (args != null && args.getBoolean("isDefault")) {
            openLink(getActivity(), 302);
        }
        return inflater.inflate(R.layout.fragment_link, container, false);
    }

    public void openLink(Activity activity, int requestCode) {
        Bundle args = getArguments();
        if (args != null) {
            String uri = args.getString("link");
            // Only a type of exactly "video" yields a MIME type. Any other type, or none, gives
            // null, and the intent then carries the URI alone.
            String type = getVideoMimeType(args.getString("type"));
            openUrlWithType(uri, activity, requestCode, type);
        }
    }

    public static void openUrl(String url, Activity activity) {
        openUrlWithType(url, activity, 301, null);
    }

    public static void openUrlWithType(String url, Activity activity, int requestCode, String type) {
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            // normalizeScheme lowercases the scheme on API 16 and up, and isWebUri lowercases it
            // again, so the scheme check also works on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uri = uri.normalizeScheme();
            }
            if (isWebUri(uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (type == null) {
                    intent.setData(uri);
                } else {
                    intent.setDataAndType(uri, type);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (activity != null) {
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device takes the link's scheme: nothing opens, and the
                        // host stays.
                        return;
                    }
                    // Only a BaseActivity host finishes, and only after the start did not throw;
                    // any other host stays open.
                    if (activity instanceof BaseActivity) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public static boolean isWebUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                String lowerScheme = scheme.toLowerCase();
                if (lowerScheme.equals("http") || lowerScheme.equals("https") || isMailUri(uri)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMailUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
                if (scheme.equals("mailto") || scheme.equals("sms") || scheme.equals("tel") || scheme.equals("geo") || scheme.equals("google.streetview")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getVideoMimeType(String videoType) {
        if (videoType != null && StringUtils.equals(videoType, "video")) {
            return "video/*";
        }
        return null;
    }
}
