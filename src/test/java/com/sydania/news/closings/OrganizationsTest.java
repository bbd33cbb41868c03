/*
 * Tests following closings organizations on ClosingSettingActivity. Setup registers the
 * three-organization answer, an identity answering u7 and that user's preferences path. Each test
 * opens the screen, clicks rows, then leaves, which makes the screen POST the selection. leave()
 * captures that POST, while Prefs' checked_organization and the active push provider's tags are
 * checked as the other two places the selection is kept. Child 0 of the list is not an
 * organization, so after open() child 1 is Acme (o1) and child 3 is Cedar (o3), and after a
 * one-match search the match sits at child 1.
 */
package com.sydania.news.closings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.standin.StandInServer;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: following closings organizations. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationsTest {
    /**
     * Only Acme has both county and category, Birch lacks a category and Cedar lacks a county, so
     * a search by county or by category finds exactly one row. The field is package-visible so
     * OnBoardingTest serves the same list.
     */
    static final String ORGANIZATIONS = "{\"organizations\":["
            + "{\"id\":\"o1\",\"name\":\"Acme School\",\"county\":\"Bay\",\"category\":\"Schools\"},"
            + "{\"id\":\"o2\",\"name\":\"Birch Academy\",\"county\":\"Hill\"},"
            + "{\"id\":\"o3\",\"name\":\"Cedar College\",\"category\":\"Colleges\"}]}";

    /**
     * Set by open() and then used by leave() and the search helpers, so open() must run first in
     * every test that touches them.
     */
    private ActivityController<ClosingSettingActivity> screen;
    private RecyclerView list;

    @Before
    public void serve() throws Exception {
        App.setLaunched(false);
        StandIn.put("platform.newsapp.example", "/api/closings/organizations", ORGANIZATIONS);
        // The identity answer fixes the user id at u7, which is why the preferences path below and
        // the POST leave() waits for both carry u7.
        StandIn.put("identity.example", "/identify", "{\"id\":\"u7\"}");
        StandIn.put("platform.newsapp.example", "/api/users/u7/preferences/closings", "{}");
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(ClosingSettingActivity.class).setup();
        list = (RecyclerView) screen.get().findViewById(R.id.frn_recycler_view_fast_scroll_organizations);
        // Waits until the header row and all three organization rows are bound before any test
        // clicks by child index.
        Screens.idleUntil(() -> list.getChildCount() > 3, 10000);
    }

    /** Leaves the screen and returns the body it POSTed to the user's closings preferences. */
    private String leave() throws Exception {
        // Counts the requests received before leaving, so only POSTs made by this leave are
        // scanned and earlier ones cannot be mistaken for it.
        final int before = StandIn.server().received().size();
        screen.pause().stop();
        final String[] body = new String[1];
        Screens.idleUntil(() -> {
            List<StandInServer.Received> all = StandIn.server().received();
            // The loop keeps overwriting the body, so when several matching POSTs arrive the last
            // one is returned.
            for (StandInServer.Received r : all.subList(before, all.size())) {
                if (r.path.equals("/api/users/u7/preferences/closings")) {
                    body[0] = r.body;
                }
            }
            return body[0] != null;
        }, 10000);
        // Idles a further 500 ms on a condition that never holds, so work queued after the POST
        // has run before callers read Prefs or push tags.
        Screens.idleUntil(() -> false, 500);
        return body[0];
    }

    private PushProvider push() {
        // The active push provider holds one tag per followed organization id, as the tests below
        // check.
        return PushManager.getInstance(App.getAppContext()).getActiveProvider();
    }

    @Test
    public void checkingTwoSendsAndKeepsBoth() throws Exception {
        open();
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();

        // Children 1 and 3 are o1 and o3. The POST lists them in that order and Prefs stores them
        // joined by a comma.
        assertEquals("{\"organizations\":[\"o1\",\"o3\"]}", leave());
        assertEquals("o1,o3", Prefs.getString("checked_organization", null));
        assertTrue(push().getTags().containsAll(Arrays.asList("o1", "o3")));
    }

    @Test
    public void uncheckingOneFoundBySearchSendsTheRestAndDropsItsTag() throws Exception {
        // Both stores start with o1 and o3 followed, so the test can see one of them removed from
        // each.
        Prefs.putString("checked_organization", "o1,o3");
        push().setTags(new HashSet<>(Arrays.asList("o1", "o3")));
        open();
        // With only Cedar matching, it is shown at child 1, and the click below unchecks o3.
        assertEquals("Cedar College", search(searchView(), "cedar"));
        list.getChildAt(1).performClick();

        assertEquals("{\"organizations\":[\"o1\"]}", leave());
        assertEquals("o1", Prefs.getString("checked_organization", null));
        assertTrue(push().getTags().contains("o1") && !push().getTags().contains("o3"));
    }

    @Test
    public void aRowReboundToAFollowedOrganizationCountsItOnce() throws Exception {
        // Only Cedar is followed at the start, so one uncheck must leave an empty list, which
        // fails if the reused row counted Cedar twice.
        Prefs.putString("checked_organization", "o3");
        open();
        // the row that showed Acme, unchecked, now shows Cedar, checked
        assertEquals("Cedar College", search(searchView(), "cedar"));
        list.getChildAt(1).performClick();
        assertEquals("{\"organizations\":[]}", leave());
    }

    @Test
    public void aRecreatedViewReadsTheSavedSelectionOnce() throws Exception {
        Prefs.putString("checked_organization", "o1");
        open();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        Fragment organizations = fragments.findFragmentById(R.id.frn_fragment_closing_settings);
        // Records the request count so the save made by the detach can be waited for.
        int posts = StandIn.server().received().size();
        fragments.beginTransaction().detach(organizations).commitNow();
        fragments.beginTransaction().attach(organizations).commitNow();
        // the stop on the way saved the selection
        assertTrue(Screens.idleUntil(() -> StandIn.server().received().size() > posts, 10000));
        // o1 was restored from the saved selection, so a single click unchecks it, and an empty
        // POST shows the selection was read only once.
        list.getChildAt(1).performClick();
        assertEquals("{\"organizations\":[]}", leave());
    }

    @Test
    public void leavingBeforeTheOrganizationsArriveIsNoCrash() throws Exception {
        int before = StandIn.server().requested().size();
        // the stand-in answers once its lock is free, after the screen is gone
        synchronized (StandIn.server()) {
            Robolectric.buildActivity(ClosingSettingActivity.class).setup().pause().stop().destroy();
        }
        // Succeeds once the organizations path appears in the string form of the requests made
        // after the count taken above.
        assertTrue(Screens.idleUntil(() -> StandIn.server().requested().subList(before, StandIn.server().requested().size())
                .toString().contains("/api/closings/organizations"), 10000));
        // the answer reaches the gone screen
        Screens.idleUntil(() -> false, 500);
    }

    @Test
    public void searchMatchesNameCountyOrCategory() throws Exception {
        open();
        SearchView search = searchView();
        // Matching ignores case: "BAY" finds Acme by county, "colleges" finds Cedar by category,
        // and the empty query brings back all three in list order.
        assertEquals("Acme School", search(search, "BAY"));
        assertEquals("Cedar College", search(search, "colleges"));
        assertEquals("Birch Academy", search(search, "birch"));
        // With no match the list is hidden, so the helper returns an empty string, and the
        // empty-state text is shown instead.
        assertEquals("", search(search, "zzz"));
        assertTrue(Screens.describe(screen.get()).contains("text: No results found."));
        assertEquals("Acme School,Birch Academy,Cedar College", search(search, ""));
    }

    private SearchView searchView() {
        // The search item lives in the toolbar's menu, and it has to be expanded before its action
        // view can take a query.
        MenuItem item = ((Toolbar) screen.get().findViewById(R.id.frn_toolbar)).getMenu().findItem(R.id.frn_menu_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** The organization names the list shows for the query. */
    private String search(SearchView search, String query) throws Exception {
        // Passing false sets the query without submitting it, and the short idle lets the
        // filtering run before the rows are read.
        search.setQuery(query, false);
        Screens.idleUntil(() -> true, 100);
        StringBuilder names = new StringBuilder();
        // The visibility test stops the loop at once when the list is hidden, which gives the
        // empty result for a query with no match.
        for (int i = 0; list.getVisibility() == android.view.View.VISIBLE && i < list.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.frn_text_name);
            // Children without a name view, such as the row at index 0, are skipped.
            if (name != null) {
                names.append(names.length() > 0 ? "," : "").append(name.getText());
            }
        }
        return names.toString();
    }
}
