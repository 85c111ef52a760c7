package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.questions.QuestionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice opens a question from Questions and likes (upvotes) its answer: the server counts her like on the answer. Bob's
 * answer offers her no Edit.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerLikedTest {
    private static final String ANSWER = "Use the Rooms tab of the calendar.";

    @Test
    public void anAnswerIsLiked() throws Exception {
        QuestionsActivity questions = AppDriver.openFromMenu("alice@acme.test", "alice-pass-1", "Questions", QuestionsActivity.class);
        String question = "Where do I book a meeting room?";
        assertTrue(AppDriver.texts(questions), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(questions), question) != null, 20000));
        AppDriver.tap(questions, question);
        FeedDetailsView details = AppDriver.follow(questions, FeedDetailsView.class, 10000);
        View[] row = new View[1];
        assertTrue(AppDriver.texts(details), AppDriver.idleUntil(() -> (row[0] = OpenPostTest.rowShowing(AppDriver.tick(details).getWindow().getDecorView(), ANSWER)) != null, 20000));
        // Bob's answer offers Alice no Edit; its writer's photo is a square beside it
        assertFalse(row[0].findViewById(R.id.comment_edit_txt).isShown());
        View photo = row[0].findViewById(R.id.profile_img);
        assertEquals(photo.getWidth(), photo.getHeight());
        View like = row[0].findViewById(R.id.comment_like_txt);
        assertNotNull(like);
        assertTrue(AppDriver.texts(details), like.isShown());
        AppDriver.tap(like);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/210/comments.json").contains("\"ILC\":\"Y\""), 20000));
    }
}
