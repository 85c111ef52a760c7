/*
 * Shows one multiple-choice question of a quiz or survey together with its answer list. The
 * hosting QuizActivity or SurveyActivity supplies the shared quiz model and the current question
 * index. That index picks the question, the counter text and the adapter's position. Answers
 * already given are mapped back to their option indexes, so the adapter shows them as selected. An
 * index past the last question finishes the host activity and no view is returned.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultichoiceQuestionFragment extends Fragment {

    private QuestionsModel currentQuestion;
    private QuizSurveyModel quizModel;
    /**
     * Zero-based index into quizModel.questions, read from the host activity.
     */
    private int questionPosition;
    public QuestionsAdapter questionAdapter;

    private RecyclerView answerRecyclerView;
    private TextView questionText;
    private TextView quizCountText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multichoice_question_fragment, container, false);

        WeakReference<MultichoiceQuestionFragment> instanceRef = new WeakReference<>(this);

        answerRecyclerView = v.findViewById(R.id.answer_List);

        // Must run before the bounds check and lookup below, which use the model and index it
        // sets.
        getParentActivityData();

        // An index at or past the end, such as 5 with 5 questions, ends the host activity instead
        // of showing a question.
        if (questionPosition >= quizModel.questions.size()) {
            getActivity().finish();
            return null;
        }

        currentQuestion = quizModel.questions.get(questionPosition);

        questionText = v.findViewById(R.id.txtQuestion);
        TextView questionTextNo = v.findViewById(R.id.txtQuestionNo);
        quizCountText = v.findViewById(R.id.txt_quiz_count);
        // The counter is one-based, so index 2 of 10 questions shows the localized word followed
        // by 3/10.
        quizCountText.setText(getString(R.string.str_question) + " " + (questionPosition + 1) + "/" + quizModel.questions.size());


        // Prefixes the question text with its one-based number, a period and a space, for example
        // "3. ".
        CommonHelpers.setTextFromBuilder(new StringBuilder().append(questionPosition + 1).append(".").append(" "), currentQuestion.questinName, questionText);

        // Mandatory questions show a 12dp font-glyph marker in color c2 beside the mandatory
        // label, which is otherwise left hidden.
        if (currentQuestion.isMandatory) {
            FontDrawable drawable = new FontDrawable.Builder(requireContext(), '\uf069',
                    Utility.getBrandingFont(requireContext())).setColor(ContextCompat.getColor(requireContext(), R.color.c2))
                    .setSizeDp(12)
                    .build();
            TextView messageTextView = v.findViewById(R.id.txtMandatoryQuestion);
            messageTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            messageTextView.setCompoundDrawablePadding(10);
            messageTextView.setVisibility(View.VISIBLE);
        }


        questionAdapter = new QuestionsAdapter(getActivity(), quizModel.questions, questionPosition);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        answerRecyclerView.setLayoutManager(linearLayoutManager);
        // Uses the answering layout rather than the results layout.
        questionAdapter.setIsResultLayout(false);
        // Earlier answers become option positions stored as strings. With options [A, B, C] and
        // answers [C] this gives ["2"], and an answer not among the options gives "-1".
        if (currentQuestion.yourAnswerList != null && currentQuestion.yourAnswerList.size() != 0) {
            ArrayList<String> answerList = new ArrayList<>();
            for (int i = 0; i < currentQuestion.yourAnswerList.size(); i++) {
                answerList.add(currentQuestion.answerList.indexOf(currentQuestion.yourAnswerList.get(i)) + "");
            }
            questionAdapter.setSelectedAnswerPostion(answerList);
            // The adapter gets its own copy of the answers, so the model's list is not the one it
            // holds.
            questionAdapter.setSelectedAnswer(new ArrayList<>(currentQuestion.yourAnswerList));
        }
        answerRecyclerView.setAdapter(questionAdapter);
        return v;
    }


    /**
     * Any host other than QuizActivity is cast to SurveyActivity, so the fragment works only
     * inside one of those two.
     */
    public void getParentActivityData() {
        if (getActivity() instanceof QuizActivity) {
            QuizActivity quizActivity = (QuizActivity) getActivity();
            quizModel = quizActivity.quiz;
            questionPosition = quizActivity.getQuestionPostion();
        } else {
            SurveyActivity surveyActivity = (SurveyActivity) getActivity();
            quizModel = surveyActivity.quiz;
            questionPosition = surveyActivity.getQuestionPostion();
        }
    }
}
