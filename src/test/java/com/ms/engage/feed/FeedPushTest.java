package com.ms.engage.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol has her feed open when Alice posts to everyone: the server pushes the post and Carol's feed shows it, no refresh. */
@RunWith(RobolectricTestRunner.class)
public class FeedPushTest {
    @Test
    public void aNewPostReachesAnOpenFeed() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        FeedCards.card(feed, "Release 2.4 is out.");
        String text = "Fire drill at three this afternoon.";
        assertFalse(FeedCards.listed(feed, text));

        FeedCards.postAs("alice@acme.test", "alice-pass-1", text);
        assertTrue(AppDriver.texts(feed), AppDriver.idleUntil(() -> FeedCards.listed(AppDriver.tick(feed), text), 20000));
    }
}
