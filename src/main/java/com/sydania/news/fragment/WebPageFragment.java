/*
 * Shows the link from the fragment arguments in a WebView and loads it on resume when the current
 * view has no finished page or its page finished more than five minutes ago; a refresh menu item
 * also reloads it. Links ending in an image suffix are wrapped in a black HTML page, and other
 * links load with JavaScript, DOM storage and geolocation turned on. Mail links clicked inside the
 * page are handed to LinkFragment instead of the WebView. A geolocation request is granted only to
 * an origin with the link's own scheme, host and port.
 */
package com.sydania.news.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.config.Section;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public final class WebPageFragment extends Fragment {

    private static final String TAG = "WebFragment";

    protected Section section;
    protected String link;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView errorView;

    /**
     * Time after which the loaded page counts as stale; it is null until a page finishes in the
     * current view.
     */
    protected Calendar expiryTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            section = args.getParcelable("section");
            // A link argument is required, because loadPage calls link.endsWith.
            link = args.getString("link");
        }

        View layout = inflater.inflate(R.layout.fragment_web, container, false);
        // A new WebView has no page yet, whatever an earlier view loaded.
        expiryTime = null;

        progressBar = (ProgressBar)layout.findViewById(R.id.loadProgress);
        errorView = (TextView)layout.findViewById(R.id.loadFailed);

        webView = ((WebView)layout.findViewById(R.id.webView));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the WebView again in case an earlier error hid it.
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Log.d(TAG, "Started page download: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // Default TTL 5 minutes for web view content.
                expiryTime = Calendar.getInstance();
                // Example: a page that finished at time T counts as stale from T plus 300 seconds,
                // so a resume after that reloads it.
                expiryTime.add(Calendar.SECOND, 5 * 60);

                Log.d(TAG, "Finished page download: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The WebView stays hidden behind the error text until the next page start.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                Log.d(TAG, "Page download error: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The parameter shadows the link field; returning true keeps the WebView from
                // loading the URL itself, false lets it load as usual.
                boolean intercepted = false;

                if (link != null) {
                    Uri uri = Uri.parse(link);
                    if (LinkFragment.isMailUri(uri)) {
                        LinkFragment.openUrl(link, getActivity());
                        intercepted = true;
                    }
                }

                return intercepted;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Passing false for retain makes the WebView ask again next time instead of
                // remembering the decision.
                callback.invoke(origin, isLinkOrigin(origin), false);
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch down and up give the WebView focus; returning false leaves the event to
                // the WebView's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });

        setHasOptionsMenu(true);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume of each view always loads, because expiryTime starts as null.
        if (isStale()) {
            loadPage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.section_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.action_refresh) {
            loadPage();
            AnalyticsTracker.trackScreenRefresh("refresh_button");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // Stores the WebView's back/forward state in the bundle.
            webView.saveState(outState);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (webView != null) {
            webView.destroy();
        }
        Log.d(TAG, "WebView destroyed");
    }

    private void loadPage() {
        // History and the cache, disk files included, are cleared on every load, so a reload
        // fetches the page again.
        webView.clearHistory();
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        configureZoom(settings);
        settings.setUseWideViewPort(true);

        // The suffix check is case-sensitive and covers exactly four endings; a link ending in
        // .jpeg or .Jpg takes the web page path.
        if (link.endsWith(".gif") || link.endsWith(".GIF") || link.endsWith(".jpg") || link.endsWith(".JPG")) {
            // The link is HTML-escaped before it goes into the src attribute.
            String imageHtml = "<html><meta name=\"viewport\"content=\"width=device-width\"/><body style=\"background-color:black;margin:0;padding:0\"><center><img src=\"" + TextUtils.htmlEncode(link) + "\"\"></center></body></html>";
            webView.setBackgroundColor(0xff000000);
            webView.loadDataWithBaseURL(null, imageHtml, "text/html", "utf-8", null);
        } else {
            // JavaScript, DOM storage, geolocation and overview mode are turned on only for web
            // pages, not for the image wrapper.
            enableDomStorage(settings);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptEnabled(true);

            webView.loadUrl(link);
        }
    }

    private void enableDomStorage(WebSettings settings) {
        try {
            Class<?>[] params = new Class<?>[] {boolean.class};
            // Looked up by reflection; if the method is missing or the call fails, the error is
            // logged and the page loads without DOM storage.
            Method setDomStorageEnabledMethod = settings.getClass().getMethod("setDomStorageEnabled", params);
            setDomStorageEnabledMethod.invoke(settings, true);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "Dom storage not available: " + e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Invocation of method for dom storage failed: " + e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Dom storage failed with illegal access: " + e);
        } catch (Exception e) {
            Log.d(TAG, "Could not enable dom storage: " + e);
        }
    }

    private void configureZoom(WebSettings settings) {
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from Honeycomb on; there the on-screen buttons are hidden
        // while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
    }

    private boolean isLinkOrigin(String origin) {
        if (origin == null || link == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(link);
        // Scheme and host are compared ignoring case and the ports must be equal; Uri.getPort
        // gives -1 when no port is written, so an origin with an explicit default port does not
        // match a link without one.
        return requested.getScheme() != null && requested.getScheme().equalsIgnoreCase(page.getScheme())
                && requested.getHost() != null && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getPort() == page.getPort();
    }

    private boolean isStale() {
        // Also true while no page has finished loading, so onResume tries the load again.
        return expiryTime == null || Calendar.getInstance().after(expiryTime);
    }
}
