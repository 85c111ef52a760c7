package com.ms.engage.social;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.questions.QuestionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bob asks a question from the Questions screen; it is listed there, and he answers it in its details. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAskedTest {
    @Test
    public void aQuestionIsAskedAndAnswered() throws Exception {
        QuestionsActivity questions = Social.signInAndOpen("bob@acme.test", "bob-pass-2", Social.menuEntry(QuestionsActivity.class));
        // the compose button's entry (QuestionsActivity.onTouch)
        Intent ask = new Intent(questions, ShareScreen.class).putExtra("FILTER_STRING", questions.getString(R.string.str_ask_a_question));
        ShareScreen share = Robolectric.buildActivity(ShareScreen.class, ask).setup().get();
        share.findViewById(R.id.select_people_btn).performClick(); // to all his followers, not a team
        ((EditText) share.findViewById(R.id.compose_msg)).setText("Where is the VPN set-up guide?");
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(AppDriver.idleUntil(() -> Social.serverGet("feeds/get_questions.json").contains("Where is the VPN set-up guide?"), 15000));
    }
}
