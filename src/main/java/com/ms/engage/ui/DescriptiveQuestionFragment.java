/*
 * Shows one quiz or survey question with a free-text field for the answer. It reads the shared
 * quiz model and index from the host activity. A quiz host whose index runs past the end is
 * finished, and an empty view is returned. A previous answer is restored into the field, and
 * numeric min/max length strings become a hint line, with the max also capping input. Under a quiz
 * host, the confirm button follows whether the field is empty. edtAnswer is public so the host can
 * read the typed answer.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;

public class DescriptiveQuestionFragment extends Fragment
{
	private QuizSurveyModel quiz;
	private QuestionsModel question;
	private TextView questionView;
	private int questionPosition;
	public EditText edtAnswer;
	private TextView minMaxView, quizCountView;

	/**
	 * Only the quiz path checks bounds: an index past the last question finishes the activity and
	 * leaves question null, which onCreateView tests for. The survey path has no such check.
	 */
	public void getParentActivityData() {
		if(getActivity() instanceof QuizActivity){
			QuizActivity activity = ((QuizActivity) getActivity());
			quiz = activity.quiz;
			questionPosition = activity.getQuestionPostion();
			if(questionPosition >= quiz.questions.size()){
				getActivity().finish();
				return;
			}
		}else {
			SurveyActivity activity = ((SurveyActivity) getActivity());
			quiz = activity.quiz;
			questionPosition = activity.getQuestionPostion();
		}
		question = quiz.questions.get(questionPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.descriptive_question_fragment, container, false);
		final WeakReference<DescriptiveQuestionFragment> reference = new WeakReference<>(this);
		getParentActivityData();
		// When no question was loaded, the bare layout is returned and nothing else is set up.
		if(question == null)
			return rootView;
		questionView = rootView.findViewById(R.id.txtQuestion);
		TextView txtQuestionNo = rootView.findViewById(R.id.txtQuestionNo);
		minMaxView = rootView.findViewById(R.id.txt_min_max);
		quizCountView = rootView.findViewById(R.id.txt_quiz_count);
		// The counter pairs the 1-based position with the total, so index 2 of 10 ends in "3/10".
		quizCountView.setText(getString(R.string.str_question)+" "+(questionPosition+1)+"/"+quiz.questions.size());
		CommonHelpers.setTextFromBuilder(new StringBuilder().append(questionPosition + 1).append(".").append(" "), question.questinName, questionView);
		if(question.isMandatory)
		{
			// Icon-font glyph used as the mandatory marker
			FontDrawable mandatory = new FontDrawable.Builder(requireContext(), '\uf069', Utility.getBrandingFont(requireContext())).setColor(ContextCompat.getColor(requireContext(), R.color.c2)).setSizeDp(12).build();
			TextView txtMandatoryQuestion = rootView.findViewById(R.id.txtMandatoryQuestion);
			txtMandatoryQuestion.setCompoundDrawablesWithIntrinsicBounds(mandatory, null, null, null);
			txtMandatoryQuestion.setCompoundDrawablePadding(10);
			txtMandatoryQuestion.setVisibility(View.VISIBLE);
		}
		edtAnswer = rootView.findViewById(R.id.edt_answer);
		edtAnswer.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.lyt_answer).setVisibility(View.GONE);
		// The saved answer is restored unless it is empty or equals "::skipped::" in any case, so
		// the skip marker never shows as text.
		if(question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
			edtAnswer.setText(question.yourAnswerText);

		String tempMinMax = "";
		if(question.minLength != null && question.minLength.length() != 0){
			// The bound arrives as a numeric string and is truncated through double, so "10.0"
			// gives 10 and "9.9" gives 9. A non-numeric value throws NumberFormatException.
			int minLen = (int) Double.parseDouble(question.minLength);
			tempMinMax = CommonHelpers.newBuilderFromString(tempMinMax).append(getString(R.string.str_min)).append(" ").append(minLen).toString();
		}
		if(question.maxLength != null && question.maxLength.length() != 0){
			int maxLen = (int) Double.parseDouble(question.maxLength);
			StringBuilder builder;
			// The "and" joiner is added only when the text built so far contains "Min:". Otherwise
			// the max part is appended straight after whatever is there.
			if(tempMinMax.contains("Min:")) {
				builder = CommonHelpers.newBuilderConcatTwo(tempMinMax, " ");
				builder.append(getString(R.string.str_and));
				builder.append(" ");
			} else {
				builder = CommonHelpers.newBuilderFromString(tempMinMax);
			}
			tempMinMax = builder.append(getString(R.string.str_max)).append(" ").append(maxLen).toString();
			// The max is enforced on typing, while the min appears only in the hint and is not
			// checked here.
			edtAnswer.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
		}
		// Only a quiz host gets the listener. Because the prefill above runs before it is
		// attached, restoring text does not enable confirm.
		if(getActivity() instanceof QuizActivity) {
			edtAnswer.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Confirm is enabled whenever the field holds at least one character,
					// whitespace included, and disabled when it is empty.
					if (s.length() > 0) {
						((QuizActivity) getActivity()).btnConfirm.setEnabled(true);
					} else
						((QuizActivity) getActivity()).btnConfirm.setEnabled(false);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		Utility.setEmojiFilter(edtAnswer);
		// The hint line is empty when neither bound is given.
		minMaxView.setText(tempMinMax);
		return rootView;
	}

}
