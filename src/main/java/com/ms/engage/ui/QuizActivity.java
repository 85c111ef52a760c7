/*
 * Runs a quiz screen that loads a quiz, shows an intro or one question at a time, submits each
 * answer and then shows the results. Setup in callOnCreate runs from onCreate when the push
 * service exists, or later from onServiceStartCompleted. It finds the quiz ID from a cached feed
 * or a link extra, then either requests quiz details or goes straight to the result fragment.
 * Server replies reach cacheModified, which turns them into Messages on mHandler; handleUI then
 * picks the next screen. quiz, questionList, questionPostion and currentFragment are shared by
 * every step, and handleBackKey closes the screen with a status extra.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.text.CommonHelpers;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuizActivity extends EngageBaseActivity implements View.OnClickListener
{
    private final        String               TAG15                      = QuizActivity.class.getSimpleName();
    /**
     * feedID and quizID come from the launch extras or the cached feed; quizName is the feed's
     * fullFeedMessage and stays null for link launches.
     */
    public               String               quizName, quizID, feedID;
    public               QuizSurveyModel      quiz;
    /**
     * Replaced by quiz.questions whenever detail or result data arrives, and indexed by
     * questionPostion.
     */
    public   ArrayList<QuestionsModel> questionList = new ArrayList<>();
    /**
     * Index of the question on screen. It starts at totalQuestionAnswered when resuming, rises by
     * one after each submit, and drops by one in the error dialog. It can equal the list size once
     * every answer has been sent.
     */
    public int questionPostion = 0;
    /**
     * The button's tag holds a string resource id; onClick submits only when the tag is
     * R.string.str_confirm.
     */
    public TextView btnConfirm;
    /**
     * When true, callOnCreate skips the detail request, and getQuizResult is allowed to send the
     * result request.
     */
    boolean showResults = false;
    /**
     * Set once a confirm click passes the network check, even if a later check stops the submit;
     * handleBackKey uses it to report QUIZ_STARTED.
     */
    boolean answerSubmitted = false;
    /**
     * Set when openDescriptiveAnswer shows a single descriptive answer.
     */
    public boolean isDescriptiveFragmentOpen=false;
    /**
     * Filled from FeedsCache only for feed launches; it stays null for link launches, so every
     * feed update below is skipped then.
     */
    public Feed mFeed;
    public boolean fromLink=false;
    RelativeLayout activityLayout;
    /**
     * Holds this activity; _instance.get() is passed as the context and as the click listener
     * throughout.
     */
    protected SoftReference<QuizActivity> _instance;
    /**
     * Its runtime type decides what confirm, cancel and the back key do.
     */
    private   Fragment                      currentFragment;
    private   TextView                      quizNameText;
    private   ImageView                     cancelImage;
    private   LinearLayout                  confirmLayout;
    private   ProgressBar                   progressBar;
    /**
     * Read from the extras and passed to both the detail request and each answer request.
     */
    public   boolean retakeQuiz = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // Must exist before callOnCreate, which passes _instance.get() to listeners and requests.
        _instance = new SoftReference<QuizActivity>(this);
        // Without the push service, setup waits for onServiceStartCompleted, which calls
        // callOnCreate.
        if (PushService.getPushService() != null)
            callOnCreate();
    }

    private void callOnCreate()
    {
        // Each failure branch below closes through handleBackKey before any view is looked up.
        // quiz is still null there, so no status extra is returned.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            feedID = extras.getString("quizFeedID");
            showResults = extras.getBoolean("showResults");
            fromLink = extras.getBoolean("FROM_LINK");
            String quizIDFromLink = extras.getString("quizID");
            retakeQuiz = extras.getBoolean("retakeQuiz");
            // Feed path: needs a feed ID, a launch that did not come from a link, and a feed still
            // in FeedsCache.
            if (feedID != null && !fromLink)
            {
                mFeed = FeedsCache.getInstance().getFeed(feedID);
                if (mFeed != null)
                {
                    quizID = mFeed.quizID;
                    quizName = mFeed.fullFeedMessage;
                }
                else
                {
                    handleBackKey();
                    return;
                }
            }
            else if(fromLink&&(quizIDFromLink!=null))
                quizID=quizIDFromLink;
            else
            {
                handleBackKey();
                return;
            }
        }
        else
        {
            handleBackKey();
            return;
        }

        activityLayout = findViewById(R.id.activity_quiz);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(_instance.get());

        TextView quizCount = findViewById(R.id.txt_quiz_count);
        quizNameText = findViewById(R.id.txt_quiz_name);
        cancelImage = findViewById(R.id.quiz_cancel);
        cancelImage.setOnClickListener(_instance.get());
        confirmLayout = findViewById(R.id.lyt_btn_confirm);
        progressBar = findViewById(R.id.progress_bar);
        // The header bar appears only when a feed name is known; a later detail or result reply
        // overwrites the text with quiz.quizTitle.
        if (quizName != null && !quizName.isEmpty())
        {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            quizNameText.setText(quizName);
        }
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.header_bar_lyt));
        // With showResults set, storeRecentModels shows the result fragment at once, and no detail
        // request is sent.
        if(!showResults)
        {
            showProgressDialog();
            RequestUtility.sendQuizDetailRequest(_instance.get(), quizID, getIHttpTransactionListener(), feedID,retakeQuiz);
        }
        else
            storeRecentModels();
    }

    /**
     * Handles Messages built by cacheModified. what is 1 or 2, arg1 is the request type, and arg2
     * is 3 for a data map or 4 for an error string. Anything not handled here is passed to
     * super.handleUI.
     */
    @Override
    public void handleUI(final Message msg)
    {
        String errorMessage;
        switch (msg.what)
        {
            case 1:
                // Request answered with an error message
                if (msg.arg2 == 4)
                {
                    errorMessage = (String)msg.obj;
                    // A failed 396 request shows a dialog that steps back to the question instead
                    // of closing; other failures show a toast and close.
                    if (msg.arg1 == 396)
                    {
                        isPasscodeExpired(errorMessage);
                    }
                    else
                    {
                        Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
                        handleBackKey();
                    }
                    return;
                }
                else if (msg.arg2 == 3)
                {
                    // Two switches on arg1 run in turn; the first handles 395 and the second
                    // handles 396 and 397, so each message matches at most one case.
                    switch (msg.arg1)
                    {
                        case 395:
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> detailsData = (HashMap<String, Object>) msg.obj;
                            if (detailsData != null)
                            {
                                quiz = (QuizSurveyModel) detailsData.get("quizdata");
                                if (quiz != null && _instance.get() != null)
                                {
                                    activityLayout.setVisibility(View.VISIBLE);
                                    quiz.feedId = feedID;
                                    questionList = quiz.questions;
                                    quizNameText.setText(quiz.quizTitle);
                                    // Progress chooses the screen: nothing answered shows the
                                    // intro, everything answered shows results, and anything else
                                    // resumes. For example, totalQuestions 5 with 2 answered sets
                                    // questionPostion to 2 and shows the third question.
                                    if(quiz.totalQuestionAnswered == 0)
                                    {
                                        if(mFeed != null)
                                        {
                                            // Only a nonzero end time is copied into the feed, as
                                            // a string, and it turns on the end-date flag.
                                            if (quiz.quizEndTime != 0)
                                            {
                                                mFeed.expireOn = "" + quiz.quizEndTime;
                                                mFeed.isEndDateEnabled = true;
                                            }

                                        }
                                        currentFragment = new HowItWorksQuizFragment();
                                        FragmentTransaction ft = getSupportFragmentManager()
                                                .beginTransaction();
                                        ft.replace(R.id.question_lyt, currentFragment);
                                        ft.commitAllowingStateLoss();
                                        confirmLayout.setVisibility(View.VISIBLE);
                                        // This tag is not str_confirm, so the next click skips
                                        // submitting and only calls showNextQuestion, which shows
                                        // question 0.
                                        btnConfirm.setText(String.format(getString(R.string.str_startquiz_now), ConfigurationCache.QuizSingularName));
                                        btnConfirm.setTag(R.string.str_startquiz_now);
                                        btnConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    }

                                    else if(quiz.totalQuestionAnswered == quiz.totalQuestions)
                                    {
                                        if(mFeed != null)
                                        {
                                            if (quiz.quizEndTime != 0)
                                            {
                                                mFeed.expireOn = "" + quiz.quizEndTime;
                                                mFeed.isEndDateEnabled = true;
                                            }
                                            mFeed.isQuizCompleted = 1;
                                            mFeed.takenOn=CommonHelpers.buildString(CommonHelpers.newBuilder(""));
                                            // Puts the current user's full name at the front of
                                            // the feed's list of quiz takers.
                                            mFeed.quizUserNameList.add(0, Engage.myFullName);
                                        }
                                        // quiz is cleared so storeRecentModels can take it from
                                        // mFeed.quiz. If the feed has none, quiz stays null until
                                        // a 397 reply arrives.
                                        quiz = null;
                                        showResults = true;
                                        storeRecentModels();
                                    }

                                    else
                                    {
                                        questionPostion=quiz.totalQuestionAnswered;
                                        if(mFeed != null)
                                        {
                                            if (quiz.quizEndTime != 0)
                                            {
                                                mFeed.expireOn = "" + quiz.quizEndTime;
                                                mFeed.isEndDateEnabled = true;
                                            }
                                            mFeed.answeredCount = quiz.totalQuestionAnswered;
                                            mFeed.isQuizCompleted = 0;
                                        }
                                        // false picks the forward slide animation and leaves
                                        // confirm disabled.
                                        showNextQuestion(false);
                                    }
                                }
                                else
                                    handleBackKey();
                            }
                            else
                                handleBackKey();
                            break;

                    }

                    switch (msg.arg1)
                    {
                     case 396:
                         @SuppressWarnings("unchecked")
                         HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                         // cacheModified adds isLastQuestion from the request parameters. Only the
                         // last question's reply switches to results; earlier replies need nothing
                         // here because onClick has already advanced.
                         if (data != null && data.containsKey("isLastQuestion"))
                         {
                             boolean LastQuestion = (Boolean) data.get("isLastQuestion");
                             if (LastQuestion)
                             {
                                 quiz = null;
                                 showResults = true;
                                 storeRecentModels();
                             }

                         }
                         break;

                        case 397:
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> resultData = (HashMap<String, Object>) msg.obj;
                            if (resultData != null)
                            {
                                // The result data is kept on the feed so a later storeRecentModels
                                // can reuse it, and an open result fragment is refreshed in place.
                                quiz = (QuizSurveyModel) resultData.get("quizdata");
                                if (quiz != null)
                                {
                                    activityLayout.setVisibility(View.VISIBLE);
                                    if(mFeed != null)
                                        mFeed.quiz = quiz;
                                    quizNameText.setText(quiz.quizTitle);
                                    questionList = quiz.questions;
                                    if (currentFragment instanceof QuizResultFragment)
                                        ((QuizResultFragment) currentFragment).setQuizResultData();
                                }
                                else
                                    handleBackKey();
                            }
                            else
                                handleBackKey();
                            break;
                    }
                    return;
                }
                break;

            // what 2 carries errors found in a "200" reply (arg2 4) or, otherwise, one of the
            // connection codes below.
            case 2:
                if (msg.arg2 == 4)
                {
                    errorMessage = (String)msg.obj;
                    if (msg.arg1 == 396)
                    {
                        isPasscodeExpired(errorMessage);
                    }
                    else
                    {
                        Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
                        handleBackKey();
                    }
                    return;
                }
                else
                {
                    switch (msg.arg1)
                    {
                        // If the previous answer has no confirmed status, a dialog steps back to
                        // it before the network message is shown.
                        case -168: // No network connection
                            if(restoreRecentModels())
                                isPasscodeExpired(getString(R.string.network_error));
                            handleNoNetworkMessage(getString(R.string.no_network_connection));
                            return;

                        // Airplane mode
                        case -192:
                            if(restoreRecentModels())
                                isPasscodeExpired(getString(R.string.network_error));
                            handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                            return;

                        case -170:
                            if(restoreRecentModels())
                                isPasscodeExpired(getString(R.string.network_error));
                            // isViewStale is the base activity's flag; the message is handled with
                            // an empty text.
                            isViewStale = true;
                            handleNoNetworkMessage("");
                            return;


                    }
                }
        }
        // Reached by what 1 messages whose arg2 is neither 3 nor 4, by what 2 messages with other
        // arg1 values, and by any other what.
        super.handleUI(msg);

    }


    /**
     * For confirm, a str_confirm tag submits the current answer before advancing; any other tag
     * only advances. For cancel, the quiz closes directly or after a quit dialog.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_confirm)
        {
            // The tag is always set together with the button text, before the button is shown.
            int viewTag = (int) view.getTag();
            if (viewTag == R.string.str_confirm)
            {
                if (!Utility.isNetworkAvailable(_instance.get()))
                    return;
                Utility.hideKeyboard(_instance.get());
                answerSubmitted = true;
                // A position past the last index means every answer is already sent, so the click
                // does nothing while the last reply is awaited.
                if (questionList.size() - 1 < questionPostion)
                    return;
                String answer;
                boolean isLastQuestion;
                // Blocks a new submit while the previous question's status is anything other than
                // 2; position 0 is never blocked.
                if (restoreRecentModels())
                    return;
                if (currentFragment instanceof MultichoiceQuestionFragment)
                {
                    // At least one option must be selected; this also guarantees a trailing comma
                    // for the array built below.
                    if(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion().size()==0)
                    {
                        MAToast.makeText(_instance.get(), R.string.str_select_answer_error, Toast.LENGTH_LONG);
                        return;
                    }
                    ArrayList<String> selectedAnswer = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                    String answeredString = Arrays.toString(selectedAnswer.toArray());
                    // For type 0, the selection is flattened and quoted. For example, ["Red"]
                    // gives "[Red]" from Arrays.toString, then Red, then "Red" after encodeTags;
                    // two selections would become A, B inside one string.
                    if (questionList.get(questionPostion).questionType == 0)
                    {
                        answeredString = answeredString.replace("[", "");
                        answeredString = answeredString.replace("]", "");
                        StringBuilder stringBuilder = CommonHelpers.newBuilder("\"");
                        stringBuilder.append(Utility.encodeTags(answeredString));
                        stringBuilder.append("\"");
                        answer = stringBuilder.toString();
                    }
                    else
                    {
                        // Other types build a quoted array. For example, A and B give ["A","B",
                        // and cutting at the last comma plus appending ] yields ["A","B"].
                        StringBuffer str = CommonHelpers.newBuffer("[");
                        for (int i = 0; i < selectedAnswer.size(); i++)
                        {
                            StringBuilder mininstr = CommonHelpers.newBuilder("\"");
                            mininstr.append(Utility.encodeTags(selectedAnswer.get(i).trim()));
                            mininstr.append("\",");
                            str.append(mininstr.toString());

                        }
                        String tempstr = str.substring(0, str.lastIndexOf(","));
                        answer = tempstr + "]";
                        Log.d("String is", answer);
                    }
                    // Marked 1 when sent; restoreRecentModels blocks the next submit until this
                    // question reaches status 2.
                    questionList.get(questionPostion).requestStatus = 1;
                    questionList.get(questionPostion).yourAnswerList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                    // Compared with totalQuestions, not the list size. For example, totalQuestions
                    // 5 at position 4 gives true.
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;

                }

                else if (currentFragment instanceof DescriptiveQuestionFragment)
                {
                    // minLength is a numeric string parsed through double and truncated, so "10.0"
                    // requires at least 10 trimmed characters.
                    if(questionList.get(questionPostion).minLength!=null&&questionList.get(questionPostion).minLength.length()!=0)
                    {
                        if (((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() < (int) Double.parseDouble(questionList.get(questionPostion).minLength))
                        {
                            MAToast.makeText(_instance.get(), getString(R.string.str_please_enter)+" "+(int) Float.parseFloat(questionList.get(questionPostion).minLength)+" "+ getString(R.string.str_characters), Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // An empty answer is rejected even when no minimum length is set.
                    if (((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() == 0)
                    {
                        MAToast.makeText(_instance.get(), getString(R.string.str_please_enter_answer), Toast.LENGTH_LONG);
                        return;
                    }
                    // The trimmed text is tag-encoded, then newlines and tabs become the
                    // two-character escapes \n and \t, and the result is wrapped in quotes.
                    String str = Utility.encodeTags(((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim());
                    if(str!=null && str.contains("\n"))
                        str = str.replace("\n", "\\n");
                    if(str!=null && str.contains("\t")){
                        str = str.replace("\t", "\\t");
                    }
                    answer=CommonHelpers.concat("\"", str, "\"");
                    questionList.get(questionPostion).requestStatus = 1;
                    // The untrimmed text is kept so the field can show it again if the screen
                    // steps back.
                    questionList.get(questionPostion).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                }
                else
                    return;
                // The position advances before any reply, so showNextQuestion shows the next
                // question or, after the last one, the progress bar.
                RequestUtility.submitQuizAnswerRequest(_instance.get(), quiz, questionPostion, answer, isLastQuestion,retakeQuiz);
                questionPostion = questionPostion + 1;
            }

            // Reached after a submit and after the intro's start button.
            showNextQuestion(false);
        }

        else if (view.getId() == R.id.quiz_cancel)
        {
            // The quit dialog appears only while a question fragment is shown and questionPostion
            // differs from the answered count at load time. For example, resuming at 2 with none
            // submitted closes directly, but after one more submit the position is 3 and the
            // dialog appears.
            if(!(quiz != null && quiz.totalQuestionAnswered != questionPostion && ((currentFragment instanceof MultichoiceQuestionFragment) || (currentFragment instanceof DescriptiveQuestionFragment))))
                handleBackKey();
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.str_quiz_quit_header));

                builder.setMessage(String.format(getString(R.string.str_quiz_quit_message), ConfigurationCache.QuizSingularName, ConfigurationCache.QuizSingularName));

                builder.setPositiveButton(getString(R.string.str_quit), new QuizBackKeyListener(this));
                builder.setNegativeButton(getString(R.string.cancel_txt), new QuizDismissListener(this));
                AlertDialog dialog = builder.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(this));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(this));
                MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, getString(R.string.str_quiz_quit_header));
            }
        }
    }

    /**
     * isBack is true only from the error dialog; it reverses the slide and leaves confirm enabled
     * so the restored answer can be sent again.
     */
    private void showNextQuestion(boolean isBack)
    {
        // Past the last question, the UI is hidden and the progress bar stays up until the 396
        // reply for the last answer opens the results.
        if(questionPostion > quiz.questions.size() - 1)
        {
            confirmLayout.setVisibility(View.GONE);
            activityLayout.setVisibility(View.GONE);
            showProgressDialog();
        }
        else
        {
            // Types 0 and 1 use the multiple-choice fragment; Constants.DESCRIPTIVE uses the text
            // fragment.
            if (questionList.get(questionPostion).questionType == 0 || questionList.get(questionPostion).questionType == 1)
            {
                currentFragment = new MultichoiceQuestionFragment();
            }

            else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE)
            {
                currentFragment = new DescriptiveQuestionFragment();
            }

            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            if (!isBack)
                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            else
                ft.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
            ft.replace(R.id.question_lyt, currentFragment);
            ft.commitAllowingStateLoss();
            confirmLayout.setVisibility(View.VISIBLE);
            btnConfirm.setText(getString(R.string.str_confirm));
            btnConfirm.setTag(R.string.str_confirm);
            if (!isBack)
                btnConfirm.setEnabled(false);
            else
                btnConfirm.setEnabled(true);
            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_check, 0, 0, 0);
        }

    }


    /**
     * Shows a non-cancelable error dialog. Its OK button saves the shown input, steps back one
     * question and redisplays it. For example, a failed submit of index 2 leaves the position at
     * 3; OK sets it back to 2.
     */
    private void isPasscodeExpired(String errorMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                activityLayout.setVisibility(View.VISIBLE);
                // Saves input only while the position is inside the list. Multiple-choice
                // questions store the selected positions here, while onClick stores the selected
                // answer texts.
                if (questionList.size() - 1 >= questionPostion)
                {
                    if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0)
                        questionList.get(questionPostion).yourAnswerList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion();
                    else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE)
                        questionList.get(questionPostion).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                }
                questionPostion = questionPostion - 1;
                showNextQuestion(true);

            }
        });
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(this));
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, getString(R.string.error_dialog_title));
    }


    /**
     * Returns true when the question before the current one has a requestStatus other than 2. For
     * example, position 3 with status 1 at index 2 gives true; position 0 always gives false.
     */
    private boolean restoreRecentModels()
    {
        if(questionPostion != 0 && questionList.get(questionPostion - 1).requestStatus != 2)
            return true;
        return false;
    }


    /**
     * Reuses the feed's cached quiz when there is one, hides confirm, shows cancel, and pushes the
     * result fragment under the tag "result" onto the back stack. onKeyDown later finds it by that
     * tag.
     */
    private void storeRecentModels()
    {
        if(mFeed != null)
        {
            if(mFeed.quiz!=null)
            {
                quiz = mFeed.quiz;
                quizNameText.setText(quiz.quizTitle);
                questionList = quiz.questions;
                activityLayout.setVisibility(View.VISIBLE);
            }
        }
        cancelImage.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        currentFragment = new QuizResultFragment();
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.activity_slide_right_in,
                R.anim.activity_slide_right_out);
        ft.replace(R.id.question_lyt, currentFragment, "result");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

    }

    /**
     * Sets questionPostion to the last index whose questionID matches, or leaves it unchanged if
     * none match. It opens the single-answer fragment with answerPos and isYourAnswer as arguments
     * and hides cancel until back returns to the results.
     */
    void openDescriptiveAnswer(QuestionsModel previousQuestion, int answerPos,boolean isYourAnswer)
    {
        for(int i=0;i<questionList.size();i++)
        {
            if (previousQuestion.questionID == questionList.get(i).questionID)
            {
                questionPostion = i;
            }
        }
        isDescriptiveFragmentOpen=true;
        cancelImage.setVisibility(View.GONE);
        currentFragment = new DescriptiveAnswerFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("answerPos", answerPos);
        bundle.putBoolean("isYourAnswer",isYourAnswer);
        currentFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        ft.replace(R.id.question_lyt, currentFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    /**
     * Turns each server reply into a Message on mHandler. A missing error_code sends nothing. A
     * "200" reply with "error", or with CO HANDLE_INVALID_SESSION, sends what 2 with arg2 4; other
     * CO values send nothing. Any other "200" reply sends what 1 with its data map for request
     * types 395, 396 or 397. A non-200 code sends what 1 with arg2 4.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction)
    {
        Log.d(TAG15, "cacheModified() : BEGIN");
        MResponse response = transaction.mResponse;
        HashMap<String, Object> responseHashMap = response.response;
        String requestParams[];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data;
        Message message;
        int requestType = transaction.requestType;
        if (responseHashMap != null)
        {
            String errorNo;
            if (responseHashMap.containsKey("error_code"))
            {
                errorNo = (String) responseHashMap.get("error_code");
                if (errorNo.equals("200"))
                {
                    if (responseHashMap.containsKey("error"))
                    {
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        data = (HashMap<String, Object>) responseHashMap.get("error");
                        String errorMessage = (String) data.get("message");
                        message = mHandler.obtainMessage(2, requestType, 4, errorMessage);
                        mHandler.sendMessage(message);
                    }
                    else if (responseHashMap.containsKey("CO"))
                    {
                        String errorCode = (String) responseHashMap.get("CO");
                        if (errorCode.equals("HANDLE_INVALID_SESSION"))
                        {
                            message = mHandler.obtainMessage(2, requestType, 4, getString(R.string.not_authorized));
                            mHandler.sendMessage(message);
                        }
                    }
                    else
                    {
                        Message msg;
                        if (requestType == 395)
                        {
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            data = (HashMap<String, Object>) responseHashMap.get("data");
                            msg = mHandler.obtainMessage(1, requestType, 3, data);
                            mHandler.sendMessage(msg);
                        }
                        else if (requestType == 396  )
                        {
                            // The third request parameter is parsed as the last-question flag; it
                            // is false when the parameters are null.
                            requestParams = transaction.requestParam;
                            boolean isLastQuestion = false;
                            if (requestParams != null)
                                isLastQuestion = Boolean.parseBoolean(requestParams[2]);
                            data = (HashMap<String, Object>) responseHashMap.get("data");
                            // Stored in the reply map so handleUI can tell whether results should
                            // follow.
                            data.put("isLastQuestion", isLastQuestion);
                            msg = mHandler.obtainMessage(1, requestType, 3, data);
                            mHandler.sendMessage(msg);
                        }
                        if (requestType == 397)
                        {
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            data = (HashMap<String, Object>) responseHashMap.get("data");
                            msg = mHandler.obtainMessage(1, requestType, 3, data);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                else
                {
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    String errorMsg = getString(R.string.EXP_MALFORMED_URL);
                    message = mHandler.obtainMessage(1, requestType, 4, errorMsg);
                    mHandler.sendMessage(message);
                }
            }
        }
        Log.d(TAG15, "cacheModified() : END");
        return response;
    }

    /**
     * Exposes the index of the question currently on screen.
     */
    public int getQuestionPostion()
    {
        return questionPostion;
    }

    /**
     * Always shows the progress bar, but sends the result request only when showResults is set.
     */
    public void getQuizResult()
    {
        showProgressDialog();
        if (showResults)
        {
            RequestUtility.sendQuizResultRequest(_instance.get(), quizID, getIHttpTransactionListener());
        }

    }

    /**
     * Back is consumed in every case. On a question fragment it does nothing, on a single
     * descriptive answer it pops back to the tagged result fragment, and on any other screen it
     * closes the quiz. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ((currentFragment instanceof MultichoiceQuestionFragment) || (currentFragment instanceof DescriptiveQuestionFragment))
            {
                return true;
            }
            else
            {
                if (currentFragment instanceof DescriptiveAnswerFragment)
                {
                    getSupportFragmentManager().popBackStack();
                    currentFragment = getSupportFragmentManager().findFragmentByTag("result");
                    cancelImage.setVisibility(View.VISIBLE);
                    return true;
                }
                else
                {
                    handleBackKey();
                    return true;
                }

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the base activity's flag, then returns result code 2020 and finishes. Status precedence
     * is retake, then completed, then started, then not started. For example, no retake, not
     * completed, 0 answered but answerSubmitted true gives QUIZ_STARTED. When quiz is null, no
     * status extra is added.
     */
    void handleBackKey(){
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        Intent data = new Intent();
        if (quiz != null)
        {
            String status;
            if (quiz.canRetakeQuiz)
            {
                status = "RETAKE_QUIZ";
            }
            else
            {
                if (quiz.isCompleted)
                {
                    status = "QUIZ_COMPLETED";
                }
                else
                {
                    if (answerSubmitted || (quiz.totalQuestionAnswered != 0))
                    {
                        status = "QUIZ_STARTED";
                    }
                    else
                    {
                        status = "QUIZ_NOT_STARTED";
                    }
                }
            }
            Log.d(TAG15,"handleBackKey: " + status);
            data.putExtra("status", status);
        }
        setResult(2020, data);
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * Shows the bar only while the activity is still alive.
     */
    @Override
    public void showProgressDialog()
    {
        if(UiUtility.isActivityAlive(_instance.get()))
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the setup that onCreate skipped when the push service was not yet available.
     */
    @Override
    public void onServiceStartCompleted()
    {
        Log.d(TAG15, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d(TAG15, "onServiceStartCompleted() : END ");
    }
}
