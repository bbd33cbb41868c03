package com.sydania.news.closings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.app.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 14: the school closings list. */
@RunWith(RobolectricTestRunner.class)
public class ClosingsTest {
    static final String STATUS = "{\"closings\":["
            + "{\"organization\":{\"id\":\"o1\",\"name\":\"Acme School\",\"county\":\"Bay\"},\"status\":\"Closed\",\"comments\":\"Snow\"},"
            + "{\"organization\":{\"id\":\"o2\",\"name\":\"Birch Academy\"},\"status\":\"Delayed 2 hours\"},"
            + "{\"organization\":{\"id\":\"o3\",\"name\":\"Cedar College\"},\"status\":\"Closed\"}]}";

    @Before
    public void serve() throws Exception {
        App.setFlag(false);
        StandIn.put("platform.newsapp.example", "/api/closings/status", STATUS);
    }

    private String shown() throws Exception {
        final Activity activity = Screens.open(ClosingActivity.createIntent(RuntimeEnvironment.getApplication(),
                AppConfigManager.getInstance().getConfig().getFirstCustomSection()));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.frn_recycler_view_closings);
        Screens.idleUntil(() -> list.getChildCount() > 0, 10000);
        return Screens.describe(activity);
    }

    @Test
    public void listsTheServedClosings() throws Exception {
        String shown = shown();
        System.out.println(shown);
    }
}
