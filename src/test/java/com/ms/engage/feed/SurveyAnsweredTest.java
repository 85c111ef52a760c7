/*
 * Opens a survey from its feed card, answers the choice question, then tries to submit with the
 * mandatory text question empty before answering it. The refusal is checked both on screen (a
 * dialog with the mandatory prompt) and on the server (one answer kept, survey not completed). The
 * final submit is confirmed by polling the server until the survey is completed, and then both
 * stored answers are compared with what was given.
 */
package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.SurveyActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Carol starts the survey from its card on the feed: it opens with its questions, she picks an option, an empty answer
 * to the mandatory last question is refused, and the server keeps both of her answers as she gave them.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAnsweredTest {
    /**
     * OPTION is tapped on the first question and TEXT typed into the second; each must come back
     * unchanged as a your_answer value.
     */
    private static final String OPTION = "By bike";
    private static final String TEXT = "Bike racks by the door";

    @Test
    public void aSurveyIsAnsweredFromItsCard() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("carol@acme.test", "carol-pass-3");
        View card = FeedCards.card(feed, "Start Survey");
        AppDriver.tap(OpenPostTest.textView(card, "Start Survey"));
        SurveyActivity survey = AppDriver.follow(feed, SurveyActivity.class, 10000);
        View button = survey.findViewById(R.id.btn_confirm);
        // Waits for the intro and its button before starting; the first question loads only after
        // that tap.
        assertTrue(AppDriver.texts(survey), AppDriver.idleUntil(
                () -> AppDriver.tick(button).isShown() && AppDriver.texts(survey).contains("Start Survey now"), 20000));
        AppDriver.tap(button);
        assertTrue(AppDriver.texts(survey), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(survey), OPTION) != null, 10000));
        assertTrue(AppDriver.texts(survey), AppDriver.texts(survey).contains("How do you get to the office?"));

        AppDriver.tap(survey, OPTION);
        // Next moves to the second question, and Submit is expected only once that last question
        // shows.
        AppDriver.tap(survey.findViewById(R.id.btn_next));
        assertTrue(AppDriver.texts(survey), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(survey))
                .contains("What would make your commute easier?") && survey.findViewById(R.id.btn_submit).isShown(), 20000));

        // the mandatory question left empty: Submit is refused with the mandatory prompt, nothing sent
        AppDriver.tap(survey.findViewById(R.id.btn_submit));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused != null && refused.isShowing());
        // The dialog's message must equal the mandatory-survey string exactly.
        assertEquals(survey.getString(R.string.str_mandatory_survey),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();
        String kept = AppDriver.serverGet("v2/survey/2061/play.json");
        // One answer counted and not completed: the first answer is already on the server, and the
        // empty one was not sent.
        assertTrue(kept, kept.contains("\"answered_count\":1,\"is_completed\":\"false\""));

        ((EditText) survey.findViewById(R.id.edt_answer)).setText(TEXT);
        AppDriver.tap(survey.findViewById(R.id.btn_submit));
        // Submitting is asynchronous, so the server is polled until it reports the survey
        // completed, before the stored answers are read.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("v2/survey/2061/play.json").contains("\"is_completed\":\"true\""), 20000));
        String stored = AppDriver.serverGet("v2/survey/2061/play.json");
        assertTrue(stored, stored.contains("\"your_answer\":\"" + OPTION + "\"") && stored.contains("\"your_answer\":\"" + TEXT + "\""));
    }
}
