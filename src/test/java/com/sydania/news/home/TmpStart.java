package com.sydania.news.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpStart {
    @Test
    public void start() throws Exception {
        Prefs.putBoolean("new_user", false);
        StandIn.putAll(new File("../stubs/data"));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = Screens.launch(launch);
        final Activity screen = Screens.open(next);
        Screens.idleUntil(() -> false, 5000);
        Screens.shot(screen, new File("/tmp/h3/start.png"));
        System.out.println("\n" + Screens.describe(screen));
        final Activity sec = Screens.open(SectionActivity.newIntent(screen, AppConfigManager.getInstance().getConfig().sections.get(1)));
        Screens.idleUntil(() -> false, 3000);
        Screens.shot(sec, new File("/tmp/h3/section.png"));
        final RecyclerView list = com.sydania.news.section.SectionTest.find(sec.getWindow().getDecorView());
        System.out.println("count " + list.getAdapter().getItemCount());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idleUntil(() -> false, 3000);
        System.out.println("count " + list.getAdapter().getItemCount());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idleUntil(() -> false, 3000);
        System.out.println("count " + list.getAdapter().getItemCount());
        Screens.shot(sec, new File("/tmp/h3/section2.png"));
        System.out.println("\n" + Screens.describe(sec));
    }
}
