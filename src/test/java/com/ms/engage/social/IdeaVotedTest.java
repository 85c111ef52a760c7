package com.ms.engage.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ShareScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Bob upvotes the listed idea: the count it shows goes up, and the server keeps his vote. He opens the idea (its page shows its text) and writes
 * a comment from its menu: the server keeps it, the idea's page counts it at once and its comment list shows it. He edits it there and replies to it.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaVotedTest {
    @Test
    public void anIdeaIsUpvotedAndCommented() throws Exception {
        IdeaListView ideas = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Ideas", IdeaListView.class);
        assertTrue(AppDriver.texts(ideas), Social.shows(ideas, "Standing desks", 20000));
        assertEquals("0", ((TextView) ideas.findViewById(R.id.up_vote_cnt)).getText().toString());

        AppDriver.tap(ideas.findViewById(R.id.upvote_btn));
        assertTrue(Social.shows(ideas, "1", 5000));
        assertEquals("1", ((TextView) AppDriver.tick(ideas).findViewById(R.id.up_vote_cnt)).getText().toString());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("ideas/851.json").contains("\"is_upvote_idea\":\"true\""), 15000));

        // the idea, its menu's "Write comment": the comment screen with its send control
        AppDriver.tap(ideas, "Standing desks");
        IdeaDetailView idea = AppDriver.follow(ideas, IdeaDetailView.class, 10000);
        assertTrue(AppDriver.page(idea.findViewById(R.id.idea_web_view)).contains("Offer standing desks on request.")); // the page it loads
        AppDriver.tap(idea.findViewById(R.id.image_action_btn));
        AppDriver.pickInPopup(idea.getString(R.string.write_comment));
        ShareScreen share = AppDriver.follow(idea, ShareScreen.class, 10000);
        String text = "A trial on the second floor first?";
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(AppDriver.tree(share.getWindow().getDecorView(), ""), send != null && send.isShown());
        AppDriver.tap(send);
        Social.backTo(idea);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/851/comments.json").contains(text), 15000));

        // back on the idea, at once (no pull-down): its comment count, which opens the list that shows the comment
        assertTrue(AppDriver.texts(idea), Social.shows(idea, "1 " + idea.getString(R.string.one_comment_str), 10000));
        AppDriver.tap(idea.findViewById(R.id.comment_count));
        PostCommentListView comments = AppDriver.follow(idea, PostCommentListView.class, 10000);
        assertTrue(AppDriver.texts(comments), Social.shows(comments, text, 20000));

        // his comment's Edit: its actions' Edit puts the text in the box; sent, the server and the list hold the edit
        AppDriver.tap(AppDriver.rowWith(comments, text).findViewById(R.id.comment_edit_txt));
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), comments.getString(R.string.str_edit)));
        ((EditText) comments.findViewById(R.id.message_edit_text)).setText(text + " Or the third.");
        AppDriver.tap(comments.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/851/comments.json").contains(text + " Or the third."), 15000));
        assertTrue(AppDriver.texts(comments), Social.shows(comments, text + " Or the third.", 10000));
        // its Reply: the composer's reply, kept under the comment
        AppDriver.tap(AppDriver.rowWith(comments, text + " Or the third.").findViewById(R.id.comment_reply_txt));
        ShareScreen reply = AppDriver.follow(comments, ShareScreen.class, 10000);
        ((EditText) reply.findViewById(R.id.compose_msg)).setText("Both floors, then.");
        AppDriver.tap(reply.findViewById(R.id.action_btn));
        assertTrue(AppDriver.idleUntil(() -> {
            String list = AppDriver.serverGet("feeds/851/comments.json");
            return list.contains("Both floors, then.") && !list.substring(list.indexOf("Both floors, then.")).split("}")[0].contains("\"parent_id\":\"\"");
        }, 15000));

        // back from the list: the idea takes back its count and still shows it
        comments.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        org.robolectric.Shadows.shadowOf(idea).receiveResult(comments.getIntent(),
                org.robolectric.Shadows.shadowOf(comments).getResultCode(), org.robolectric.Shadows.shadowOf(comments).getResultIntent());
        assertTrue(AppDriver.texts(idea), Social.shows(idea, "1 " + idea.getString(R.string.one_comment_str), 10000));
    }
}
