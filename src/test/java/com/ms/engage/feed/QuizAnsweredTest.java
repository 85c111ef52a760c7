package com.ms.engage.feed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bob opens a quiz from its link, answers the first question right and the second wrong: the server keeps his answers
 * and grades them, and the result screen shows his score and, for the wrong one, the correct answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAnsweredTest {
    private static final String ANSWER = "Correct-Horse-Battery-Staple";
    private static final String WRONG = "The sender";

    @Test
    public void aQuizIsAnsweredAndScored() throws Exception {
        // the entry the app builds for a mangoapps://quiz?id=301 link
        Intent link = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("quizID", "301").putExtra("FROM_LINK", true);
        QuizActivity quiz = AppDriver.signInAndOpen("bob@acme.test", "bob-pass-2", link);
        View button = quiz.findViewById(R.id.btn_confirm);
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(
                () -> AppDriver.tick(button).isShown() && AppDriver.texts(quiz).contains("Start Quiz now"), 20000));
        button.performClick();
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(quiz), ANSWER) != null, 10000));
        assertTrue(AppDriver.texts(quiz).contains("1. Which password is the strongest?"));

        AppDriver.rowWith(quiz, ANSWER).performClick();
        button.performClick();
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(quiz))
                .contains("2. Who should get a suspicious email?") && AppDriver.rowWith(quiz, WRONG) != null, 20000));
        AppDriver.rowWith(quiz, WRONG).performClick();
        button.performClick();
        assertTrue(AppDriver.texts(quiz), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(quiz))
                .contains("Well done, you passed!\n1/2\nPercentage: 50%"), 20000));
        assertTrue(AppDriver.texts(quiz), AppDriver.texts(quiz).contains(WRONG + "\nCorrect answer\nsecurity@acme.test"));
        String results = AppDriver.serverGet("v2/quiz/301/results.json");
        assertTrue(results.contains("\"your_answer\":[\"" + ANSWER + "\"]") && results.contains("\"your_answer\":[\"" + WRONG + "\"]"));
    }
}
