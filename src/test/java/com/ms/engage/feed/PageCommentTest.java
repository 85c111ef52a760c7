package com.ms.engage.feed;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.CompanyNewsScreen;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob comments on a wiki page (Wikis > How we work) and on a company post (Company News > the post): the server keeps both. */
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
        AppDriver.tap(wikis, "How we work");
        NewReaderPostDetailActivity page = AppDriver.follow(wikis, NewReaderPostDetailActivity.class, 10000);
        comment(page, "Can we add the on-call rota here?", "209");

        CompanyNewsScreen news = AppDriver.openFromMenu(feed, "Company News", CompanyNewsScreen.class);
        String text = "The office is closed for the public holiday.";
        assertTrue(AppDriver.texts(news), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(news), text) != null, 20000));
        AppDriver.tap(news, text);
        NewReaderPostDetailActivity post = AppDriver.follow(news, NewReaderPostDetailActivity.class, 10000);
        comment(post, "Is the support line staffed?", "208");
    }

    /** Waits for the comment box the page offers, types the comment and taps Send: the server keeps it under the page's feed, the page lists it. */
    private static void comment(NewReaderPostDetailActivity page, String text, String feedId) throws Exception {
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> AppDriver.tick(page).findViewById(R.id.bottom_comment_layout).isShown()
                && page.feedId != null, 20000));
        AppDriver.tap(page.findViewById(R.id.message_edit_text));
        ((EditText) page.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(page.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/" + feedId + "/comments.json").contains(text), 20000));
        FeedCards.card(page, text); // the comments list, scrolled down to it
    }
}
