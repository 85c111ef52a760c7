/*
 * Builds a read-only review screen for one answered quiz or survey question. It reads the shared
 * quiz model and the current question index from the host activity, then picks a layout from
 * whether the question was answered correctly and from its type. For types 0 and 1, each entry of
 * yourAnswerList becomes an inflated row. When the answer was wrong and quiz.showResult is set,
 * the correctAnswer list is shown below it as well. Other types show yourAnswerText as a single
 * grey row. The "answerPos" and "isYourAnswer" arguments pick which row gets focus.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.widget.LineCountTextView;

import java.lang.ref.WeakReference;

public class DescriptiveAnswerFragment extends Fragment
{
	private QuizSurveyModel quiz;
	private QuestionsModel question;
	private TextView questionView;
	private TextView yourAnswerView;
	private TextView correctAnswerView;
	int questionPosition;
	LinearLayout yourAnswerLayout;
	LinearLayout correctAnswerLayout;

	/**
	 * Copies quiz and the index from the host. Any host that is not a QuizActivity is cast to
	 * SurveyActivity, so a different host throws ClassCastException. The index must lie within
	 * quiz.questions, or get throws.
	 */
	public void getParentActivityData() {
		if(getActivity() instanceof QuizActivity){
			QuizActivity activity = ((QuizActivity) getActivity());
			quiz = activity.quiz;
			questionPosition = activity.getQuestionPostion();
		}else {
			SurveyActivity activity = ((SurveyActivity) getActivity());
			quiz = activity.quiz;
			questionPosition = activity.getQuestionPostion();
		}
		question = quiz.questions.get(questionPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.answer_detail_fragment, container, false);
		final WeakReference<DescriptiveAnswerFragment> reference = new WeakReference<>(this);
		// This must run before anything below reads quiz or question.
		getParentActivityData();
		Bundle bundle = getArguments();
		// getArguments() must be non-null. answerPos is a row index and isYourAnswer says which
		// list it points into: answerPos 1 with isYourAnswer false focuses the second
		// correct-answer row.
		int answerPos = bundle.getInt("answerPos");
		boolean isYourAnswer = bundle.getBoolean("isYourAnswer");
		questionView = rootView.findViewById(R.id.txtQuestion);
		TextView txtQuestionNo = rootView.findViewById(R.id.txtQuestionNo);
		yourAnswerView = rootView.findViewById(R.id.txt_your_answer);
		yourAnswerLayout = rootView.findViewById(R.id.lyt_your_answer);
		correctAnswerView = rootView.findViewById(R.id.txt_correct_answer);
		correctAnswerLayout = rootView.findViewById(R.id.lyt_correct_answer);
		// The question number is 1-based, so position 2 gets the prefix "3. ".
		CommonHelpers.setTextFromBuilder(new StringBuilder().append(questionPosition + 1).append(".").append(" "), question.questinName, questionView);
		// On a correct answer, only the your-answer list is filled; this branch does not touch the
		// correct-answer section.
		if(question.isCorrect){
			yourAnswerView.setVisibility(View.VISIBLE);
			// Only types 0 and 1 carry answer lists. Every other type, correct or not, falls
			// through to the free-text block at the end.
			if (question.questionType == 0 || question.questionType == 1) {

				// An empty or null list returns the layout with only the question text filled in.
				if(question.yourAnswerList != null && question.yourAnswerList.size() != 0) {
					// The header is singular for exactly one answer and plural otherwise.
					if (question.yourAnswerList.size() == 1)
						yourAnswerView.setText(getString(R.string.str_your_answer));
					else
						yourAnswerView.setText(getString(R.string.str_your_answers));
					int len = question.yourAnswerList.size();
					for (int i = 0; i < len; i++) {
						View inflatedLayout = inflater.inflate(R.layout.result_answer_layout, null);
						LineCountTextView txtView = inflatedLayout.findViewById(R.id.txt_answer);
						txtView.setText(question.yourAnswerList.get(i));
						// showResult decides whether the side bar marks correctness or stays a
						// neutral grey.
						if (quiz.showResult) {
							inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
						} else {
							inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
						}
						// Every row after the first gets 15px of top padding to separate it from
						// the row above.
						if (i != 0)
							inflatedLayout.setPadding(0, 15, 0, 0);
						else
							inflatedLayout.setPadding(0, 0, 0, 0);
						yourAnswerLayout.addView(inflatedLayout);
						// This focuses the row named by answerPos, but only when the arguments
						// point into the your-answer list.
						if (isYourAnswer && answerPos == i)
							yourAnswerLayout.requestChildFocus(inflatedLayout, inflatedLayout);
					}
				}
				return rootView;
			}
		}else{
			if (question.questionType == 0 || question.questionType == 1) {

				// With no answer given, the correct-answer header and list are both hidden, even
				// when showResult is set.
				if(question.yourAnswerList == null || question.yourAnswerList.size() == 0){
					correctAnswerView.setVisibility(View.GONE);
					correctAnswerLayout.setVisibility(View.GONE);
					return rootView;
				}
				if(question.yourAnswerList.size() == 1)
					yourAnswerView.setText(getString(R.string.str_your_answer));
				else
					yourAnswerView.setText(getString(R.string.str_your_answers));
				int len = question.yourAnswerList.size();
				for (int i = 0; i < len; i++) {
					View inflatedLayout = inflater.inflate(R.layout.result_answer_layout, null);
					LineCountTextView txtView = inflatedLayout.findViewById(R.id.txt_answer);
					txtView.setText(question.yourAnswerList.get(i));
					if (quiz.showResult) {
						inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
					} else {
						inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
					}
					if (i != 0)
						inflatedLayout.setPadding(0, 15, 0, 0);
					else
						inflatedLayout.setPadding(0, 0, 0, 0);
					yourAnswerLayout.addView(inflatedLayout);
					if (isYourAnswer && answerPos == i)
						yourAnswerLayout.requestChildFocus(inflatedLayout, inflatedLayout);
				}
				// Only when results may be shown is the your-answer header coloured as wrong and
				// the correct answers listed beneath it.
				if (quiz.showResult) {
					yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
					correctAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
					correctAnswerView.setVisibility(View.VISIBLE);
					correctAnswerLayout.setVisibility(View.VISIBLE);
					// correctAnswer must be non-null here, because its size is read without a
					// check.
					if (question.correctAnswer.size() == 1)
						correctAnswerView.setText(getString(R.string.str_correct_answer));
					else
						correctAnswerView.setText(getString(R.string.str_correct_answers));
					int length;
					length = question.correctAnswer.size();
					for (int i = 0; i < length; i++) {
						View inflatedLayout = inflater.inflate(R.layout.result_answer_layout, null);
						LineCountTextView txtView = inflatedLayout.findViewById(R.id.txt_answer);
						txtView.setText(question.correctAnswer.get(i));
						inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
						if (i != 0)
							inflatedLayout.setPadding(0, 15, 0, 0);
						else
							inflatedLayout.setPadding(0, 0, 0, 0);
						correctAnswerLayout.addView(inflatedLayout);
						// This uses the same answerPos index, but only when isYourAnswer is false.
						if (!isYourAnswer && answerPos == i)
							correctAnswerLayout.requestChildFocus(inflatedLayout, inflatedLayout);
					}
					return rootView;
				}
				// With results hidden, the header turns grey and the correct-answer section keeps
				// whatever visibility the layout defines.
				yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
				return rootView;
			}
		}
		// Other question types show the free-text answer only
		correctAnswerView.setVisibility(View.GONE);
		yourAnswerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
		// There is a single row holding yourAnswerText, and no singular or plural header text is
		// set for it.
		View inflatedLayout = inflater.inflate(R.layout.result_answer_layout, null);
		LineCountTextView txtView = inflatedLayout.findViewById(R.id.txt_answer);
		txtView.setText(question.yourAnswerText);
		inflatedLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
		yourAnswerLayout.addView(inflatedLayout);
		inflatedLayout.setPadding(0, 0, 0, 0);
		return rootView;
	}

}
