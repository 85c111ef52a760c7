package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private String searchQuery = "";
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private boolean hasPendingUpdates;
    private Resources resources;
    private boolean awardIconEnabled;
    private View.OnClickListener itemClickListener;
    private OnChartValueSelectedListener chartValueListener;

    // This binds the quiz/survey block for categories 19, 20 and 23 and hides all six views for
    // any other category. Every branch sets visibility explicitly because recycled rows carry the
    // previous feed's state.
    private void bindQuizViews(LinearLayout quizFlag, RelativeLayout quizLayout, TextView counts, TextView actionButton, RelativeLayout quizPlayerCount, LinearLayout quiz_layout_root, final Feed feed) {
        String quizLabel;
        if (feed.intCategory == 19 || feed.intCategory == 20 || feed.intCategory == 23) {
            boolean isTestQuiz = Utility.isTestQuiz(feed);
            // Category 19 uses the quiz name; 20 and 23 use the survey name.
            quizLabel = feed.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;
            // The flag row appears if any marker applies. Each child text is then toggled on its
            // own so a recycled row keeps no stale marker.
            if (isTestQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {
                quizFlag.setVisibility(View.VISIBLE);
                if (feed.isquizMandatory) {
                    ((TextView) quizFlag.findViewById(R.ViewIds.quiz_text1)).setText(R.string.mandatory_quiz);
                    quizFlag.findViewById(R.ViewIds.quiz_text1).setVisibility(View.VISIBLE);
                } else {
                    quizFlag.findViewById(R.ViewIds.quiz_text1).setVisibility(View.GONE);
                }

                View quiz_text2 = quizFlag.findViewById(R.ViewIds.quiz_text2);
                if (isTestQuiz) {
                    ((TextView) quiz_text2).setText(String.format(contextRef.get().getString(R.string.test_quiz), quizLabel));
                    quizFlag.findViewById(R.ViewIds.quiz_text2).setVisibility(View.VISIBLE);
                } else {
                    quiz_text2.setVisibility(View.GONE);
                }

                // The anonymous marker shows only for category 20, even if the flag is set
                // elsewhere.
                if (feed.intCategory == 20 && feed.isAnonymousQuizSurvey)
                    quizFlag.findViewById(R.ViewIds.quiz_text3).setVisibility(View.VISIBLE);
                else
                    quizFlag.findViewById(R.ViewIds.quiz_text3).setVisibility(View.GONE);
            } else {
                quizFlag.setVisibility(View.GONE);
            }
            quizLayout.setVisibility(View.VISIBLE);

            // The lowercase form is used inside sentences; the label as-is goes into the button
            // and closes texts.
            String quizName = quizLabel.toLowerCase();

            // This resets the default quiz look before the category 23 override, so a row recycled
            // from a category 23 feed gets its background and image back.
            quizLayout.setBackgroundResource(R.color.quiz_feed_list_bg);
            quizLayout.findViewById(R.ViewIds.quiz_image).setVisibility(View.VISIBLE);
            quizLayout.findViewById(R.ViewIds.quiz_fontawsome_image).setVisibility(View.GONE);
            // Category 23 shows only a read-more button with an empty count line and returns here.
            // None of the player-list, button-state or status steps below run for it.
            if (feed.intCategory == 23) {
                quizLayout.findViewById(R.ViewIds.quiz_image).setVisibility(View.GONE);
                quizLayout.findViewById(R.ViewIds.quiz_fontawsome_image).setVisibility(View.VISIBLE);
                quizLayout.setBackgroundResource(android.R.color.transparent);
                quizLayout.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.str_read_full_msg);
                actionButton.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.black));
                ((TextView) quizFlag.findViewById(R.ViewIds.quiz_text1)).setText(R.string.mandatory_quiz);
                quizFlag.findViewById(R.ViewIds.quiz_text1).setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                counts.setVisibility(View.VISIBLE);
                counts.setText("");
                return;
            }
            if (feed.intCategory == 20) { // survey
                ((ImageView) quizLayout.findViewById(R.ViewIds.quiz_image)).setImageResource(R.drawable.survey_icon);
            } else {
                ((ImageView) quizLayout.findViewById(R.ViewIds.quiz_image)).setImageResource(R.drawable.quiz_icon);
            }

            // Zero questions hides the count. Exactly 1 uses the singular string, and any other
            // count uses the plural.
            if (feed.noOfQuestions != 0) {
                counts.setVisibility(View.VISIBLE);
                counts.setText(feed.noOfQuestions + " " + (feed.noOfQuestions == 1 ? contextRef.get().getString(R.string.str_question) : contextRef.get().getString(R.string.str_questions)));
            } else {
                counts.setVisibility(View.GONE);
            }

            // The button is shown here and may be hidden again at the end of the state chain when
            // no state matches.
            actionButton.setVisibility(View.VISIBLE);
            if (!feed.quizUserNameList.isEmpty()) {
                quizPlayerCount.setVisibility(View.VISIBLE);
                TextView quizPlayerTxt;
                String quizPlayerStr;
                View.OnClickListener listener;
                // to display player list
                if (feed.intCategory == 20
                        && feed.isAnonymousQuizSurvey
                ) {
                    // An anonymous survey shows only a total, with no names and a null listener
                    // that clears one left by a recycled row. For example, 3 names plus hidden
                    // count "4" gives 7. parseInt throws on a non-numeric count.
                    int totalUsers = feed.quizUserNameList.size();
                    if (feed.hidden_player_count != null && !feed.hidden_player_count.isEmpty())
                        totalUsers += Integer.parseInt(feed.hidden_player_count);
                    quizPlayerStr = "<b>" + totalUsers + " " +
                            (totalUsers == 1 ?
                                    resources.getString(R.string.str_user) + "</b>" + " " + resources.getString(R.string.str_has_taken)
                                    :
                                    resources.getString(R.string.str_users) + "</b>" +
                                            " " + resources.getString(R.string.str_have_taken)
                            ) + " " + quizName;
                    listener = null;
                } else {
                    quizPlayerStr = CommonHelpers.concatThree("<b>", TextUtils.join(", ", feed.quizUserNameList), "</b>");
                    // This branch reads hidden_player_count without a null check. "0" is treated
                    // like empty, and "1" picks the singular "other".
                    if (!feed.hidden_player_count.isEmpty() && !feed.hidden_player_count.equals("0")) {
                        quizPlayerStr = CommonHelpers.newBuilderConcatTwo(quizPlayerStr, " ")
                                .append(resources.getString(R.string.str_and)).append(" ")
                                .append("<b>")
                                .append(feed.hidden_player_count)
                                .append(feed.hidden_player_count.equals("1") ?
                                        CommonHelpers.newBuilderFromString(" ").append(resources.getString(R.string.other)).toString()
                                        :
                                        CommonHelpers.newBuilderFromString(" ")
                                                .append(resources.getString(R.string.others)).append("</b>")
                                                .append(" ").append(resources.getString(R.string.str_have_taken)).append(" ").append(quizName).toString()
                                ).toString();
                    } else {
                        // Verb agreement follows the number of listed names: 1 gives has taken,
                        // and any other count gives have taken.
                        int playerCount = feed.quizUserNameList.size();
                        quizPlayerStr = CommonHelpers.newBuilderConcatTwo(quizPlayerStr, " ")
                                .append((playerCount == 1) ? resources.getString(R.string.str_has_taken) : resources.getString(R.string.str_have_taken))
                                .append(" ")
                                .append(quizName)
                                .toString();
                    }
                    // The feed id travels on the view tag; the listener reads it back from the
                    // clicked view.
                    quizPlayerCount.setTag(feed.id);
                    listener = view -> {
                        final String intCategory = feed.category;
                        String feedID = (String) view.getTag();
                        Intent intent = new Intent(activityRef.get(), QuizPlayerList.class);
                        intent.putExtra("feedID", feedID);
                        intent.putExtra("category", intCategory);
                        // The host activity is flagged before launch so it can react on return.
                        // This uses the same request code as openQuizActivity.
                        if (activityRef.get() instanceof ColleagueProfileView) {
                            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
                            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
                        } else if (activityRef.get() instanceof ProjectWallScreen)
                            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
                        else if (activityRef.get() instanceof BaseActivity)
                            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
                        // The weak reference is read at click time; the listener relies on the
                        // activity still being present.
                        activityRef.get().startActivityForResult(intent, 13);
                    };
                }
                // A null listener is set deliberately, so anonymous rows lose any earlier click
                // handler.
                quizPlayerCount.setOnClickListener(listener);
                quizPlayerTxt = quizPlayerCount.findViewById(R.ViewIds.quiz_players_txt);
                quizPlayerTxt.setText(KUtility.INSTANCE.fromHtml(quizPlayerStr));
            } else {
                quizPlayerCount.setVisibility(View.GONE);
            }

            // This records which branch set the button: 0 for none, 1 for start, 2 for resume, 3
            // for view result. The status text below depends on it. isQuizCompleted -1 leads to
            // start, 0 to resume, and 1 to result.
            int actionBtnState = 0;
            // When fromUserId equals Engage.felixId, start is offered only for a test quiz or a
            // category 20 feed.
            if (feed.isQuizEnabled && (feed.isQuizCompleted == -1) && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 1;
                actionButton.setText(String.format(contextRef.get().getString(R.string.start_quiz), quizLabel));
                actionButton.setOnClickListener(view -> openQuizActivity(view, false, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(actionButton);
            } else if (feed.isQuizEnabled && (feed.isQuizCompleted == 0) && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 2;
                actionButton.setOnClickListener(view -> openQuizActivity(view, false, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setText(String.format(contextRef.get().getString(R.string.str_resume_quiz), quizLabel));
                actionButton.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(actionButton);
            } else if ((feed.intCategory == 19) && (feed.isQuizCompleted == 1) && (isTestQuiz || !feed.fromUserId.equals(Engage.felixId))) {
                actionBtnState = 3;
                actionButton.setText(R.string.view_my_result);
                actionButton.setOnClickListener(view -> openQuizActivity(view, true, feed.intCategory));
                actionButton.setTag(feed.id);
                actionButton.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                actionButton.setTextColor(contextRef.get().getResources().getColor(R.color.theme_color));
                PressEffectHelper.attach(actionButton);
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // This becomes 1 if the description, end-date or status line is shown; the root is
            // hidden only when none are.
            int showStatusLayout = 0;
            if ((feed.strippedDesc != null) && (!feed.strippedDesc.isEmpty())) {
                quiz_layout_root.findViewById(R.ViewIds.quiz_desc_text).setVisibility(View.VISIBLE);
                ((TextView) quiz_layout_root.findViewById(R.ViewIds.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(feed.strippedDesc));
                showStatusLayout = 1;
            } else {
                quiz_layout_root.findViewById(R.ViewIds.quiz_desc_text).setVisibility(View.GONE);
            }

            // expireOn is parsed as a long for formatting; a non-numeric value throws. A closed
            // quiz uses the lowercase name in its text, and an open one uses the label plus the
            // time.
            if (feed.isEndDateEnabled && (feed.expireOn != null) && (!feed.expireOn.isEmpty())) {
                quiz_layout_root.findViewById(R.ViewIds.quiz_end_date_text).setVisibility(View.VISIBLE);
                String endTimeStr;
                if (!feed.isQuizEnabled) {
                    endTimeStr = CommonHelpers.newBuilderFromString("<font color='0xff1d1d'>")
                            .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closed)).toString(), quizName))
                            .append("</font></i>")
                            .toString();
                } else {
                    endTimeStr = new StringBuilder()
                            .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closes)).toString(), quizLabel))
                            .append("</i>")
                            .append(" ")
                            .append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.expireOn))).toString();
                }
                ((TextView) quiz_layout_root.findViewById(R.ViewIds.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(endTimeStr));
                showStatusLayout = 1;
            } else if (feed.isQuizEnabled) {
                quiz_layout_root.findViewById(R.ViewIds.quiz_end_date_text).setVisibility(View.GONE);
            } else {
                quiz_layout_root.findViewById(R.ViewIds.quiz_end_date_text).setVisibility(View.VISIBLE);
                String endTimeStr = new StringBuilder().append("<font color='0xff1d1d'>")
                        .append(String.format(CommonHelpers.newBuilderFromString("<i>").append(resources.getString(R.string.quiz_closed)).toString(), quizName))
                        .append("</font></i>").toString();
                ((TextView) quiz_layout_root.findViewById(R.ViewIds.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(endTimeStr));
                showStatusLayout = 1;
            }

            // Status is tied to button visibility, so it must run after the button-state chain has
            // possibly hidden the button.
            if (actionButton.getVisibility() == View.VISIBLE) {
                quiz_layout_root.findViewById(R.ViewIds.quiz_status_text).setVisibility(View.VISIBLE);
                String statusText = "<i>" + resources.getString(R.string.str_your_status) + " ";
                if ((feed.isQuizCompleted == -1) && (actionBtnState == 1)) {
                    statusText = CommonHelpers.newBuilderFromString(statusText)
                            .append(resources.getString(R.string.str_not_yet_taken))
                            .append(" ")
                            .append(quizName)
                            .append("</i>")
                            .toString();
                } else if (actionBtnState == 2) {
                    // For example, answeredCount 3 and noOfQuestions 10 give "3/10" followed by
                    // the answered text.
                    statusText = CommonHelpers.newBuilderFromString(statusText)
                            .append(feed.answeredCount).append("/").append(feed.noOfQuestions)
                            .append(" ")
                            .append(resources.getString(R.string.str_questions_answered))
                            .append("</i>")
                            .toString();
                } else if (actionBtnState == 3) {
                    // In state 3 with no takenOn, only the "your status" prefix is shown.
                    if ((feed.takenOn != null) && (!feed.takenOn.isEmpty())) {
                        String takenOn = CommonHelpers.newBuilderFromString(statusText).append(resources.getString(R.string.str_you_took)).append(" ").append(quizName).append(" ").append(resources.getString(R.string.str_on)).append(" ").append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))).append("</i>").toString();
                        statusText = takenOn;
                    }
                }
                ((TextView) quiz_layout_root.findViewById(R.ViewIds.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(statusText));
                showStatusLayout = 1;
            } else {
                quiz_layout_root.findViewById(R.ViewIds.quiz_status_text).setVisibility(View.GONE);
            }

            // This must stay after the button-driven status block: for a completed survey it
            // overwrites that line with the taken-on text, or just the prefix when takenOn is
            // empty.
            if (feed.intCategory == 20
                    && feed.isQuizCompleted == 1
            ) {
                quiz_layout_root.findViewById(R.ViewIds.quiz_status_text).setVisibility(View.VISIBLE);
                String takenOn = "<i>" + resources.getString(R.string.str_your_status) + " ";

                if ((feed.takenOn != null) && (!feed.takenOn.isEmpty()))
                    takenOn = CommonHelpers.newBuilderFromString(takenOn).append(resources.getString(R.string.str_you_took)).append(" ").append(quizName).append(" ").append(resources.getString(R.string.str_on)).append(" ").append(TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))).append("</i>").toString();
                ((TextView) quiz_layout_root.findViewById(R.ViewIds.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(takenOn));
                showStatusLayout = 1;
            }

            // This is the single place that decides the root's visibility for quiz categories.
            if (showStatusLayout == 1) {
                quiz_layout_root.setVisibility(View.VISIBLE);
                return;
            }
            quiz_layout_root.setVisibility(View.GONE);
            return;
        }
        // For non-quiz categories, everything is hidden so recycled quiz rows do not leak into
        // other feeds.
        quizFlag.setVisibility(View.GONE);
        quizLayout.setVisibility(View.GONE);
        counts.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        quizPlayerCount.setVisibility(View.GONE);
        quiz_layout_root.setVisibility(View.GONE);
    }

    // The row is shown only for i > 0. The margin flag is adapter-wide, so only the first call
    // sets a zero left margin and every later call uses -20 px, overlapping the view before it.
    // The flag is never cleared in these methods.
    private void bindFeedView(int i, View feedView, Feed feed) {
        if (i > 0) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) feedView.getLayoutParams();
            if (!hasPendingUpdates) {
                lp1.setMargins(0, 0, 0, 0);
                hasPendingUpdates = true;
            } else {
                lp1.setMargins(-20, 0, 0, 0);
            }
            // The feed is set as tag for itemClickListener, which is shared by every row.
            feedView.setTag(feed);
            feedView.setVisibility(View.VISIBLE);
            feedView.setOnClickListener(itemClickListener);
            feedView.setLayoutParams(lp1);
        } else {
            feedView.setVisibility(View.GONE);
        }
    }

    // The tag is either an Integer position or a HashMap with pos, optionList and feedLink.
    // itemClickListener must handle both shapes.
    private void bindOptionTag(View v, int pos, ArrayList<Integer> optionList, List<String> feedLink) {

        v.setVisibility(View.VISIBLE);
        if (optionList == null) {
            v.setTag(pos);
        } else {
            HashMap<String, Object> tag = new HashMap<>();
            tag.put("pos", pos);
            tag.put("optionList", optionList);
            tag.put("feedLink", feedLink);
            v.setTag(tag);
        }
        v.setOnClickListener(itemClickListener);
    }

    // Category 19 opens QuizActivity, and every other category, 23 included, opens SurveyActivity.
    // The view tag must be the String feed id set by the binder.
    private void openQuizActivity(View view, boolean showResults, int category) {
        final String quizFeedID = (String) view.getTag();
        Intent intent;
        if (category == 19) {
            intent = new Intent(activityRef.get(), QuizActivity.class);
        } else {
            intent = new Intent(activityRef.get(), SurveyActivity.class);
        }
        intent.putExtra("quizFeedID", quizFeedID);
        intent.putExtra("showResults", showResults);
        if (activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
        } else if (activityRef.get() instanceof ProjectWallScreen)
            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
        else if (activityRef.get() instanceof BaseActivity)
            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
        activityRef.get().startActivityForResult(intent, 13);
    }

    // Category -1 or any unmapped category hides the icon. Category 0 shows the award icon only
    // while awardIconEnabled is false; otherwise it falls through to hidden.
    private void setCategoryIcon(ImageView icon, Feed feed) {
        int iconResource;
        if (feed.intCategory != -1) {
            icon.setVisibility(View.VISIBLE);
            if (feed.intCategory == 1)
                iconResource = R.drawable.gifts;
            else if (feed.intCategory == 2)
                iconResource = R.drawable.poke;
            else if (feed.intCategory == 3)
                iconResource = R.drawable.idea;
            else if (feed.intCategory == 8 || feed.intCategory == 9)
                iconResource = R.drawable.post;
            else if (feed.intCategory == 5)
                iconResource = R.drawable.task;
            else if (feed.intCategory == 0 && !awardIconEnabled)
                iconResource = R.drawable.award;
            else if (feed.intCategory == 10)
                iconResource = R.drawable.release;
            else if (feed.intCategory == 14) {
                iconResource = R.drawable.question;
            } else if (feed.intCategory == 16)
                iconResource = R.drawable.tracker;
            else if (feed.intCategory == 15) {
                iconResource = R.drawable.page_feed_icon;
            } else if (feed.intCategory == 6) { // chart glyph drawn from the branding font
                // Category 6 draws a glyph instead of a resource, so it returns before
                // setImageResource. The padding is in pixels.
                icon.setImageDrawable(new FontDrawable.Builder(activityRef.get(), '\uf080', Utility.getBrandingFont(activityRef.get())).setColor(ContextCompat.getColor(activityRef.get(), R.color.black)).setSizeDp(10).build());
                icon.setPadding(15, 15, 15, 15);
                return;
            } else if (feed.intCategory == 11) {
                iconResource = R.drawable.wiki;
            } else if (feed.intCategory == 13) {
                iconResource = R.drawable.idea_camp;
            } else {
                icon.setVisibility(View.GONE);
                return;
            }
            icon.setImageResource(iconResource);
            return;
        }
        icon.setVisibility(View.GONE);
    }
}
