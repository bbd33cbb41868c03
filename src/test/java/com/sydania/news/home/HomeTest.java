package com.sydania.news.home;

import android.app.Activity;
import android.content.Intent;

import com.sydania.news.App;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String FEED = "/feed/categories/%s/stories";
    static String rss(String... titles) {
        StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>t</title>");
        for (String t : titles) {
            sb.append("<item><title>").append(t).append("</title><link>http://www.station.example/story/")
                    .append(t.hashCode()).append("/x</link><guid>").append(t).append("</guid>")
                    .append("<pubDate>Mon, 04 Mar 2024 15:05:00 GMT</pubDate><description>d ").append(t).append("</description></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    @Before
    public void setUp() {
        App.setFlag(false);
        Prefs.putBoolean("new_user", false);
    }

    @Test
    public void home() throws Exception {
        StandIn.put("developer.newsfeed.example", String.format(FEED, "1001"), rss("Hero one", "Hero two"));
        StandIn.put("developer.newsfeed.example", String.format(FEED, "1002"), rss("Latest one", "Latest two", "Latest three"));
        Intent main = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).setAction(Intent.ACTION_MAIN));
        final Activity screen = Screens.open(main);
        Screens.idleUntil(() -> Screens.describe(screen).contains("Latest three") && Screens.describe(screen).contains("Hero one"), 10000);
        System.out.println(Screens.describe(screen));
    }
}
