package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bob works with the feed's cards: he watches a post (the server keeps the watch), marks one unread (the card shows
 * its unread mark, the server lists it as new; pulled down, the feed read again still shows both), and from his own
 * post's overflow deletes it (gone from the server and from the feed). Alice's post he reports and hides from its
 * overflow (the configuration moderates content and lets cards be hidden; the report's answer shows). A milestone's
 * like count, tapped, lists who liked it. A reaction picked by touch from the like held down is kept by its kind, shown on the card and in
 * its Reactions list; a touch cancelled on the way shrinks the emoticon back. An event's card shows its place and agenda; his RSVP is kept, its button readable. A card showing a comment draws its reactions' icons. The title's Unread only lists the unread cards only, All all again; the Pinned
 * tab lists his watched post.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FeedCardActionsTest {
    private static final String WELCOME = "Welcome to Acme's new collaboration space!";
    private static final String OWN = "Release 2.4 is out.";
    private static final String MOCKUPS = "First mock-ups of the home page";
    private static final String MILESTONE = "Milestone Beta launch reached.";

    @Test
    public void watchMarkUnreadAndDeleteFromTheCards() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");

        // Alice's event shows its place and agenda, RSVP and Add to calendar; RSVP > Yes > Submit: the server keeps his Y
        View card = FeedCards.card(feed, "Where: Main hall");
        assertEquals("Notes: Plans for the next quarter, then questions.", ((TextView) card.findViewById(R.id.feed_event_agenda_txt)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.feed_event_start_time_txt)).getText().toString().startsWith("When: "));
        assertTrue(card.findViewById(R.id.add_to_calendar).isShown());
        AppDriver.tap(card.findViewById(R.id.rsvp_now));
        Dialog rsvp = ShadowDialog.getLatestDialog();
        AppDriver.tap(rsvp.findViewById(R.id.opt1));
        AppDriver.tap(rsvp.findViewById(R.id.submit_btn));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds.json?all_comments=N").contains("\"ER\":\"Y\""), 20000));
        // the card's RSVP then reads his answer
        AppDriver.idleUntil(() -> false, 1500); // the answer read
        card = FeedCards.card(feed, "Where: Main hall");
        assertEquals(feed.getString(R.string.str_attending), ((TextView) card.findViewById(R.id.rsvp_now)).getText().toString());
        // RSVP and Add to calendar read on their buttons
        card.findViewById(R.id.rsvp_now).requestRectangleOnScreen(new android.graphics.Rect(0, 0, 1, card.findViewById(R.id.rsvp_now).getHeight()), true);
        double onRsvp = AppDriver.contrastOnScreen(card.findViewById(R.id.rsvp_now)), calendar = AppDriver.contrastOnScreen(card.findViewById(R.id.add_to_calendar));
        assertTrue(onRsvp + " " + calendar, onRsvp >= 4.5 && calendar >= 4.5);

        // Watch on Alice's welcome post
        card = FeedCards.card(feed, WELCOME);
        assertFalse(AppDriver.serverGet("feeds/watched.json").contains(WELCOME));
        assertEquals(feed.getString(R.string.str_watch), ((TextView) card.findViewById(R.id.pin_it_label)).getText().toString());
        AppDriver.tap(card.findViewById(R.id.pin_it));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/watched.json").contains(WELCOME), 20000));

        // read, then unread again: the card's mark follows, the server lists it as new again
        card = FeedCards.card(feed, WELCOME);
        if (((TextView) card.findViewById(R.id.mark_as_read_text)).getText().toString().equals(feed.getString(R.string.str_mark_as_read))) {
            AppDriver.tap(card.findViewById(R.id.mark_as_read));
            assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds/whats_new.json").contains(WELCOME), 20000));
            card = FeedCards.card(feed, WELCOME);
        }
        assertEquals(feed.getString(R.string.str_mark_as_unread), ((TextView) card.findViewById(R.id.mark_as_read_text)).getText().toString());
        AppDriver.tap(card.findViewById(R.id.mark_as_read));
        card = FeedCards.card(feed, WELCOME);
        assertTrue(card.findViewById(R.id.unread_img).isShown());
        assertEquals(feed.getString(R.string.str_mark_as_read), ((TextView) card.findViewById(R.id.mark_as_read_text)).getText().toString());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/whats_new.json").contains(WELCOME), 20000));

        // pulled down, the feed is read again from the server: the card still shows it watched and unread
        SwipeRefreshLayout pull = feed.getCurrentFragment().getView().findViewById(R.id.direct_msg_swipe_to_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.idleUntil(() -> !pull.isRefreshing(), 30000));
        card = FeedCards.card(feed, WELCOME);
        assertEquals(feed.getString(R.string.str_dm_unwatch_it), ((TextView) card.findViewById(R.id.pin_it_label)).getText().toString());
        assertTrue(card.findViewById(R.id.unread_img).isShown());

        // his own post's card, showing a comment, draws the icon of its likes
        card = FeedCards.card(feed, OWN);
        android.widget.ImageView liked = card.findViewById(R.id.reaction_like_img);
        AppDriver.layOut(card.getRootView());
        assertTrue(liked.isShown() && liked.getWidth() > 0 && liked.getHeight() > 0 && liked.getDrawable() != null);

        // his own post's overflow offers its entries; Delete, then Ok
        AppDriver.tap(card.findViewById(R.id.more_action));
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more != null && more.isShowing());
        View entries = more.getWindow().getDecorView();
        assertNotNull(AppDriver.tree(entries, ""), AppDriver.rowWith(entries, feed.getString(R.string.str_add_a_task)));
        AppDriver.tap(AppDriver.rowWith(entries, feed.getString(R.string.str_delete)));
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds.json?all_comments=N").contains(OWN), 20000));
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> !FeedCards.listed(AppDriver.tick(feed), OWN), 20000));
        assertTrue(FeedCards.listed(feed, WELCOME));

        // the domain moderates content: Alice's post's overflow offers Report (sent) and Hide (gone from his feed)
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        AppDriver.tap(FeedCards.card(feed, WELCOME).findViewById(R.id.more_action));
        entries = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View report = AppDriver.rowWith(entries, feed.getString(R.string.str_flag_this_feed));
        assertNotNull(AppDriver.tree(entries, ""), report);
        AppDriver.tap(report);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn));
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("POST feeds/flag.json") == 1, 20000));
        assertTrue(AppDriver.idleUntil(() -> "Flagged".equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppDriver.tap(FeedCards.card(feed, WELCOME).findViewById(R.id.more_action));
        entries = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.tap(AppDriver.rowWith(entries, feed.getString(R.string.str_hide_feed)));
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds.json?all_comments=N").contains(WELCOME), 20000));
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> !FeedCards.listed(AppDriver.tick(feed), WELCOME), 20000));

        // a milestone shows its like count (a post's shows among its reactions); tapped, it lists who liked it
        assertFalse(FeedCards.card(feed, MOCKUPS).findViewById(R.id.like_txt_count).isShown());
        card = FeedCards.card(feed, MILESTONE);
        assertEquals("2", ((TextView) card.findViewById(R.id.like_txt_count)).getText().toString());
        AppDriver.tap(card.findViewById(R.id.like_count_layout).findViewById(R.id.like_img));
        LikeMembersListView likers = AppDriver.follow(feed, LikeMembersListView.class, 10000);
        assertTrue(AppDriver.texts(likers), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(likers), "Carol Chen") != null, 20000));

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a card's attached file opens its details (and fetches it): name, type, size, author, time
        AppDriver.tap(AppDriver.rowWith(FeedCards.card(feed, "Employee Handbook.pdf"), "Employee Handbook.pdf"));
        com.ms.engage.ui.AttachmentDownloadView file = AppDriver.follow(feed, com.ms.engage.ui.AttachmentDownloadView.class, 10000);
        assertTrue(AppDriver.texts(file), AppDriver.texts(file).contains("Employee Handbook.pdf\nPDF\n240 KB\n")
                && AppDriver.texts(file).contains("Alice Admin\nModified "));
        // it is fetched from its address and opened as a PDF
        assertTrue(AppDriver.texts(file), AppDriver.idleUntil(() -> org.robolectric.Shadows.shadowOf(file).peekNextStartedActivity() != null
                && android.content.Intent.ACTION_VIEW.equals(org.robolectric.Shadows.shadowOf(file).peekNextStartedActivity().getAction()), 20000));
        assertEquals("application/pdf", org.robolectric.Shadows.shadowOf(file).peekNextStartedActivity().getType());

        // the title's Unread only leaves out the milestone, read now, and lists the unread mock-ups; All lists both again
        AppDriver.tap(FeedCards.card(feed, MILESTONE).findViewById(R.id.mark_as_read));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds/whats_new.json").contains(MILESTONE), 20000));
        AppDriver.tap(feed.findViewById(R.id.activity_title));
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> !FeedCards.listed(AppDriver.tick(feed), MILESTONE), 10000));
        FeedCards.card(feed, MOCKUPS);
        AppDriver.tap(feed.findViewById(R.id.activity_title));
        FeedCards.card(feed, MILESTONE);

        // the like held down offers the reactions: the finger on the fourth shows its label, Wow, and let go there gives a
        // Wow, kept as such (the server lists him under Wow, not Yay); the card shows the Wow icon, also after a pull-down,
        // and the icon opens the Reactions list with him under Wow
        card = FeedCards.card(feed, MOCKUPS);
        View like = card.findViewById(R.id.like_layout);
        assertTrue(like.isShown() && like.getWidth() > 0);
        like.performLongClick();
        View reactions = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.layOut(reactions.getRootView());
        View row = reactions.findViewById(R.id.container_emoticons);
        View fourth = row.findViewById(R.id.emoticon_four_container);
        float x = fourth.getX() + fourth.getWidth() / 2f, y = fourth.getY() + fourth.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        TextView label = row.findViewById(R.id.emoticon_four_label);
        // a gesture that ends in a cancel (taken by a parent) shrinks the emoticon and hides its label again
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idleUntil(() -> false, 300);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, x, y, 0));
        AppDriver.idleUntil(() -> false, 100);
        assertTrue(label.getVisibility() == View.GONE);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idleUntil(() -> false, 300);
        assertTrue(AppDriver.tree(reactions, ""), label.getVisibility() == View.VISIBLE && "Wow".equals(label.getText().toString()));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/202/likes.json?type=Wow").contains("Bob Builder"), 15000));
        assertFalse(AppDriver.serverGet("feeds/202/likes.json?type=Yay").contains("Bob Builder"));
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        assertTrue(AppDriver.idleUntil(() -> !pull.isRefreshing(), 30000));
        AppDriver.tap(FeedCards.card(feed, MOCKUPS).findViewById(R.id.reaction_wow_img));
        ListMemberReactionListView list = AppDriver.follow(feed, ListMemberReactionListView.class, 10000);
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(list), "Bob Builder") != null, 20000));
        assertTrue(AppDriver.texts(list), AppDriver.texts(list).contains("Wow 1"));
        list.finish();

        // the Pinned tab lists the post he watches
        AppDriver.tapTab(feed, feed.getString(R.string.unwatch));
        assertTrue(AppDriver.idleUntil(() -> FeedCards.timesShown(AppDriver.tick(feed).getCurrentFragment().getView(), "Our working agreements") > 0, 20000));
    }
}
