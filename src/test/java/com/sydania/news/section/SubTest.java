package com.sydania.news.section;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.Section;
import com.sydania.news.home.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubTest {
    @Test
    public void sub() throws Exception {
        AppConfigManager.getInstance().loadConfig(new AppConfigManager.ConfigListener() {
            public void onResult(boolean s) { }
            public void onError(String m) { }
        });
        Screens.idleUntil(() -> AppConfigManager.getInstance().getConfig() != null, 5000);
        Section sports = new Gson().fromJson("{title:'Sports',subsections:[{title:'Football',displayCount:2,feeds:[{feedUrl:'http://developer.newsfeed.example/f/1'}]},{title:'Golf',displayCount:2,feeds:[{feedUrl:'http://developer.newsfeed.example/f/2'}]}]}", Section.class);
        StandIn.put("developer.newsfeed.example", "/f/1", HomeTest.rss("Foot 1", "Foot 2", "Foot 3"));
        StandIn.put("developer.newsfeed.example", "/f/2", HomeTest.rss("Golf 1", "Golf 2"));
        final Activity screen = Screens.open(SectionActivity.newIntent(RuntimeEnvironment.getApplication(), sports));
        final RecyclerView list = SectionTest.find(screen.getWindow().getDecorView());
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 6, 10000);
        System.out.println("count " + list.getAdapter().getItemCount());
        System.out.println(Screens.describe(screen));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + next);
        final Activity tabs = Screens.open(next);
        Screens.idleUntil(() -> Screens.describe(tabs).contains("Foot 2"), 10000);
        System.out.println(Screens.describe(tabs));
        // pull to refresh
        StandIn.put("developer.newsfeed.example", "/f/1", HomeTest.rss("Fresh 1"));
        SwipeRefreshLayout srl = findSrl(tabs.getWindow().getDecorView());
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        Screens.idleUntil(() -> Screens.describe(tabs).contains("Fresh 1"), 10000);
        System.out.println(Screens.describe(tabs));
        System.out.println("refreshing " + srl.isRefreshing());
    }

    static SwipeRefreshLayout findSrl(View v) {
        if (v instanceof SwipeRefreshLayout && v.isShown()) return (SwipeRefreshLayout) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            SwipeRefreshLayout r = findSrl(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
