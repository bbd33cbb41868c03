/*
 * Checks the two ways a section opens a link: WebActivity shows a URL in its own WebView, while
 * LinkActivity hands the URL to another app and closes. The reload test drives WebActivity's
 * lifecycle through an ActivityController and reads the WebView's last loaded URL to tell whether
 * the page was fetched again.
 */
package com.sydania.news.story;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a section that opens in the app's browser, and one that goes to the system browser. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Test
    public void aWebPageLoadsItsUrlUnderItsTitleAndALinkGoesToTheBrowser() throws Exception {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
        Activity screen = Screens.open(Screens.launchMain());
        Menu sections = ((Toolbar) screen.findViewById(R.id.frn_toolbar)).getMenu().findItem(R.id.frn_menu_sections).getSubMenu();

        // Traffic Cameras is a web section in the config, so the menu starts WebActivity on its
        // URL.
        screen.onOptionsItemSelected(StoryTest.find(sections, "Traffic Cameras"));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Screens.open(web);
        assertTrue(Feeds.texts(page.getWindow().getDecorView()).contains("Traffic Cameras"));
        WebView view = Feeds.find(page.getWindow().getDecorView(), WebView.class);
        assertEquals("http://www.station.example/traffic.html", shadowOf(view).getLastLoadedUrl());

        // Station Store starts LinkActivity, which passes the URL on as ACTION_VIEW and finishes.
        screen.onOptionsItemSelected(StoryTest.find(sections, "Station Store"));
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        Activity linkScreen = Screens.open(link);
        Intent browser = shadowOf(linkScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.station.example/store", browser.getDataString());
        assertTrue(linkScreen.isFinishing());
    }

    @Test
    public void aFreshPageIsNotLoadedAgainOnResumeButARefreshLoadsIt() throws Exception {
        String url = "http://www.station.example/traffic.html";
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent(RuntimeEnvironment.getApplication(), "Cameras", url, false)).setup();
        WebView view = Feeds.find(controller.get().getWindow().getDecorView(), WebView.class);
        // Marks the page as finished loading, so the fragment counts it as fresh.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // about:blank changes the last loaded URL, so a reload on resume would show the page URL
        // again.
        view.loadUrl("about:blank");
        controller.pause().resume();
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        // Refresh loads the page even though it is fresh.
        shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // a new view of the fragment loads the page again
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.frn_layout_container);
        // Detach and attach destroy and rebuild the fragment's view, whose new WebView must load
        // the URL.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(url, shadowOf(Feeds.find(page.getView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoAppTakesLeavesTheScreenOpen() throws Exception {
        // With activity checking on, starting an intent no activity resolves throws, as on a
        // device, instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity link = Screens.open(LinkActivity.createIntent(RuntimeEnvironment.getApplication(), "tel:5550100"));
        // The failed hand-off leaves LinkActivity running.
        assertFalse(link.isFinishing());
    }
}
