package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.CompanyNewsScreen;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob comments on a wiki page (Wikis > How we work) and on a company post (Company News > the post): the server keeps
 * both. On each he edits his comment (the page shows the new text), replies to it, edits the reply and deletes his comment; on
 * the post he likes it first. The post's Comment in Company News opens the composer for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCommentTest {
    @Test
    public void aWikiPageAndACompanyPostTakeComments() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        WikiListView wikis = AppDriver.openFromMenu(feed, "Wikis", WikiListView.class);
        assertTrue(AppDriver.texts(wikis), AppDriver.idleUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = wikis.getCurrentFragment().requireView().findViewById(R.id.wikiRecycler);
            if (list.getAdapter() != null)
                list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the list scrolled down to its last page
            return AppDriver.rowWith(AppDriver.tick(wikis), "How we work") != null;
        }, 20000));
        java.util.List<String> expected = new java.util.ArrayList<>(); // Carol's 23 comments on the page, from her phone
        for (int i = 1; i <= 23; i++) {
            FeedCards.commentAs("carol@acme.test", "carol-pass-3", "209", "Palette remark " + i);
            expected.add(0, "Palette remark " + i);
        }
        AppDriver.tap(wikis, "How we work");
        NewReaderPostDetailActivity page = AppDriver.follow(wikis, NewReaderPostDetailActivity.class, 10000);
        // the latest 3 show; each tap on "Previous comments" adds the earlier ones, each once, until all show and the row goes
        FeedCards.card(page, "Palette remark 21");
        assertEquals(expected.subList(0, 3), messages(page)); // in the order the whole list takes
        AppDriver.tap(FeedCards.card(page, page.getString(R.string.str_prev_comments)));
        FeedCards.card(page, "Palette remark 4");
        AppDriver.tap(FeedCards.card(page, page.getString(R.string.str_prev_comments)));
        FeedCards.card(page, "Palette remark 3");
        assertEquals(expected, messages(page));
        assertFalse(FeedCards.listed(page, page.getString(R.string.str_prev_comments)));
        comment(page, "Can we add the on-call rota here?", "209");
        ownComment(page, "Can we add the on-call rota here?", "209");

        CompanyNewsScreen news = AppDriver.openFromMenu(feed, "Company News", CompanyNewsScreen.class);
        String text = "The office is closed for the public holiday.";
        assertTrue(AppDriver.texts(news), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(news), text) != null, 20000));
        AppDriver.tap(FeedCards.card(news, text).findViewById(R.id.commentBtn)); // the post's Comment
        compose(news, "Will the car park be open?");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/208/comments.json").contains("\"Will the car park be open?\""), 20000));
        AppDriver.tap(news, text);
        NewReaderPostDetailActivity post = AppDriver.follow(news, NewReaderPostDetailActivity.class, 10000);
        comment(post, "Is the support line staffed?", "208");
        AppDriver.tap(FeedCards.card(post, "Is the support line staffed?").findViewById(R.id.comment_like_txt));
        assertTrue(AppDriver.idleUntil(() -> {
            String list = AppDriver.serverGet("feeds/208/comments.json");
            return list.contains("Is the support line staffed?") && list.substring(list.indexOf("Is the support line staffed?")).split("}")[0].contains("\"ILC\":\"Y\"");
        }, 20000));
        ownComment(post, "Is the support line staffed?", "208");
    }

    private static java.util.List<String> messages(NewReaderPostDetailActivity page) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (com.ms.engage.Cache.Comment comment : page.commentsList) shown.add(comment.message);
        return shown;
    }

    /**
     * The user's own comment on a page: Edit and Reply open the composer, Delete asks first; the server keeps the
     * edit and the reply (under the comment) and drops the deleted comment, which the page no longer lists.
     */
    static void ownComment(Activity page, String text, String feedId) throws Exception {
        editAndReply(page, text, feedId);
        delete(page, text, feedId);
    }

    /** Her comment edited and replied to; the reply, just sent, edited in turn: the server keeps each. */
    static void editAndReply(Activity page, String text, String feedId) throws Exception {
        AppDriver.tap(ownRow(page, text).findViewById(R.id.comment_edit_txt));
        compose(page, text + " Edited.");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/" + feedId + "/comments.json").contains("\"MX\":\"" + text + " Edited.\""), 20000)); // the text itself
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> FeedCards.listed(AppDriver.tick(page), text + " Edited."), 10000));
        AppDriver.tap(FeedCards.card(page, text).findViewById(R.id.comment_reply_txt));
        compose(page, "Noted, thanks.");
        assertTrue(AppDriver.idleUntil(() -> {
            String list = AppDriver.serverGet("feeds/" + feedId + "/comments.json");
            return list.contains("Noted, thanks.") && !list.substring(list.indexOf("Noted, thanks.")).split("}")[0].contains("\"parent_id\":\"\"");
        }, 20000));
        AppDriver.tap(ownRow(page, "Noted, thanks.").findViewById(R.id.comment_edit_txt));
        compose(page, "Noted, thanks. Edited.");
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/" + feedId + "/comments.json").contains("\"MX\":\"Noted, thanks. Edited.\""), 20000));
    }

    /** Her comment deleted: the server drops it and the page no longer lists it. */
    static void delete(Activity page, String text, String feedId) throws Exception {
        AppDriver.tap(FeedCards.card(page, text).findViewById(R.id.comment_delete_txt));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("feeds/" + feedId + "/comments.json").contains(text), 20000));
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> !FeedCards.listed(AppDriver.tick(page), text), 10000));
    }

    /** The composer the page opened: the text typed and sent. */
    private static void compose(Activity page, String text) throws Exception {
        ShareScreen share = AppDriver.follow(page, ShareScreen.class, 10000);
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);
        AppDriver.tap(share.findViewById(R.id.action_btn));
        assertTrue(share.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(page); // the page comes back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
    }

    /** Waits for the comment box the page offers, types the comment and taps Send: the server keeps it under the page's feed, the page lists it. */
    static void comment(NewReaderPostDetailActivity page, String text, String feedId) throws Exception {
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> AppDriver.tick(page).findViewById(R.id.bottom_comment_layout).isShown()
                && page.feedId != null, 20000));
        AppDriver.tap(page.findViewById(R.id.message_edit_text));
        ((EditText) page.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(page.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/" + feedId + "/comments.json").contains(text), 20000));
        ownRow(page, text); // the comments list, scrolled down to it
    }

    /**
     * The row of a comment the user just sent, once it takes taps: it shows greyed, its controls off, until the
     * server's answer gives it its id (a tap before that would reach no comment on the server).
     */
    static android.view.View ownRow(Activity page, String text) throws Exception {
        android.view.View[] row = new android.view.View[1];
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> (row[0] = FeedCards.scrolledTo(AppDriver.tick(page).getWindow().getDecorView(), text)) != null
                && row[0].findViewById(R.id.comment_like_txt).isClickable(), 30000));
        return row[0];
    }
}
