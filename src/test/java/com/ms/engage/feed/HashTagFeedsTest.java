package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.HashTagFilter;
import com.ms.engage.ui.hashtag.HashTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice opens Hashtags from the menu: the posts tagged #release and #welcome are listed; the #release tapped in a post
 * opens its posts only; in the filter she searches "wel", picks #welcome and sees only its posts under its name; a card's Comment
 * opens its post with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class HashTagFeedsTest {
    @Test
    public void theTaggedPostsAreListedAndOneTagPicked() throws Exception {
        HashTagsActivity tags = AppDriver.openFromMenu("alice@acme.test", "alice-pass-1", "HashTag", HashTagsActivity.class);
        assertTrue(AppDriver.texts(tags), AppDriver.idleUntil(() -> shows(tags, "Release 2.4 is out."), 20000));
        assertTrue(AppDriver.texts(tags), scrolledDownShows(tags, "Welcome to Acme"));

        // back up, a tap on the post's #release
        ((RecyclerView) tags.findViewById(R.id.feedList)).scrollToPosition(0);
        assertTrue(AppDriver.idleUntil(() -> shows(tags, "Release 2.4 is out."), 5000));
        TextView post = OpenPostTest.textView(OpenPostTest.rowShowing(tags.getWindow().getDecorView(), "#release"), "#release");
        Spanned text = (Spanned) post.getText();
        int at = text.toString().indexOf("#release");
        assertEquals(text.toString(), 1, text.getSpans(at, at + 1, ClickableSpan.class).length);
        FeedCards.tapText(post, "#release");
        HashTagsActivity release = AppDriver.follow(tags, HashTagsActivity.class, 10000);
        assertTrue(AppDriver.texts(release), AppDriver.idleUntil(() -> shows(release, "Release 2.4 is out."), 20000));
        assertFalse(AppDriver.texts(release), scrolledDownShows(release, "Welcome to Acme"));

        // the filter: search "wel", pick #welcome, apply
        AppDriver.tap(release.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter));
        HashTagFilter filter = AppDriver.follow(release, HashTagFilter.class, 10000);
        // its cards read as what they open, each with a size on the screen
        for (String card : new String[]{filter.getString(R.string.str_all_hashtags), filter.getString(R.string.hashtags_followed_by_me),
                filter.getString(R.string.str_superhashtag)}) {
            assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), card) != null, 10000));
            android.view.View row = AppDriver.rowWith(filter, card);
            AppDriver.layOut(row.getRootView());
            assertTrue(card, row instanceof androidx.cardview.widget.CardView && row.getHeight() > 0 && row.isShown());
        }
        AppDriver.tap(filter.findViewById(R.id.filter_text));
        EditText search = AppDriver.tick(filter).findViewById(R.id.filter_edit_text);
        search.setText("rel "); // a trailing space typed after the word: its tags are listed all the same
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "release") != null, 15000));
        search.setText("wel");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "welcome") != null, 15000));
        assertTrue(AppDriver.texts(filter), AppDriver.rowWith(filter, "release") == null);
        AppDriver.tap(filter, "welcome");
        AppDriver.tap(AppDriver.tick(filter).findViewById(R.id.toolbar).findViewWithTag(R.string.str_apply));
        assertTrue(filter.isFinishing());
        shadowOf(release).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertTrue(AppDriver.texts(release), AppDriver.idleUntil(() -> shows(release, "Welcome to Acme"), 20000));
        assertFalse(AppDriver.texts(release), AppDriver.texts(release).contains("Release 2.4 is out."));
        assertTrue(AppDriver.texts(release), AppDriver.rowWith(release.findViewById(R.id.headerBar), "#welcome") != null); // the header names the tag

        // the card's Comment opens the post with its comments
        AppDriver.tap(FeedCards.card(release, "Welcome to Acme").findViewById(R.id.comment_layout));
        com.ms.engage.ui.FeedDetailsView details = AppDriver.follow(release, com.ms.engage.ui.FeedDetailsView.class, 10000);
        assertTrue(AppDriver.texts(details), AppDriver.idleUntil(() -> AppDriver.texts(details).contains("Great to be here!"), 20000));
    }

    private static boolean shows(HashTagsActivity screen, String text) {
        return OpenPostTest.rowShowing(AppDriver.tick(screen).getWindow().getDecorView(), text) != null;
    }

    /** The user scrolls down the list to its oldest post. */
    private static boolean scrolledDownShows(HashTagsActivity screen, String text) throws Exception {
        RecyclerView list = screen.findViewById(R.id.feedList);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return AppDriver.idleUntil(() -> shows(screen, text), 5000);
    }
}
