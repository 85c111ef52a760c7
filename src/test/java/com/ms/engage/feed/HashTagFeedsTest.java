package com.ms.engage.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.HashTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice opens Hashtags from the menu: the posts tagged #release and #welcome are listed. */
@RunWith(RobolectricTestRunner.class)
public class HashTagFeedsTest {
    @Test
    public void theTaggedPostsAreListed() throws Exception {
        HashTagsActivity tags = AppDriver.signInAndOpen("alice@acme.test", "alice-pass-1", AppDriver.menuEntry(HashTagsActivity.class));
        assertTrue(AppDriver.texts(tags), AppDriver.idleUntil(() -> OpenPostTest.rowShowing(
                AppDriver.tick(tags).getWindow().getDecorView(), "Release 2.4 is out.") != null, 20000));
        // the user scrolls down the list to the older post
        RecyclerView list = tags.findViewById(R.id.feedList);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.texts(tags), AppDriver.idleUntil(() -> OpenPostTest.rowShowing(
                AppDriver.tick(tags).getWindow().getDecorView(), "Welcome to Acme") != null, 10000));
        assertFalse("an untagged post is listed", AppDriver.texts(tags).contains("First mock-ups"));
    }
}
