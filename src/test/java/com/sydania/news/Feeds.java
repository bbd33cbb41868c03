/*
 * Helpers for tests that feed the app RSS and then read what it shows. rss and link share one
 * title-to-URL rule, so a test can predict each item's link. find and texts walk ViewGroup
 * children depth-first in child order.
 */
package com.sydania.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Feeds made by the tests, and the views they show up in. */
public final class Feeds {
    private Feeds() {
    }

    /** An RSS feed with one story a title; each links to www.station.example/story/<title>. */
    public static String rss(String... titles) {
        // Every item gets the same pubDate, and the title also serves as the guid.
        StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>feed</title>");
        for (String title : titles) {
            sb.append("<item><title>").append(title).append("</title><link>").append(link(title))
                    .append("</link><guid>").append(title).append("</guid><pubDate>Mon, 04 Mar 2024 15:05:00 GMT</pubDate></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    public static String link(String title) {
        return "http://www.station.example/story/" + title.replace(' ', '-');
    }

    /** The first shown view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // isShown also needs every ancestor visible and the view attached. A hidden match is
        // passed over, but its children are still searched.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Depth-first, so the first match in child order wins over a match deeper in a later
            // sibling.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under root once it is laid out 480 by 2400, so that long lists show whole. */
    public static List<String> texts(View root) {
        // Adapter-backed lists create child views only during layout. The 2400 height lets long
        // lists create all their rows before collecting.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree. Empty texts are kept, unlike
        // in Screens.describe.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
