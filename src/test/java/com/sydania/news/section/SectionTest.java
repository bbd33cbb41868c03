package com.sydania.news.section;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SectionTest {
    @Test
    public void section() throws Exception {
        AppConfigManager.getInstance().loadConfig(new AppConfigManager.ConfigListener() {
            public void onResult(boolean s) { }
            public void onError(String m) { }
        });
        Screens.idleUntil(() -> AppConfigManager.getInstance().getConfig() != null, 5000);
        Section news = AppConfigManager.getInstance().getConfig().sections.get(1);
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        for (int i = 1; i <= 20; i++) first.add("Story " + i);
        for (int i = 21; i <= 23; i++) second.add("Story " + i);
        String path = "/feed/categories/1002/stories";
        StandIn.put("developer.newsfeed.example", path, HomeTest.rss(first.toArray(new String[0])));
        StandIn.put("developer.newsfeed.example", path + "?apikey=SAMPLE_API_KEY&context-affiliate-id=750&alt=xml&num-results=20&start-index=21",
                HomeTest.rss(second.toArray(new String[0])));
        final Activity screen = Screens.open(SectionActivity.newIntent(RuntimeEnvironment.getApplication(), news));
        final RecyclerView list = find(screen.getWindow().getDecorView());
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000);
        System.out.println("count " + list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 23, 10000);
        System.out.println("count " + list.getAdapter().getItemCount());
        System.out.println(Screens.describe(screen));
    }

    public static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
