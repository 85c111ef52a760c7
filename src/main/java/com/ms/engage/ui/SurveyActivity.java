/*
 * Runs one survey screen: it loads the survey's questions, shows them one at a time, submits each
 * answer and ends on a feedback view. Once the push service is running, callOnCreate reads the
 * survey id from the intent, binds the views and sends the detail request. cacheModified turns
 * each transaction response into a Handler message, and handleUI reads the detail data into quiz
 * and questionList. From that data it shows the intro, resumes at the first unanswered question,
 * or shows the completed view. Next and Submit go through canShowPrompts, which checks the visible
 * fragment, calls submitAnswer when the answer changed, advances questionPostion and calls
 * showQuestionFragment. quiz must be set before any button handler runs, because they all read
 * quiz.questions.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Serves as the click listener for every button and for the anonymous info icon, and dispatches
 * both picker results and service responses.
 */
public class SurveyActivity extends EngageBaseActivity implements View.OnClickListener {

    /**
     * Log tag for the BEGIN/END traces in cacheModified and onServiceStartCompleted.
     */
    private final String TAG = SurveyActivity.class.getSimpleName();
    /**
     * Created first thing in onCreate; every listener, context and request argument in this class
     * is read through get().
     */
    protected SoftReference<SurveyActivity> _instance;
    /**
     * Null until handleUI receives the detail data under "quizdata"; canShowPrompts,
     * showQuestionFragment, updateAnonymousView and the Submit branch all dereference it.
     */
    public QuizSurveyModel quiz;
    /**
     * handleUI points this at quiz.questions, the same list object, so writes to a model's answer
     * fields here are visible through quiz as well.
     */
    public ArrayList<QuestionsModel> questionList = new ArrayList<>();
    /**
     * Zero-based index of the visible question. canShowPrompts increments it after each step,
     * Previous decrements it, and the error dialog resets it. After the last question is submitted
     * it can reach totalQuestions.
     */
    public int questionPostion = 0;
    /**
     * Feed taken from FeedsCache when the survey is opened from a feed; it stays null on the link
     * path. handleUI writes the end time, answered count and completion state back into it.
     */
    public Feed mFeed;
    public boolean isDescriptiveFragmentOpen = false;
    /**
     * quizID comes from the feed or from the "surveyID" extra and is sent with the detail request
     * together with feedID.
     */
    public String quizID,feedID;
    /**
     * Set only from the feed's fullFeedMessage, so on the link path it stays null and the header
     * bar is not shown by callOnCreate.
     */
    public String quizName;
    /**
     * Read from the "FROM_LINK" extra; when true, the feed lookup is bypassed and surveyID is used
     * directly.
     */
    public boolean fromLink = false;

    private TextView btnNext, btnPrevious, btnConfirm, btnSubmit, quizNameText;
    private LinearLayout confirmLayout;
    private View bottomView;
    private ProgressBar progressBar;
    RelativeLayout quizLayout;

    /**
     * The fragment now in question_lyt. canShowPrompts and the Submit branch cast it by question
     * type, so it must be the class that showQuestionFragment picked for
     * questionList.get(questionPostion).
     */
    private Fragment questionFragment;
    /**
     * Team ids returned by the team picker in onActivityResult. They are passed back to the picker
     * as "projectId" and cleared when a team or user question advances.
     */
    public ArrayList<String> selectedProjectId = new ArrayList<>();
    private ImageView quizCancel;
    RelativeLayout nextPreviousLayout;
    LinearLayout anonymousLayout;
    /**
     * Colleague ids returned by the colleague picker. They are passed back to the picker and
     * cleared when a team or user question advances.
     */
    public ArrayList<String> colleagueList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // title feature is requested.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey);
        // Set before callOnCreate because that method registers _instance.get() as the listener on
        // every button.
        _instance = new SoftReference<>(this);

