package com.ms.engage.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.IdeaListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob upvotes the listed idea: the count it shows goes up, and the server keeps his vote. */
@RunWith(RobolectricTestRunner.class)
public class IdeaVotedTest {
    @Test
    public void anIdeaIsUpvoted() throws Exception {
        IdeaListView ideas = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Ideas", IdeaListView.class);
        assertTrue(AppDriver.texts(ideas), Social.shows(ideas, "Standing desks", 20000));
        assertEquals("0", ((TextView) ideas.findViewById(R.id.up_vote_cnt)).getText().toString());

        AppDriver.tap(ideas.findViewById(R.id.upvote_btn));
        assertTrue(Social.shows(ideas, "1", 5000));
        assertEquals("1", ((TextView) AppDriver.tick(ideas).findViewById(R.id.up_vote_cnt)).getText().toString());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("ideas/851.json").contains("\"is_upvote_idea\":\"true\""), 15000));
    }
}
