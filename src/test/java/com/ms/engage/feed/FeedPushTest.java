package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Carol has her feed open when Alice posts to everyone: the server pushes the post, its banner shows it, and Carol's feed shows it, no refresh,
 * headed with Alice's name; no card shows another card's parts, before or after a pull-down; the company post's card shows
 * its text once, also once commented on.
 * The header's bell counts her unread notifications and chats (Lunch plans is unread); Bob's chat message raises it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPushTest {
    @Test
    public void aNewPostReachesAnOpenFeed() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        FeedCards.card(feed, "Release 2.4 is out.");
        int notifications = JsonParser.parseString(AppDriver.serverGet("v2/users/notifications/check_bell_notification.json"))
                .getAsJsonObject().getAsJsonObject("data").get("unread_count").getAsInt();
        assertTrue(bell(feed), AppDriver.idleUntil(() -> String.valueOf(notifications + 1).equals(bell(feed)), 10000));
        String text = "Fire drill at three this afternoon.";
        assertFalse(FeedCards.listed(feed, text));

        FeedCards.postAs("alice@acme.test", "alice-pass-1", text);
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> FeedCards.listed(AppDriver.tick(feed), text), 20000));
        // the banner over the feed shows the post
        android.widget.PopupWindow banner = org.robolectric.Shadows.shadowOf(feed.getApplication()).getLatestPopupWindow();
        assertTrue("no banner", banner != null);
        AppDriver.layOut(banner.getContentView());
        assertTrue(AppDriver.tree(banner.getContentView(), ""), AppDriver.rowWith(banner.getContentView(), "New post - " + text) != null);
        // its card reads as after a refresh (the poster's name as header); no card shows another's parts (the wiki's View
        // wiki, the company post's text), nor after a pull-down
        View card = FeedCards.card(feed, text);
        assertEquals("Alice Admin", ((TextView) card.findViewById(R.id.title_txt)).getText().toString());
        String wiki = feed.getString(R.string.view_wiki), closed = "The office is closed for the public holiday.";
        // the wikis' own cards (each wiki has its feed) and no other show View wiki
        int wikis = FeedCards.cardsShowing(feed, "How we work") + FeedCards.cardsShowing(feed, "Release checklist")
                + FeedCards.cardsShowing(feed, "Style guide");
        assertEquals(wikis, FeedCards.cardsShowing(feed, wiki));
        assertEquals(1, FeedCards.cardsShowing(feed, closed));
        // the company post's card shows its text once (in its tile, the feed's text hidden with the wall layout)
        assertEquals(1, FeedCards.timesShown(FeedCards.card(feed, closed), closed));
        SwipeRefreshLayout pull = feed.getCurrentFragment().getView().findViewById(R.id.direct_msg_swipe_to_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.idleUntil(() -> !pull.isRefreshing(), 30000));
        assertEquals(wikis, FeedCards.cardsShowing(feed, wiki));
        assertEquals(1, FeedCards.cardsShowing(feed, closed));
        // commented on, the company post's card (the one with its comments) still shows its text once
        FeedCards.commentAs("bob@acme.test", "bob-pass-2", "208", "Enjoy the long weekend.");
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.idleUntil(() -> !pull.isRefreshing(), 30000));
        assertEquals(1, FeedCards.timesShown(FeedCards.card(feed, "Enjoy the long weekend."), closed));

        FeedCards.chatAs("bob@acme.test", "bob-pass-2", "301", "Lunch at noon?");
        assertTrue(bell(feed), AppDriver.idleUntil(() -> String.valueOf(notifications + 2).equals(bell(feed)), 15000));
    }

    /** The count the header's bell shows ("" when none). */
    private static String bell(BaseFeedListActivity feed) {
        View bell = AppDriver.tick(feed).findViewById(R.id.whats_new_action);
        TextView badge = bell == null ? null : (TextView) ((ViewGroup) bell).getChildAt(1);
        return badge != null && badge.isShown() ? badge.getText().toString() : "";
    }
}
