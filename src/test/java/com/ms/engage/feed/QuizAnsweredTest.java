/*
 * Opens a two-question quiz from its feed card, answers the first question with ANSWER and the
 * second with WRONG, and then checks the result screen and the server's stored results. One
 * confirm button is used throughout: it starts the quiz, then submits each answer. Each tap waits
 * until the text it depends on is shown, because the screens load asynchronously.
 */
package com.ms.engage.feed;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.QuizActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob starts the quiz from its card on the feed, answers the first question right and the second wrong: the server
 * keeps his answers and grades them, and the result screen shows his score and, for the wrong one, the correct answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAnsweredTest {
    /**
     * These are matched both as visible option rows and as the your_answer values the server
     * stores.
     */
    private static final String ANSWER = "Correct-Horse-Battery-Staple";
    private static final String WRONG = "The sender";

    @Test
    public void aQuizIsAnsweredAndScored() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        View card = FeedCards.card(feed, "Start Quiz");
        assertTrue(AppDriver.texts(feed), OpenPostTest.textView(card, "2 Questions") != null);
        AppDriver.tap(OpenPostTest.textView(card, "Start Quiz"));
        QuizActivity quiz = AppDriver.follow(feed, QuizActivity.class, 10000);
        View button = quiz.findViewById(R.id.btn_confirm);
        // The button is tapped only after it shows together with the intro text; an earlier tap
        // would miss the start screen.
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(
                () -> AppDriver.tick(button).isShown() && AppDriver.texts(quiz).contains("Start Quiz now"), 20000));
        AppDriver.tap(button);
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(quiz), ANSWER) != null, 10000));
        assertTrue(AppDriver.texts(quiz).contains("1. Which password is the strongest?"));
        // the question sits above its answers
        AppDriver.layOut(quiz.getWindow().getDecorView());
        // getLocationOnScreen fills [x, y], so index 1 is the top edge. For example, a question at
        // y=120 and its answer at y=200 passes, because a smaller y is higher on screen.
        int[] question = new int[2], answer = new int[2];
        OpenPostTest.textView(quiz.getWindow().getDecorView(), "Which password is the strongest?").getLocationOnScreen(question);
        AppDriver.rowWith(quiz, ANSWER).getLocationOnScreen(answer);
        assertTrue(question[1] + " " + answer[1], question[1] < answer[1]);

        AppDriver.tap(quiz, ANSWER);
        AppDriver.tap(button);
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(quiz))
                .contains("2. Who should get a suspicious email?") && AppDriver.rowWith(quiz, WRONG) != null, 20000));
        AppDriver.tap(quiz, WRONG);
        AppDriver.tap(button);
        // One right answer out of two gives "1/2" and 50%, and the score text must match exactly,
        // newlines included.
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(quiz))
                .contains("Well done, you passed!\n1/2\nPercentage: 50%"), 20000));
        assertTrue(AppDriver.texts(quiz), AppDriver.texts(quiz).contains(WRONG + "\nCorrect answer\nsecurity@acme.test"));
        String results = AppDriver.serverGet("v2/quiz/301/results.json");
        // Each answer is stored as a one-element array.
        assertTrue(results.contains("\"your_answer\":[\"" + ANSWER + "\"]") && results.contains("\"your_answer\":[\"" + WRONG + "\"]"));
    }
}
