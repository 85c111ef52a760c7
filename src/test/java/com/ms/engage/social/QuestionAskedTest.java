package com.ms.engage.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bob asks a question from the Questions screen; it is listed there, and he answers it in its details. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAskedTest {
    /** Whether the open tab's list shows the text, scrolled through as a user would. */
    private static boolean listed(QuestionsActivity screen, String text) {
        RecyclerView list = screen.getCurrentFragment().getView().findViewById(R.id.direct_msg_recycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.layOut(list.getRootView());
            if (AppDriver.texts(screen).contains(text))
                return true;
        }
        return false;
    }

    @Test
    public void aQuestionIsAskedAndAnswered() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        QuestionsActivity questions = AppDriver.openFromMenu(feed, "Questions", QuestionsActivity.class);
        // the compose button, then "Ask a question" in the dialog it opens
        AppDriver.press(questions.findViewById(R.id.compose_btn));
        assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AppDriver.tap(AppDriver.rowWith(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), questions.getString(R.string.str_ask_a_question)));
        ShareScreen share = AppDriver.follow(questions, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.select_people_btn)); // to all his followers, not a team
        ((EditText) share.findViewById(R.id.compose_msg)).setText("Where is the VPN set-up guide?");
        View send = share.getWindow().getDecorView().findViewWithTag(R.string.str_send);
        assertTrue(send.isEnabled());
        AppDriver.tap(send);
        Social.backTo(questions);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/get_questions.json").contains("Where is the VPN set-up guide?"), 15000));
        // the Questions list it was asked from lists it at once, beside the question that was there
        assertTrue(AppDriver.texts(questions), Social.shows(questions, "Where is the VPN set-up guide?", 20000));
        assertTrue(AppDriver.texts(questions), listed(questions, "Where do I book a meeting room?"));
        questions.finish();

        // the Questions screen lists it; its details take the answer
        QuestionsActivity list = AppDriver.openFromMenu(feed, "Questions", QuestionsActivity.class);
        // at once, with no pull-down
        AppDriver.idleUntil(() -> !list.getSupportFragmentManager().getFragments().isEmpty(), 5000);
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(list).getWindow().getDecorView(), "Where is the VPN set-up guide?") != null, 20000));
        assertTrue(AppDriver.texts(list), listed(list, "Where do I book a meeting room?"));
        list.getCurrentFragment().getView().<RecyclerView>findViewById(R.id.direct_msg_recycler).scrollToPosition(0);
        AppDriver.layOut(list.getWindow().getDecorView());
        AppDriver.tap(list, "Where is the VPN set-up guide?");
        FeedDetailsView details = AppDriver.follow(list, FeedDetailsView.class, 10000);
        ((EditText) details.findViewById(R.id.message_edit_text)).setText("It is on the IT wiki page.");
        AppDriver.tap(details.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/get_questions.json?filter=ANSWERED_QUES").contains("It is on the IT wiki page."), 15000));
        // the title's filter offers the tabs' labels; Answered lists the question
        details.finish();
        AppDriver.tap(AppDriver.tick(list).findViewById(R.id.activity_title));
        AppDriver.pickInPopup(String.format(list.getString(R.string.str_answered_questions), ""));
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(list).getWindow().getDecorView(), "Where is the VPN set-up guide?") != null, 20000));
    }
}
