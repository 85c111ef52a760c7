package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;

/**
 * The results screen QuizActivity shows once a quiz is over: the pass or fail message, the score
 * and percentage, and every question with the user's and the correct answers (QuestionsAdapter in
 * result mode, whose rows open the descriptive answer view). setQuizResultData redraws it from the
 * activity's quiz, for example when the result details arrive from the server.
 */
public class QuizResultFragment extends Fragment {

    private TextView messageText;
    private TextView scoreText;
    private TextView percentageText;
    private RecyclerView questionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_result_fragment, container, false);
        messageText = v.findViewById(R.id.quizResultMessage);
        scoreText = v.findViewById(R.id.quizResultScore);
        percentageText = v.findViewById(R.id.quizResultPercentage);
        questionList = v.findViewById(R.id.quizResultList);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The host clears its quiz once the last answer is in; the results are then asked for.
        if (getActivity() instanceof QuizActivity && ((QuizActivity) getActivity()).quiz == null) {
            ((QuizActivity) getActivity()).showResults = true;
            ((QuizActivity) getActivity()).getQuizResult();
        }
        setQuizResultData();
        return v;
    }

    /** Fills the screen from the host QuizActivity's quiz; does nothing before the view exists. */
    public void setQuizResultData() {
        if (messageText == null || !(getActivity() instanceof QuizActivity))
            return;
        QuizSurveyModel quiz = ((QuizActivity) getActivity()).quiz;
        if (quiz == null)
            return;
        // Without a passing criterion every finished quiz gets the success message.
        boolean passed = !quiz.passingCriteria || quiz.myPercentage >= quiz.passingPercentage;
        messageText.setText(passed ? quiz.successMsg : quiz.failureMsg);
        scoreText.setText(quiz.totalCorrectCount + "/" + quiz.totalQuestions);
        percentageText.setText(String.format(getString(R.string.str_percentage), quiz.myPercentage + "%"));
        if (quiz.questions != null && !quiz.questions.isEmpty()) {
            QuestionsAdapter adapter = new QuestionsAdapter(getActivity(), quiz.questions, 0);
            adapter.setQuiz(quiz);
            adapter.setIsResultLayout(true);
            questionList.setAdapter(adapter);
        }
    }
}
