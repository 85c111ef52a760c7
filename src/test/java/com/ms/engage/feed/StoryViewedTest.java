package com.ms.engage.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.utils.UiUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Carol opens the stories posted to celebrate her work anniversary: they show, and the server counts her view. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewedTest {
    @Test
    public void theStoriesOfAFeedAreShown() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "carol@acme.test", "carol-pass-3");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        assertTrue(AppDriver.idleUntil(() -> FeedsCache.getInstance().getFeed("205") != null, 30000));
        assertFalse(viewedByCarol());

        // what the feed card's "view stories" builds
        UiUtility.openShowMyStory(feed, FeedsCache.getInstance().getFeed("205"));
        ShareStoriesActivity stories = AppDriver.follow(feed, ShareStoriesActivity.class, 10000);
        assertTrue(AppDriver.texts(stories), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(stories))
                .contains("Three years of great work, Carol. Congratulations!"), 20000));
        assertTrue(AppDriver.texts(stories).contains("Work Anniversary"));
        assertTrue(viewedByCarol());
    }

    private static boolean viewedByCarol() throws Exception {
        String list = AppDriver.serverGet("v2/story_collection_requests.json");
        int at = list.indexOf("\"id\":\"261\"");
        return at >= 0 && list.substring(at).split("\\}", 2)[0].contains("\"is_viewed\":\"true\"");
    }
}
