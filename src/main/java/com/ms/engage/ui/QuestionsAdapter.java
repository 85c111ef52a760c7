/*
 * Runs a RecyclerView in two modes. In answer mode there is one row per answer of the question
 * chosen at construction, shown with a checkbox (type 1) or a radio button (type 0). In result
 * mode there is one row per question, listing the user's answers and, for a wrong answer with
 * results shown, the correct ones. Clicks update selectedPositions and selectedAnswers, then
 * rebind every row. Callers read the selection through the getters or restore it through the
 * setters. In result mode each answer's line count is measured once after layout and cached on its
 * QuestionsModel, so later binds can clamp the text to four lines and add an arrow that opens the
 * full answer in QuizActivity.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.LineCountTextView;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.AnswerViewHolder>
{
	private Context									context;
	/**
	 * Answer texts of the current question, taken from currentQuestion.answerList. In answer mode
	 * it is indexed by adapter position, and it sets the row count.
	 */
	private ArrayList<String>						answerList;
	private ArrayList<QuestionsModel>				questionModels;
	private QuestionsModel							currentQuestion;
	private boolean									isResultMode;
	/**
	 * Selected row positions stored as decimal strings such as "2". Lookups use contains and
	 * remove on strings, so every entry must use the format produced by tag + "".
	 * getSelectedAnswer skips entries equal to "-1".
	 */
	private ArrayList<String>						selectedPositions			= new ArrayList<>();
	/**
	 * Texts of the selected answers in click order. For type 1 getSelectedAnswer rebuilds this
	 * list from the positions.
	 */
	private ArrayList<String>						selectedAnswers				= new ArrayList<>();
	private LayoutInflater							inflater;
	/**
	 * Only result-mode binds read this, for showResult, so setQuiz has to run before those rows
	 * bind.
	 */
	private QuizSurveyModel							quizSurvey;

	/**
	 * questionPos must be a valid index into questionModels. Its answer list fixes what answer
	 * mode counts and indexes.
	 */
	public QuestionsAdapter(Context context, ArrayList<QuestionsModel> questionModels, int	questionPos)
	{
		this.context = context;
		this.questionModels=questionModels;
		this.currentQuestion = questionModels.get(questionPos);
		this.answerList = currentQuestion.answerList;
		inflater=LayoutInflater.from(this.context);
	}

	@Override
	public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater		inflater	= LayoutInflater.from(context);
		View				view		= inflater.inflate(R.layout.quiz_answer_item, parent, false);
		AnswerViewHolder	viewHolder	= new AnswerViewHolder(view);
		return viewHolder;
	}

	public void setIsResultLayout(boolean isResultMode)
	{
		this.isResultMode = isResultMode;
	}
	public void setQuiz(QuizSurveyModel quizSurvey) {
		this.quizSurvey = quizSurvey;
	}

	/**
	 * The row count flips with isResultMode. For example, a question with 4 answers in a
	 * 10-question quiz gives 4 rows in answer mode and 10 in result mode.
	 */
	@Override
	public int getItemCount()
	{
		if (!isResultMode)
			return answerList.size();
		else
			return questionModels.size();
	}

	/**
	 * For type 1, sorts the positions and rebuilds the answer texts from them. The sort compares
	 * strings, so positions "10" and "2" come out as "10","2" and row 10's text is listed first.
	 * Other types return selectedAnswers as the clicks left it. The returned list is the adapter's
	 * own instance.
	 */
	public ArrayList<String> getSelectedAnswer()
	{
		if(currentQuestion.questionType == 1)
		{
			// The sort reorders selectedPositions in place, so the position getter also sees the
			// sorted order afterward.
			Collections.sort(selectedPositions);
			selectedAnswers.clear();
			for (int i = 0; i < selectedPositions.size(); i++)
			{
				// Entries of "-1" are skipped instead of parsed, so they add no answer text.
				if(!selectedPositions.get(i).equalsIgnoreCase("-1"))
					selectedAnswers.add(answerList.get(Integer.parseInt(selectedPositions.get(i))));
			}
			return selectedAnswers;
		} else
			return selectedAnswers;
	}
	/**
	 * Returns the live internal list, which later clicks keep changing.
	 */
	public ArrayList<String> getSelectedAnswerPostion()
	{
		return selectedPositions;
	}

	@Override
	public void onBindViewHolder(final AnswerViewHolder answerHolder, final int position)
	{
		// Answer mode shows the choice row and hides the result block, and result mode does the
		// reverse. Both visibilities are set on every bind because holders are reused across
		// modes.
		if (!isResultMode)
		{
			answerHolder.answerLayout.setVisibility(View.VISIBLE);
			answerHolder.resultLayout.setVisibility(View.GONE);
			if(currentQuestion.questionType == 1)
			{
				answerHolder.radioButton.setVisibility(View.GONE);
				answerHolder.checkBox.setVisibility(View.VISIBLE);
				// The checked state is written on every bind because a recycled checkbox would
				// otherwise keep the previous row's state.
				if (selectedPositions.contains("" + position))
					answerHolder.checkBox.setChecked(true);
				else
					answerHolder.checkBox.setChecked(false);
			}
			else if(currentQuestion.questionType == 0)
			{
				// Type 0 shows a radio button instead, with its checked state taken from the same
				// position list.
				answerHolder.radioButton.setVisibility(View.VISIBLE);
				answerHolder.checkBox.setVisibility(View.GONE);
				if (selectedPositions.contains("" + position))
					answerHolder.radioButton.setChecked(true);
				else
					answerHolder.radioButton.setChecked(false);
			}
			answerHolder.answerText.setText(answerList.get(position));
			// The tag carries the position into the shared click listener, which reads it back
			// from the clicked view.
			answerHolder.rootView.setTag(position);
			answerHolder.rootView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int tag = (int) v.getTag();
					// Type 0 allows one choice. Clicking the selected row clears the selection,
					// and clicking another row replaces it. For example, with ["1"], a click on
					// row 3 gives ["3"], and a second click on row 3 gives [].
					if(currentQuestion.questionType == 0)
					{
						if (selectedPositions.contains("" + tag))
						{
							selectedPositions.clear();
							selectedAnswers.clear();
						}
						else
						{
							selectedPositions.clear();
							selectedAnswers.clear();
							selectedPositions.add(tag + "");
							selectedAnswers.add(answerList.get(tag));
						}
					}
					else
					{
						// Every type other than 0 toggles the clicked row in or out, so several
						// rows can be selected at once. The text is removed by value, matching the
						// first equal string.
						if (selectedPositions.contains("" + tag))
						{
							selectedPositions.remove("" + tag);
							selectedAnswers.remove(answerList.get(tag));
						}
						else
						{
							selectedPositions.add(tag + "");
							selectedAnswers.add(answerList.get(tag));
						}
					}
					// When the host is QuizActivity, its confirm button is enabled only while at
					// least one answer is selected.
					if(context instanceof QuizActivity)
					{
						if(selectedAnswers.size()>0)
							((QuizActivity)context).btnConfirm.setEnabled(true);
						else
							((QuizActivity)context).btnConfirm.setEnabled(false);
					}
					// Rebinding every row unchecks the radio button of a row that was just
					// deselected by another click.
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			// In result mode the position indexes questionModels, not the answer list.
			QuestionsModel currentquestionModel = questionModels.get(position);
			answerHolder.answerLayout.setVisibility(View.GONE);
			answerHolder.resultLayout.setVisibility(View.VISIBLE);
			// The question number is 1-based, so position 0 shows "1".
			answerHolder.questionNumberText.setText((position+1)+"");
			answerHolder.questionText.setText(currentquestionModel.questinName);
			// For a correct answer the correct-answer section stays hidden. The your-answer label
			// gets the correct color only when the quiz shows results, and grey otherwise.
			if (currentquestionModel.isCorrect)
			{
				answerHolder.correctAnswerLabel.setVisibility(View.GONE);
				if(quizSurvey.showResult)
					answerHolder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.correct_answer_color));
				else
					answerHolder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
				answerHolder.correctAnswerLayout.setVisibility(View.GONE);
				// Types 0 and 1 show one nested row per entry of yourAnswerList. Any other type
				// shows yourAnswerText as a single row.
				if(currentquestionModel.questionType == 0 || currentquestionModel.questionType == 1)
				{
					if(currentquestionModel.yourAnswerList !=null && currentquestionModel.yourAnswerList.size() !=0)
					{
						if(currentquestionModel.yourAnswerList.size() == 1)
							answerHolder.yourAnswerLabel.setText(context.getString(R.string.str_your_answer));
						else
							answerHolder.yourAnswerLabel.setText(context.getString(R.string.str_your_answers));
						// Clears rows added by an earlier bind of this recycled holder before new
						// ones are appended.
						answerHolder.yourAnswerLayout.removeAllViews();
						for(int i = 0; i<currentquestionModel.yourAnswerList.size(); i++)
						{
							View myContactsView = inflater.inflate((R.layout.result_answer_layout), null);
							final LineCountTextView dTextview =(LineCountTextView)  myContactsView.findViewById(R.id.txt_answer);
							dTextview.setText(currentquestionModel.yourAnswerList.get(i));
							dTextview.setTag(currentquestionModel);
							// The id is the answer's index. The layout listener uses it to store
							// the line count in the matching slot of yourAnswerMaxSize and passes
							// it to openDescriptiveAnswer.
							dTextview.setId(i);
							// a stored line count of 0 means the answer has not been measured yet
							if(currentquestionModel.yourAnswerMaxSize != null && currentquestionModel.yourAnswerMaxSize.get(i) == 0)
							{
								// Runs once after layout because it unregisters itself first. It
								// stores the measured line count. When the count is above 4, it
								// clamps the text, adds the arrow and opens the full answer with
								// flag true on click. For example, 6 lines stores 6 and adds the
								// arrow, while 3 lines stores 3 and leaves the text as it is.
								dTextview.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
									@Override
									public void onLayouted(final TextView layoutedTextView) {
										((LineCountTextView) layoutedTextView).setOnLayoutListener(null);
										final int lineCount = layoutedTextView.getLineCount();
										currentquestionModel.yourAnswerMaxSize.set(layoutedTextView.getId(), lineCount);
										if (lineCount > 4) {
											layoutedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
											layoutedTextView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) layoutedTextView.getTag(), layoutedTextView.getId(), true);
												}
											});
											layoutedTextView.setMaxLines(4);
											// The text is set again after clamping, read by the
											// view's id so it matches this row's answer.
											dTextview.setText(currentquestionModel.yourAnswerList.get(dTextview.getId()));
											// Posted so it runs after the current layout pass.
											// Resetting the height to wrap content lets the row
											// shrink to the four clamped lines.
											myContactsView.post(new Runnable() {
												@Override
												public void run() {
													final ViewGroup.LayoutParams layoutParams = myContactsView.getLayoutParams();
													layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
													myContactsView.setLayoutParams(layoutParams);
													myContactsView.postInvalidate();
												}
											});
										}
									}
								});
							}
							else
							{
								// A cached count lets the row clamp at once without waiting for
								// layout. If the count is above 4, the tag and id move to the
								// whole row so its click handler can read them from the clicked
								// view. When yourAnswerMaxSize is null, no arrow is added.
								dTextview.setMaxLines(4);
								if(currentquestionModel.yourAnswerMaxSize != null && currentquestionModel.yourAnswerMaxSize.get(i)>4) {
									myContactsView.setTag(currentquestionModel);
									myContactsView.setId(i);
									dTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
									myContactsView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), true);
										}
									});
								}
							}
							// The side stripe uses the correct color when results are shown and
							// grey otherwise.
							if (quizSurvey.showResult)
								myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.correct_answer_color));
							else
								myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
							// A 15-pixel top padding separates every answer after the first one.
							if (i != 0)
								myContactsView.setPadding(0, 15, 0, 0);
							else
								myContactsView.setPadding(0, 0, 0, 0);

							answerHolder.yourAnswerLayout.addView(myContactsView);
						}
					}
				}
				else
				{
					// Answers of other types are a single grey row holding yourAnswerText.
					answerHolder.yourAnswerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
					answerHolder.yourAnswerLayout.removeAllViews();
					View myContactsView = inflater.inflate((R.layout.result_answer_layout), null);
					final LineCountTextView dTextview =(LineCountTextView)  myContactsView.findViewById(R.id.txt_answer);
					dTextview.setText(currentquestionModel.yourAnswerText);
					dTextview.setTag(currentquestionModel);
					myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
					answerHolder.yourAnswerLayout.addView(myContactsView);
					myContactsView.setPadding(0, 0, 0, 0);
					// A maxLineCount of 0 means this text has not been measured yet. Here one
					// count on the model covers the single row, instead of one slot per answer.
					if (currentquestionModel.maxLineCount == 0) {
						dTextview.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
							@Override
							public void onLayouted(final TextView layoutedTextView) {
								((LineCountTextView) layoutedTextView).setOnLayoutListener(null);
								final int lineCount = layoutedTextView.getLineCount();
								currentquestionModel.maxLineCount = lineCount;
								if(lineCount>4) {
									layoutedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
									layoutedTextView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) layoutedTextView.getTag(), v.getId(), true);
										}
									});
								}
								// In this branch the clamp to four lines applies whatever the
								// measured count, and the arrow only when it is above 4.
								layoutedTextView.setMaxLines(4);
								layoutedTextView.post(new Runnable() {
									@Override
									public void run() {
										final ViewGroup.LayoutParams layoutParams = layoutedTextView.getLayoutParams();
										layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										layoutedTextView.setLayoutParams(layoutParams);
										layoutedTextView.postInvalidate();
									}
								});
							}
						});
					}
					else
					{
						// With a cached count above 4, the whole row becomes clickable and carries
						// the question model as its tag.
						dTextview.setMaxLines(4);
						if(currentquestionModel.maxLineCount>4) {
							myContactsView.setTag(currentquestionModel);
							dTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
							myContactsView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), true);
								}
							});
						}
					}
				}
			}
			else
			{
				// Wrong answer of type 0 or 1: the user's answers are listed with the wrong-answer
				// stripe, or grey when results are hidden, in the same way as the correct case.
				if(currentquestionModel.questionType == 0 || currentquestionModel.questionType == 1)
				{
					if(currentquestionModel.yourAnswerList !=null && currentquestionModel.yourAnswerList.size() !=0)
					{
						if(currentquestionModel.yourAnswerList.size() == 1)
							answerHolder.yourAnswerLabel.setText(context.getString(R.string.str_your_answer));
						else
							answerHolder.yourAnswerLabel.setText(context.getString(R.string.str_your_answers));
						answerHolder.yourAnswerLayout.removeAllViews();
						if(currentquestionModel.yourAnswerList !=null && currentquestionModel.yourAnswerList.size() !=0)
						{
							for (int i = 0; i < currentquestionModel.yourAnswerList.size(); i++)
							{
								View myContactsView = inflater.inflate((R.layout.result_answer_layout), null);
								if (quizSurvey.showResult)
									myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.wrong_answer_color));
								else
									myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
								final LineCountTextView dTextview =(LineCountTextView)  myContactsView.findViewById(R.id.txt_answer);
								dTextview.setText(currentquestionModel.yourAnswerList.get(i));
								dTextview.setTag(currentquestionModel);
								dTextview.setId(i);
								// The same measure-once scheme applies. The count is stored at the
								// index read from the view's id, as the next lines show.
								if (currentquestionModel.yourAnswerMaxSize != null && currentquestionModel.yourAnswerMaxSize.get(i)==0)
								{
									dTextview.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
										@Override
										public void onLayouted(final TextView layoutedTextView) {
											((LineCountTextView) layoutedTextView).setOnLayoutListener(null);
											final int lineCount = layoutedTextView.getLineCount();
											final int pos = layoutedTextView.getId();
											currentquestionModel.yourAnswerMaxSize.set(pos, lineCount);
											if (lineCount > 4) {
												layoutedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
												layoutedTextView.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), true);
													}
												});
											}
											layoutedTextView.setMaxLines(4);
											layoutedTextView.post(new Runnable() {
												@Override
												public void run() {
													final ViewGroup.LayoutParams layoutParams = layoutedTextView.getLayoutParams();
													layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
													layoutedTextView.setLayoutParams(layoutParams);
													layoutedTextView.postInvalidate();
												}
											});
										}
									});
								}
								else
								{
									// With a count already cached, the text is clamped at once and
									// the arrow goes on only when that count is above 4.
									dTextview.setMaxLines(4);
									if(currentquestionModel.yourAnswerMaxSize != null && currentquestionModel.yourAnswerMaxSize.get(i)>4) {
										myContactsView.setTag(currentquestionModel);
										myContactsView.setId(i);
										dTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
										myContactsView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), true);
											}
										});
									}
								}
								answerHolder.yourAnswerLayout.addView(myContactsView);
								if (i != 0)
									myContactsView.setPadding(0, 15, 0, 0);
								else
									myContactsView.setPadding(0, 0, 0, 0);
							}
						}
					}
					// When results are shown, the your-answer label turns to the wrong color and
					// the correct-answer section becomes visible. That section's label and rows
					// are rebuilt only when correctAnswer is non-empty.
					if(quizSurvey.showResult) {
						answerHolder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.wrong_answer_color));
						answerHolder.correctAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.correct_answer_color));
						answerHolder.correctAnswerLabel.setVisibility(View.VISIBLE);
						answerHolder.correctAnswerLayout.setVisibility(View.VISIBLE);
						if (currentquestionModel.correctAnswer != null && currentquestionModel.correctAnswer.size() != 0)
						{
							if (currentquestionModel.correctAnswer.size() == 1)
								answerHolder.correctAnswerLabel.setText(context.getString(R.string.str_correct_answer));
							else
								answerHolder.correctAnswerLabel.setText(context.getString(R.string.str_correct_answers));
							answerHolder.correctAnswerLayout.removeAllViews();
							for (int i = 0; i < currentquestionModel.correctAnswer.size(); i++)
							{
								View myContactsView = inflater.inflate((R.layout.result_answer_layout), null);
								answerHolder.correctAnswerLayout.setVisibility(View.VISIBLE);
								final LineCountTextView dTextview =(LineCountTextView)  myContactsView.findViewById(R.id.txt_answer);
								dTextview.setText(currentquestionModel.correctAnswer.get(i));
								dTextview.setId(i);
								dTextview.setTag(currentquestionModel);
								myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.correct_answer_color));
								// correctAnswerMaxSize holds one cached line count per correct
								// answer, using the same 0-means-unmeasured rule. It is read here
								// without a null check.
								if (currentquestionModel.correctAnswerMaxSize.get(i)==0) {
									dTextview.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
										@Override
										public void onLayouted(final TextView layoutedTextView) {
											((LineCountTextView) layoutedTextView).setOnLayoutListener(null);
											final int lineCount = layoutedTextView.getLineCount();
											currentquestionModel.correctAnswerMaxSize.set(layoutedTextView.getId(), lineCount);
											if (lineCount > 4) {
												layoutedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
												layoutedTextView.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) layoutedTextView.getTag(), layoutedTextView.getId(), false);
													}
												});
											}
											layoutedTextView.setMaxLines(4);
											layoutedTextView.post(new Runnable() {
												@Override
												public void run() {
													final ViewGroup.LayoutParams layoutParams = layoutedTextView.getLayoutParams();
													layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
													layoutedTextView.setLayoutParams(layoutParams);
													layoutedTextView.postInvalidate();
												}
											});
										}
									});
								}
								else
								{
									// A cached count skips measuring. Rows above 4 lines open the
									// correct answer with flag false.
									dTextview.setMaxLines(4);
									if(currentquestionModel.correctAnswerMaxSize.get(i)>4) {
										myContactsView.setTag(currentquestionModel);
										myContactsView.setId(i);
										dTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
										myContactsView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), false);
											}
										});
									}
								}
								answerHolder.correctAnswerLayout.addView(myContactsView);
								if (i != 0)
									myContactsView.setPadding(0, 15, 0, 0);
								else
									myContactsView.setPadding(0, 0, 0, 0);
							}
						}
					}
					else
					{
						// With results hidden, the correct-answer section is collapsed and the
						// label stays grey even though the answer is wrong.
						answerHolder.correctAnswerLabel.setVisibility(View.GONE);
						answerHolder.correctAnswerLayout.setVisibility(View.GONE);
						answerHolder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
					}
				}
				else
				{
					// A wrong answer of any other type shows only the user's free text in grey,
					// with no correct-answer section.
					answerHolder.correctAnswerLabel.setVisibility(View.GONE);
					answerHolder.correctAnswerLayout.setVisibility(View.GONE);
					answerHolder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
					answerHolder.yourAnswerLayout.removeAllViews();
					View myContactsView = inflater.inflate((R.layout.result_answer_layout), null);
					final LineCountTextView dTextview =(LineCountTextView)  myContactsView.findViewById(R.id.txt_answer);
					dTextview.setText(currentquestionModel.yourAnswerText);
					dTextview.setTag(currentquestionModel);
					myContactsView.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
					answerHolder.yourAnswerLayout.addView(myContactsView);
					myContactsView.setPadding(0, 0, 0, 0);
					if (currentquestionModel.maxLineCount == 0) {
						dTextview.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
							@Override
							public void onLayouted(final TextView layoutedTextView) {
								((LineCountTextView) layoutedTextView).setOnLayoutListener(null);
								final int lineCount = layoutedTextView.getLineCount();
								currentquestionModel.maxLineCount = lineCount;
								// In this path the clamp comes before the arrow check, and it
								// applies to every measured count.
								layoutedTextView.setMaxLines(4);
								if(lineCount>4) {
									layoutedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
									layoutedTextView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) layoutedTextView.getTag(), v.getId(), true);
										}
									});
								}
								layoutedTextView.post(new Runnable() {
									@Override
									public void run() {
										final ViewGroup.LayoutParams layoutParams = layoutedTextView.getLayoutParams();
										layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										layoutedTextView.setLayoutParams(layoutParams);
										layoutedTextView.postInvalidate();
									}
								});
							}
						});
					}
					else
					{
						// With a cached count, the text is clamped at once and the whole row
						// becomes clickable when the count is above 4.
						dTextview.setMaxLines(4);
						if(currentquestionModel.maxLineCount>4) {
							myContactsView.setTag(currentquestionModel);
							dTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
							myContactsView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									((QuizActivity) context).openDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(), true);
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Holds views for both the choice row and the result block of the single shared item layout,
	 * found once when the holder is created.
	 */
	static class AnswerViewHolder extends RecyclerView.ViewHolder
	{
		CheckBox	checkBox;
		RadioButton	radioButton;
		RelativeLayout	answerLayout;
		LinearLayout resultLayout,yourAnswerLayout,correctAnswerLayout;
		TextView												questionNumberText,questionText,yourAnswerLabel,correctAnswerLabel;
		View	rootView;
		TextView												answerText;

		public AnswerViewHolder(View itemView)
		{
			super(itemView);
			this.rootView = itemView;
			answerText = (TextView) itemView.findViewById(R.id.contact_name);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_btn);
			radioButton = (RadioButton) itemView.findViewById(R.id.radio_btn);
			answerLayout = (RelativeLayout) itemView.findViewById(R.id.answer_lyt);
			resultLayout = (LinearLayout) itemView.findViewById(R.id.result_lyt);
			questionNumberText = (TextView) itemView.findViewById(R.id.txt_question_no);
			questionText = (TextView) itemView.findViewById(R.id.txt_question);
			yourAnswerLayout = (LinearLayout) itemView.findViewById(R.id.lyt_your_answer);
			correctAnswerLayout = (LinearLayout) itemView.findViewById(R.id.lyt_correct_answer);
			correctAnswerLabel = (TextView) itemView.findViewById(R.id.txt_correct_answer);
			yourAnswerLabel = (TextView) itemView.findViewById(R.id.txt_your_answer);
			// The checkbox and radio button are tinted once at creation, so recycled holders keep
			// their tint.
			MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
			MAThemeUtil.INSTANCE.setRadioColor(radioButton);
		}
	}
	/**
	 * Stores the caller's list itself, so later clicks change that same list.
	 */
	public void setSelectedAnswer(ArrayList<String> SelectedAnswer)
	{
		this.selectedAnswers = SelectedAnswer;
	}
	/**
	 * Copies the given positions into the existing list, so the caller's list and the adapter's
	 * list stay separate afterward.
	 */
	public void setSelectedAnswerPostion(ArrayList<String> SelectedPostion)
	{
		this.selectedPositions.clear();
		this.selectedPositions.addAll(SelectedPostion);
	}
}
