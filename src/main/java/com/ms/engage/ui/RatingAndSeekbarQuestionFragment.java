/*
 * Survey page for one star-rating or slider question, chosen by the parent activity's current
 * question position. onCreateView reads the question from the activity's list and fills in its
 * number, text and mandatory marker. It then sets up either a RatingBar or a custom seek bar whose
 * progress counts up from minLength. The slider's value label follows the thumb but is clamped to
 * screen bounds. The activity reads the answer back through getRatingvalue or getSeekbarProgress.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomSeekBar;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;

public class RatingAndSeekbarQuestionFragment extends Fragment {

    private RatingBar ratingBar;
    CustomSeekBar seekBar;
    private TextView questionTextView;
    private SurveyActivity surveyActivity;
    private int questionPosition;
    private QuestionsModel question;
    TextView progressTextView;
    /**
     * Pixel limits that keep the progress label on screen; they are computed only for slider
     * questions.
     */
    int maxThumbX, minThumbX;
    private TextView quizCountView;
    /**
     * Set when a saved answer is restored or the user drags; a default value alone leaves it
     * false, so getSeekbarProgress reports no answer.
     */
    private boolean hasUserProgress;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ratingbar_question_fragment, container, false);
        final WeakReference<RatingAndSeekbarQuestionFragment> _instance = new WeakReference<>(this);


        questionTextView = rootView.findViewById(R.id.txtQuestion);
        TextView questionNoView = rootView.findViewById(R.id.txtQuestionNo);
        // getParentActivity must run first because it caches the activity in surveyActivity, which
        // the next line reads directly and would otherwise be null.
        questionPosition = getParentActivity().questionPostion;
        question = surveyActivity.questionList.get(questionPosition);

        quizCountView = rootView.findViewById(R.id.txt_quiz_count);
        // The counter is one-based, e.g. position 2 of 5 questions shows the localized word then
        // "3/5".
        quizCountView.setText(getString(R.string.str_question) + " " + (questionPosition + 1) + "/" + surveyActivity.questionList.size());

        TextView accessor = questionTextView;
        StringBuilder stringBuilder = new StringBuilder()
                .append(questionPosition + 1).append(".").append(" ");
        CommonHelpers.setTextFromBuilder(stringBuilder, question.questinName, accessor);


        if (question.isMandatory) {
            FontDrawable icon =
                    new FontDrawable.Builder(requireContext(), (char) 0xf069, Utility.getBrandingFont(requireContext()))
                            .setColor(ContextCompat.getColor(
                                    requireContext(),
                                R.color.c2)).setSizeDp(12).build();

            TextView btnAttachment = rootView.findViewById(R.id.txtMandatoryQuestion);
            btnAttachment.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            btnAttachment.setCompoundDrawablePadding(10);
            btnAttachment.setVisibility(View.VISIBLE);
        }


        progressTextView = rootView.findViewById(R.id.progress_text_view);


        if (question.questionType == Constants.RATING_STAR) {

            rootView.findViewById(R.id.lyt_seekbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.lyt_rating).setVisibility(View.VISIBLE);
            ratingBar = rootView.findViewById(R.id.ratingBar);

            // Set the maximum of rating
            if (question.maxLength != null && question.maxLength.length() != 0) {
                // maxLength is parsed as a float and truncated, so "5.0" gives five stars.
                ratingBar.setNumStars((int) Float.parseFloat(question.maxLength));
            }

            // Set the step size of rating
            ratingBar.setStepSize(1);

            // Get your option status
            if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                Float stars = Float.parseFloat(question.yourAnswerText);
                ratingBar.setRating(stars);
            }
        } else if (question.questionType == Constants.SEEKBAR) {
            rootView.findViewById(R.id.lyt_rating).setVisibility(View.GONE);
            rootView.findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
            seekBar = rootView.findViewById(R.id.seekbar);
            // The listener is attached before setMax and setProgress, but those calls arrive with
            // fromUser false, so the listener ignores them.
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

            if (question.minLength != null && question.minLength.length() != 0) {
                ((TextView) rootView.findViewById(R.id.l_value)).setText("" + (int) Float.parseFloat(question.minLength));
                // The label starts out showing the minimum value.
                updateProgressText(CommonHelpers.appendIntStrBuilder(new StringBuilder(), (int) Float.parseFloat(question.minLength), ""),true);
            }

            if (question.maxLength != null && question.maxLength.length() != 0) {
                ((TextView) rootView.findViewById(R.id.r_value)).setText("" + (int) Float.parseFloat(question.maxLength));
                // Progress is zero-based: with min 1 and max 10 the bar runs 0 to 9, and progress
                // p means value min + p. minLength is parsed here without a check, so it must be
                // set whenever maxLength is.
                float max = Float.parseFloat(question.maxLength) - Float.parseFloat(question.minLength);
                max = max / 1;
                seekBar.setMax((int) max);
            }

            // Both end labels require at least two answers; the first goes on the left and the
            // second on the right.
            if (question.answerList != null && question.answerList.size() > 1) {
                ((TextView) rootView.findViewById(R.id.l_label)).setText(question.answerList.get(0));
            }

            if (question.answerList != null && question.answerList.size() > 1) {
                ((TextView) rootView.findViewById(R.id.r_label)).setText(question.answerList.get(1));
            }

            // -1 means no image; any other value is used as a drawable resource id.
            if (question.leftImage != -1) {
                ((ImageView) rootView.findViewById(R.id.l_image)).setImageDrawable(getResources().getDrawable(question.leftImage));
                rootView.findViewById(R.id.l_image).setVisibility(View.VISIBLE);
            } else
                rootView.findViewById(R.id.l_image).setVisibility(View.GONE);

            if (question.rightImage != -1) {
                ((ImageView) rootView.findViewById(R.id.r_image)).setImageDrawable(getResources().getDrawable(question.rightImage));
                rootView.findViewById(R.id.r_image).setVisibility(View.VISIBLE);
            } else
                rootView.findViewById(R.id.r_image).setVisibility(View.GONE);

            // The right limit is the display width less 5 dp and the left limit is 15 dp, both in
            // pixels.
            maxThumbX = UiUtility.getDisplayPixelWidth(getContext()) - UiUtility.dpToPx(getContext(), 5);
            minThumbX = UiUtility.dpToPx(getContext(), 15);
            if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                // A saved answer is an integer value, e.g. "7" with min 1 sets progress 6 and
                // shows "7".
                int pointNo = Integer.parseInt(question.yourAnswerText);

                seekBar.setProgress((int) (pointNo - Float.valueOf(question.minLength)));
                updateProgressText("" + pointNo,true);

                hasUserProgress = true;
            } else if (question.mdefault != null && !question.mdefault.isEmpty()) {
                // A default only presets the bar and tints it gray to mark it as not yet chosen;
                // the first drag clears the tint.
                float point = Integer.parseInt(question.mdefault);
                point = (point * 1) - Float.valueOf(question.minLength);
                int progress = (int) point;
                seekBar.setProgress(progress);                   //set progress
                seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(getContext(), R.color.gray_holo_light), PorterDuff.Mode.SRC_IN));
                updateProgressText(question.mdefault,true);
            }
        }

        return rootView;

    }

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // When Progress value changed.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            if (fromUser) {
                seekBar.getProgressDrawable().clearColorFilter();

                // Converts progress back to a value, e.g. min 1 with progress 6 gives 7.
                float point = Float.valueOf(question.minLength) + (progress * 1);
                updateProgressText(CommonHelpers.appendIntStrBuilder(new StringBuilder(), (int) point, ""), false);
                hasUserProgress = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * During onCreateView the views may not have been laid out yet, so widths and thumb bounds can
     * still be zero; the delay of 200 ms postpones positioning. Live drags position the label at
     * once.
     */
    private void updateProgressText(String text, boolean delay) {
        progressTextView.setText(text);
        if (delay) {
            seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionProgressLabel();

                }
            }, 200);

        } else {
            positionProgressLabel();
        }
    }

    /**
     * If the thumb lies between both limits, the label sits at the thumb centre minus a quarter of
     * its width; otherwise it is pinned to an edge. E.g. maxThumbX 1060 with a 100 px label gives
     * maxLabelX 960, so a thumb ending at 980 puts the label at 960.
     */
    private void positionProgressLabel() {
        final Rect thumbBounds = seekBar.getSeekBarThumb().getBounds();
        int maxLabelX = maxThumbX - progressTextView.getWidth();

        // Check if label is going off screen
        if (thumbBounds.right < maxLabelX && thumbBounds.left > minThumbX) {
            progressTextView.setX(thumbBounds.centerX() - progressTextView.getWidth() / 4);
        } else if (thumbBounds.right > maxLabelX) {
            progressTextView.setX(maxLabelX);
        } else {
            progressTextView.setX(minThumbX);
        }
    }

    /**
     * Casts and caches the hosting activity on first use, so this fragment must be hosted by a
     * SurveyActivity.
     */
    public SurveyActivity getParentActivity() {
        if (surveyActivity == null) {
            surveyActivity = (SurveyActivity) getActivity();
        }
        return surveyActivity;
    }

    /**
     * Only meaningful for star questions, since ratingBar is assigned only in that branch.
     */
    public float getRatingvalue() {
        return ratingBar.getRating();
    }

    /**
     * With user progress it returns min + progress, or the raw progress if minLength is null.
     * Otherwise -1 signals that no slider value was chosen.
     */
    public int getSeekbarProgress() {
        if (hasUserProgress) {
            if (seekBar != null && question.minLength != null)
                return seekBar.getProgress() + (int) Float.parseFloat(question.minLength);
            else if (seekBar != null)
                return seekBar.getProgress();
        }
        if (seekBar != null && seekBar.getProgress() + (int) Float.parseFloat(question.minLength) < (int) Float.parseFloat(question.minLength))
            return -5;

        return -1;
    }


}
