package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is held through a SoftReference and the activity through a WeakReference, so the
 * adapter does not keep them alive; each get() may return null once they are collected.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CacheManager {

    private SoftReference<Context>                contextRef;
    private WeakReference<Activity>               activityRef;
    private OnLoadMoreListener                    loadMoreListener;
    private View.OnClickListener                  itemClickListener;
    private OnChartValueSelectedListener chartValueListener;
    private boolean                               awardIconEnabled;

    // This method binds a single feed or comment item to all its views and manages visibility
    private void bindFeedItem(TextView feedHeader, TextView categoryLabel, View eventDialogView, View attachLayout,
                              View progressBar, LinearLayout integrationFeedLayout, LinearLayout labelLayout,
                              Object object, Comment comment, LinearLayout integrationFields, TextView richTextView,
                              int position, LinearLayout ccTeamLayout, LinearLayout awardLayoutDetail,
                              CustomWebView webView, ProgressBar progressWeb, LinearLayout commentIntegrationFields) {
        // check if is it a comment
        if (comment == null) {
            // object must be a Feed in both branches. In the comment branch it is the parent feed,
            // and the text comes from comment.
            Feed feed = (Feed) object;
            LinearLayout labelParent = null;

            // highlight categories 19 and 20 with the quiz background
            if (feed.intCategory == 19 || feed.intCategory == 20) {
                feedHeader.setTypeface(feedHeader.getTypeface(), Typeface.BOLD);
                // The header must sit two levels inside a LinearLayout, or the cast throws. The
                // background is set in both branches so recycled rows lose the previous row's
                // colour.
                labelParent = (LinearLayout) feedHeader.getParent().getParent();
                labelParent.setBackgroundResource(R.color.quiz_feed_bg);
            } else {
                // A null typeface is passed because reapplying the view's current typeface with
                // NORMAL keeps the bold left from a recycled quiz row.
                feedHeader.setTypeface(null, Typeface.NORMAL);
                labelParent = (LinearLayout) feedHeader.getParent().getParent();
                labelParent.setBackgroundResource(R.color.white);
            }

            String feedTxt;
            // Translated text is used only when the flag is set and the translation is non-empty.
            // Otherwise the full message is shown.
            if (feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) {
                feedTxt = feed.feedTranslatedText;
            } else {
                feedTxt = feed.fullFeedMessage;
            }

            // Team requests and category 18 always take this path. Category 16 takes it only with
            // subcategory R or M, non-empty extra properties and an integration layout.
            if (isTeamRequestFeed(feed) || feed.intCategory == 18
                    || (feed.intCategory == 16 && feed.subCategory != null
                    && (feed.subCategory.equalsIgnoreCase("R")
                    || feed.subCategory.equalsIgnoreCase("M"))
                    && !feed.extraPropertiesMap.isEmpty() && integrationFeedLayout != null)) {
                awardLayoutDetail.setVisibility(View.GONE);
                integrationFeedLayout.setVisibility(View.VISIBLE);
                if (feed.intCategory == 18) {
                    labelLayout.setVisibility(View.GONE);
                } else {
                    setViewLabel(categoryLabel, feed.intCategory, feed);
                    labelLayout.setVisibility(View.VISIBLE);
                }

                ccTeamLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                attachLayout.setVisibility(View.GONE);
                feedHeader.setVisibility(View.GONE);
                integrationFields.setVisibility(View.VISIBLE);

                bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
                // Returning here skips the label, CC team and award handling further down.
                return;
            } else {
                integrationFields.setVisibility(View.GONE);

                // Category 7 shows only its stripped description. It returns before the label and
                // award sections, leaving awardLayoutDetail as it was.
                if (feed.intCategory == 7 && integrationFeedLayout != null) {
                    if (feed.strippedDesc != null && feed.strippedDesc.trim().length() > 0) {
                        integrationFeedLayout.setVisibility(View.VISIBLE);
                        integrationFeedLayout.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                        setHtmlText(feedHeader, feed.strippedDesc);
                    } else {
                        integrationFeedLayout.setVisibility(View.GONE);
                    }
                    labelLayout.setVisibility(View.GONE);
                    ccTeamLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                } else if (((feedTxt != null && feedTxt.trim().length() > 0) || feed.intCategory == 23 || feed.intCategory == 12 || feed.intCategory == 0) && integrationFeedLayout != null) {

                    integrationFeedLayout.setVisibility(View.VISIBLE);
                    integrationFeedLayout.findViewById(R.id.integration_feed_layout).setVisibility(View.GONE);
                    feedHeader.setMaxLines(feed.viewProperty.maxLineCountToShow);
                    feedHeader.setVisibility(View.VISIBLE);
                    // The text is cleared first so a recycled row never shows the previous feed's
                    // message in branches that set no text.
                    feedHeader.setText("");
                    if (feed.intCategory == -1) {
                        setHtmlText(feedHeader, feedTxt);
                    } else if (feed.intCategory == 4 || feed.isAcked) {
                        setHtmlText(feedHeader, feedTxt);
                    } else if (feed.intCategory == 12) {
                        if (feed.category.equals("V")) {
                            eventDialogView.findViewById(R.id.event_option_layout).setVisibility(View.VISIBLE);
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);
                            eventDialogView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                            ((TextView) eventDialogView.findViewById(R.id.feed_txt)).setText("");
                            // The RSVP button is shown only to viewers who are not the event's
                            // author. The author check compares Engage.felixId with fromUserId,
                            // ignoring case.
                            if (!Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                                String rsvpt = "";
                                if (feed.event_detail_hash != null && feed.event_detail_hash.length() > 0) {
                                    try {
                                        // The RSVP mode comes from the "rsvp" key of
                                        // event_detail_hash. A missing key or unparsable JSON
                                        // throws JSONException, is caught, and leaves rsvpt empty,
                                        // which is treated like "O" below.
                                        rsvpt = (String) new JSONObject(feed.event_detail_hash).get("rsvp");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // RSVP is offered only when the mode is empty or "O". Any other
                                // mode hides the button.
                                if (rsvpt.isEmpty() || rsvpt.equalsIgnoreCase("O")) {
                                    if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equalsIgnoreCase("")) {
                                        ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setText(Utility.getMessageFromValue(feed.feedEventRSVPValue, contextRef.get()));
                                        if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")) {
                                            // The background follows the saved answer: "N" is not
                                            // attending, "Y" is attending, any other non-blank
                                            // value is maybe. "N" and "Y" get white text; maybe
                                            // gets the summary colour.
                                            if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector);
                                            } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector);
                                            } else {
                                                eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);
                                            }
                                            if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                            } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
                                            } else {
                                                ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.msg_summary_color));
                                            }
                                        } else {
                                            eventDialogView.findViewById(R.id.rsvp_now).setBackgroundResource(R.drawable.addto_calendar_bg_selector);
                                        }
                                    } else {
                                        ((TextView) eventDialogView.findViewById(R.id.rsvp_now)).setText(R.string.str_rsvp_now);
                                    }
                                    eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.VISIBLE);
                                } else {
                                    eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                }
                            } else {
                                eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                            }
                            eventDialogView.findViewById(R.id.rsvp_now).setOnClickListener(itemClickListener);
                            // The click listener reads the feed from the default tag and the
                            // adapter position from the tag keyed by R.id.rsvp_now. The listener
                            // and tags are set even when the button is hidden.
                            eventDialogView.findViewById(R.id.rsvp_now).setTag(feed);
                            eventDialogView.findViewById(R.id.rsvp_now).setTag(R.id.rsvp_now, position);

                            eventDialogView.findViewById(R.id.add_to_calendar).setOnClickListener(itemClickListener);
                            eventDialogView.findViewById(R.id.add_to_calendar).setTag(feed);

                            MAThemeUtil.INSTANCE.setThemeToEventBtnFeed((TextView) eventDialogView.findViewById(R.id.add_to_calendar), contextRef.get());
                            MAThemeUtil.INSTANCE.setThemeToEventBtnFeed((TextView) eventDialogView.findViewById(R.id.rsvp_now), contextRef.get());
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.VISIBLE);

                            // A null or literal "null" date becomes "0" and is written back to the
                            // feed, so the parseLong calls below read epoch 0 instead of throwing.
                            // Any other non-numeric value still throws NumberFormatException.
                            if (feed.feedEventStartDate == null || feed.feedEventStartDate.equals("null"))
                                feed.feedEventStartDate = "0";
                            if (feed.feedEventEndDate == null || feed.feedEventEndDate.equals("null"))
                                feed.feedEventEndDate = "0";

                            Date strtDate = new Date(Long.parseLong(feed.feedEventStartDate));
                            Date endDate = new Date(Long.parseLong(feed.feedEventEndDate));
                            // duration in hours
                            long diff = (endDate.getTime() - strtDate.getTime()) / 3600000L;

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(strtDate);
                            // Calendar.DATE is the day of the month only, so the same-day test
                            // below ignores month and year. For example, the 5th of one month and
                            // the 5th of the next count as the same day.
                            int startDate = cal.get(Calendar.DATE);
                            cal.setTime(endDate);
                            int endSplittedDate = cal.get(Calendar.DATE);

                            String when = "";
                            long endAt = 0;
                            TextView feed_event_startTime = ((TextView) eventDialogView.findViewById(R.id.feed_event_start_time_txt));
                            TextView feed_event_tv_recLast = ((TextView) eventDialogView.findViewById(R.id.feed_event_rec_last));
                            // Once a recurring event's series start has passed, the line reads
                            // "started on" with the original start date. Below it goes the last
                            // occurrence if no next one exists and the last has ended, otherwise
                            // the next occurrence.
                            if (feed.isRecEvent && Long.parseLong(feed.feedEventRecStartDate) <= System.currentTimeMillis()) {
                                when = contextRef.get().getString(R.string.str_started_on) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate));
                                feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(when));
                                feed_event_tv_recLast.setVisibility(View.VISIBLE);
                                String previousOccurrence = "";
                                if (feed.feedEventNextRecEndDate == null && feed.feedEventLastRecEndDate != null && Long.parseLong(feed.feedEventLastRecEndDate) < System.currentTimeMillis()) {
                                    endAt = Long.parseLong(feed.feedEventLastRecEndDate);
                                    previousOccurrence = contextRef.get().getString(R.string.str_last_rec_on) + TimeUtility.formatTimeForEvent(endAt);
                                    feed_event_tv_recLast.setText(KUtility.INSTANCE.fromHtml(previousOccurrence));
                                } else if (feed.feedEventNextRecEndDate != null) {
                                    endAt = Long.parseLong(feed.feedEventNextRecEndDate);
                                    previousOccurrence = contextRef.get().getString(R.string.str_next_rec_on) + TimeUtility.formatTimeForEvent(endAt);
                                    feed_event_tv_recLast.setText(KUtility.INSTANCE.fromHtml(previousOccurrence));
                                }
                            } else {
                                when = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate));
                                feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(when));
                                feed_event_tv_recLast.setVisibility(View.GONE);
                            }

                            String currentTimeZone = TimeUtility.getTimeZoneObjectDisplayName();
                            String currentTimeZoneMsg = "";
                            // Picks the suffix after the end time. Up to 24 hours on the same day
                            // number gets just the time zone. 24 to 47 hours gets "( next day )".
                            // Everything else gets "( on <end date> )". For example, 22:00 to
                            // 02:00 next day gives diff 4 on different days, so it falls to the
                            // last branch and shows the end date.
                            if ((diff <= 24L) && (startDate == endSplittedDate)) {
                                currentTimeZoneMsg = CommonHelpers.concat(" ", currentTimeZone);
                            } else if (24L <= diff && diff < 48L) {
                                String str_next_day = contextRef.get().getString(R.string.str_next_day);
                                StringBuilder strOnDate = CommonHelpers.builderOf(" ", currentTimeZone, " ( ");
                                currentTimeZoneMsg = CommonHelpers.appendAndBuild(strOnDate, str_next_day, " )");
                            } else {
                                // Recurring events show the end of the whole recurrence, not of
                                // this occurrence, so feedEventRecEndDate must be numeric whenever
                                // isRecEvent is set.
                                if (feed.isRecEvent) {
                                    endAt = Long.parseLong(feed.feedEventRecEndDate);
                                } else {
                                    endAt = Long.parseLong(feed.feedEventEndDate);
                                }
                                String endOnDate = TimeUtility.formatTimeForEvent(endAt);
                                StringBuilder strOnDate = CommonHelpers.builderOf(" ", currentTimeZone, " ( ");
                                CommonHelpers.appendResString(contextRef.get(), R.string.str_on, strOnDate, " ");
                                currentTimeZoneMsg = CommonHelpers.appendAndBuild(strOnDate, endOnDate, " )");
                            }
                            String timeData = contextRef.get().getString(R.string.str_time);

                            // The start time comes from the recurrence start for recurring events.
                            // The end time always comes from feedEventEndDate.
                            String startTimeEvent = TimeUtility.getTimeFormateForEventStart(feed.isRecEvent
                                    ? feed.feedEventRecStartDate : feed.feedEventStartDate);
                            String endTimeEvent = TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate);
                            String finalEventTime = timeData + startTimeEvent + " - " + endTimeEvent + currentTimeZoneMsg;
                            ((TextView) eventDialogView.findViewById(R.id.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(finalEventTime));
                            // event_day_based_flag is compared to the string "true", so it must
                            // not be null. Day-based events hide the time line and show "all day"
                            // on a single day, or a start-to-end date range otherwise.
                            if (feed.event_day_based_flag.equals("true")) {
                                eventDialogView.findViewById(R.id.feed_event_time_txt).setVisibility(View.GONE);
                                if (startDate == endSplittedDate) {
                                    String endDateSplit = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " (" + contextRef.get().getString(R.string.str_all_day) + ")";
                                    feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(endDateSplit));
                                } else {
                                    String endDateSplit = contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventStartDate)) + " - " + TimeUtility.formatTimeForEvent(Long.parseLong(feed.feedEventEndDate));
                                    feed_event_startTime.setText(KUtility.INSTANCE.fromHtml(endDateSplit));
                                }
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_time_txt).setVisibility(View.VISIBLE);
                            }

                            if (!TextUtils.isEmpty(feed.feedMessage)) {
                                // The encoded text is assigned back to the feed, so every later
                                // bind of the same feed encodes the already-encoded message again.
                                feed.feedMessage = Utility.encodeArrowTags(feed.feedMessage);
                                TextView message = ((TextView) eventDialogView.findViewById(R.id.feed_event_agenda_txt));
                                StringBuilder notesTxt = new StringBuilder();
                                CommonHelpers.appendResString(contextRef.get(), R.string.notes_txt, notesTxt, ": ");
                                message.setText(KUtility.INSTANCE.fromHtml(notesTxt.append(feed.feedMessage).toString()));
                                eventDialogView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.VISIBLE);
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_agenda_txt).setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(feed.feedEventLocation)) {
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_where_txt)).setText(
                                        KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_where) + feed.feedEventLocation));
                                eventDialogView.findViewById(R.id.feed_event_where_txt).setVisibility(View.VISIBLE);
                            } else {
                                eventDialogView.findViewById(R.id.feed_event_where_txt).setVisibility(View.GONE);
                            }
                            // Past events hide the RSVP button and override the status line,
                            // whatever the saved answer.
                            if (feed.isPastEvent) {
                                eventDialogView.findViewById(R.id.rsvp_now).setVisibility(View.GONE);
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(R.string.str_past_event);
                                ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.time_stamp_color));
                            } else {
                                if (feed.feedEventRSVPValue != null && !feed.feedEventRSVPValue.trim().equals("")) {
                                    if (feed.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                        String attendingStatus = contextRef.get().getString(R.string.str_not_attending);
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(attendingStatus);
                                    } else if (feed.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                        StringBuilder orgByBuilder = new StringBuilder();
                                        CommonHelpers.appendResString(contextRef.get(), R.string.str_org_by, orgByBuilder, " ");
                                        String str_org_by = orgByBuilder.append(contextRef.get().getString(R.string.str_attending).toLowerCase()).toString();
                                        // When the viewer is the author, the organizer label is
                                        // appended after "attending".
                                        if (Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                                            StringBuilder organizerBuilder = CommonHelpers.startBuilder(str_org_by, " ");
                                            str_org_by = CommonHelpers.appendResStringAndBuild(contextRef.get(), R.string.str_organizer, organizerBuilder);
                                        }
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(str_org_by);
                                    } else {
                                        String mayBeAttendingStatus = contextRef.get().getString(R.string.str_maybe_attending);
                                        ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setText(mayBeAttendingStatus);
                                    }
                                    ((TextView) eventDialogView.findViewById(R.id.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.black));
                                } else {
                                    eventDialogView.findViewById(R.id.feed_event_end_time_txt).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            eventDialogView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                            eventDialogView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                            eventDialogView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Rich messages are decoded, parsed with the ARE tag handler, linkified
                        // for all link kinds, and stripped of trailing blank lines. Html.sContext
                        // is static, so it is set just before parsing.
                        if (feed.msgContentType != null && feed.msgContentType.equalsIgnoreCase("RICH")) {
                            //rich text case support
                            Html.sContext = contextRef.get();
                            AreTagHandler areTagHandler = new AreTagHandler();
                            feedHeader.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(
                                    Html.fromHtml(Utility.decodeTags(feedTxt),
                                            1, null, areTagHandler), Linkify.ALL)));
                        } else if (feedTxt != null && !feedTxt.isEmpty()) {
                            setHtmlText(feedHeader, feedTxt);
                        } else {
                            feedHeader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A blank message outside the special categories hides the header and labels,
                    // then returns before the label and award sections.
                    feedHeader.setVisibility(View.GONE);
                    if (labelLayout != null) {
                        labelLayout.setVisibility(View.GONE);
                        ccTeamLayout.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // attach category-based fields (CC teams, categories)
            if (feed.intCategory == 8 || feed.intCategory == 15
                    || feed.intCategory == 9 || feed.intCategory == 11
                    || feed.intCategory == 3 || feed.intCategory == 13
                    || feed.intCategory == 16 || feed.intCategory == 23
                    || feed.intCategory == 5) {
                setViewLabel(categoryLabel, feed.intCategory, feed);
                labelLayout.setVisibility(View.VISIBLE);
                if ((feed.intCategory == 8 || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                    ccTeamLayout.setVisibility(View.VISIBLE);
                    bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
                } else {
                    ccTeamLayout.setVisibility(View.GONE);
                }
            } else if (labelLayout != null) {
                ccTeamLayout.setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
            }

            // handle award or subject information
            if (feed.intCategory == 23) {
                labelLayout.setVisibility(View.GONE);
                feedHeader.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                CommonHelpers.appendResString(contextRef.get(), R.string.str_subject, msg, ": ");
                feedHeader.setText(KUtility.INSTANCE.fromHtml(
                        msg.append(feed.feedRawTitle.isEmpty() ? "-" : feed.feedRawTitle.trim()).toString()));
            } else if (feed.intCategory == 0 || feed.intCategory == 21) {
                // Award categories 0 and 21 show the award view only when the award icon is
                // enabled, and that is the last step of the bind.
                if (awardIconEnabled) {
                    bindAwardView(awardLayoutDetail, feed);
                    return;
                }
                if (awardLayoutDetail == null) return;
                awardLayoutDetail.setVisibility(View.GONE);
            } else {
                if (awardLayoutDetail == null) return;
                awardLayoutDetail.setVisibility(View.GONE);
            }
        } else {
            // comment branch (else if comment != null)
            Feed feed = (Feed) object;
            if (isTeamRequestFeed(feed)) {
                integrationFields.setVisibility(View.VISIBLE);
                bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
            } else if (feed.intCategory != -1 && (feed.intCategory == 18
                    || (feed.intCategory == 16 && feed.subCategory != null
                    && (feed.subCategory.equalsIgnoreCase("R")
                    || feed.subCategory.equalsIgnoreCase("M"))))) {
                if (!feed.extraPropertiesMap.isEmpty()) {
                    integrationFields.setVisibility(View.VISIBLE);
                    bindIntegrationFields(feed.extraPropertiesMap, integrationFields, false);
                } else {
                    integrationFields.setVisibility(View.GONE);
                }
            } else {
                integrationFields.setVisibility(View.GONE);
            }
            feedHeader.setVisibility(View.VISIBLE);
            // Comments take their line limit from the comment's own view property, not the feed's.
            feedHeader.setMaxLines(comment.viewProperty.maxLineCountToShow);

            // display comment text or hide for subject
            if (feed.intCategory == 23) {
                feedHeader.setVisibility(View.GONE);
            } else if (feed.intCategory == 19
                    || feed.intCategory == 20) {
                // Quiz feeds repeat the parent feed's full message above the comment. Links are
                // styled but setLinksClickable is off. The parent background is reset in the else
                // branch for recycled rows.
                richTextView.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
                richTextView.setLinksClickable(false);
                Utility.linkifyTextView(richTextView, activityRef.get(), false, false);
                richTextView.setVisibility(View.VISIBLE);
                LinearLayout parentLayout = (LinearLayout) richTextView.getParent().getParent();
                parentLayout.setBackgroundResource(R.color.white);
            } else {
                richTextView.setVisibility(View.GONE);
                LinearLayout parentLayout = (LinearLayout) richTextView.getParent().getParent();
                parentLayout.setBackgroundResource(android.R.color.transparent);
            }

            // handle HTML content
            if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
                // HTML comments keep the spinner up and the web view hidden until the page
                // listener fires. The listener is replaced on every bind.
                progressWeb.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                feedHeader.setVisibility(View.GONE);
                webView.loadUrl(comment.msgContentUrl);
                webView.setFeedWebListener((v, url) -> {
                    progressWeb.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                });
            } else if (comment.msgContentType != null && comment.msgContentType.equals("RICH")) {
                progressWeb.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                feedHeader.setVisibility(View.VISIBLE);
                feedHeader.setText(KUtility.INSTANCE.fromHtml(Utility.decodeTags(comment.fullMessage)));
                feedHeader.setLinksClickable(false);
            } else {
                progressWeb.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // Comment extra properties may be null and are checked before use. Non-empty ones
                // replace the message text with integration fields.
                if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                    feedHeader.setVisibility(View.GONE);
                    commentIntegrationFields.setVisibility(View.VISIBLE);
                    bindIntegrationFields(comment.extraPropertiesMap, commentIntegrationFields, true);
                } else {
                    commentIntegrationFields.setVisibility(View.GONE);
                    feedHeader.setVisibility(View.VISIBLE);
                    String feedTxt = comment.isShowingTranslatedlText && comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty()
                            ? comment.commentTranslatedText : comment.fullMessage;
                    setHtmlText(feedHeader, feedTxt);
                    // For category 16 with a subcategory other than R, the feed header message is
                    // also shown in feed_txt, if eventDialogView contains that view.
                    if (feed.intCategory == 16 && feed.subCategory != null
                            && !feed.subCategory.equalsIgnoreCase("R")) {
                        View feedHeadercommentapprove = eventDialogView.findViewById(R.id.feed_txt);
                        if (feedHeadercommentapprove != null) {
                            feedHeadercommentapprove.setVisibility(View.VISIBLE);
                            Html.sContext = contextRef.get();
                            AreTagHandler areTagHandler = new AreTagHandler();
                            ((TextView) feedHeadercommentapprove).setText(
                                    Html.noTrailingwhiteLines(
                                            Utility.linkifyHtml(
                                                    Html.fromHtml(Utility.decodeTags(feed.feedHeaderMessage),
                                                            1, null, areTagHandler), Linkify.ALL)));
                        }
                    }
                }
            }

            // show or hide CC teams
            if ((feed.intCategory == 8
                    || feed.intCategory == 23) && !feed.ccTeamDataMap.isEmpty()) {
                ccTeamLayout.setVisibility(View.VISIBLE);
                bindCcTeams(ccTeamLayout, feed.ccTeamDataMap);
            } else {
                ccTeamLayout.setVisibility(View.GONE);
            }

            // show or hide award icon
            if (feed.intCategory == -1 || (feed.intCategory != 0
                    && feed.intCategory != 21)) {
                if (awardLayoutDetail != null) {
                    awardLayoutDetail.setVisibility(View.GONE);
                }
            } else {
                if (awardIconEnabled) {
                    bindAwardView(awardLayoutDetail, feed);
                } else {
                    if (awardLayoutDetail != null) {
                        awardLayoutDetail.setVisibility(View.GONE);
                    }
                }
            }

            // set category label
            if (feed.intCategory == 8 || feed.intCategory == 16) {
                setViewLabel(categoryLabel, feed.intCategory, feed);
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }
    }

}
