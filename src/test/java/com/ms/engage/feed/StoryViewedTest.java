/*
 * Opens the stories attached to a celebration card and checks that the server marks the collection
 * as viewed only after they are shown. The server is queried before and after the visit, so the
 * later true can come only from opening the stories.
 */
package com.ms.engage.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.story.ShareStoriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol opens, from its card on the feed, the stories posted to celebrate her work anniversary: they show, and the server counts her view. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewedTest {
    @Test
    public void theStoriesOfAFeedAreShown() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        View card = FeedCards.card(feed, "Bob Builder posted to celebrate");
        // Checked before the tap, so the final assertion proves that the visit itself set the
        // flag.
        assertFalse(viewedByCarol());

        AppDriver.tap(card.findViewById(R.id.view_user_stories));
        ShareStoriesActivity stories = AppDriver.follow(feed, ShareStoriesActivity.class, 10000);
        assertTrue(AppDriver.texts(stories), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(stories))
                .contains("Three years of great work, Carol. Congratulations!"), 20000));
        assertTrue(AppDriver.texts(stories).toLowerCase().contains("work anniversary"));
        assertTrue(viewedByCarol());
    }

    /**
     * Finds entry 261 in the collection list. split("\\}", 2)[0] keeps only the text up to the
     * first closing brace, so an is_viewed flag of a later entry is not read. Returns false when
     * the entry is absent.
     */
    private static boolean viewedByCarol() throws Exception {
        String list = AppDriver.serverGet("v2/story_collection_requests.json");
        int at = list.indexOf("\"id\":\"261\"");
        return at >= 0 && list.substring(at).split("\\}", 2)[0].contains("\"is_viewed\":\"true\"");
    }
}
