package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.RoundCornersDrawable;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the feed list, with a load-more footer, two feed card layouts and paging that stops
 * at 400 feeds unless the user asks for more.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    Handler handler;
    /**
     * The context and activity are held only through references, so every use goes through get()
     * and the adapter does not keep either alive by itself.
     */
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private ArrayList<Feed> feeds;
    private boolean hasItems;
    private SwipeMenuRecyclerView recyclerView;
    private View.OnClickListener itemClickListener;
    private View.OnCreateContextMenuListener contextMenuListener;
    /**
     * isEmpty marks both a removed footer and an automatic load already requested.
     */
    private boolean isEmpty;
    private OnLoadMoreListener loadMoreListener;
    private boolean hasPendingUpdates;
    private boolean footerError;
    /**
     * When false, the footer loads older feeds on its own. When true, it waits for a tap.
     */
    private boolean canFetchOlder;
    private String emptyText = "";
    private int searchState;
    private boolean awardIconEnabled;
    private boolean isLayoutEnabled;
    private boolean isServerVersion14_2;
    private Resources resources;

    /**
     * These drawables are static and shared by every adapter instance, and are only applied below
     * Lollipop.
     */
    private static RoundCornersDrawable feedBackgroundDrawable;
    private static RoundCornersDrawable commentBackgroundDrawable;
    private static RoundCornersDrawable roundedDrawableTintedAlt;
    private static RoundCornersDrawable roundedDrawableWhiteAlt;



    /**
     * A span drawn in black that does nothing when tapped.
     */
    private class BlankSpan extends CustomSpan {

        BlankSpan(TranslateResultCallback actionLabel) {
            super(Color.BLACK, null);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * The theme colors are applied once when the holder is created. Recycled footers keep them.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar footerProgressBar;
        TextView footerText;
        View footerLayout;

        FooterViewHolder(View view, TranslateResultCallback actionLabel) {
            super(view);
            footerLayout = view.findViewById(R.id.old_feeds_list_layout_id);
            footerText = view.findViewById(R.id.old_feeds_id);
            footerProgressBar = view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }

    
    /**
     * Binds one row. View type 2 is the load-more footer and 3 is the full feed card with a
     * comment preview. Any other type uses the compact FeedItemViewHolder. position is captured by
     * the listeners created here, so they see the index as it was at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Feed feed;
        Object object = null;

        if (viewHolder.getItemViewType() != 2) {
            object = getItem(position);
            feed = (Feed) object;
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;

            // The cast assumes the list uses a LinearLayoutManager (or a subclass). Any other
            // layout manager makes this throw ClassCastException.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // An empty list leaves the footer untouched.
            if (feeds.size() == 0) {
                return;
            }
            // The footer is dropped when the last fully visible row is the final feed, i.e. the
            // whole list fits on screen. For example, with 5 feeds and the last fully visible
            // index at 4, 4 + 1 = 5 is at least 5. Exactly 400 feeds is exempt so the fetch-more
            // footer stays. If nothing is laid out the position is -1, giving 0, which only an
            // empty list could reach, and that case returned earlier.
            if (layoutManager != null && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= feeds.size() && feeds.size() != 400) {
                hasItems = false;
                isEmpty = true;
                Runnable runnable = this::notifyDataSetChanged;
                // notifyDataSetChanged is posted rather than called here because RecyclerView
                // throws IllegalStateException if the adapter is changed while it is computing a
                // layout or binding. The handler must be set before any footer is bound.
                handler.post(runnable);
                return;
            }

            // The footer text is only refreshed when the footer sits right after the last visible
            // row, that is, when it is about to scroll into view. In every other bind the footer
            // keeps whatever it showed before.
            if (layoutManager != null && (layoutManager.findLastVisibleItemPosition() + 1) == position) {

                // At 400 or more feeds the footer falls through to the manual state below. The
                // progress bar is hidden and a tap is needed to fetch more.
                if (feeds.size() >= 400) {
                    footerViewHolder.footerText.setText(resources.getString(R.string.fetch_more));

                } else if (!canFetchOlder) {
                    if (footerError) {
                        footerViewHolder.footerText.setText(resources.getString(R.string.click_to_reload));
                    } else {
                        footerViewHolder.footerText.setText(resources.getString(R.string.fetch_older_updates));
                    }
                    footerViewHolder.footerProgressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.footerLayout.setOnClickListener(null);

                    // isEmpty also guards the load request. It is set to true right after
                    // onLoadMore so later binds of the same footer do not request again until
                    // something else clears it.
                    if (loadMoreListener != null && !isEmpty) {
                        loadMoreListener.onLoadMore();
                        isEmpty = true;
                    }
                    return;
                } else {
                    // A searchState of 8 leaves the footer text blank while keeping it tappable.
                    if(searchState == 8){
                        footerViewHolder.footerText.setText("");
                    }else{
                        footerViewHolder.footerText.setText(resources.getString(R.string.search_next_on_server));
                    }
                }
                // This is the manual footer state: no spinner, and a tap is delivered to the
                // shared itemClickListener.
                footerViewHolder.footerProgressBar.setVisibility(View.GONE);
                footerViewHolder.footerLayout.setOnClickListener(itemClickListener);
            }
            return;
        }

        // getItem may return null for a position, in which case the row is left as it was.
        if (feed == null) {
            return;
        }

        if (viewHolder.getItemViewType() == 3) {
            //Normal Feed
            FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;



            // Rows are recycled, so every background set in the highlight branch must be reset in
            // the else branch. Otherwise a group highlight would show up on an unrelated feed.
            if (isProjectGroupFeed(feed)) {
                feedViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.reactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedViewHolder.itemView.findViewById(R.id.comment_view_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_comment_color_highlight));
            } else {
                feedViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                feedViewHolder.reactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedViewHolder.itemView.findViewById(R.id.comment_view_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
            }

            feedViewHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
            feedViewHolder.swipeContentView.invalidate();
            feedViewHolder.commentViewLayout.setOnClickListener(itemClickListener);
            feedViewHolder.commentViewLayout.setTag(feed);

            // Below Lollipop the rounded backgrounds come from the shared static drawables. On
            // later versions the layout's own backgrounds are left in place.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                feedViewHolder.cardViewContainer.setBackground(feedBackgroundDrawable);
                feedViewHolder.commentViewLayout.setBackground(commentBackgroundDrawable);
                feedViewHolder.cardViewContainer.invalidate();
                feedViewHolder.commentViewLayout.invalidate();
            }


            // The text starts as the title. FAV and WAL feeds switch to feedHeaderTitle, except
            // for categories 9, 13 and 21.
            String text = feed.title,text1;

            if ((feed.feedType != null) && (feed.feedType.equals("FAV") || feed.feedType.equals("WAL"))) {
                if (feed.intCategory != 9 && feed.intCategory != 13 && feed.intCategory != 21) {
                    text = feed.feedHeaderTitle;
                }
            }


            bindFeedText(feedViewHolder.senderText, feed, text);
            feedViewHolder.senderText.setLinksClickable(false);

            // Categories 18 to 20, and any feed with extra properties, show no body text at all.
            if (((feed.intCategory == 18) || (feed.intCategory == 19) || (feed.intCategory == 20)) || !feed.extraPropertiesMap.isEmpty()) {
                feedViewHolder.feedText.setVisibility(View.GONE);
            } else {
                feedViewHolder.feedText.setVisibility(View.VISIBLE);

                // A category 0 feed with an empty message hides the whole sender block, not just
                // the text.
                if (feed.intCategory == 0) {
                    if (feed.fullFeedMessage == null || feed.fullFeedMessage.length() == 0) {
                        feedViewHolder.senderLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        feedViewHolder.senderLayout.setVisibility(View.VISIBLE);
                        feedViewHolder.feedText.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
                        feedViewHolder.feedText.setLinksClickable(true);
                        Utility.linkifyTextView(feedViewHolder.feedText, activityRef.get(), false, true);
                    }
                } else {
                    feedViewHolder.senderLayout.setVisibility(View.VISIBLE);
                    // The translation is shown only while the toggle is on and a non-empty
                    // translation exists. Otherwise the original message is used.
                    if(feed.isShowingTranslatedlText && feed.feedTranslatedText != null && !feed.feedTranslatedText.isEmpty()) {
                        text1 = feed.feedTranslatedText;
                    } else {
                        text1 = feed.fullFeedMessage;
                    }

                    Spanned spanFromHtml = KUtility.INSTANCE.fromHtml(text1);
                    feedViewHolder.feedText.setText(spanFromHtml);
                    feedViewHolder.feedText.setLinksClickable(true);
                    // Hashtags become links only when both the server flag and the feed's hashtag
                    // flag are set.
                    Utility.linkifyTextView(feedViewHolder.feedText, activityRef.get(), false, true, isServerVersion14_2 && feed.isHashTag);
                }
            }

            // A tap on the body text is passed on as a tap on swipeContentView, so the listener
            // sees the same view and position tag as a tap on the row.
            feedViewHolder.feedText.setOnClickListener(v -> itemClickListener.onClick(feedViewHolder.swipeContentView));

            setTimestamp(feedViewHolder.feedTime, object,null);


            // In category 8, a post still awaiting a required acknowledgement always uses the
            // sender layout. Other category 8 posts switch to the post tile only when
            // isLayoutEnabled is set.
            if (feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) {
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedViewHolder.activityImage, feedViewHolder.badgeImage, object);
            } else if (feed.intCategory == 8 && isLayoutEnabled) {
                bindFeedPost(feedViewHolder.postPreviewImage, feedViewHolder.postText,
                        feedViewHolder.tileText,feed,feedViewHolder.itemView,position);
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.GONE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                feedViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedViewHolder.activityImage, feedViewHolder.badgeImage, object);
            }

            feedViewHolder.pinnedImage.setVisibility(View.GONE);

            //-----------Mark-As-Read/Unread-----------
            if (feed.isUnseen) {
                feedViewHolder.unreadImage.setVisibility(View.VISIBLE); // Show Unread
                MAThemeUtil.INSTANCE.setViewBackgroundThemeColor((TextView) feedViewHolder.unreadImage); // Unread
                // The mark-as-read action appears only when awardIconEnabled is set. Its label and
                // icon offer the opposite of the feed's current read state.
                if(!awardIconEnabled){
                    feedViewHolder.markAsReadLayout.setVisibility(View.GONE); // mark as read/unread action

                }else {
                    feedViewHolder.markAsReadLayout.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedViewHolder.markAsReadLayout.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                    feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                    ((ImageView) feedViewHolder.markAsReadLayout.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    bindOptionTag(feedViewHolder.markAsReadLayout, position, null, null);
                }
            } else {
                feedViewHolder.unreadImage.setVisibility(View.GONE); // not display Unread
                if(!awardIconEnabled){
                    feedViewHolder.markAsReadLayout.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedViewHolder.markAsReadLayout.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedViewHolder.markAsReadLayout.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                    feedViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                    ((ImageView) feedViewHolder.markAsReadLayout.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    bindOptionTag(feedViewHolder.markAsReadLayout, position, null, null);
                }
            }
            //---------------copy link-------------------
            if(null == feed.mLink || feed.mLink.length() == 0){
                feedViewHolder.copyLinkLayout.setVisibility(View.GONE);
            }else {
                bindOptionTag(feedViewHolder.copyLinkLayout, position, null, null);
            }

            // pin it layout
            bindOptionTag(feedViewHolder.pinItLayout, position, null, null);
            // The watched state is reflected only when awardIconEnabled is set. Otherwise the icon
            // is reset and the label reads "watch" regardless of isWatched.
            if(awardIconEnabled && feed.isWatched){
                ((TextAwesome) feedViewHolder.pinItLayout.findViewById(R.id.pin_icon_view)).setFont("fas");
                ((TextView) feedViewHolder.pinItLayout.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
            }else{
                ((TextAwesome) feedViewHolder.pinItLayout.findViewById(R.id.pin_icon_view)).init();
                ((TextView) feedViewHolder.pinItLayout.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
            }


            // showMoreView returns key 0 as a Boolean, 1 as a list of Feed and 2 as a list of
            // Integer. The casts below depend on exactly that layout, and a missing key 0 fails on
            // unboxing.
            SparseArray<Object> mArray = UiUtility.showMoreView(feed,feedViewHolder.cardViewContainer,(BaseActivity) contextRef.get());
            boolean showMore = (boolean) mArray.get(0);
            ArrayList<Feed> feedUnFavList = (ArrayList<Feed>) mArray.get(1);
            List<Integer> integerArrayList = (List<Integer>) mArray.get(2);

            if (showMore) {
                bindOptionTag(feedViewHolder.moreActionLayout, position, feedUnFavList, integerArrayList);
            } else {
                feedViewHolder.moreActionLayout.setVisibility(View.GONE); //view more
            }

            // For the preview comment, a category 14 feed keeps the first comment when it is the
            // accepted answer. Otherwise the comments order decides: "NTO" takes the first
            // element, and any other order takes one from the end via getFromEndList.
            Comment feedComment = null;
            if (feed.comments.size() != 0) {
                if (feed.intCategory == 14) {
                    feedComment = feed.comments.get(0);
                    if (!feedComment.isAcceptedAnswer) {
                        if(!Engage.commentsOrder.equalsIgnoreCase("NTO"))
                            feedComment = (Comment) CommonHelpers.getFromEndList(feed.comments, 1);
                        else
                            feedComment = feed.comments.get(0);
                    }
                } else {
                    if(!Engage.commentsOrder.equalsIgnoreCase("NTO"))
                        feedComment = (Comment) CommonHelpers.getFromEndList(feed.comments, 1);
                    else
                        feedComment = feed.comments.get(0);
                }
            }

            // When the chosen comment has replies, its first reply is previewed instead of the
            // comment itself.
            if(feedComment != null){
                if(feedComment.childCommentList != null && feedComment.childCommentList.size() > 0){
                    feedComment = feedComment.childCommentList.get(0);
                }
            }

            // With no comment, the title is set to an empty string so a recycled row does not keep
            // a previous feed's comment title.
            String titleForFeed = "";
            if (feedComment != null) {
                titleForFeed = feedComment.titleForFeed;
            }
            setFormattedText(feedViewHolder.titleText, titleForFeed,true);
            bindFeedItem(feedViewHolder.feedCommentText, feedViewHolder.viewPostButton,
                    feedViewHolder.itemView, null, null, null,
                    feedViewHolder.viewPostLayout, object, feedComment,
                    feedViewHolder.integrationFeedLayout, feedViewHolder.quizCommentText,
                    position, feedViewHolder.teamPostLayout,
                    feedViewHolder.awardPreviewLayout,
                    feedViewHolder.webView,
                    feedViewHolder.webLoadingIndicator,
                    feedViewHolder.integrationCommentLayout);

            setTimestamp(feedViewHolder.timeText, object, feedComment);
            feedViewHolder.visibilityImage1.setVisibility(View.GONE);
            feedViewHolder.visibilityImage2.setVisibility(View.GONE);

            // Attachments are bound twice: the feed's own with a null comment, then the previewed
            // comment's into a separate layout.
            bindAttachments(feedViewHolder.feedAttachmentsLayout, feed, null);
            bindAttachments(feedViewHolder.attachmentsLayout, feed, feedComment);

            bindQuizViews(feedViewHolder.quizTypeLayout,feedViewHolder.quizImageLayout,
                    feedViewHolder.quizQuestionCountText,feedViewHolder.quizActionButton,feedViewHolder.quizPlayersLayout,
                    feedViewHolder.quizDescLayout, feed);

            bindFeedAvatars(feedViewHolder.profileImage, object, feedComment, feedViewHolder.feedProfileImage);
            bindReactions(feedViewHolder.reactionLayout,object);

            bindLikeButton(feedViewHolder.likeLayout, feedViewHolder.likeText,feed,position);
            bindLikeCount(feedViewHolder.likeCountLayout,feedViewHolder.likeCountText,feedViewHolder.likeImage,object);
            feedViewHolder.likeLayout.getVisibility();
            bindCommentButton(feedViewHolder.commentLayout, object, position);
            bindCommentInfo(feedViewHolder.commentCountLayout, feedViewHolder.commentCountText,feedViewHolder.commentsImage,object);

            feedViewHolder.feedText.invalidate();
            setCommentText(feedViewHolder.feedCommentText,position,feedComment);
            feedViewHolder.swipeContentView.setEnabled(true);
            feedViewHolder.commentsImage.setClickable(true);
            feedViewHolder.likeImage.setClickable(true);
            // The first matching instanceof wins, so a subclass must be tested before any activity
            // type it extends. Returning false leaves the long click unconsumed, so the view may
            // still go on to show a context menu.
            feedViewHolder.swipeContentView.setOnLongClickListener(view -> {
                if (activityRef.get() instanceof FeedsList) {
                    ((FeedsList) activityRef.get()).onLongRecyclerItem(view,position);
                } else if (activityRef.get() instanceof BaseFeedListActivity) {
                    ((BaseFeedListActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ColleagueProfileView) {
                    ((ColleagueProfileView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof QuestionsActivity) {
                    ((QuestionsActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof RecognitionListView) {
                    ((RecognitionListView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                return false;
            });

            feedViewHolder.swipeContentView.setOnClickListener(itemClickListener);

            // The row tag is the adapter position, while the comment area's tag is the Feed. The
            // shared click listener has to tell them apart by the view it receives.
            feedViewHolder.swipeContentView.setTag(position);

            bindGifImage(feedViewHolder.gifImage,feedViewHolder.gifLayout,feed.gifList);
            if(feedComment != null)
                bindGifImage(feedViewHolder.gifCommentImage,feedViewHolder.gifCommentLayout,feedComment.gifList);
            bindPinButton(feedViewHolder.pinItButtonParent,feed,position);

            TextView iEmailTv = feedViewHolder.itemView.findViewById(R.id.inboundEmailBtn);

            // Inbound e-mail feeds show the subject button and hide the feed text instead
            if (feed.intCategory == 23) {
                iEmailTv.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                CommonHelpers.appendContextStringAndText(contextRef.get(), R.string.str_subject, builder, ": ");
                // A blank subject is shown as "-" so the button never reads as a bare label.
                builder.append(feed.feedRawTitle.trim().isEmpty() ? "-" : feed.feedRawTitle.trim());
                text = builder.toString();
                iEmailTv.setText(KUtility.INSTANCE.fromHtml(text));
                // Pointing the variable at feedText makes the GONE below hide the feed text for
                // inbound e-mail. For every other category it hides the subject button instead.
                iEmailTv = feedViewHolder.feedText;
            }

            iEmailTv.setVisibility(View.GONE);

            bindHashTags(feed, feedViewHolder.hashtagsLayout);

            bindFeedTranslation(feed, feedViewHolder.translationLayout, position);
            bindCommentTranslation(feedComment, feedViewHolder.commentTranslationLayout, position);

            // This runs after the body text was set, so team request feeds end up with the
            // approval tracker and no body text whatever the earlier branches chose.
            if (isTeamRequestFeed(feed)) {
                feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                feedViewHolder.feedText.setVisibility(View.GONE);
                bindApprovalStatus(feed, feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer));
            } else {
                feedViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
            }

        } else {
            // Compact card for the view types that are neither footer nor full feed.
            FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) viewHolder;

            if (isProjectGroupFeed(feed)) {
                feedItemViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.VISIBLE);
                feedItemViewHolder.feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                ((View) feedItemViewHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedItemViewHolder.statusReactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                feedItemViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
            }
            else {
                feedItemViewHolder.itemView.findViewById(R.id.networkUser).setVisibility(View.GONE);
                feedItemViewHolder.itemView.findViewById(R.id.feed_inner_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                feedItemViewHolder.statusReactionLayout
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
                feedItemViewHolder.itemView.findViewById(R.id.feed_action_layout)
                        .setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                ((View) feedItemViewHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(),R.color.translucent_100));
            }

            feedItemViewHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
            feedItemViewHolder.swipeContentView.invalidate();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                feedItemViewHolder.cardViewContainer.setBackground(roundedDrawableTintedAlt);
                feedItemViewHolder.feedInnerLayout.setBackground(roundedDrawableWhiteAlt);
                feedItemViewHolder.cardLayout.setBackground(roundedDrawableTintedAlt);

                feedItemViewHolder.cardViewContainer.invalidate();
                feedItemViewHolder.feedInnerLayout.invalidate();
                feedItemViewHolder.cardLayout.invalidate();
            }

            bindFeedText(feedItemViewHolder.titleText, feed, feed.title);

            // The event layouts are hidden and the wall layout shown before bindFeedItem, which
            // receives these layouts and can change them for the feed at hand.
            feedItemViewHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
            feedItemViewHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
            feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
            bindFeedItem(feedItemViewHolder.feedText, feedItemViewHolder.viewPostButton,
                    feedItemViewHolder.itemView, feedItemViewHolder.eventOptionLayout,
                    feedItemViewHolder.eventDetailLayout, feedItemViewHolder.wallFeedLayout,
                    feedItemViewHolder.viewPostLayout, object, null,
                    feedItemViewHolder.integrationFeedLayout, null, position, feedItemViewHolder.ccTeamPostLayout,
                    feedItemViewHolder.awardPreviewLayout,
                    null, null, null);

            feedItemViewHolder.feedText.setOnClickListener(v -> itemClickListener.onClick(feedItemViewHolder.swipeContentView));

            //STATUS and DUE DATES
            if (feed.intCategory == 10) {
                // A milestone (category 10) shows both its status and its due date.
                feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.statusLabel.setText(R.string.str_status);
                feedItemViewHolder.statusText.setText(feed.milestoneStatus);

                feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.dueDateLabel.setText(R.string.task_due_dialog);
                feedItemViewHolder.dueDateText.setText(feed.milestoneDueDate);

            } else if (feed.intCategory == 3 || feed.intCategory == 13) {
                // Category 13 shows only the idea status in the status slot. Category 3 puts the
                // status in the due-date slot and the campaign title in the status slot.
                if (feed.intCategory == 13) {
                    feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                    if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                        feedItemViewHolder.statusLabel.setText(R.string.str_status);
                        feedItemViewHolder.statusText.setText(feed.ideaStatus);

                    } else {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (feed.ideaStatus == null || feed.ideaStatus.isEmpty()) {
                        feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
                    } else {
                        feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.VISIBLE);
                        feedItemViewHolder.dueDateLabel.setText(R.string.str_status);
                        feedItemViewHolder.dueDateText.setText(feed.ideaStatus);

                        if (feed.ideaCampTitle != null && !feed.ideaCampTitle.isEmpty()) {
                            feedItemViewHolder.milestoneStatusLayout.setVisibility(View.VISIBLE);
                            feedItemViewHolder.statusLabel.setText(R.string.str_campaign);
                            text = CommonHelpers.appendTwoAndString(new StringBuilder().append("<font color='39372'>"), feed.ideaCampTitle, "</font>");
                            feedItemViewHolder.statusText.setText(KUtility.INSTANCE.fromHtml(text));
                            // The campaign line becomes tappable only when there is a campaign id.
                            // Its tag is the position, so the listener can look up the feed.
                            if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
                                feedItemViewHolder.milestoneStatusLayout.setOnClickListener(itemClickListener);
                                feedItemViewHolder.milestoneStatusLayout.setTag(position);
                            }
                        } else {
                            feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                feedItemViewHolder.milestoneStatusLayout.setVisibility(View.GONE);
                feedItemViewHolder.milestoneDueDateLayout.setVisibility(View.GONE);
            }

            setTimestamp(feedItemViewHolder.feedTime, object,null);

            // This condition is the complement of the tile case: only a category 8 post not
            // awaiting acknowledgement, with isLayoutEnabled, gets the post tile.
            if((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge) || feed.intCategory != 8 || !isLayoutEnabled){
                feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                feedItemViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                bindFeedImages(feedItemViewHolder.senderLayout, feedItemViewHolder.senderText, object);
            }else{
                bindFeedPost(feedItemViewHolder.postPreviewImage, feedItemViewHolder.postText,
                        feedItemViewHolder.tileText,feed,feedItemViewHolder.itemView,position);
                feedItemViewHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                feedItemViewHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
            }

            feedItemViewHolder.pinnedImage.setVisibility(View.GONE);

            //-----------Mark-As-Read/Unread-----------
            if (feed.isUnseen) {
                feedItemViewHolder.unreadImage.setVisibility(View.VISIBLE); // Show Unread
                MAThemeUtil.INSTANCE.setViewBackgroundThemeColor((TextView) feedItemViewHolder.unreadImage); // Unread
                if(!awardIconEnabled){
                    feedItemViewHolder.markAsRead.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedItemViewHolder.markAsRead.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedItemViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                    feedItemViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                    ((ImageView) feedItemViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    bindOptionTag(feedItemViewHolder.markAsRead, position, null, null);
                }
            } else {
                feedItemViewHolder.unreadImage.setVisibility(View.GONE); // not display Unread
                if(!awardIconEnabled){
                    feedItemViewHolder.markAsRead.setVisibility(View.GONE); // mark as read/unread action
                }else {
                    feedItemViewHolder.markAsRead.setVisibility(View.VISIBLE); // mark as read/unread action
                    feedItemViewHolder.markAsRead.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                    feedItemViewHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                    ((ImageView) feedItemViewHolder.markAsRead.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    bindOptionTag(feedItemViewHolder.markAsRead, position, null, null);
                }
            }
            //---------------copy link-------------------
            if(null == feed.mLink || feed.mLink.length() == 0){
                feedItemViewHolder.copyLink.setVisibility(View.GONE);
            }else {
                bindOptionTag(feedItemViewHolder.copyLink, position, null, null);
            }

            // pin it layout
            bindOptionTag(feedItemViewHolder.pinIt, position, null, null);
            if(awardIconEnabled && feed.isWatched){
                ((TextAwesome) feedItemViewHolder.pinIt.findViewById(R.id.pin_icon_view)).setFont("fas");
                ((TextView) feedItemViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
            }else{
                ((TextAwesome) feedItemViewHolder.pinIt.findViewById(R.id.pin_icon_view)).init();
                ((TextView) feedItemViewHolder.pinIt.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
            }

            SparseArray<Object> mArray = UiUtility.showMoreView(feed,feedItemViewHolder.cardViewContainer,(BaseActivity) contextRef.get());
            boolean showMore = (boolean) mArray.get(0);
            ArrayList<Feed> feedUnFavList = (ArrayList<Feed>) mArray.get(1);
            List<Integer> integerArrayList = (List<Integer>) mArray.get(2);

            if (showMore) {
                bindOptionTag(feedItemViewHolder.moreAction, position, feedUnFavList, integerArrayList);
            } else {
                feedItemViewHolder.moreAction.setVisibility(View.GONE); //view more
            }

            bindPollView(feedItemViewHolder.voteCloseTimeView,feedItemViewHolder.pollLayout,feed,position);

            feedItemViewHolder.visibilityImage1.setVisibility(View.GONE);
            feedItemViewHolder.visibilityImage2.setVisibility(View.GONE);

            bindAttachments(feedItemViewHolder.attachmentsLayout, feed, null);
            bindQuizViews(feedItemViewHolder.quizTypeLayout,feedItemViewHolder.quizImageLayout,
                    feedItemViewHolder.quizQuestionCountView,feedItemViewHolder.quizActionButton,
                    feedItemViewHolder.quizPlayersLayout, feedItemViewHolder.quizDescLayout, feed);

            bindFeedAvatars(feedItemViewHolder.profileImage, object, null, null);
            bindReactions(feedItemViewHolder.statusReactionLayout, object);

            bindLikeButton(feedItemViewHolder.likeLayout, feedItemViewHolder.likeText, feed,position);
            bindLikeCount(feedItemViewHolder.likeCountLayout, feedItemViewHolder.likeCountText, feedItemViewHolder.likeImage, object);
            feedItemViewHolder.likeLayout.getVisibility();
            bindCommentButton(feedItemViewHolder.commentLayout, object, position);
            bindCommentInfo(feedItemViewHolder.commentCountLayout, feedItemViewHolder.commentCountText, feedItemViewHolder.commentsImage, object);

            setCommentText(feedItemViewHolder.feedText,position,null);

            // Negative ids belong to posts not yet accepted by the server
            if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                // The retry state applies only when a negative-id post also has
                // feedRequestResponse 3. The card is hidden, and the retry and delete controls
                // carry the Feed itself as their tag so the listener can resend or discard it.
                feedItemViewHolder.cardLayout.setVisibility(View.GONE);
                feedItemViewHolder.retryLayout.setVisibility(View.VISIBLE);
                feedItemViewHolder.retryLayout.setTag(feed);
                feedItemViewHolder.retryLayout.setOnClickListener(itemClickListener);

                feedItemViewHolder.feedDeleteIcon.setVisibility(View.VISIBLE);
                feedItemViewHolder.feedDeleteIcon.setOnClickListener(itemClickListener);
                feedItemViewHolder.feedDeleteIcon.setTag(feed);
            } else {
                feedItemViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                feedItemViewHolder.cardLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    feedItemViewHolder.cardLayout.setBackground(roundedDrawableTintedAlt);
                }else{
                    feedItemViewHolder.cardLayout.setBackgroundResource(R.color.grey_comment_background);
                }
                feedItemViewHolder.cardLayout.setEnabled(false);
                if(feedItemViewHolder.likeLayout != null && feedItemViewHolder.likeLayout.getParent() != null){
                    ((ViewGroup)feedItemViewHolder.likeLayout.getParent()).setVisibility(View.GONE);
                }
                feedItemViewHolder.cardLayout.invalidate();

                feedItemViewHolder.retryLayout.setVisibility(View.GONE);
                feedItemViewHolder.retryLayout.setOnClickListener(null);
            }

            // This must run after the retry block above. That block greys out and disables the
            // card for every feed not in the retry state, and this branch restores it for ids of 0
            // or more. For example, id "125" first gets the grey, disabled card, then white and
            // enabled here. A non-numeric id makes Integer.parseInt throw NumberFormatException.
            if (Integer.parseInt(feed.id) < 0) {
                feedItemViewHolder.swipeContentView.setEnabled(false);
                feedItemViewHolder.commentsImage.setClickable(false);
                feedItemViewHolder.likeImage.setClickable(false);
                feedItemViewHolder.swipeContentView.setOnClickListener(itemClickListener);
            } else {
                feedItemViewHolder.feedDeleteIcon.setVisibility(View.GONE);
                feedItemViewHolder.swipeContentView.setEnabled(true);
                feedItemViewHolder.retryLayout.setVisibility(View.GONE);
                feedItemViewHolder.commentsImage.setClickable(true);
                feedItemViewHolder.likeImage.setClickable(true);
                feedItemViewHolder.cardLayout.setEnabled(true);
                feedItemViewHolder.cardLayout.setBackgroundResource(R.color.white);
                feedItemViewHolder.cardLayout.invalidate();
                if(feedItemViewHolder.likeLayout != null && feedItemViewHolder.likeLayout.getParent() != null) {
                    ((ViewGroup) feedItemViewHolder.likeLayout.getParent()).setVisibility(View.VISIBLE);
                    // Category 22 feeds keep their action row but hide the comment button.
                    // INVISIBLE keeps its space so the other buttons do not shift.
                    if(feed.intCategory == 22)
                        feedItemViewHolder.commentLayout.setVisibility(View.INVISIBLE);
                }
            }

            feedItemViewHolder.swipeContentView.setOnLongClickListener(view -> {
                if (activityRef.get() instanceof FeedsList) {
                    ((FeedsList) activityRef.get()).onLongRecyclerItem(view,position);
                } else if (activityRef.get() instanceof BaseFeedListActivity) {
                    ((BaseFeedListActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }else if (activityRef.get() instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof ColleagueProfileView) {
                    ((ColleagueProfileView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof QuestionsActivity) {
                    ((QuestionsActivity) activityRef.get()).onLongRecyclerItem(view,position);
                }
                else if (activityRef.get() instanceof RecognitionListView) {
                    ((RecognitionListView) activityRef.get()).onLongRecyclerItem(view,position);
                }
                return false;
            });


            feedItemViewHolder.swipeContentView.setOnClickListener(itemClickListener);

            feedItemViewHolder.swipeContentView.setTag(position);


            bindGifImage(feedItemViewHolder.gifImage,feedItemViewHolder.gifLayout,feed.gifList);
            bindPinButton(feedItemViewHolder.pinItButtonParentLayout,feed,position);
            bindHashTags(feed, feedItemViewHolder.hashtagsLayout);

            bindFeedTranslation(feed, feedItemViewHolder.translationLayout, position);

            if (isTeamRequestFeed(feed)) {
                feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                feedItemViewHolder.feedText.setVisibility(View.GONE);

                bindApprovalStatus(feed, feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer));
            } else {
                feedItemViewHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
            }
        }
    }}
