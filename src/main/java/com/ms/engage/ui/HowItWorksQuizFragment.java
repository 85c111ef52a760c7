/*
 * Fills a web view and an image for the how-it-works page of a quiz or survey, taking the model
 * from the hosting activity. Without the isFeedback argument it renders the description plus a
 * summary of the question count and an optional end time; with it, it renders the success message
 * and a larger completion image placed further down.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.TimeUtility;

import java.lang.ref.WeakReference;

public class HowItWorksQuizFragment extends Fragment {
	
	private WebView descriptionView;
	ImageView imageView;
	QuizSurveyModel quiz;
	String questionSummary = "";
	String quizName = "";

	/**
	 * Picks the quiz or survey wording and image based on the host; any host that is not a
	 * QuizActivity is cast to SurveyActivity. imageView must already be assigned.
	 */
	public void getParentActivityData(){
		if (getActivity() instanceof QuizActivity){
			quiz = ((QuizActivity) getActivity()).quiz;
			quizName = ConfigurationCache.QuizSingularName;
			imageView.setImageResource(R.drawable.quiz_how_works);
		}else{
			quiz = ((SurveyActivity)getActivity()).quiz;
			quizName = ConfigurationCache.SurveySingularName;
			imageView.setImageResource(R.drawable.survey_how_works);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.how_it_works_quiz_fragment, container, false);
		
		WeakReference<HowItWorksQuizFragment> fragmentRef = new WeakReference<>(this);

		descriptionView = rootView.findViewById(R.id.txthowItWorks);
		descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

		imageView = rootView.findViewById(R.id.image_how_itworks);

		// Must run after imageView is found and before quiz is read below.
		getParentActivityData();

		Bundle bundle = getArguments();
		boolean isFromFeedback = false;
		if (bundle != null && bundle.containsKey("isFeedback")) {
			isFromFeedback = bundle.getBoolean("isFeedback");
		}else{
			isFromFeedback = false;
		}

		if (!isFromFeedback) {
			descriptionView.setVisibility(View.VISIBLE);
			
			String descContent = quiz.quizDesc;
			String strEndDate = "";
			// A zero end time means no end-date line; for example 5 questions and no end time give
			// the total-question text, a space, 5 and a trailing <br>.
			if(quiz.quizEndTime!=0)
				strEndDate = String.format(fragmentRef.get().getString(R.string.str_quiz_end), quizName) + " "
						+ TimeUtility.formatTimeOfFeedToString(quiz.quizEndTime);
			questionSummary = fragmentRef.get().getString(R.string.str_total_question_to_answer)+" "+quiz.questions.size()+"<br>"+strEndDate;
			descriptionView.loadDataWithBaseURL(null, CommonHelpers.newBuilder(descContent).append(questionSummary).toString(), "text/html",
					"UTF-8", null);

		}else{
			descriptionView.setVisibility(View.VISIBLE);

			// Messages containing a list tag are loaded as they are; all other messages are
			// wrapped in <center> tags.
			if (quiz.successMsg != null && (quiz.successMsg.contains("<ol>") || quiz.successMsg.contains("<ul>")))
				descriptionView.loadDataWithBaseURL(null, quiz.successMsg.trim(), "text/html", "UTF-8", null);
			else
				descriptionView.loadDataWithBaseURL(null, CommonHelpers.appendAndBuild(CommonHelpers.newBuilder("<center>"), quiz.successMsg, "</center>"), "text/html", "UTF-8", null);
			
			((LinearLayout.LayoutParams)imageView.getLayoutParams()).setMargins(0, 400, 0, 0);
			
			// Fixed sizes in raw pixels (450 square, 400 top margin), not scaled for screen
			// density.
			imageView.getLayoutParams().width = 450;
			imageView.getLayoutParams().height = 450;
			
			imageView.setImageResource(R.drawable.ic_survey_completed);
		}
		
		return rootView;
	}
}//end of class
