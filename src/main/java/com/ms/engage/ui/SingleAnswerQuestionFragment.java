/*
 * Shows one survey question with a single answer field, reading the quiz and the current question
 * index from the hosting SurveyActivity and building the field to suit the question type. Date
 * questions open a slide date picker, colleague and team questions open the activity's pickers,
 * and any other type shows the stored answer read-only. The fragment shares the activity's
 * colleagueList, selectedProjectId and userSelectedAnswer, and the activity hands a pick back
 * through setUser or setTeam. getParentActivityData must run before any view reads question, so
 * onCreateView calls it first.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SingleAnswerQuestionFragment extends Fragment {
	/**
	 * Weak reference to this fragment, set in onCreateView; setUser uses it to reach the activity
	 * when hiding the keyboard.
	 */
	private WeakReference<SingleAnswerQuestionFragment> fragmentRef;
	private TextView questionText, quizCountText;
	public EditText edtAnswer;
	private QuizSurveyModel quiz;
	private int questionIndex;
	private QuestionsModel question;
	/**
	 * Two display patterns: month-first for questions whose pattern is "mm/dd/yyyy" (any case),
	 * day-first for every other question; both formatters use the default locale.
	 */
	String displayDatePattern = "MMM d, yyyy";
	String altDatePattern = "d MMM, yyyy";
	SimpleDateFormat dateFormat = new SimpleDateFormat(displayDatePattern);
	SimpleDateFormat altDateFormat = new SimpleDateFormat(altDatePattern);
	boolean isFontAwesomeStyle = false;
	Calendar calendar = Calendar.getInstance();

	/**
	 * Opens the date-only picker, starting from today unless the field or the stored answer holds
	 * a date, and limited by the question's min and max dates when these are set.
	 */
	private void showDatePicker() {
		try {
			// This local formatter uses the question's own pattern and hides the field of the same
			// name, so the stored answer and the bounds below are parsed in that pattern, while
			// text in the field is parsed with the display formatters.
			SimpleDateFormat dateFormat = new SimpleDateFormat(question.dateFormat, Locale.ENGLISH);
			SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager());
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			builder.setListener(dateTimeListener)
					.setInitialDate(new Date(c.getTimeInMillis())).setShowDateOnly(true);
			Date date;
			// Text in the field was written by onDateTimeSet in a display pattern, so it is parsed
			// back with the same one; the clear button is offered only when there is something to
			// clear.
			if (edtAnswer.getText().length() != 0) {
				builder.setShowClear(true);
				if (question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
					date = this.dateFormat.parse(edtAnswer.getText().toString());
				else
					date = altDateFormat.parse(edtAnswer.getText().toString());
				builder.setInitialDate(date);
			} else if (question.yourAnswerText != null && !question.yourAnswerText.isEmpty() && !question.yourAnswerText.equalsIgnoreCase("::skipped::")) {
				date = dateFormat.parse(question.yourAnswerText);
				builder.setInitialDate(date);
			}

			// minLength and maxLength hold bound dates in the question's pattern; a blank or null
			// value leaves that side open.
			if (question.minLength != null && !question.minLength.isEmpty()) {
				builder.setMinDate(dateFormat.parse(question.minLength).getTime());
			}
			if (question.maxLength != null && !question.maxLength.isEmpty()) {
				builder.setMaxDate(dateFormat.parse(question.maxLength));
			}
				builder.build().show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			SimpleDateFormat sdf;
			// Picks the same pattern that showDatePicker uses to parse the field, so a chosen date
			// can be read back on the next open.
			if (question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
				sdf = dateFormat;
			else
				sdf = altDateFormat;
			String strDate = sdf.format(date.getTime());
			edtAnswer.setText(strDate);
		}

		@Override
		public void onDateTimeCancel() {

		}

		@Override
		public void onDateTimeClear() {
			// After a clear, the next open starts from the stored answer or today.
			edtAnswer.setText("");
		}
	};

	DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			// Writes the picked day into the shared calendar and shows it in the month-first
			// pattern, whatever the question's pattern.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			edtAnswer.setText(dateFormat.format(calendar.getTime()));
		}
	};

	/**
	 * Shows a chosen colleague or team name as a dimmed, filled chip with a trailing close icon; a
	 * null or empty name leaves the field unchanged.
	 */
	void showAnswer(String mAnswer) {
		if (edtAnswer != null && mAnswer != null && !mAnswer.isEmpty()) {
			edtAnswer.setText(mAnswer);
			edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_coworker, 0);
			edtAnswer.setBackgroundResource(R.drawable.black_fill_round_rect);
			edtAnswer.setAlpha(0.65f);
			edtAnswer.setHint("");
			edtAnswer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A tap on the trailing close icon clears the current selection
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A lift counts as a tap on the icon when its raw x is within the icon
						// width plus 20 px of the field's right edge; with right 1000 and an icon
						// 60 wide, any x of 920 or more qualifies.
						if (event.getRawX() >= (edtAnswer.getRight() - edtAnswer.getCompoundDrawables()[2].getBounds().width()-20)) {

							// Both activity lists and the answer are reset so no earlier pick
							// stays selected, and the hint is set back by question type.
							edtAnswer.setText("");
							((SurveyActivity) getActivity()).colleagueList.clear();
							((SurveyActivity) getActivity()).selectedProjectId.clear();
							edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							edtAnswer.setBackgroundColor(Color.WHITE);
							edtAnswer.setOnTouchListener(null);
							((SurveyActivity) getActivity()).userSelectedAnswer = "";
							edtAnswer.setHint(question.questionType == Constants.USER_LIST_TYPE? R.string.select_a_colleague
									: R.string.mangoprojects_display_name);
							// Consumes the event so the field's click listener does not reopen the
							// picker list.
							return true;
						}
					}
					// Any other touch passes on to the normal click handling, which opens the
					// list.
					return false;
				}
			});
		}
	}

	public void getParentActivityData() {
		SurveyActivity activity = (SurveyActivity) getActivity();
		quiz = activity.quiz;
		questionIndex = activity.getQuestionPostion();
		// Fails if the activity's position is outside the question list.
		question = quiz.questions.get(questionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.single_answer_question_fragment, container, false);
		fragmentRef = new WeakReference<>(this);
		getParentActivityData();
		// Any configured icon style other than -1 switches the date and team icons to their
		// alternate glyphs.
		isFontAwesomeStyle = ConfigurationCache.fontAwesomeIconStyle != -1;
		questionText = rootView.findViewById(R.id.txtQuestion);
		TextView questionNo = rootView.findViewById(R.id.txtQuestionNo);
		quizCountText = rootView.findViewById(R.id.txt_quiz_count);
		// For index 2 in a list of 10 questions, the counter ends in "3/10" after the question
		// label.
		quizCountText.setText(getString(R.string.str_question) + " " + (questionIndex + 1) + "/" + quiz.questions.size());
		// Prefixes the question name with its number, e.g. "3. " for index 2.
		CommonHelpers.setTextFromBuilder(new StringBuilder().append(questionIndex + 1).append(".").append(" "), question.questinName, questionText);

		if (question.isMandatory) {
			// A glyph in the branding font, 12 dp and colored c2, marks a required question.
			FontDrawable font = new FontDrawable.Builder(requireContext(), '\uf069', Utility.getBrandingFont(requireContext()))
					.setColor(ContextCompat.getColor(requireContext(), R.color.c2))
					.setSizeDp(12)
					.build();
			TextView txtMandatoryQuestion = rootView.findViewById(R.id.txtMandatoryQuestion);
			txtMandatoryQuestion.setCompoundDrawablesWithIntrinsicBounds(font, null, null, null);
			txtMandatoryQuestion.setCompoundDrawablePadding(10);
			txtMandatoryQuestion.setVisibility(View.VISIBLE);
		}
		edtAnswer = rootView.findViewById(R.id.edt_answer);
		edtAnswer.setVisibility(View.VISIBLE);
		edtAnswer.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		if (question.questionType == Constants.DATE_TYPE) {
			// The row and the field both open the picker, so a tap anywhere on the answer area
			// works.
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
			edtAnswer.setEnabled(true);
			edtAnswer.setMinLines(1);
			if (isFontAwesomeStyle){
				((TextAwesome) rootView.findViewById(R.id.icon)).setText(R.string.far_fa_calendar_alt);
			} else {
				((TextAwesome) rootView.findViewById(R.id.icon)).setText(R.string.fa_calendar);
			}
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setHint(R.string.select_date_str);
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")) {
				try {
					// The stored answer is parsed in the question's own pattern, then shown in the
					// display pattern that showDatePicker expects to read back.
					Date date = new SimpleDateFormat(question.dateFormat).parse(question.yourAnswerText);
					if (question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
						edtAnswer.setText(this.dateFormat.format(date));
					else
						edtAnswer.setText(this.altDateFormat.format(date));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (question.questionType == Constants.USER_LIST_TYPE) {
			((SurveyActivity) getActivity()).colleagueList.clear();
			((SurveyActivity) getActivity()).userSelectedAnswer = "";
			// A saved answer has the form "id:name"
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")
					&& question.yourAnswerText.split(":").length > 1) {
				// For a stored "42:Name", "Name" is shown, the full string becomes the activity's
				// selected answer and "42" is added to colleagueList; earlier entries were cleared
				// above, so the list holds only this id.
				rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				showAnswer((question.yourAnswerText.split(":")[1]));
				((SurveyActivity) getActivity()).userSelectedAnswer = question.yourAnswerText;
				((SurveyActivity) getActivity()).colleagueList.add(question.yourAnswerText.split(":")[0]);

			} else {
				edtAnswer.setHint(R.string.select_a_colleague);
			}
			edtAnswer.setMinLines(1);
			edtAnswer.setTextColor(getResources().getColor(R.color.white));
			((TextAwesome) rootView.findViewById(R.id.icon)).setText(R.string.fa_user);
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);
			// The pick comes back from the activity through setUser.
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity) getActivity()).openColleagueList();
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity) getActivity()).openColleagueList();
				}
			});
		} else if (question.questionType == Constants.TEAM_LIST_TYPE) {
			((SurveyActivity) getActivity()).selectedProjectId.clear();
			((SurveyActivity) getActivity()).userSelectedAnswer = "";
			// Same "id:name" handling as colleagues, but the id goes to selectedProjectId.
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")
					&& question.yourAnswerText.split(":").length > 1) {
				showAnswer((question.yourAnswerText.split(":")[1]));
				((SurveyActivity) getActivity()).userSelectedAnswer = question.yourAnswerText;
				((SurveyActivity) getActivity()).selectedProjectId.add(question.yourAnswerText.split(":")[0]);
			} else {
				edtAnswer.setHint(R.string.mangoprojects_display_name);
				((SurveyActivity) getActivity()).selectedProjectId.clear();
			}
			edtAnswer.setMinLines(1);
			edtAnswer.setTextColor(getResources().getColor(R.color.white));

			if (isFontAwesomeStyle) {
				((TextAwesome) rootView.findViewById(R.id.icon)).setText(R.string.far_fa_users);
			} else {
				((TextAwesome) rootView.findViewById(R.id.icon)).setText(R.string.fa_group);
			}
			rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);
			// The pick comes back from the activity through setTeam.
			rootView.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity) getActivity()).openProjectList(question);
				}
			});
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SurveyActivity) getActivity()).openProjectList(question);
				}
			});
		} else {
			// Other types only show any stored answer, and the field is disabled.
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0)
				edtAnswer.setText(question.yourAnswerText);
			edtAnswer.setEnabled(false);
			edtAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		return rootView;
	}

	/**
	 * A non-null team is shown as a chip; null resets the field to its empty state and clears
	 * selectedProjectId, but, unlike the close icon, leaves userSelectedAnswer as it is and gives
	 * a transparent rather than white background.
	 */
	public void setTeam(Project project) {
		if (edtAnswer != null) {
			if (project != null) {
				showAnswer(project.name);
			} else {
				edtAnswer.setText("");
				((SurveyActivity) getActivity()).selectedProjectId.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.mangoprojects_display_name);
			}
		}
	}

	/**
	 * Same as setTeam for colleagues, clearing colleagueList on null; the keyboard is hidden on
	 * every call, even when the field has not been created.
	 */
	public void setUser(EngageUser user) {
		if (edtAnswer != null) {
			if (user != null) {
				showAnswer(user.name);
			} else {
				edtAnswer.setText("");
				((SurveyActivity) getActivity()).colleagueList.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.select_a_colleague);
			}
		}
		Utility.hideKeyboard(fragmentRef.get().getActivity());
	}
}
