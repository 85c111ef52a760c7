package com.ms.engage.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol searches the feed for a word of a post: the post is listed with its text, and a tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeedSearchTest {
    private static final String POST = "First mock-ups of the home page are in the Designs folder.";

    @Test
    public void aSearchedWordListsItsPostWhichOpens() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        FeedCards.card(feed, POST);

        // the search bar under the header, then the word typed and searched
        AppDriver.tap(feed.findViewById(R.id.filter_edit_text));
        EditText search = FeedCards.find(AppDriver.tick(feed).findViewById(R.id.headerBarFeed), EditText.class);
        assertNotNull(search);
        search.setText("mock-ups");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        View row = FeedCards.card(feed, POST);
        assertTrue(AppDriver.texts(feed), OpenPostTest.textView(row, "First mock-ups") != null);
        AppDriver.tap(row);
        FeedDetailsView details = AppDriver.follow(feed, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.texts(details), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(details)).contains(POST), 20000));
    }
}
