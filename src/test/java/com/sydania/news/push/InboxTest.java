/*
 * Checks the push message inbox from start to finish. Three c_2 messages, built with story links
 * from Feeds.link, are passed to q.a().q().a; the test then polls the main screen's menu title for
 * their count and reads the opened inbox list. The list is expected to group rows under day
 * headers, newest first, and to show each row's headline from its story, which the StandIn server
 * serves when it is not cached. Later calls to q.a().q().a with single ids are expected to lower
 * the count until the list is empty.
 */
package com.sydania.news.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.sydania.news.App;
import com.sydania.news.Feeds;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.StandIn;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.InboxActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.util.Prefs;
import com.urbanairship.q;
import com.urbanairship.richpush.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the inbox of push messages, reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    @Before
    public void setUp() {
        App.setLaunched(false);
        Prefs.putBoolean("new_user", false);
    }

    /** A message sent at hour o'clock, daysAgo days back, linking to the story of that title. */
    private static c_2 message(String id, String title, int daysAgo, int hour) {
        // Today moved back by daysAgo days, with only the hour replaced; minutes and seconds stay
        // as they are now, so within one day the hour alone sets the order.
        Calendar sent = Calendar.getInstance();
        sent.add(Calendar.DAY_OF_YEAR, -daysAgo);
        sent.set(Calendar.HOUR_OF_DAY, hour);
        Bundle extras = new Bundle();
        // The link goes in the story_url extra, which the started story intent is later checked
        // against.
        extras.putString("story_url", Feeds.link(title));
        return new c_2(id, title, sent.getTimeInMillis(), extras);
    }

    @Test
    public void theInboxListsItsMessagesNewestFirstByDayAndOpensOne() throws Exception {
        // the story of the newest message is not cached: it is loaded, and its headline shown
        StandIn.put("www.station.example", "/story/Council-vote?clienttype=rssstory&config=media", Feeds.rss("Council votes yes"));
        Intent main = Screens.launchMain();
        // Robolectric's setup runs create, start and resume on the launch intent, and this
        // activity is kept so its menu can be read after each change.
        final FranklyNewsActivity screen = Robolectric.buildActivity(FranklyNewsActivity.class, main).setup().get();
        final Menu menu = ((Toolbar) screen.findViewById(R.id.frn_toolbar)).getMenu();

        // m1 is three days back at 9, while m2 and m3 are one day back at 11 and 10, so the
        // expected order is m2, m3, then m1 under an older day.
        q.a().q().a(message("m1", "Storm ahead", 3, 9));
        q.a().q().a(message("m2", "Council vote", 1, 11));
        q.a().q().a(message("m3", "Road closed", 1, 10));
        // The count in the menu title is polled for up to 5 s rather than read once.
        assertTrue(Screens.idleUntil(() -> "Inbox (3)".equals(menu.findItem(R.id.frn_menu_inbox).getTitle().toString()), 5000));

        menu.performIdentifierAction(R.id.frn_menu_inbox, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), intent.getComponent().getClassName());
        final InboxActivity inbox = (InboxActivity) Screens.open(intent);
        final RecyclerView list = (RecyclerView) inbox.findViewById(R.id.frn_inbox_list);
        // Council votes yes is the served headline of m2's story, not its message title, so its
        // presence shows the story was loaded.
        assertTrue(Screens.idleUntil(() -> Feeds.texts(list).contains("Council votes yes"), 10000));

        // a day header, the two messages of that day, a header, the older one
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        // 0 is the type at both day headers and 1 the type of the other message rows; position 2,
        // m3's row, is expected to have type 2.
        assertEquals(Arrays.asList(0, 1, 2, 1, 0, 1), types);
        List<String> texts = Feeds.texts(list);
        // Order is checked by text index: m2 above m3 within the newer day, and both above m1.
        assertTrue(texts.indexOf("Council votes yes") < texts.indexOf("Road closed"));
        assertTrue(texts.indexOf("Road closed") < texts.indexOf("Storm ahead"));

        // an opened message leaves the inbox; one more goes before the oldest story's load is back
        StandIn.put("www.station.example", "/story/Storm-ahead?clienttype=rssstory&config=media", Feeds.rss("Storm is near"));
        // Position 1 is the first row under the header, m2, whose story link is what the started
        // StoryActivity must carry.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // m3 goes before the story intent is read, so the count drops by two, m2 opened and m3
        // passed on, leaving Inbox (1).
        q.a().q().a(Collections.singleton("m3"));
        Intent story = shadowOf(inbox).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertArrayEquals(new String[] { Feeds.link("Council vote") }, story.getStringArrayExtra("arg_story_urls"));
        assertTrue(Screens.idleUntil(() -> "Inbox (1)".equals(menu.findItem(R.id.frn_menu_inbox).getTitle().toString()), 5000));
        // m1's story is served only just above, so its headline can only appear after that.
        assertTrue(Screens.idleUntil(() -> Feeds.texts(list).contains("Storm is near"), 10000));

        // the last one goes too
        q.a().q().a(Collections.singleton("m1"));
        // Checked at once with no idling, so the list must empty as soon as the last id is passed
        // on.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(inbox.findViewById(R.id.frn_text_empty).isShown());
    }
}
