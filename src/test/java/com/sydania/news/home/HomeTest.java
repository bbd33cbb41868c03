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
    public static String rss(String... titles) {
        StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>t</title>");
        for (String t : titles) {
            sb.append("<item><title>").append(t).append("</title><link>http://www.station.example/story/")
                    .append(t.hashCode()).append("/x</link><guid>").append(t).append("</guid>")
                    .append("<pubDate>Mon, 04 Mar 2024 15:05:00 GMT</pubDate><description>d ").append(t).append("</description></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    @Test
    public void rows() throws Exception {
        com.sydania.news.app.AppConfigManager.getInstance().loadConfig(new com.sydania.news.app.AppConfigManager.ConfigListener() {
            public void onResult(boolean s) { }
            public void onError(String m) { }
        });
        Screens.idleUntil(() -> com.sydania.news.app.AppConfigManager.getInstance().getConfig() != null, 5000);
        com.sydania.news.model.config.AppConfig config = com.sydania.news.app.AppConfigManager.getInstance().getConfig();
        String h = "developer.newsfeed.example";
        StandIn.put(h, "/h/hero", rss("Carousel story"));
        StandIn.put(h, "/h/list", rss("Listed A", "Listed B"));
        StandIn.put(h, "/h/clips", "{\"rss\":{\"channel\":{\"item\":[{\"title\":\"Clip title\",\"wn:featuretype\":\"clip\",\"wn:clipid\":7,"
                + "\"guid\":{\"#text\":\"c1\"},\"media:thumbnail\":{\"@url\":\"http://www.station.example/c1.jpg\"},"
                + "\"media:group\":{\"media:content\":{\"@url\":\"http://www.station.example/c1.mp4\",\"@type\":\"video/mp4\",\"@bitrate\":300}}}]}}}");
        StandIn.put("platform.newsapp.example", "/api/closings/status", "{\"closings\":[{\"organization\":{\"id\":\"42\",\"name\":\"Lincoln School\"},\"status\":\"Closed\"}]}");
        Prefs.putString("checked_organization", "42");
        String report = config.getWsiConditionsProvider().buildReportUrl(config.getSelectedLatLng());
        StandIn.put("data-services.belronor.com", report.substring(report.indexOf("/2004")), "<Report><Alert Type=\"Tornado Warning\" Headline=\"Tornado warning until 5 PM\" StartTime=\"24:03:04:01:00:00\" EndTime=\"24:03:04:05:00:00\"/></Report>");
        java.util.ArrayList<com.sydania.news.model.config.Section> sections = new java.util.ArrayList<>(java.util.Arrays.asList(new com.google.gson.Gson().fromJson("["
                + "{title:'Top',layoutType:'heroCarousel',displayCount:3,feeds:[{feedUrl:'http://" + h + "/h/hero'}]},"
                + "{title:'Sports',layoutType:'categoryBlock'},"
                + "{title:'More',layoutType:'categoryCarousel',subsections:[{title:'Golf'},{title:'Tennis'}]},"
                + "{title:'Latest',layoutType:'itemVerticalList',displayCount:2,feeds:[{feedUrl:'http://" + h + "/h/list'}]},"
                + "{title:'Watch',layoutType:'videoBlock',video:{feed:{feedUrl:'http://" + h + "/h/clips'}}},"
                + "{title:'Closings',layoutType:'closingsAlert'},"
                + "{title:'Alerts',layoutType:'severeWeatherAlert'}]", com.sydania.news.model.config.Section[].class)));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, com.sydania.news.fragment.HomeFragment.newInstance(sections)).commitNow();
        Screens.idleUntil(() -> false, 6000);
        android.view.View root = host.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        System.out.println(Screens.describe(host));
        dump(root, "");
    }

    static void dump(android.view.View v, String ind) {
        String extra = v instanceof android.support.v7.widget.RecyclerView ? " items=" + ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + extra + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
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
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
        System.out.println(Screens.describe(screen));
        dump(root, "");
    }
}