        // Without a push service the setup is put off, and onServiceStartCompleted calls
        // callOnCreate once the service has started.
        if(PushService.getPushService() != null){
            callOnCreate();
        }
    }

    private void callOnCreate() {

        // Missing extras, a feed id that is not in FeedsCache, or a link without a surveyID all
        // lead to handleBackKey.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feedID = extras.getString("quizFeedID");
            boolean showResults = extras.getBoolean("showResults");
            fromLink = extras.getBoolean("FROM_LINK");
            String surveyID = extras.getString("surveyID");

            // With "quizFeedID" "f1" and FROM_LINK false, quizID and quizName come from feed f1.
            // With FROM_LINK true and "surveyID" "s9", quizID becomes "s9" and mFeed stays null.
            if (feedID != null && !fromLink) {
                SurveyActivity.this.mFeed = FeedsCache.getInstance().getFeed(feedID);
                if (SurveyActivity.this.mFeed != null) {
                    quizID = SurveyActivity.this.mFeed.quizID;
                    quizName = SurveyActivity.this.mFeed.fullFeedMessage;
                } else {
                    // Finish the quiz activity without any proceeding
                    handleBackKey();
                }
            } else if(fromLink && surveyID != null){
                quizID = surveyID;
            }else {
                handleBackKey();
            }
        } else {
            handleBackKey();
        }

        // All views are looked up here, before the detail request is sent, because handleUI and
        // cacheModified change their visibility when the response arrives.
        quizLayout = (RelativeLayout) findViewById(R.id.activity_quiz);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(_instance.get());
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnPrevious = (TextView) findViewById(R.id.btn_previous);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        quizNameText = (TextView) findViewById(R.id.txt_quiz_name);
        quizCancel = (ImageView) findViewById(R.id.quiz_cancel);
        quizCancel.setOnClickListener(_instance.get());
        confirmLayout = (LinearLayout) findViewById(R.id.lyt_btn_confirm);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        nextPreviousLayout = (RelativeLayout) findViewById(R.id.lyt_next_pre);
        bottomView = findViewById(R.id.viewbottom);
        anonymousLayout = (LinearLayout) findViewById(R.id.lyt_anonymous);

        // The header bar is shown early only on the feed path, where a name is already known, and
        // it reads the start text for now.
        if (quizName != null && !quizName.isEmpty()) {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            quizNameText.setText(String.format(getString(R.string.start_quiz), ConfigurationCache.SurveySingularName));
        }

        btnNext.setOnClickListener(_instance.get());
        MAThemeUtil.INSTANCE.setTextViewThemeColor(btnNext);
        MAThemeUtil.INSTANCE.setTextViewThemeColor(btnPrevious);
        MAThemeUtil.INSTANCE.setViewBackgroundColor(confirmLayout, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.header_bar_lyt));
        btnPrevious.setOnClickListener(_instance.get());
        btnSubmit.setOnClickListener(_instance.get());
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is Next's right
        // arrow, which gets the theme colour when present.
        Drawable[] drawable = btnNext.getCompoundDrawables();
        Drawable rightArrow = drawable[2];
        if (rightArrow != null) {
            rightArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
        }
        // Shows the progress bar. cacheModified hides it again when the detail, submit or error
        // response comes in.
        showProgressDialog();

        // The response comes back through cacheModified. feedID may be null on the link path.
        RequestUtility.sendSurveyDetailRequest(_instance.get(), quizID, getIHttpTransactionListener(), feedID);
    }

    /**
     * Submits the answer of the current question when it changed and moves on to the next question.
     */
    final void canShowPrompts() {
        // Off the network, or once questionPostion has passed the last question, the method does
        // nothing and shows no message.
        if (Utility.isNetworkAvailable(_instance.get()) && questionPostion <= quiz.questions.size() - 1) {
            // Types 0 and 1 are the choice questions and are handled in the final else branch.
            // Every other type is matched against the Constants values below.
            int questionType = questionList.get(questionPostion).questionType;
            boolean isMandatory = questionList.get(questionPostion).isMandatory;
            // Default JSON string for a skip. The single-choice type 0 sends it as is, and the
            // other choice type swaps it for a one-element array.
            String answer = "\"::skipped::\"";
            if (questionType != 1 && questionType != 0) {
                if (questionType == Constants.DESCRIPTIVE) {
                    // The length check runs only when some text was typed and minLength is set.
                    // minLength "10.0" with 4 trimmed characters shows a toast asking for 10
                    // characters and does not advance.
                    if (((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString().trim().length() != 0
                            && questionList.get(questionPostion).minLength != null
                            && questionList.get(questionPostion).minLength.length() != 0
                            && ((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString().trim().length()
                            < (int) Double.parseDouble(questionList.get(questionPostion).minLength)) {
                        MAToast.makeText(_instance.get(),
                                getString(R.string.str_please_enter) + " "
                                + (int) Float.parseFloat(questionList.get(questionPostion).minLength) + " "
                                + getString(R.string.str_characters), Toast.LENGTH_LONG);
                    } else {
                        // Compares against totalQuestions, not the list size. On the last question
                        // this flag makes submitAnswer hide the layout and show progress.
                        boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                        int length = ((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString().trim().length();
                        // An optional question left empty counts as a skip. A skip is submitted
                        // only when status 2 holds a real earlier answer, or when the status is -1
                        // or 3. In other cases nothing is sent, and the question still advances.
                        if (!isMandatory && length == 0) {
                            QuestionsModel model = questionList.get(questionPostion);
                            if (model.requestStatus == 2 && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                if (model.yourAnswerText != null && model.yourAnswerText.length() != 0) {
                                    model.requestStatus = 1;
                                    model.yourAnswerText = "::skipped::";
                                    submitAnswer("\"::skipped::\"", isLastQuestion);
                                }
                            } else if (model.requestStatus == -1 || model.requestStatus == 3) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else {
                            // restoreRecentModels is true while the question last submitted has
                            // not reached status 2. In that case the step is dropped, and the user
                            // stays on this question.
                            if (restoreRecentModels()) {
                                return;
                            }
                            // A mandatory question left empty shows the mandatory dialog and stays
                            // put.
                            if (length == 0 && isMandatory) {
                                storeRecentModels();
                                return;
                            }
                            String answerText = ((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString().trim();
                            QuestionsModel model = questionList.get(questionPostion);
                            // An answer is resent unless status 2 already holds the same trimmed
                            // text.
                            if (!(model.requestStatus == 2 && answerText.equals(model.yourAnswerText))) {
                                // After encodeTags, newlines and tabs are escaped so the text fits
                                // inside a JSON string. Typed text a⏎b becomes "a\nb" with quotes
                                // around it.
                                String encodedAnswer = Utility.encodeTags(answerText);
                                if (encodedAnswer != null && encodedAnswer.contains("\n")) {
                                    encodedAnswer = encodedAnswer.replace("\n", "\\n");
                                }
                                String jsonAnswer = "\""
                                        + (encodedAnswer != null && encodedAnswer.contains("\t") ? encodedAnswer.replace("\t", "\\t") : encodedAnswer)
                                        + "\"";
                                model.requestStatus = 1;
                                // The model keeps the field text untrimmed, while the comparison
                                // above uses the trimmed text.
                                model.yourAnswerText = ((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString();
                                // Records which question is in flight. restoreRecentModels checks
                                // its status, and the error dialog returns to it if the submit
                                // fails.
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(jsonAnswer, isLastQuestion);
                            }
                        }
                        // The question advances whether or not anything was submitted, except on
                        // the early returns above.
                        questionPostion++;
                        showQuestionFragment(false);
                    }
                } else if (questionType == Constants.RATING_STAR) {
                    // A rating of 0.0 is taken as "no rating".
                    boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    QuestionsModel model = questionList.get(questionPostion);
                    float ratingValue = ((RatingAndSeekbarQuestionFragment) questionFragment).getRatingvalue();
                    // An optional question with no rating goes through the same skip rules as the
                    // descriptive branch.
                    if (!isMandatory && ratingValue == 0.0) {
                        if (model.requestStatus == 2 && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            if (model.yourAnswerText != null && model.yourAnswerText.length() != 0) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else if (model.requestStatus == -1 || model.requestStatus == 3) {
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLastQuestion);
                        }
                    } else {
                        if (restoreRecentModels()) {
                            return;
                        }
                        int requestStatus = model.requestStatus;
                        // On status 2 the stored text is parsed and truncated before it is
                        // compared. Stored "4.0" against a rating of 4.0 gives 4 == 4.0, so the
                        // answer is unchanged and nothing is sent. Any status other than 2, -1 and
                        // 3 also counts as unchanged.
                        boolean isUnchanged = requestStatus == 2
                                ? !model.yourAnswerText.equalsIgnoreCase("::skipped::")
                                && model.yourAnswerText != null && model.yourAnswerText.length() != 0
                                && (int) Float.parseFloat(model.yourAnswerText) == ratingValue
                                : requestStatus != -1 && requestStatus != 3;
                        if (!isUnchanged) {
                            // The value sent is the rating truncated to an int, so 4.0 is sent as
                            // "4".
                            String jsonAnswer = "\"" + (int) ratingValue + "\"";
                            // The mandatory check runs only after the answer is found to have
                            // changed, so a mandatory zero with status 2 and a stored "0.0" passes
                            // through.
                            if (ratingValue == 0.0 && isMandatory) {
                                storeRecentModels();
                                return;
                            }
                            model.requestStatus = 1;
                            // The stored text keeps the float form, such as "4.0", and the
                            // comparison above parses it back.
                            questionList.get(questionPostion).yourAnswerText = "" + ratingValue;
                            quiz.processingQuestionNo = questionPostion;
                            submitAnswer(jsonAnswer, isLastQuestion);
                        }
                    }
                    questionPostion++;
                    showQuestionFragment(false);
                } else if (questionType == Constants.SEEKBAR) {
                    boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    QuestionsModel model = questionList.get(questionPostion);
                    // The fragment returns -5 when the value is below the allowed minimum. That
                    // shows a toast and keeps the question. -1 is handled as an empty answer.
                    int seekbarProgress = ((RatingAndSeekbarQuestionFragment) questionFragment).getSeekbarProgress();
                    if (seekbarProgress == -5) {
                        MAToast.makeText(this, R.string.min_value_error_seek_bar, Toast.LENGTH_SHORT);
                    } else {
                        // An optional question with no value goes through the same skip rules as
                        // the other branches.
                        if (!isMandatory && seekbarProgress == -1) {
                            if (model.requestStatus == 2 && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                if (model.yourAnswerText != null && model.yourAnswerText.length() != 0) {
                                    model.requestStatus = 1;
                                    model.yourAnswerText = "::skipped::";
                                    submitAnswer("\"::skipped::\"", isLastQuestion);
                                }
                            } else if (model.requestStatus == -1 || model.requestStatus == 3) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else {
                            if (restoreRecentModels()) {
                                return;
                            }
                            int requestStatus = model.requestStatus;
                            // Same rule as for ratings: stored "7" against progress 7 counts as
                            // unchanged, so it is not resent.
                            boolean isUnchanged = requestStatus == 2
                                    ? !model.yourAnswerText.equalsIgnoreCase("::skipped::")
                                    && model.yourAnswerText != null && model.yourAnswerText.length() != 0
                                    && (int) Float.parseFloat(model.yourAnswerText) == seekbarProgress
                                    : requestStatus != -1 && requestStatus != 3;
                            if (!isUnchanged) {
                                // The mandatory check on -1 runs only after the answer is found to
                                // have changed.
                                String jsonAnswer = "\"" + seekbarProgress + "\"";
                                if (seekbarProgress == -1 && isMandatory) {
                                    storeRecentModels();
                                    return;
                                }
                                model.requestStatus = 1;
                                // Stores the plain int text, such as "7", which the comparison
                                // above parses back.
                                questionList.get(questionPostion).yourAnswerText = "" + seekbarProgress;
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(jsonAnswer, isLastQuestion);
                            }
                        }
                        questionPostion++;
                        showQuestionFragment(false);
                    }
                } else if (questionType == Constants.DATE_TYPE) {
                    // The date field holds display text. It is converted to the question's own
                    // dateFormat before it is compared or sent.
                    boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    QuestionsModel model = questionList.get(questionPostion);
                    // A date that was entered must first wait for any submit still in flight.
                    if (((SingleAnswerQuestionFragment) questionFragment).edtAnswer.getText().length() != 0) {
                        if (restoreRecentModels()) {
                            return;
                        }
                        try {
                            String dateText = ((SingleAnswerQuestionFragment) questionFragment).edtAnswer.getText().toString();
                            // The display text is parsed as "MMM d, yyyy" when the model's
                            // dateFormat equals "mm/dd/yyyy" ignoring case, and as "d MMM, yyyy"
                            // otherwise. The result is then formatted with the question's
                            // dateFormat pattern.
                            String formattedDate = new SimpleDateFormat(questionList.get(questionPostion).dateFormat)
                                    .format(Long.valueOf((model.dateFormat.equalsIgnoreCase("mm/dd/yyyy")
                                    ? new SimpleDateFormat("MMM d, yyyy") : new SimpleDateFormat("d MMM, yyyy"))
                                    .parse(dateText).getTime()));
                            int requestStatus = model.requestStatus;
                            boolean isUnchanged = requestStatus == 2
                                    ? !model.yourAnswerText.equalsIgnoreCase("::skipped::")
                                    && model.yourAnswerText != null && model.yourAnswerText.length() != 0
                                    && model.yourAnswerText.equals(formattedDate)
                                    : requestStatus != -1 && requestStatus != 3;
                            // On a change, this branch stores the formatted date as the answer
                            // text and submits it.
                            if (!isUnchanged) {
                                String jsonAnswer = "\"" + formattedDate + "\"";
                                model.yourAnswerText = formattedDate;
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(jsonAnswer, isLastQuestion);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A mandatory date left empty shows the mandatory dialog and stays put.
                        if (isMandatory) {
                            storeRecentModels();
                            return;
                        }
                        int requestStatus = model.requestStatus;
                        // An optional empty date is submitted as a skip only when it replaces a
                        // real stored answer, or when the status is -1 or 3.
                        if (requestStatus == 2) {
                            if (model.yourAnswerText != null && model.yourAnswerText.length() != 0
                                    && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else if (requestStatus == -1 || requestStatus == 3) {
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLastQuestion);
                        }
                    }
                    questionPostion++;
                    showQuestionFragment(false);
                } else if (questionType == Constants.USER_LIST_TYPE || questionType == Constants.TEAM_LIST_TYPE) {
                    // userSelectedAnswer holds "id:name" from the picker result, or is empty when
                    // nothing was picked.
                    boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    QuestionsModel model = questionList.get(questionPostion);
                    if (userSelectedAnswer.length() != 0) {
                        // While an earlier submit is still pending, nothing happens, and the
                        // question and picker state stay as they are.
                        if (!restoreRecentModels()) {
                            try {
                                boolean isChanged;
                                if (model.requestStatus == 2) {
                                    // On status 2 the answer counts as changed if the stored text
                                    // is a skip, is empty, or differs from the picked "id:name".
                                    // Otherwise it counts as changed only when the status is -1 or
                                    // 3.
                                    isChanged = model.yourAnswerText.equalsIgnoreCase("::skipped::")
                                            || !(model.yourAnswerText != null && model.yourAnswerText.length() != 0)
                                            || !model.yourAnswerText.equals(userSelectedAnswer);
                                } else {
                                    isChanged = model.requestStatus == -1 || model.requestStatus == 3;
                                }
                                if (isChanged) {
                                    model.yourAnswerText = userSelectedAnswer;
                                    String jsonAnswer = "\"" + Utility.encodeTags(userSelectedAnswer) + "\"";
                                    quiz.processingQuestionNo = questionPostion;
                                    submitAnswer(jsonAnswer, isLastQuestion);
                                }
                                // Picker state is cleared so the next team or user question starts
                                // with no selection.
                                selectedProjectId.clear();
                                colleagueList.clear();
                                userSelectedAnswer = "";
                                questionPostion++;
                                showQuestionFragment(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (!isMandatory) {
                        int requestStatus = model.requestStatus;
                        if (requestStatus == 2) {
                            if (model.yourAnswerText != null && model.yourAnswerText.length() != 0
                                    && ((SingleAnswerQuestionFragment) questionFragment).edtAnswer.getText().length() == 0
                                    && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else if (requestStatus == -1 || requestStatus == 3) {
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLastQuestion);
                        }
                        selectedProjectId.clear();
                        colleagueList.clear();
                        userSelectedAnswer = "";
                        questionPostion++;
                        showQuestionFragment(false);
                    } else {
                        storeRecentModels();
                    }
                }
            } else {
                // Choice questions look at the adapter's selected positions, not at any text
                // field.
                boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                // At least one option is selected, so it waits for any submit still pending.
                if (((MultichoiceQuestionFragment) questionFragment).questionAdapter.getSelectedAnswerPostion().size() != 0) {
                    if (restoreRecentModels()) {
                        return;
                    }
                    ArrayList<String> selectedAnswer = ((MultichoiceQuestionFragment) questionFragment).questionAdapter
                            .getSelectedAnswer();
                    QuestionsModel model = questionList.get(questionPostion);
                    // isArrayequals ignores order, so reselecting the same options after a
                    // successful submit advances without sending anything.
                    if (model.requestStatus == 2 && isArrayequals(selectedAnswer, model.yourAnswerList)) {
                        questionPostion++;
                        showQuestionFragment(false);
                        return;
                    }
                    // Arrays.toString joins the selections, for example ["Yes"] becomes "[Yes]".
                    String selectedText = Arrays.toString(selectedAnswer.toArray());
                    // When nothing is selected and the question is mandatory, control falls
                    // through to the mandatory dialog at the end of the method.
                    if (selectedAnswer.size() != 0 || !isMandatory) {
                        // Type 0 sends one JSON string with the brackets stripped, so "[Yes]"
                        // becomes "Yes", wrapped in quotes after encodeTags.
                        if (questionList.get(questionPostion).questionType == 0) {
                            String plainText = selectedText.replace("[", "").replace("]", "");
                            answer = "\"" + Utility.encodeTags(plainText) + "\"";
                        } else if (selectedAnswer.size() > 0) {
                            // Each selection is quoted with a comma after it, and the text after
                            // the last comma is dropped before the closing bracket. A and B give
                            // ["A","B"].
                            StringBuffer buffer = new StringBuffer("[");
                            for (int i = 0; i < selectedAnswer.size(); i++) {
                                buffer.append("\"" + Utility.encodeTags(selectedAnswer.get(i).trim()) + "\",");
                            }
                            answer = buffer.substring(0, buffer.lastIndexOf(",")) + "]";
                        } else {
                            answer = "[\"::skipped::\"]";
                        }
                        model.requestStatus = 1;
                        // The answer text is cleared and the list is copied from the adapter. The
                        // isArrayequals check above compares against this list.
                        model.yourAnswerText = "";
                        model.yourAnswerList = new ArrayList<>(((MultichoiceQuestionFragment) questionFragment).questionAdapter
                                .getSelectedAnswer());
                        quiz.processingQuestionNo = questionPostion;
                        submitAnswer(answer, isLastQuestion);
                        questionPostion++;
                        showQuestionFragment(false);
                        return;
                    }
                } else {
                    // No option is selected.
                    QuestionsModel model = questionList.get(questionPostion);
                    // An optional choice question with no selection advances. It submits a skip
                    // only to replace a stored list, or when the status is -1 or 3.
                    if (!isMandatory) {
                        int requestStatus = model.requestStatus;
                        if (requestStatus == 2) {
                            if (model.yourAnswerList != null && model.yourAnswerList.size() != 0
                                    && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                model.yourAnswerList = null;
                                // The choice types other than 0 send the skip as a one-element
                                // JSON array instead of a bare string.
                                if (questionList.get(questionPostion).questionType != 0) {
                                    answer = "[\"::skipped::\"]";
                                }
                                submitAnswer(answer, isLastQuestion);
                            }
                        } else if (requestStatus == -1 || requestStatus == 3) {
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            model.yourAnswerList = null;
                            if (questionList.get(questionPostion).questionType != 0) {
                                answer = "[\"::skipped::\"]";
                            }
                            submitAnswer(answer, isLastQuestion);
                        }
                        questionPostion++;
                        showQuestionFragment(false);
                        return;
                    }
                }
                // Reached only for a mandatory choice question with nothing selected.
                storeRecentModels();
            }
        }
    }

    @Override
    public void handleUI(Message msg) {
        // Message shapes come from cacheModified. arg2 4 carries an error map with "errormsg" and
        // "isLast", and arg2 3 carries response data. arg1 is the transaction's request type.
        if (msg.what == 1) {
            if (msg.arg2 == 4) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map1 = (HashMap<String, Object>) msg.obj;
                String errorMessage = (String) map1.get("errormsg");
                boolean isLast = (Boolean) map1.get("isLast");
                // A failed request of type 399 opens the error dialog, which returns the user to
                // the question. Other failures show a toast and close the screen.
                if (msg.arg1 == 399) {
                    showErrorDialog(errorMessage, isLast);
                    return;
                }
                Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
                // Finish the quiz activity without any proceeding
                handleBackKey();
                return;
            }
            if (msg.arg2 == 3) {
                // Data messages of other types, including 399 and 397, are ignored here.
                if (msg.arg1 != 398) {
                    return;
                }
                @SuppressWarnings("unchecked")
                HashMap<String, Object> responseDetails = (HashMap<String, Object>) msg.obj;
                if (responseDetails != null) {
                    // The whole survey state comes from "quizdata". A missing map or model closes
                    // the screen below.
                    this.quiz = (QuizSurveyModel) responseDetails.get("quizdata");
                    if (this.quiz != null) {
                        this.quizLayout.setVisibility(View.VISIBLE);
                        this.quiz.feedId = this.feedID;
                        questionList = this.quiz.questions;
                        // Three cases. Nothing answered and not completed shows the intro. Partly
                        // answered resumes. Anything else is treated as completed.
                        if (this.quiz.totalQuestionAnswered == 0 && !this.quiz.isCompleted) {
                            quizNameText.setText(String.format(getString(R.string.start_quiz), ConfigurationCache.SurveySingularName));
                            // The survey end time is copied into the feed as its expiry string and
                            // enables the end date.
                            if (this.mFeed != null && this.quiz.quizEndTime != 0) {
                                this.mFeed.expireOn = this.quiz.quizEndTime + "";
                                this.mFeed.isEndDateEnabled = true;
                            }
                            updateAnonymousView(0);
                            // The intro fragment fills question_lyt, and the Start button is
                            // shown. Its click opens the question at questionPostion, which is
                            // still 0 here.
                            questionFragment = new HowItWorksQuizFragment();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.question_lyt, questionFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            confirmLayout.setVisibility(View.VISIBLE);
                            btnConfirm.setText(String.format(getString(R.string.str_startquiz_now), ConfigurationCache.SurveySingularName));

                            btnConfirm.setTag(R.string.str_startquiz_now);
                            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else if (!this.quiz.isCompleted && this.quiz.totalQuestionAnswered != this.quiz.totalQuestions) {
                            quizNameText.setText(quizName);
                            nextPreviousLayout.setVisibility(View.VISIBLE);
                            bottomView.setVisibility(View.VISIBLE);
                            // Resumes at the first unanswered question. With 5 questions and 2
                            // answered, questionPostion becomes 2 and the third question is shown.
                            questionPostion = this.quiz.totalQuestionAnswered;
                            // Sets the button row for the resumed question. showQuestionFragment
                            // below sets it again from the same position.
                            if (questionPostion == quiz.questions.size() - 1) {
                                btnNext.setVisibility(View.GONE);
                                btnPrevious.setVisibility(View.VISIBLE);
                                btnSubmit.setVisibility(View.VISIBLE);
                            } else {
                                btnNext.setVisibility(View.VISIBLE);
                                btnPrevious.setVisibility(View.VISIBLE);
                                btnSubmit.setVisibility(View.GONE);
                            }
                            if (this.mFeed != null) {
                                if (this.quiz.quizEndTime != 0) {
                                    this.mFeed.expireOn = this.quiz.quizEndTime + "";
                                    this.mFeed.isEndDateEnabled = true;
                                }
                                // The feed's answered count matches the server's, and the feed is
                                // marked as not completed.
                                this.mFeed.answeredCount = this.quiz.totalQuestionAnswered;
                                this.mFeed.isQuizCompleted = 0;
                            }
                            updateAnonymousView(1);
                            showQuestionFragment(false);

                        } else {
                            quizNameText.setText(quizName);
                            if (this.mFeed != null) {
                                if (this.quiz.quizEndTime != 0) {
                                    this.mFeed.expireOn = this.quiz.quizEndTime + "";
                                    this.mFeed.isEndDateEnabled = true;
                                }
                                // For a completed survey, the feed is marked as taken now, and the
                                // user's full name is put at the front of the name list once.
                                this.mFeed.isQuizCompleted = 1;
                                this.mFeed.takenOn = "" + System.currentTimeMillis();

                                if (!this.mFeed.quizUserNameList.contains(Engage.myFullName)) {
                                    this.mFeed.quizUserNameList.add(0, Engage.myFullName);
                                }
                            }
                            anonymousLayout.setVisibility(View.GONE);
                            // Shows the feedback fragment in place of any question.
                            launchCameraCapture();
                        }
                        return;
                    }
                }
                // Finish the quiz activity without any proceeding
                handleBackKey();
                return;
            }
        } else if (msg.what == 2) {
            if (msg.arg2 == 4) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map1 = (HashMap<String, Object>) msg.obj;
                String errorMessage = (String) map1.get("errormsg");
                boolean isLast = (Boolean) map1.get("isLast");
                // Same error routing as above, except that only a failure of type 398 closes the
                // screen after the toast.
                if (msg.arg1 == 399) {
                    showErrorDialog(errorMessage, isLast);
                    return;
                }
                Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
                if (msg.arg1 == 398) {
                    // Finish the quiz activity without any proceeding
                    handleBackKey();
                }
                return;
            }
            // For arg1 values -168, -192 and -170, a submit still pending first gets the network
            // error dialog, which moves the user back to the question in flight. The base class
            // handlers then show their own messages.
            if (msg.arg1 == -168) {
                if (restoreRecentModels()) {
                    showErrorDialog(getString(R.string.network_error), false);
                }
                handleNoNetworkMessage(getString(R.string.no_network_connection));
                return;
            }
            if (msg.arg1 == -192) {
                if (restoreRecentModels()) {
                    showErrorDialog(getString(R.string.network_error), false);
                }
                handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                return;
            }
            if (msg.arg1 == -170) {
                if (restoreRecentModels()) {
                    showErrorDialog(getString(R.string.network_error), false);
                }
                // isViewStale is set before handleNoNetworkMessage runs, for this code only.
                isViewStale = true;
                handleNoNetworkMessage("");
                return;
            }
        }
        // Message types and codes not handled above go to the base class.
        super.handleUI(msg);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            // Swaps the intro's Start button for the Next/Previous row and shows the first
            // question.
            confirmLayout.setVisibility(View.GONE);
            nextPreviousLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            updateAnonymousView(1);
            showQuestionFragment(false);
        } else if (view.getId() == R.id.quiz_cancel) {
            // The quit confirmation appears only after at least one answer was submitted and while
            // a question is shown. On the intro or feedback fragment the screen closes at once.
            if (answerSubmitted && !(questionFragment instanceof HowItWorksQuizFragment)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.str_quiz_quit_header));
                builder.setMessage(String.format(getString(R.string.str_quiz_quit_message), ConfigurationCache.SurveySingularName, ConfigurationCache.SurveySingularName));
                builder.setPositiveButton(getString(R.string.str_quit), new SurveyBackKeyListener(SurveyActivity.this));
                builder.setNegativeButton(getString(R.string.cancel_txt), new SurveyDismissListener(SurveyActivity.this));
                AlertDialog dialog = builder.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
                MAThemeUtil.INSTANCE.setDialogTitleColor(dialog,getString(R.string.str_quiz_quit_header));
            } else {
                handleBackKey();
            }
        } else if (view.getId() == R.id.btn_next) {
            // Next runs the full check-and-submit step for the visible question.
            canShowPrompts();
        } else if (view.getId() == R.id.btn_submit) {
            // Submit first copies the visible answer into its model, so that the "anything
            // answered" scan below includes it. A mandatory question left empty shows the
            // mandatory dialog.
            boolean isAnyAnswerNull = false, isAnyQuestionAnswered = false;
            if (questionPostion <= quiz.questions.size() - 1) {
                QuestionsModel questionModel = questionList.get(questionPostion);
                if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                    questionModel.yourAnswerList = new ArrayList<>(((MultichoiceQuestionFragment) questionFragment).questionAdapter.getSelectedAnswer());
                    if (questionModel.yourAnswerList.isEmpty() && questionModel.isMandatory) {
                        isAnyAnswerNull = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    questionModel.yourAnswerText = ((DescriptiveQuestionFragment) questionFragment).edtAnswer.getText().toString().trim();
                    if (questionModel.yourAnswerText.isEmpty() && questionModel.isMandatory) {
                        isAnyAnswerNull = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                    float ratingValue = ((RatingAndSeekbarQuestionFragment) questionFragment).getRatingvalue();
                    // A rating of 0 leaves the earlier answer text in place, so a stored answer
                    // still passes the mandatory check.
                    if (ratingValue != 0) {
                        questionModel.yourAnswerText = "" + ratingValue;
                    }
                    if (questionModel.yourAnswerText.isEmpty() && questionModel.isMandatory) {
                        isAnyAnswerNull = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                    int seekbarProgress = ((RatingAndSeekbarQuestionFragment) questionFragment).getSeekbarProgress();
                    // A progress of -1 leaves the earlier answer text in place.
                    if (seekbarProgress != -1) {
                        questionModel.yourAnswerText = "" + seekbarProgress;
                    }
                    if (questionModel.yourAnswerText.isEmpty() && questionModel.isMandatory) {
                        isAnyAnswerNull = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                    String dateText = ((SingleAnswerQuestionFragment) questionFragment).edtAnswer.getText().toString().trim();
                    if (!dateText.isEmpty()) {
                        try {
                            SimpleDateFormat formatter;
                            formatter = new SimpleDateFormat(questionList.get(questionPostion).dateFormat);
                            Date date;
                            // Here the display text is always parsed as "MMM d, yyyy" before it is
                            // formatted with the question's pattern.
                            date = new SimpleDateFormat("MMM d, yyyy").parse(dateText);
                            String formattedDate = formatter.format(date.getTime());
                            questionModel.yourAnswerText = formattedDate;
                            if (questionModel.yourAnswerText.isEmpty() && questionModel.isMandatory) {
                                isAnyAnswerNull = true;
                            }
                        } catch (Exception e) {
                            // An unparseable date does not block the submission
                        }
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE) {
                    // The picked "id:name", or an empty string, becomes the answer text.
                    questionModel.yourAnswerText = userSelectedAnswer;
                    if (questionModel.yourAnswerText.isEmpty() && questionModel.isMandatory) {
                        isAnyAnswerNull = true;
                    }
                }
            }
            if (isAnyAnswerNull) {
                storeRecentModels();
            } else {
                // Stops at the first question with a real answer. A choice model with text "" and
                // list ["A"] counts as answered, and one whose text is "::skipped::" with an empty
                // list does not.
                for (QuestionsModel model : questionList) {
                    if (model.questionType == 1 || model.questionType == 0) {
                        if (model.yourAnswerText == null || model.yourAnswerText.isEmpty() || model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            if (model.yourAnswerList == null || model.yourAnswerList.isEmpty()) {
                                continue;
                            }
                        }
                    } else {
                        if (model.yourAnswerText == null || model.yourAnswerText.trim().isEmpty() || model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            continue;
                        }
                    }
                    isAnyQuestionAnswered = true;
                    break;
                }
                // Ask for confirmation when every question was skipped
                if (!isAnyQuestionAnswered) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                    builder.setMessage(getString(R.string.str_continue_survey_submission));
                    builder.setPositiveButton(getString(R.string.ok), new SurveyConfirmListener(SurveyActivity.this));
                    builder.setNegativeButton(getString(R.string.cancel_txt), new SurveyDismissDialogListener(SurveyActivity.this));
                    AlertDialog dialog = builder.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
                } else {
                    canShowPrompts();
                }
            }
        } else if (view.getId() == R.id.btn_previous) {
            // There is no lower bound here: showQuestionFragment ignores a negative index, and
            // Previous is hidden once the index reaches 0.
            questionPostion--;
            if (questionPostion > 0) {
                btnPrevious.setVisibility(View.VISIBLE);
                Utility.hideKeyboard(_instance.get());
            } else {
                btnPrevious.setVisibility(View.GONE);
            }
            // Goes back with the right-slide animation. Next is then shown and Submit hidden,
            // whatever showQuestionFragment set.
            showQuestionFragment(true);
            btnNext.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        } else if (view.getId() == R.id.info_view) {
            // The info icon's listener is registered in updateAnonymousView.
            UiUtility.showAnonymousInfoPopup(view, _instance.get());
        }
    }

    /**
     * Does nothing when questionPostion is outside the list, for example after the last submit or
     * below 0.
     */
    private void showQuestionFragment(boolean isBack) {
        if (questionPostion <= quiz.questions.size() - 1 && questionPostion >= 0) {
            // On the last question Next gives way to Submit, and Previous is hidden only when the
            // survey has a single question.
            if (questionPostion == quiz.questions.size() - 1) {
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
                Utility.hideKeyboard(_instance.get());
                if (questionList.size() == 1) {
                    btnPrevious.setVisibility(View.GONE);
                } else {
                    btnPrevious.setVisibility(View.VISIBLE);
                }
            } else if (questionPostion == 0) {
                if (questionList.size() == 1) {
                    btnNext.setVisibility(View.GONE);
                    btnPrevious.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrevious.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                }
            } else {
                btnNext.setVisibility(View.VISIBLE);
                btnPrevious.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
                Utility.hideKeyboard(_instance.get());
            }
            quizNameText.setText(quiz.quizTitle);
            // A new fragment is made on each call. A type that matches no branch leaves
            // questionFragment as it was.
            if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                questionFragment = new MultichoiceQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                questionFragment = new DescriptiveQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                questionFragment = new RatingAndSeekbarQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                questionFragment = new RatingAndSeekbarQuestionFragment();
            } else if (questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE
                    || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE
                    || questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                questionFragment = new SingleAnswerQuestionFragment();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Going forward slides left, and going back uses the right-slide animations.
            if (!isBack) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
            }
            fragmentTransaction.replace(R.id.question_lyt, questionFragment);
            // commitAllowingStateLoss lets the swap run even after the activity's state was saved,
            // and that state loss is accepted.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * screen 0 gives the intro text, and any other value gives the "answering anonymously" text
     * built with the survey's singular name.
     */
    private void updateAnonymousView(int screen) {
        if (quiz.isAnonymousQuizSurvey) {
            anonymousLayout.setVisibility(View.VISIBLE);
            TextView anonymousView = (TextView) anonymousLayout.findViewById(R.id.anonymous_view);
            // Caps the text width at the display width minus 40dp.
            anonymousView.setMaxWidth(UiUtility.getDisplayPixelWidth(_instance.get()) - UiUtility.dpToPx(_instance.get(), 40));
            if (screen == 0) {
                anonymousView.setText(R.string.responses_are_anonymous);
            } else {
                anonymousView.setText(String.format(getString(R.string.answering_survey_anonymously), ConfigurationCache.SurveySingularName.toLowerCase()));
            }
            anonymousLayout.findViewById(R.id.info_view).setOnClickListener(_instance.get());
        } else {
            anonymousLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way to get back to the survey.
     */
    private void showErrorDialog(String str, final boolean isLast) {

        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        quizLayout.setVisibility(View.VISIBLE);
                        // If a middle question failed, the user returns to the question that was
                        // in flight, and processingQuestionNo is reset to 0.
                        if (!isLast) {
                            questionPostion = quiz.processingQuestionNo;
                            quiz.processingQuestionNo = 0;
                        } else {
                            // After a final submit, canShowPrompts has already moved
                            // questionPostion one past the end. With 5 questions it goes from 5
                            // back to 4, and the layout hidden by submitAnswer is shown again.
                            questionPostion = questionPostion - 1;
                            updateAnonymousView(1);
                        }
                        showQuestionFragment(true);
                    }
                });
        AlertDialog dialog = builder.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog,getString(R.string.error_dialog_title));
    }

    /**
     * Despite its name, this only shows the mandatory-answer dialog with one OK button.
     */
    private void storeRecentModels() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(getString(R.string.str_mandatory_survey));
        builder.setPositiveButton(getString(R.string.ok), new MandatorySurveyDialogDismissListener(SurveyActivity.this));
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(SurveyActivity.this));
    }

    /**
     * True when the user is past the first question and the model at processingQuestionNo has not
     * reached status 2. With processingQuestionNo 2 at status 1 and questionPostion 3, it returns
     * true, and the callers abandon the step.
     */
    private boolean restoreRecentModels() {
        if (questionPostion != 0 && questionList.get(quiz.processingQuestionNo).requestStatus != 2) {
            return true;
        }
        return false;
    }


    /**
     * Despite its name, this shows the intro fragment in feedback mode with "isFeedback" true,
     * pushes it on the back stack and makes the layout visible.
     */
    private void launchCameraCapture() {
        Bundle extras = new Bundle();
        extras.putBoolean("isFeedback", true);
        questionFragment = new HowItWorksQuizFragment();
        questionFragment.setArguments(extras);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.question_lyt, questionFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        quizLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets isActivityPerformed before finishing and hides the keyboard, then plays the
     * slide-to-bottom exit transition.
     */
    final void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * Becomes true on the first submit and is never reset. It decides whether leaving needs the
     * quit confirmation.
     */
    boolean answerSubmitted = false;

    /**
     * optionID is the answer already encoded as JSON: a quoted string or an array. The request is
     * sent with the current questionPostion, before canShowPrompts increments it.
     */
    void submitAnswer(String optionID, boolean isLastQuestion) {
        answerSubmitted = true;
        // For the last question the whole layout is hidden behind the progress bar until the
        // response shows the feedback fragment, or until the error dialog restores it.
        if (isLastQuestion) {
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        }
        RequestUtility.submitSurveyAnswerRequest(_instance.get(), quiz, questionPostion, optionID, isLastQuestion);
    }

    /**
     * Response of the Services
     */

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        // Turns each response into a Handler message for handleUI. On the skip-failure paths it
        // returns null, and otherwise it returns the original response.
        Log.d(TAG,"cacheModified() : BEGIN");

        HashMap<String, Object> ResposeDetails = mTransaction.mResponse.response;

        String errorMessage = null;
        int iRequestType = mTransaction.requestType;
        boolean isLast = false;

        // A null response map, or one without "error_code", sends no message.
        if (ResposeDetails != null) {
            if (ResposeDetails.containsKey("error_code")) {
                String errCode = (String) ResposeDetails.get("error_code");

                // Code "200" may still carry an "error" map. That map and an invalid-session "CO"
                // are both sent as what 2 errors.
                if (errCode.equals("200")) {
                    if (ResposeDetails.containsKey("error")) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        HashMap<String, String> error = (HashMap<String, String>) ResposeDetails.get("error");
                        errorMessage = error.get("message");

                        // requestParam[2] is read as a "true"/"false" string. With two or fewer
                        // params, isLast stays false.
                        if (mTransaction.requestParam != null && mTransaction.requestParam.length > 2) {
                            isLast = Boolean.parseBoolean(mTransaction.requestParam[2]);
                        }
                        // A failed 399 request that is not the last one and is marked isSkipped in
                        // extraInfo is dropped. No message is sent, and null is returned.
                        if (iRequestType == 399 && !isLast) {
                            HashMap extraInfo = (HashMap) mTransaction.extraInfo;
                            if (extraInfo != null && extraInfo.containsKey("isSkipped")) {
                                boolean isSkipped = (boolean) extraInfo.get("isSkipped");
                                if (isSkipped) {
                                    return null;
                                }
                            }
                        }
                        HashMap<String, Object> map1 = new HashMap<String, Object>();
                        map1.put("errormsg", errorMessage);
                        map1.put("isLast", isLast);
                        // Sent as what 2 with arg2 4. handleUI then shows the error dialog for
                        // type 399, or otherwise a toast.
                        Message message = mHandler.obtainMessage(2, iRequestType, 4, map1);
                        mHandler.sendMessage(message);
                    } else {
                        if (!ResposeDetails.containsKey("CO")) {
                            // The detail data goes to handleUI as what 1 with arg2 3. handleUI
                            // reads "quizdata" from it.
                            if (iRequestType == 398) {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                HashMap<String, Object> map1 = (HashMap<String, Object>) ResposeDetails.get("data");
                                Message message = mHandler.obtainMessage(1, iRequestType, 3, map1);
                                mHandler.sendMessage(message);
                            } else if (iRequestType == 399) {

                                HashMap<String, Object> map1 = (HashMap<String, Object>) ResposeDetails.get("data");
                                // When the successful submit was the last one, the navigation row
                                // is hidden and the feedback fragment shown right here, because
                                // handleUI ignores 399 data messages.
                                if (mTransaction.requestParam != null && mTransaction.requestParam[2].equalsIgnoreCase("true")) {
                                    nextPreviousLayout.setVisibility(View.GONE);
                                    bottomView.setVisibility(View.GONE);
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.GONE);
                                    anonymousLayout.setVisibility(View.GONE);
                                    launchCameraCapture();
                                    confirmLayout.setVisibility(View.GONE);
                                }
                                Message message = mHandler.obtainMessage(1, iRequestType, 3, map1);
                                mHandler.sendMessage(message);

                            }

                            // A 397 response hides the progress bar, and its data message is
                            // ignored by handleUI.
                            if (iRequestType == 397) {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                HashMap<String, Object> map1 = (HashMap<String, Object>) ResposeDetails.get("data");
                                Message message = mHandler.obtainMessage(1, iRequestType, 3, map1);
                                mHandler.sendMessage(message);
                            }
                        } else {
                            String code = (String) ResposeDetails.get("CO");
                            // Only the invalid-session code sends a message, and it uses the
                            // not_authorized text. Other "CO" values are dropped.
                            if (code.equals("HANDLE_INVALID_SESSION")) {
                                HashMap<String, Object> map1 = new HashMap<String, Object>();
                                map1.put("errormsg", getString(R.string.not_authorized));
                                map1.put("isLast", isLast);
                                Message message = mHandler.obtainMessage(2, iRequestType, 4, map1);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                } else {

                    // Any code other than "200" is reported with the malformed-URL text as what 1
                    // and arg2 4. For type 399 handleUI shows the error dialog, and for other
                    // types it closes the screen.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    if (mTransaction.requestParam != null && mTransaction.requestParam.length > 2) {
                        isLast = Boolean.parseBoolean(mTransaction.requestParam[2]);
                    }
                    if (iRequestType == 399 && !isLast) {
                        HashMap extraInfo = (HashMap) mTransaction.extraInfo;
                        if (extraInfo != null && extraInfo.containsKey("isSkipped")) {
                            boolean isSkipped = (boolean) extraInfo.get("isSkipped");
                            if (isSkipped) {
                                return null;
                            }
                        }
                    }
                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("errormsg", getString(R.string.EXP_MALFORMED_URL));
                    map1.put("isLast", isLast);
                    Message message = mHandler.obtainMessage(1, iRequestType, 4, map1);
                    mHandler.sendMessage(message);
                }
            }
        }
        Log.d(TAG,"cacheModified() : END");
        // Returned even after an error has been sent as a message.
        return mTransaction.mResponse;

    }

    public int getQuestionPostion() {
        return questionPostion;
    }

    /**
     * Set by onActivityResult to "id:name" for a picked team or colleague, or to "" when the
     * picker returns nothing. It is cleared when a team or user question advances.
     */
    protected String userSelectedAnswer = "";

    /**
     * Ignores order, and returns false for a null target. list must not be null. With list [A, B]
     * and target [A, A], the sizes match and each target item is found, so the result is true.
     */
    public boolean isArrayequals(ArrayList<String> list, ArrayList<String> target) {
        if (target == null)
            return false;
        if (list.size() != target.size())
            return false;
        for (int i = 0; i < target.size(); i++) {
            boolean contains = list.contains(target.get(i));
            if (!contains) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        // Request codes 225 and 0 match the startActivityForResult calls in openProjectList and
        // openColleagueList. Cancelled results change nothing.
        switch (requestCode) {
            case 225:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = Data.getExtras();
                    selectedProjectId = extras
                            .getStringArrayList("data");
                    if (selectedProjectId != null && selectedProjectId.size() > 0) {
                        Project newProject = null;
                        // Only the first selected id is used. It is looked up as a project, then
                        // as a team.
                        newProject = MATeamsCache.getProject(selectedProjectId.get(0));
                        if (newProject == null) {
                            newProject = MATeamsCache.getTeam(selectedProjectId.get(0));
                        }
                        ((SingleAnswerQuestionFragment) questionFragment).setTeam(newProject);
                        // The answer is "id:name". A team with id 12 named Design gives
                        // "12:Design".
                        userSelectedAnswer = newProject.id + ":" + newProject.name;
                        Log.d(TAG, "onActivityResult: Project " + newProject.name);
                        Log.d(TAG, "onActivityResult: Project " + newProject.id);
                    } else {
                        ((SingleAnswerQuestionFragment) questionFragment).setTeam(null);
                        userSelectedAnswer = "";
                    }
                }
                break;
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = Data.getExtras();
                    colleagueList = extras.getStringArrayList("data");
                    if (colleagueList != null && (colleagueList.size() > 0)) {
                        // Only the first colleague is used, and the answer is built the same way
                        // as "id:name".
                        EngageUser ModelUser = MAColleaguesCache.getInstance().getColleague(colleagueList.get(0));
                        ((SingleAnswerQuestionFragment) questionFragment).setUser(ModelUser);
                        userSelectedAnswer = ModelUser.id + ":" + ModelUser.name;
                    } else {
                        ((SingleAnswerQuestionFragment) questionFragment).setUser(null);
                        userSelectedAnswer = "";
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is always consumed. On a question fragment nothing happens. On
        // DescriptiveAnswerFragment the back stack is popped, and questionFragment becomes the
        // second-to-last fragment in the manager. Anywhere else the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (questionFragment instanceof MultichoiceQuestionFragment
                    || questionFragment instanceof SingleAnswerQuestionFragment
                    || questionFragment instanceof RatingAndSeekbarQuestionFragment
                    || questionFragment instanceof DescriptiveQuestionFragment) {
                // The back key is consumed while a question is shown
            } else if (questionFragment instanceof DescriptiveAnswerFragment) {
                getSupportFragmentManager().popBackStack();
                questionFragment = getSupportFragmentManager().getFragments()
                        .get(
                                getSupportFragmentManager().getFragments().size() - 2);
            } else {
                handleBackKey();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The deferred path for onCreate: once the push service is up, the base class runs first and
     * then the setup in callOnCreate.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG,"onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d(TAG,"onServiceStartCompleted() : END ");
    }

    /**
     * The current colleagueList goes to the picker so its selection carries over.
     * Cache.selectedComposeUsers is cleared first. Request code 0 routes the result to
     * onActivityResult.
     */
    protected void openColleagueList() {
        Intent intent = new Intent(_instance.get(), AddCoworkerScreen.class);
        intent.putExtra("action", 0);
        intent.putExtra("list_type", 3);
        intent.putExtra("list_title",
                getString(R.string.select_colleagues));
        intent.putExtra("fromSurvey", true);
        intent.putStringArrayListExtra(
                "colleague_id_list", colleagueList);
        intent.putExtra("canServerSearch", true);
        isActivityPerformed = true;
        Cache.selectedComposeUsers.clear();
        startActivityForResult(intent, 0);
    }

    /**
     * "my_teams" is true only when the question's filter equals "my_teams", ignoring case.
     * Cache.selectedProjects is cleared first, and request code 225 routes the result back.
     */
    protected void openProjectList(QuestionsModel questionModel) {
        isActivityPerformed = true;
        Intent intent = new Intent(_instance.get(), SelectProjects.class);
        intent.putExtra("action", 10);
        intent.putExtra("whichTeam", "TEAM");
        if (selectedProjectId != null) {
            intent.putExtra("projectId", selectedProjectId);
        }
        if (questionModel != null && questionModel.filter != null && questionModel.filter.equalsIgnoreCase("my_teams")) {
            intent.putExtra("my_teams", true);
        } else {
            intent.putExtra("my_teams", false);
        }
        Cache.selectedProjects.clear();
        startActivityForResult(intent, 225);
    }

    /**
     * Shows the bar only while the activity is alive. progressBar must already be bound, which
     * callOnCreate does before its first call here.
     */
    @Override
    public void showProgressDialog() {
        if (UiUtility.isActivityAlive(_instance.get()))
            progressBar.setVisibility(View.VISIBLE);
    }

}
