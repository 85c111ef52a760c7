/*
 * Binds a feed's comments into an expandable RecyclerView: top-level comments use
 * ParentCommentViewHolder and replies use ChildCommentViewHolder, both inflated from the same row
 * layout, with an optional load-more row before and after the list. Each bind reads the Comment,
 * the adapter's mode flags (readOnlyView, showReactionsLayout, showPreviousComments,
 * isStoryCollection) and caches such as FeedsCache and MAColleaguesCache to decide which actions,
 * counts, attachments, GIFs and translations to show. Action taps go to the
 * OnExpandableItemClickListner, and reaction taps go to the hosting activity. setFeedId should run
 * before rows or load-more holders are created and before setShowReactionsLayout, because it sets
 * showPreviousComments and isStoryCollection, which those later steps read. Parent rows also act
 * as ToroPlayer entries for video attachments, and the adapter's CacheManager methods key playback
 * state by adapter position.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.util.prefs.version.VersionCompareHelper;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.model.MConversation;

/**
 * mItemList, isHeader and isFooter come from ExpandableRecyclerAdapter. While isHeader is set,
 * every comment row sits one position lower than its index in mItemList, as
 * getPositionForCommentId and the translation binding account for.
 */
public class CommentListExpandableRecyclerAdapter extends ExpandableRecyclerAdapter<CommentListExpandableRecyclerAdapter.ParentCommentViewHolder, CommentListExpandableRecyclerAdapter.ChildCommentViewHolder> implements CacheManager {
    /**
     * The context is held softly and the activity weakly, so neither reference keeps them alive on
     * its own. Every use calls get() directly, so binding assumes both are still reachable.
     */
    final SoftReference<Context> contextRef;
    WeakReference<Activity> activityRef = null;

    /**
     * This is the same vector handed to the base class. It is only read for its size, when the
     * load-more rows compute how many earlier comments remain.
     */
    private Vector<Comment> commentList = null;
    /**
     * Left padding in pixels for reply rows and their GIF image, converted from 51 in the
     * constructor.
     */
    private final int indentPx;
    /**
     * When false, system comments (comment.isSystem) never offer a reply action, in parent or
     * child rows.
     */
    private final boolean allowSystemActions;
    /**
     * Lets parent rows offer reply even when the feed is null or its areCommentsEnabled is false.
     * Child rows do not read it.
     */
    boolean canComment;
    final OnExpandableItemClickListner itemClickListener;
    final Handler handler;
    /**
     * Only the parent delete rule reads this. A system comment sent by the current user offers
     * delete only while this is null or empty.
     */
    String selectedCommentText;
    /**
     * Shared by the six setReactionCountVisibility calls of one bind. It is reset to false before
     * them, so the first visible reaction icon gets no overlap margin and each later one gets a
     * negative margin.
     */
    private boolean reactionMarginApplied;
    Feed feed;
    OnLoadMoreListener loadMoreListener;
    /**
     * Gates isCurrentUserAdmin and is computed once from the stored server version in the
     * constructor.
     */
    boolean isNewVersion;
    /**
     * Together with showReactionsLayout, this decides whether the like text is replaced by the
     * upvote or add-a-reaction prompt.
     */
    boolean isLatestServer;
    /**
     * Target language for translation requests, read once from settings in the constructor and
     * shortened in place by bindTranslation.
     */
    private String userLocale;
    /**
     * Hashtags in plain comment text are clickable only when this is set, the comment reports
     * isContainsHashTag, and previous-comments mode is off.
     */
    boolean isServerVersion14_2;
    /**
     * Stays empty until setFeedId runs. Binds look the feed up again through FeedsCache with this
     * id.
     */
    String feedId = "";
    /**
     * Derived in setFeedId. It picks the load-more layout, shows the remaining-comment count, and
     * hides like buttons and reply on child rows.
     */
    private boolean showPreviousComments = false;
    /**
     * The default is replaced in the constructor by a pixel size converted from 20. It sizes like
     * icons and the end padding of parent attachments.
     */
    private int iconSizePx = 20;
    /**
     * The default is replaced in the constructor by a value converted from 5. It serves as end
     * padding for GIF images.
     */
    private int endPaddingPx = 5;
    /**
     * Set by setFeedId for DirectMessage feeds whose action is a story collection request. It
     * hides delete and forces showReactionsLayout off.
     */
    private boolean isStoryCollection;
    /**
     * While set, canEditComment never offers edit.
     */
    boolean isStoryClosed;
    boolean readOnlyView = false;
    /**
     * Can only be true outside story collections, because setShowReactionsLayout clears it when
     * isStoryCollection is already set.
     */
    private boolean showReactionsLayout = false;

    /**
     * Opens the tapped sender's profile: SelfProfileView when userId equals Engage.felixId, and
     * ColleagueProfileView otherwise. Nothing opens in a read-only view, for feeds whose
     * intCategory is 18, or for guest users. The colleague action list is rebuilt before any
     * intent is built. The extras pass the user id, an empty following value and tab number 1.
     */
    static void openUserProfile(CommentListExpandableRecyclerAdapter adapter, String userId) {
        if (!adapter.readOnlyView) {
            Feed feed = adapter.feed;
            if (feed == null || feed.intCategory != 18) {
                Cache.getInstance().buildColleaguesActionList(adapter.contextRef.get());
                Intent intent = null;
                if (userId.equals(Engage.felixId)) {
                    if (!Engage.isGuestUser) {
                        intent = new Intent(adapter.activityRef.get(), SelfProfileView.class);
                    }
                } else if (!Engage.isGuestUser) {
                    intent = new Intent(adapter.activityRef.get(), ColleagueProfileView.class);
                }
                if (intent != null) {
                    intent.putExtra("felixId", userId);
                    intent.putExtra("following", "");
                    intent.putExtra("currentTabNumber", 1);
                    // A BaseActivity host is marked with isActivityPerformed before startActivity
                    // is called, and only when the host is that type.
                    if (adapter.activityRef.get() instanceof BaseActivity) {
                        ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
                    }
                    adapter.activityRef.get().startActivity(intent);
                }
            }
        }
    }

    /**
     * This is read during binding, so a change only shows once the rows are rebound.
     */
    public void setIsReadOnlyView(boolean readOnlyView) {
        this.readOnlyView = readOnlyView;
    }

    /**
     * Story collections always force this off. The check uses the isStoryCollection flag as set at
     * call time, so setFeedId has to run first for the override to apply.
     */
    public void setShowReactionsLayout(boolean showReactionsLayout) {
        this.showReactionsLayout = showReactionsLayout;
        if (this.isStoryCollection)
            this.showReactionsLayout = false;
    }

    /**
     * Binds a reply row. childObject is cast to Comment, so child items must be Comment instances.
     * Content switches between the web view for HTML comments and the text layout. Then time,
     * attachments, like and reaction controls, and the edit, reply, delete and flag actions are
     * bound, followed by the profile image and GIF. Every action tap is handed to
     * itemClickListener.onChildClick with the comment and the tapped view's id.
     */
    @Override
    public void onBindChildViewHolder(ChildCommentViewHolder childCommentViewHolder, int position, Object childObject) {

        Comment comment = (Comment) childObject;
        // HTML comments load msgContentUrl in the embedded web view and hide the whole text
        // layout. Their title is written into the web layout's own title view.
        if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("HTML")) {
            // webview comment
            childCommentViewHolder.mainLayout.setVisibility(View.GONE);
            childCommentViewHolder.webCommentLayout.setVisibility(View.VISIBLE);
            childCommentViewHolder.commentWebview.loadUrl(comment.msgContentUrl);
            bindCommentTitle(childCommentViewHolder.webTitleComment, comment);
        } else {
            childCommentViewHolder.mainLayout.setVisibility(View.VISIBLE);
            childCommentViewHolder.webCommentLayout.setVisibility(View.GONE);
            bindCommentTitle(childCommentViewHolder.titleText, comment);

            // The comment is kept as a tag on the text view so that handlers which only receive
            // the view can reach it.
            childCommentViewHolder.commentText.setTag(comment);

            bindCommentText(childCommentViewHolder.commentText, comment);
            // Translation refreshes use the adapter position, which is one more than position
            // while the header row is shown. For example, position 4 with a header refreshes row
            // 5.
            bindTranslation(comment, childCommentViewHolder.seeTranslationLayout, isHeader ? position + 1 : position);
        }
        // Reply rows are indented on the left by indentPx. Parent rows do not set this padding.
        childCommentViewHolder.itemView.setPadding(indentPx, 0, 0, 0);

        bindCommentTime(childCommentViewHolder.timeText, comment);

        if (comment.postedToZendesk) {
            childCommentViewHolder.zendeskIcon.setVisibility(View.VISIBLE);
        } else {
            childCommentViewHolder.zendeskIcon.setVisibility(View.GONE);
        }

        bindAttachments(childCommentViewHolder.attachmentsLayout, position, comment);

        // Like and upvote buttons are bound only outside previous-comments mode. In that mode both
        // the like text and the count layout are hidden instead.
        if (childCommentViewHolder.likeTextLayout != null && childCommentViewHolder.countLayout != null && !showPreviousComments) {
            bindReactionButtons(childCommentViewHolder.likeCountLayout,
                    childCommentViewHolder.likeTextLayout,
                    childCommentViewHolder.dislikeCountLayout,
                    childCommentViewHolder.likeText,
                    childCommentViewHolder.countLayout, comment);
        } else if (childCommentViewHolder.likeTextLayout != null && childCommentViewHolder.countLayout != null) {
            childCommentViewHolder.likeTextLayout.setVisibility(View.GONE);
            childCommentViewHolder.countLayout.setVisibility(View.GONE);
        }
        // The reaction summary appears in reactions, previous-comments or story-collection mode
        // when any of the six reaction counts is non-zero, and it replaces countLayout. For
        // example, like=3 and haha=1 gives a total of 4, passed to Utility.formatTotalCount.
        if ((showReactionsLayout || showPreviousComments || isStoryCollection) &&
                (comment.likeCount != 0 || comment.superlikeCount != 0 || comment.hahaCount != 0 || comment.yayCount != 0 || comment.wowCount != 0 || comment.sadCount != 0)) {
            childCommentViewHolder.reactionLayout.setVisibility(View.VISIBLE);
            childCommentViewHolder.countLayout.setVisibility(View.GONE);
            // This reset makes the first visible reaction icon below start with zero margin.
            reactionMarginApplied = false;
            setReactionCountVisibility(comment.likeCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_like_img), comment);
            setReactionCountVisibility(comment.superlikeCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_superlike_img), comment);
            setReactionCountVisibility(comment.hahaCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_haha_img), comment);
            setReactionCountVisibility(comment.yayCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_yay_img), comment);
            setReactionCountVisibility(comment.wowCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_wow_img), comment);
            setReactionCountVisibility(comment.sadCount, childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_sad_img), comment);
            int reactionTotalCount = comment.likeCount + comment.superlikeCount + comment.sadCount + comment.wowCount + comment.yayCount + comment.hahaCount;
            View reactionCountTotal = childCommentViewHolder.reactionLayout.findViewById(R.id.reaction_count_total);
            reactionCountTotal.setTag(comment);
            // The hosting activity is cast to View.OnClickListener, so it must implement that
            // interface. The comment tag identifies which comment's total was tapped.
            reactionCountTotal.setOnClickListener((View.OnClickListener) activityRef.get());
            ((TextView) reactionCountTotal).setText(Utility.formatTotalCount(reactionTotalCount));
        } else {
            childCommentViewHolder.reactionLayout.setVisibility(View.GONE);
        }
        // canEditComment also sets the visibility of the edit layout and its dots. Its return
        // value decides whether the edit text gets a click listener.
        boolean isEditVisible = canEditComment(childCommentViewHolder.editLayout, childCommentViewHolder.dotText1, childCommentViewHolder.editText,
                childCommentViewHolder.dotText2, comment);
        if (isEditVisible) {
            childCommentViewHolder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onChildClick(comment, v.getId(), v);
                }
            });
        }
        // With reactions on and a latest server, the like text becomes an upvote label for
        // commentType 1, or an add-a-reaction prompt otherwise. This overrides what
        // bindReactionButtons set, and the prompt's tag holds the string resource id rather than
        // text.
        if (showReactionsLayout && isLatestServer) {
            if (isEditVisible) {
                childCommentViewHolder.dotText1.setVisibility(View.VISIBLE);
            } else {
                childCommentViewHolder.dotText1.setVisibility(View.GONE);
            }

            // Upvote comments always hide the first dot here, even when edit is visible.
            if (comment.commentType == 1) {
                childCommentViewHolder.likeTextLayout.setVisibility(View.VISIBLE);
                childCommentViewHolder.likeText.setText(R.string.str_upvote);
                childCommentViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                childCommentViewHolder.dotText1.setVisibility(View.GONE);
            } else {
                childCommentViewHolder.likeTextLayout.setVisibility(View.VISIBLE);
                childCommentViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                childCommentViewHolder.likeText.setText(R.string.str_add_a_reaction);
                childCommentViewHolder.likeText.setTag(R.string.str_add_a_reaction);
            }

            childCommentViewHolder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onChildClick(comment, v.getId(), v);
                }
            });
        }


        // Reply is offered only when the feed is known with comments enabled, the comment is
        // top-level (parentID "-1"), and the comment is not a system comment unless
        // allowSystemActions is set. It is never offered in previous-comments mode.
        if (feed != null && feed.areCommentsEnabled && comment.parentID.equals("-1") && (!comment.isSystem || comment.isSystem && allowSystemActions) && !showPreviousComments) {
            childCommentViewHolder.replyText.setVisibility(View.VISIBLE);
            childCommentViewHolder.replyText.setTag(comment);
            childCommentViewHolder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onChildClick(comment, v.getId(), v);
                }
            });

            // show dot only if we are showing either edit or reply button
            if (!comment.iLiked && !comment.iDisLiked || childCommentViewHolder.editLayout.getVisibility() != View.GONE) {
                childCommentViewHolder.dotText2.setVisibility(View.VISIBLE);
            }
        } else {
            childCommentViewHolder.dotText2.setVisibility(View.GONE);
            childCommentViewHolder.replyText.setVisibility(View.GONE);
        }

        // Outside story collections, delete shows for a non-system comment sent by Engage.felixId
        // or viewed by an admin, and for a system comment only when Engage.felixId sent it. The
        // click listener below is attached in every case, but a GONE view receives no taps.
        if (!isStoryCollection && ((!comment.isSystem && (comment.fromUserId.equals(Engage.felixId) || isCurrentUserAdmin()))
                || (comment.isSystem && comment.fromUserId.equals(Engage.felixId)))) {

            childCommentViewHolder.deleteText.setVisibility(View.VISIBLE);
            childCommentViewHolder.deleteText.setTag(comment);
            childCommentViewHolder.dotText3.setVisibility(View.VISIBLE);
        } else {
            childCommentViewHolder.dotText3.setVisibility(View.GONE);
            childCommentViewHolder.deleteText.setVisibility(View.GONE);
        }
        childCommentViewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                itemClickListener.onChildClick(comment, v.getId(), v);
            }
        });

        // The flag action appears for non-system comments outside read-only view when
        // Utility.canAddAsFlagContent allows it for this feed.
        if (!comment.isSystem && !readOnlyView && Utility.canAddAsFlagContent(contextRef.get(), feed)) {
            //show flag icon
            childCommentViewHolder.flagText.setVisibility(View.VISIBLE);
            childCommentViewHolder.flagText.setTag(comment);
            childCommentViewHolder.dotText4.setVisibility(View.VISIBLE);
        } else {
            childCommentViewHolder.dotText4.setVisibility(View.GONE);
            childCommentViewHolder.flagText.setVisibility(View.GONE);
        }

        childCommentViewHolder.flagText.setOnClickListener(view -> itemClickListener.onChildClick(comment, view.getId(), view));

        bindProfileImage(childCommentViewHolder.itemView, comment);

        ViewGroup parent = (ViewGroup) childCommentViewHolder.itemView.getParent();

        // A tap anywhere on the row also reaches onChildClick, with the row's own view id.
        childCommentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onChildClick(comment, v.getId(), v);
            }
        });

        // The feed is fetched from FeedsCache by feedId at every bind. A category of "O" hides the
        // whole like area, and the disabled-state handling below then does not run.
        Feed f = FeedsCache.getInstance().getFeed(feedId);
        if ((f != null && f.category != null && f.category.equalsIgnoreCase("O"))) {
            childCommentViewHolder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
        } else {
            childCommentViewHolder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // comment.id must parse as an integer, or a NumberFormatException is thrown. A
            // negative id greys the row, turns off clicks on its text and like controls, and
            // disables the row. Any other id restores the background and clickability, since
            // recycled holders keep the previous comment's state.
            if (Integer.parseInt(comment.id) < 0) {
                childCommentViewHolder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
                childCommentViewHolder.editText.setClickable(false);
                childCommentViewHolder.commentText.setClickable(false);
                childCommentViewHolder.likeTextLayout.setClickable(false);
                childCommentViewHolder.countLayout.setClickable(false);
                childCommentViewHolder.likeText.setClickable(false);
                childCommentViewHolder.itemView.setEnabled(false);
            } else {
                childCommentViewHolder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                childCommentViewHolder.editLayout.setClickable(true);
                childCommentViewHolder.commentText.setClickable(true);
                childCommentViewHolder.likeTextLayout.setClickable(true);
                childCommentViewHolder.countLayout.setClickable(true);
                childCommentViewHolder.likeText.setClickable(true);
                childCommentViewHolder.itemView.setEnabled(true);
            }
        }

        // The GIF image takes the same left indent as the row. tenorIcon gets 10 more pixels of
        // end padding than endPaddingPx.
        childCommentViewHolder.gifImageComment.setPadding(indentPx, 0, endPaddingPx, 0);
        childCommentViewHolder.tenorIcon.setPadding(indentPx, 0, endPaddingPx + 10, 0);
        bindGifImage(childCommentViewHolder.gifImageComment, comment.gifList, childCommentViewHolder.gifLayout);
    }

    /**
     * Binds a top-level comment row along the same steps as the reply binding, with these
     * differences: extra properties render as key/value rows, read-only view hides most actions,
     * upvote comments and story collections never show the reaction summary, and taps go to
     * itemClickListener.onParentClick. Parent rows also set end padding on attachment views and do
     * not indent.
     */
    @Override
    public void onBindParentViewHolder(ParentCommentViewHolder parentCommentViewHolder, int position, ParentListItem parentListItem) {

        Comment comment = (Comment) parentListItem;
        // Unlike reply rows, only the title and text views are hidden here, not mainLayout. The
        // web view also gets its app cache enabled.
        if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("HTML")) {
            // webview comment
            parentCommentViewHolder.titleText.setVisibility(View.GONE);
            parentCommentViewHolder.commentText.setVisibility(View.GONE);
            parentCommentViewHolder.webCommentLayout.setVisibility(View.VISIBLE);
            parentCommentViewHolder.commentWebview.loadUrl(comment.msgContentUrl);
            parentCommentViewHolder.commentWebview.getSettings().setAppCacheEnabled(true);
            bindCommentTitle(parentCommentViewHolder.webTitleComment, comment);
        } else {
            parentCommentViewHolder.mainLayout.setVisibility(View.VISIBLE);
            parentCommentViewHolder.titleText.setVisibility(View.VISIBLE);
            parentCommentViewHolder.webCommentLayout.setVisibility(View.GONE);
            parentCommentViewHolder.commentText.setTag(comment);
            bindCommentTitle(parentCommentViewHolder.titleText, comment);

            bindCommentText(parentCommentViewHolder.commentText, comment);
            bindTranslation(comment, parentCommentViewHolder.seeTranslationLayout, isHeader ? position + 1 : position);

            // integration comments show their extra properties as key/value rows instead of the text
            LinearLayout integrationLayout = parentCommentViewHolder.integrationLayout;
            Context context = contextRef.get();
            TextView commentText = parentCommentViewHolder.commentText;
            LinkedHashMap<String, String> extraPropertiesMap = comment.extraPropertiesMap;
            // Each extra property becomes an inflated key/value row that replaces the comment
            // text. Rows are cleared first because a recycled holder may still hold rows from
            // another comment. Row ids run from 1 to n, and only the last row's separator is
            // hidden. For example, three properties give ids 1, 2 and 3, with no separator under
            // row 3.
            if (extraPropertiesMap != null && !extraPropertiesMap.isEmpty()) {
                integrationLayout.setVisibility(View.VISIBLE);
                integrationLayout.removeAllViews();
                commentText.setVisibility(View.GONE);
                int itemCount = 0;
                for (Map.Entry entry : comment.extraPropertiesMap.entrySet()) {
                    itemCount++;
                    View itemView = LayoutInflater.from(context).inflate(R.layout.integration_feed_item, null);
                    TextView keyText = itemView.findViewById(R.id.int_feed_key);
                    TextView valueText = itemView.findViewById(R.id.int_feed_value);
                    keyText.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));
                    CharSequence valueSequence;
                    // Below API 24 the value goes through decodeTags and the bundled Html parser
                    // with AreTagHandler, and trailing blank lines are dropped. Html.sContext is a
                    // static field and is set before that parse. From API 24 on, HtmlCompat
                    // compact mode is used. Both paths linkify every link type and keys are always
                    // parsed through KUtility.fromHtml.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Html.sContext = context;
                        AreTagHandler areTagHandler = new AreTagHandler();
                        valueSequence = Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(entry.getValue().toString()), 1, null, areTagHandler), Linkify.ALL));
                    } else {
                        valueSequence = Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(entry.getValue().toString(), HtmlCompat.FROM_HTML_MODE_COMPACT), Linkify.ALL);
                    }
                    valueText.setText(valueSequence);
                    valueText.setMovementMethod(LinkMovementMethod.getInstance());
                    // Ids count from 1 in map iteration order. LinkedHashMap keeps insertion
                    // order, so rows follow the order the properties were stored.
                    itemView.setId(itemCount);
                    KUtility.INSTANCE.handTrackerMention(entry, valueText, activityRef.get());
                    if (itemCount == comment.extraPropertiesMap.size()) {
                        itemView.findViewById(R.id.integration_item_separator).setVisibility(View.GONE);
                    }
                    integrationLayout.addView(itemView);
                }
            } else {
                integrationLayout.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
            }
        }

        bindCommentTime(parentCommentViewHolder.timeText, comment);

        if (comment.postedToZendesk) {
            parentCommentViewHolder.zendeskIcon.setVisibility(View.VISIBLE);
        } else {
            parentCommentViewHolder.zendeskIcon.setVisibility(View.GONE);
        }

        bindAttachments(parentCommentViewHolder.attachmentsLayout, position, comment);

        // The same like-button rule as for reply rows: bound outside previous-comments mode, and
        // both views hidden inside it.
        if (parentCommentViewHolder.likeTextLayout != null && parentCommentViewHolder.countLayout != null && !showPreviousComments) {
            bindReactionButtons(parentCommentViewHolder.likeCountLayout,
                    parentCommentViewHolder.likeTextLayout,
                    parentCommentViewHolder.dislikeCountLayout,
                    parentCommentViewHolder.likeText,
                    parentCommentViewHolder.countLayout, comment);
        } else if (parentCommentViewHolder.likeTextLayout != null && parentCommentViewHolder.countLayout != null) {
            parentCommentViewHolder.likeTextLayout.setVisibility(View.GONE);
            parentCommentViewHolder.countLayout.setVisibility(View.GONE);
        }
        // Compared with reply rows, upvote comments (commentType 1) and story collections never
        // show the reaction summary. A read-only view hides the summary but still hides
        // countLayout.
        if (comment.commentType != 1 && (showReactionsLayout || showPreviousComments) && !isStoryCollection &&
                (comment.likeCount != 0 || comment.superlikeCount != 0 || comment.hahaCount != 0 || comment.yayCount != 0 || comment.wowCount != 0 || comment.sadCount != 0)) {
            if (readOnlyView)
                parentCommentViewHolder.reactionLayout.setVisibility(View.GONE);
            else
                parentCommentViewHolder.reactionLayout.setVisibility(View.VISIBLE);
            parentCommentViewHolder.countLayout.setVisibility(View.GONE);
            reactionMarginApplied = false;
            setReactionCountVisibility(comment.likeCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_like_img), comment);
            setReactionCountVisibility(comment.superlikeCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_superlike_img), comment);
            setReactionCountVisibility(comment.hahaCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_haha_img), comment);
            setReactionCountVisibility(comment.yayCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_yay_img), comment);
            setReactionCountVisibility(comment.wowCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_wow_img), comment);
            setReactionCountVisibility(comment.sadCount, parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_sad_img), comment);
            int reactionTotalCount = comment.likeCount + comment.superlikeCount + comment.sadCount + comment.wowCount + comment.yayCount + comment.hahaCount;
            View reactionCountTotal = parentCommentViewHolder.reactionLayout.findViewById(R.id.reaction_count_total);
            reactionCountTotal.setTag(comment);
            reactionCountTotal.setOnClickListener((View.OnClickListener) activityRef.get());
            ((TextView) reactionCountTotal).setText(Utility.formatTotalCount(reactionTotalCount));
        } else {
            parentCommentViewHolder.reactionLayout.setVisibility(View.GONE);
        }
        // The returned flag both attaches the edit listener and sets the first dot below.
        boolean isEditVisible = canEditComment(parentCommentViewHolder.editLayout, parentCommentViewHolder.dotText1, parentCommentViewHolder.editText,
                parentCommentViewHolder.dotText2, comment);
        if (isEditVisible) {
            parentCommentViewHolder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onParentClick(comment, v.getId(), v);
                }
            });
        }
        // The prompt override runs only outside read-only view and story collections, and
        // previous-comments mode counts like reactions mode here.
        if ((showReactionsLayout || showPreviousComments) && isLatestServer && !readOnlyView && !isStoryCollection) {
            parentCommentViewHolder.dotText1.setVisibility(isEditVisible ? View.VISIBLE : View.GONE);

            // For upvote comments the first dot stays only when the user has neither liked nor
            // disliked and edit is visible; otherwise the first and second dots are both hidden.
            // Unlike reply rows, likeTextLayout keeps the visibility bindReactionButtons gave it.
            if (comment.commentType == 1) {
                if (!comment.iLiked && !comment.iDisLiked && isEditVisible) {
                    parentCommentViewHolder.dotText1.setVisibility(View.VISIBLE);
                } else {
                    parentCommentViewHolder.dotText1.setVisibility(View.GONE);
                    parentCommentViewHolder.dotText2.setVisibility(View.GONE);
                }
                parentCommentViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                parentCommentViewHolder.likeText.setText(R.string.str_upvote);
            } else {
                parentCommentViewHolder.likeTextLayout.setVisibility(View.VISIBLE);
                parentCommentViewHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                parentCommentViewHolder.likeText.setText(R.string.str_add_a_reaction);
                parentCommentViewHolder.likeText.setTag(R.string.str_add_a_reaction);
            }

            parentCommentViewHolder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onParentClick(comment, v.getId(), v);
                }
            });
        }

        // Since && binds tighter than ||, canComment alone satisfies the feed check. The last
        // clause hides reply only when showReactionsLayout and showPreviousComments are both on.
        // Read-only view always hides it.
        if (!readOnlyView && (feed != null && feed.areCommentsEnabled || canComment) && comment.parentID.equals("-1")
                && (!comment.isSystem || comment.isSystem && allowSystemActions) && (!showReactionsLayout || !showPreviousComments)) {
            parentCommentViewHolder.replyText.setVisibility(View.VISIBLE);
            parentCommentViewHolder.replyText.setTag(comment);
            parentCommentViewHolder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onParentClick(comment, v.getId(), v);
                }
            });

            // show dot only if we are showing either edit or reply button
            if (!comment.iLiked && !comment.iDisLiked || parentCommentViewHolder.editLayout.getVisibility() != View.GONE) {
                parentCommentViewHolder.dotText2.setVisibility(View.VISIBLE);
            }
        } else {
            parentCommentViewHolder.dotText2.setVisibility(View.GONE);
            parentCommentViewHolder.replyText.setVisibility(View.GONE);
        }

        // The ternary splits on whether the comment is a non-system comment outside read-only
        // view. If it is, delete needs the sender to be Engage.felixId or an admin viewer. If not,
        // delete needs a system comment sent by Engage.felixId and an empty selectedCommentText.
        // So a non-system comment in read-only view never shows delete. Story collections always
        // hide it.
        if (!isStoryCollection && (!comment.isSystem && !readOnlyView
                ? comment.fromUserId.equals(Engage.felixId) || isCurrentUserAdmin()
                : comment.isSystem && comment.fromUserId.equals(Engage.felixId)
                && (selectedCommentText == null || selectedCommentText.isEmpty()))) {

            parentCommentViewHolder.deleteText.setVisibility(View.VISIBLE);
            parentCommentViewHolder.deleteText.setTag(comment);
            parentCommentViewHolder.dotText3.setVisibility(View.VISIBLE);
        } else {
            parentCommentViewHolder.dotText3.setVisibility(View.GONE);
            parentCommentViewHolder.deleteText.setVisibility(View.GONE);
        }
        parentCommentViewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onParentClick(comment, v.getId(), v);
            }
        });

        // The same flag rule as for reply rows.
        if (!comment.isSystem && !readOnlyView && Utility.canAddAsFlagContent(contextRef.get(), feed)) {
            //show flag icon
            parentCommentViewHolder.flagText.setVisibility(View.VISIBLE);
            parentCommentViewHolder.flagText.setTag(comment);
            parentCommentViewHolder.dotText4.setVisibility(View.VISIBLE);
        } else {
            parentCommentViewHolder.dotText4.setVisibility(View.GONE);
            parentCommentViewHolder.flagText.setVisibility(View.GONE);
        }

        parentCommentViewHolder.flagText.setOnClickListener(view -> itemClickListener.onParentClick(comment, view.getId(), view));

        bindProfileImage(parentCommentViewHolder.itemView, comment);

        ViewGroup parent = (ViewGroup) parentCommentViewHolder.itemView.getParent();

        parentCommentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onParentClick(comment, v.getId(), v);
            }
        });

        // In read-only view the like area is always shown. Otherwise category "O" hides it, and
        // the negative-id handling below runs only in the shown case.
        Feed f = FeedsCache.getInstance().getFeed(feedId);
        if (!readOnlyView && f != null && f.category != null && f.category.equalsIgnoreCase("O")) {
            parentCommentViewHolder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
        } else {
            parentCommentViewHolder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // The same negative-id rule as for reply rows: grey background and disabled controls
            // for ids below zero, restored otherwise.
            if (Integer.parseInt(comment.id) < 0) {
                parentCommentViewHolder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
                parentCommentViewHolder.editText.setClickable(false);
                parentCommentViewHolder.commentText.setClickable(false);
                parentCommentViewHolder.likeTextLayout.setClickable(false);
                parentCommentViewHolder.countLayout.setClickable(false);
                parentCommentViewHolder.likeText.setClickable(false);
                parentCommentViewHolder.itemView.setEnabled(false);
            } else {
                parentCommentViewHolder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                parentCommentViewHolder.editLayout.setClickable(true);
                parentCommentViewHolder.commentText.setClickable(true);
                parentCommentViewHolder.likeTextLayout.setClickable(true);
                parentCommentViewHolder.countLayout.setClickable(true);
                parentCommentViewHolder.likeText.setClickable(true);
                parentCommentViewHolder.itemView.setEnabled(true);
            }
        }

        // Parent attachment rows get iconSizePx of end padding on both the file-reference view and
        // the normal attachment view.
        parentCommentViewHolder.attachmentsLayout.findViewById(R.id.file_references).setPadding(0, 0, iconSizePx, 0);
        parentCommentViewHolder.attachmentsLayout.findViewById(R.id.normal_attachment_view).setPadding(0, 0, iconSizePx, 0);
        bindGifImage(parentCommentViewHolder.gifImageComment, comment.gifList, parentCommentViewHolder.gifLayout);
    }


    /**
     * The comment vector is stored both in the base class and in commentList. The context is kept
     * softly and the activity weakly. Fixed sizes (20, 51 and 5) are converted through
     * Utility.convertPixelsToDP with the activity. Server capability flags are read once here and
     * stay fixed for the adapter's lifetime. The user locale, which falls back to
     * R.string.default_lang, is also read here and changes only through bindTranslation.
     */
    public CommentListExpandableRecyclerAdapter(Activity activityRef, Context context, OnExpandableItemClickListner expandableItemClickListener,
                                                int charLimit, Vector<Comment> commentsList, Handler handler, boolean allowSystemActions, OnLoadMoreListener loadMoreListener ) {
        super(commentsList);
        contextRef = new SoftReference<>(context);
        this.activityRef = new WeakReference<>(activityRef);

        commentList = commentsList;
        this.itemClickListener = expandableItemClickListener;
        this.handler = handler;
        iconSizePx = Utility.convertPixelsToDP(20, activityRef);
        Utility.convertPixelsToDP(10, activityRef);
        indentPx = Utility.convertPixelsToDP(51, activityRef);
        endPaddingPx = Utility.convertPixelsToDP(5, activityRef);
        this.allowSystemActions = allowSystemActions;
        // Utility.isLatestServer returns an int, and only the value 1 counts as latest.
        isLatestServer = Utility.isLatestServer(context) == 1;
        this.loadMoreListener=loadMoreListener;
        // Numeric comparison of the server version, so admin checks (isCurrentUserAdmin)
        // apply only when the stored version is at or above "12.8"; the "0.0" default keeps
        // them off.
        isNewVersion = VersionCompareHelper.compareStoredVersion(PulsePreferencesUtility.INSTANCE, activityRef, "mangoapps_current_version", "0.0", "12.8") >= 0;
        new FontDrawable.Builder(context, '\uf118', Utility.getBrandingFont(context))
                .setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(12).build();

        userLocale = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", context.getString(R.string.default_lang));

        isServerVersion14_2 = Utility.isServerVersion14_2(context);
    }

    /**
     * Scans mItemList for the first row whose comment id matches, ignoring case. Parent rows are
     * unwrapped from their ParentWrapper, while child rows are the Comment itself. The header row
     * adds one. An id that matches nothing leaves index at 0, giving 0, or 1 with a header. For
     * example, a match at list index 3 with the header shown returns 4.
     */
    private int getPositionForCommentId(String commentId) {
        int index = 0;
        for (int i=0;i< mItemList.size();i++){
            if((mItemList.get(i) instanceof ParentWrapper && ((Comment)(((ParentWrapper) mItemList.get(i)).getParentListItem())).id.equalsIgnoreCase(commentId))||
                    mItemList.get(i) instanceof Comment && ((Comment)(mItemList.get(i))).id.equalsIgnoreCase(commentId)) {
                index=i;
                break;
            }
        }
        return isHeader ? index + 1 : index;
    }

    /**
     * A positive count shows the icon, tags it with the comment and routes taps to the hosting
     * activity. The first icon shown since the reset gets zero margins, and each later one gets a
     * left margin of -20 px so the icons overlap. For example, counts like=0, haha=2, sad=1 give
     * haha a margin of 0 and sad a margin of -20. Zero or negative counts hide the icon.
     */
    private void setReactionCountVisibility(int reactionCount, View reactionCountView, Comment comment) {
        if (reactionCount > 0) {
            LinearLayout.LayoutParams reactionParams = (LinearLayout.LayoutParams) reactionCountView.getLayoutParams();
            if (!reactionMarginApplied) {
                reactionParams.setMargins(0, 0, 0, 0);
                reactionMarginApplied = true;
            } else {
                reactionParams.setMargins(-20, 0, 0, 0);
            }
            reactionCountView.setTag(comment);
            reactionCountView.setVisibility(View.VISIBLE);
            reactionCountView.setOnClickListener((View.OnClickListener) activityRef.get());
            reactionCountView.setLayoutParams(reactionParams);
        } else {
            reactionCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the like or upvote prompt, the like count, and for upvote comments the dislike count
     * and the more-options button. moreOptionsLayout is the row's countLayout, which holds the
     * more-options view. Taps on the prompt, counts and options go to small listener classes that
     * get this adapter and the comment.
     */
    private void bindReactionButtons(View likeCountLayout, View likeTextLayout, View dislikeCountLayout,
                                     TextView likeText, View moreOptionsLayout, Comment comment) {
        TextView likeCountTxt = likeCountLayout.findViewById(R.id.comment_like_count_txt);
        int likeCount = comment.likeCount;

        // The prompt stays visible until the user has liked. For upvote comments a dislike also
        // hides it. For example, an ordinary comment the user disliked still shows "Like".
        if (!comment.iLiked && (comment.commentType != 1 || !comment.iDisLiked)) {
            likeTextLayout.setVisibility(View.VISIBLE);
            likeText.setVisibility(View.VISIBLE);
            likeText.setText(comment.commentType == 1 ? R.string.str_upvote : R.string.str_like);
            // The tag carries the prompt's displayed text as a String.
            likeText.setTag(likeText.getText().toString());
            likeText.setOnClickListener(new CommentLikeTextClickListener(this, comment));
        } else {
            likeTextLayout.setVisibility(View.GONE);
        }
        if (likeCount > 0) {
            likeCountLayout.setVisibility(View.VISIBLE);
            likeCountTxt.setText(String.valueOf(likeCount));
            PressEffectHelper.attach(likeCountLayout);
            ImageView likeImg = likeCountLayout.findViewById(R.id.comment_like_img);
            // Upvote images keep their own size. Like icons are forced to an iconSizePx square,
            // because a recycled view may hold either kind. The count layout's tag is the upvote
            // string id, or null for likes.
            if (comment.commentType == 1) {
                likeCountLayout.setTag(R.string.str_upvote);
                likeImg.setImageResource(R.drawable.upvote);
                LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) likeImg.getLayoutParams();
                prams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                prams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                likeImg.setLayoutParams(prams);
            } else {
                likeCountLayout.setTag(null);
                likeImg.setImageResource(R.drawable.like_small);
                LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) likeImg.getLayoutParams();
                prams.height = iconSizePx;
                prams.width = iconSizePx;
                likeImg.setLayoutParams(prams);
            }

            likeCountLayout.setOnClickListener(new CommentLikeListClickListener(this, comment));
        } else {
            likeCountLayout.setVisibility(View.GONE);
        }
        // Only upvote comments (commentType 1) have a dislike count and a more-options button.
        // Every other type hides both.
        if (comment.commentType == 1) {
            TextView dislikeCountTxt = dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
            int dislikeCount = comment.disLikeCount;
            if (dislikeCount > 0) {
                dislikeCountLayout.setVisibility(View.VISIBLE);
                dislikeCountTxt.setText(String.valueOf(dislikeCount));
                PressEffectHelper.attach(dislikeCountLayout);
                dislikeCountLayout.setOnClickListener(new CommentLikeListAltClickListener(this, comment));
            } else {
                dislikeCountLayout.setVisibility(View.GONE);
            }
            ImageView optionLayout = moreOptionsLayout.findViewById(R.id.comment_more_options);
            // More options is hidden when the user has voted and neither the comment nor the feed
            // (looked up by feedId) was posted by Engage.felixId. If the feed is not cached, the
            // button stays visible.
            if ((comment.iLiked || comment.iDisLiked) && !comment.fromUserId.equalsIgnoreCase(Engage.felixId)
                    && FeedsCache.getInstance().getFeed(feedId) != null &&
                    !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId)) {
                optionLayout.setVisibility(View.GONE);
            } else {
                optionLayout.setVisibility(View.VISIBLE);
                optionLayout.setTag(comment);
                optionLayout.setOnClickListener(new CommentItemClickAltListener(this, comment));
            }
        } else {
            dislikeCountLayout.setVisibility(View.GONE);
            moreOptionsLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the sender's avatar and the accepted-answer mark. Tapping the avatar goes to
     * CommentProfileImageClickListener with this adapter and the comment.
     */
    private void bindProfileImage(View itemView, Comment comment) {
        SimpleDraweeView profileImg = itemView.findViewById(R.id.profile_img);
        PressEffectHelper.attach(profileImg);

        EngageUser user = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
        // A sender unknown to MAColleaguesCache is added as a minimal EngageUser built from the
        // comment's sender fields, so later lookups find it. hasDefaultPhoto is computed after the
        // add, on the same object.
        if (user == null) {
            user = new EngageUser(comment.fromUserId, comment.senderName);
            user.presence = 1;
            user.presenceStr = "";
            user.userType = "";
            user.imageUrl = comment.senderImgURL;
            user.profileImage = null;
            MAColleaguesCache.getInstance().addColleaguetoMasterAll(user);
            user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
        }

        profileImg.setVisibility(View.VISIBLE);
        // check user's preference.
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                profileImg.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));

        // Spaces in the URL become %20 before parsing. A user with a default photo, or a comment
        // without an image URL, gets Uri.EMPTY, so only the name-based placeholder shows.
        profileImg.setImageURI((!user.hasDefaultPhoto && comment.senderImgURL != null) ? Uri.parse(comment.senderImgURL.replaceAll(" ", "%20")) : Uri.EMPTY);
        profileImg.setOnClickListener(new CommentProfileImageClickListener(this, comment));

        ImageView acceptImg = itemView.findViewById(R.id.accept_answer_view);
        // The accepted-answer mark applies only to upvote comments (commentType 1) that are
        // flagged as accepted.
        if (comment.commentType == 1 && comment.isAcceptedAnswer) {
            acceptImg.setVisibility(View.VISIBLE);
        } else {
            acceptImg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the attachment area when the comment has attachments or position is -1, and hands the
     * building to Utility.filterAttachments. The scroll panel passed along is the activity's
     * nestedScroll view, or comments_list_id when no nestedScroll exists. comment.attachments must
     * not be null.
     */
    private void bindAttachments(LinearLayout rootView,
                                 int position, Comment comment) {
        if (comment.attachments.size() > 0 || position == -1) {
            rootView.setVisibility(View.VISIBLE);
            View rootPanel = (activityRef.get().findViewById(R.id.nestedScroll) == null) ? activityRef.get().findViewById(R.id.comments_list_id) : activityRef.get().findViewById(R.id.nestedScroll);
            Utility.filterAttachments(rootView, comment, activityRef.get(), handler, feedId, rootPanel);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void bindCommentText(TextView textView, Comment comment) {
        // The translated text replaces fullMessage only while isShowingTranslatedlText is set and
        // a non-empty translation is stored. An empty result hides the text view altogether.
        String text = comment.isShowingTranslatedlText && comment.commentTranslatedText != null && !comment.commentTranslatedText.isEmpty() ? comment.commentTranslatedText : comment.fullMessage;

        if (text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else{
            textView.setVisibility(View.VISIBLE);
            // Wiki revision links are rewritten to the in-app mobile path and scheme; the path is
            // rewritten only when "/mobile" comes before the first "?" in the text.
            if (text.contains("/view_revision") || text.contains("/mobile/wikis/view_revision")) {
                Spanned spannedText = null;
                if (text.contains("/user"))
                    text = text.replace("/user", "/mobile");
                else if (text.contains("mlink"))
                    text = text.replace("mlink", "/mobile");
                int startIndex = text.indexOf("/mobile");
                int endIndex = text.indexOf("?");
                if (startIndex >= 0 && endIndex >= startIndex)
                    text = text.replace(text.substring(startIndex, endIndex), "/mobile/wikis/view_revision");
                if (text.contains("https://"))
                    text = text.replace("https://", "engageschemea://");
                // replacing update_changes with web_part
                text = text.replace("update_changes", "web_part");
                // RICH comments are decoded with decodeTags and parsed by the bundled Html with
                // AreTagHandler. Other types go through KUtility.fromHtml. This branch keeps
                // trailing blank lines.
                if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("RICH")) {
                    AreTagHandler areTagHandler = new AreTagHandler();
                    text = Utility.decodeTags(text);
                    spannedText = Html.fromHtml(text, 1, null, areTagHandler);
                } else {
                    spannedText = KUtility.INSTANCE.fromHtml(text);
                }

                textView.setText(spannedText);
                textView.setLinksClickable(true);
            } else {
                // Outside the revision-link case, RICH text has its trailing blank lines removed
                // with Html.noTrailingwhiteLines.
                if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("RICH")) {
                    AreTagHandler areTagHandler = new AreTagHandler();
                    text = Utility.decodeTags(text);
                    Spanned spannedText = Html.fromHtml(text, 1, null, areTagHandler);
                    textView.setText(Html.noTrailingwhiteLines(spannedText));
                } else {
                    Spanned spannedText = KUtility.INSTANCE.fromHtml(text);
                    textView.setText(spannedText);
                    // Idea-campaign messages that already contain anchors keep those anchors as
                    // the only links. Every other plain message is linkified by
                    // Utility.linkifyTextView.
                    if (text.contains("<a href") && (text.contains("added a new Idea") || text.contains("under this Idea Campaign")
                            || text.contains("removed this Idea from campaign")))
                        textView.setLinksClickable(true);
                    else {
                        boolean hashTagClick = false;
                        // Hashtag taps are enabled only outside previous-comments mode, on servers
                        // flagged isServerVersion14_2, for comments that report a hashtag.
                        if (!showPreviousComments && isServerVersion14_2 && comment.isContainsHashTag)
                            hashTagClick = true;

                        Utility.linkifyTextView(textView, activityRef.get(), false, true, hashTagClick);
                    }
                }
            }
            // This is set last, so links produced by any of the branches above respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only the first URL in gifList is shown, and an empty list or empty first entry hides
     * gifLayout. gifList must not be null. The Fresco controller reuses the view's old controller,
     * autoplays animation, and resizes the view to the image's aspect ratio as soon as an
     * intermediate or final image arrives. Tapping opens the same URL through Utility.openGIFView.
     */
    private void bindGifImage(final SimpleDraweeView gifImage, final ArrayList<String> gifList, View gifLayout) {
        if (!gifList.isEmpty() && !gifList.get(0).isEmpty()) {
            gifLayout.setVisibility(View.VISIBLE);
            gifImage.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5);
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    adjustImageAspectRatio(gifImage, imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    adjustImageAspectRatio(gifImage, imageInfo);
                }
            };
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(gifList.get(0)))
                    .setOldController(gifImage.getController())
                    .setAutoPlayAnimations(true);


            AbstractDraweeController controller2 = controller
                    .setControllerListener(baseControllerListener)
                    .build();

            if (controller2 != null) {
                gifImage.setController(controller2);
            }

            gifImage.setOnClickListener(view -> Utility.openGIFView(contextRef.get(), gifList.get(0)));

        }else {
                gifLayout.setVisibility(View.GONE);
            }
        }

    /**
     * Shows the see-translation or see-original toggle only when comment.showTranslatedText is
     * set. A tap while the translation is shown switches back at once. Otherwise a stored
     * translation is shown at once. A missing translation starts an asynchronous translate
     * request, shows the spinner, and returns without refreshing the row. position is the adapter
     * row that is refreshed and handed to TranslateCommentHandler along with the comment.
     */
    private void bindTranslation(Comment comment, LinearLayout translationLayout, final int position) {
        if (comment.showTranslatedText) {
            translationLayout.setVisibility(View.VISIBLE);
            translationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
            if (comment.isShowingTranslatedlText) {
                ((TextView) translationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
            } else {
                ((TextView) translationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);
            }

            translationLayout.setOnClickListener(view -> {
                if (comment.isShowingTranslatedlText) {
                    comment.isShowingTranslatedlText = false;
                } else {
                    if (comment.commentTranslatedText == null || comment.commentTranslatedText.isEmpty()) {
                        translationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);

                        // The shortened locale is written back into the field, so it applies to
                        // every later request. For example, "en-US" becomes "en", and values
                        // starting with Constants.LANGUAGE_CHINESE_SIMPLIFIED become "zh".
                        if (userLocale.startsWith("en")) {
                            userLocale = "en";
                        } else if (userLocale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                            userLocale = "zh";
                        }

                        final AmazonTranslateAsyncClient translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(contextRef.get()));
                        // <br> tags become newlines before sending. The source language is the
                        // comment's commentMsgLocale.
                        TranslateTextRequest request = new TranslateTextRequest()
                                .withText(comment.fullMessage.replaceAll("<br>", "\n"))
                                .withSourceLanguageCode(comment.commentMsgLocale)
                                .withTargetLanguageCode(userLocale);

                        Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                        Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());

                        translateClient.translateTextAsync(request, new TranslateCommentHandler(this, comment, position));
                        return;
                    } else {
                        comment.isShowingTranslatedlText = true;
                    }
                }
                // Reached only on the paths that changed isShowingTranslatedlText synchronously,
                // so the row rebinds and bindCommentText picks the right text.
                notifyItemChanged(position);
            });

        } else {
            translationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of the edit layout and its dots, and returns true only when edit is
     * offered. Edit needs the gate to pass (reactions layout on or not read-only, Utility.canEdit,
     * story not closed) and a non-system comment by Engage.felixId whose content type is not
     * exactly "HTML". editImage is the dot before edit, hidden when the user has voted or in
     * previous-comments mode. editReplyImage is hidden for HTML and system comments. The tag on
     * editIcon lets its handler find the comment.
     */
    private boolean canEditComment(View editLayout, View editImage, View editIcon, View editReplyImage, Comment comment) {
        if ((showReactionsLayout ||
                !readOnlyView) && Utility.canEdit(contextRef.get()) && !isStoryClosed) {
            boolean returnFlag = false;
            if (!comment.isSystem) {
                if (comment.fromUserId.equals(Engage.felixId)) {
                    if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
                        editImage.setVisibility(View.GONE);
                        editLayout.setVisibility(View.GONE);
                        editReplyImage.setVisibility(View.GONE);
                    } else {
                        editLayout.setVisibility(View.VISIBLE);
                        returnFlag = true;
                        if (comment.iLiked || comment.iDisLiked || showPreviousComments) {
                            editImage.setVisibility(View.GONE);
                        } else {
                            editImage.setVisibility(View.VISIBLE);
                        }
                        editIcon.setTag(comment);
                    }

                } else {
                    editImage.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                }
            } else {
                editImage.setVisibility(View.GONE);
                editReplyImage.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
            }

            return returnFlag;
        }
        else {
            editImage.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            return false;
        }
            }

    /**
     * Builds the time line: formatted creation time, then a platform label, then an edited marker.
     */
    private void bindCommentTime(TextView commentTime, Comment comment) {
        String time;
        long commentTimeValue = 0;
        try {
            // createdAt is parsed as a long. Any failure, including a null value, falls back to
            // the current time, so a malformed value shows as "now".
            commentTimeValue = Long.parseLong(comment.createdAt);
        } catch (Exception ex) {
            commentTimeValue = System.currentTimeMillis();
        }

        time = TimeUtility.formatTime(commentTimeValue);
        // A non-blank platform appends Utility.getPlatform's label. When that label is blank, a
        // space, the str_from string and the raw platform value are appended instead. For example,
        // an unlabeled "xyz" gives "<time> <from> xyz".
        if (comment.platform != null && comment.platform.trim().length() != 0) {
            String platformText = Utility.getPlatform(contextRef.get(), comment.platform);
            time += platformText;
            if (platformText.trim().length() == 0) {
                time += " ";
                time += contextRef.get().getResources().getString(R.string.str_from) + " ";
                time += comment.platform;
            }
        }
        // Edited comments get " . " followed by the str_edited string.
        if (comment.isEdited) {
            time += " . " + contextRef.get().getResources().getString(R.string.str_edited);
        }
        commentTime.setText(time);
    }

    /**
     * Always false when isNewVersion is off. Otherwise domain admins qualify. Failing that, the
     * team-admin flag of the conversation feed.convId in MATeamsCache counts, but only when
     * comments are enabled on the feed. An uncached team gives false.
     */
    private boolean isCurrentUserAdmin() {
        if (isNewVersion) {
            if (Utility.isDomainAdmin(contextRef.get())) {
                return true;
            } else if (feed != null && feed.areCommentsEnabled && feed.convId != null) {
                MConversation team = MATeamsCache.getProject(feed.convId);
                return (team != null && team.isTeamAdmin);
            }
        }
        return false;
    }

    /**
     * Underlines are removed from the title's link spans, and the links still respond to taps
     * through LinkMovementMethod.
     */
    private void bindCommentTitle(TextView titleText, Comment comment) {
        titleText.setText(UiUtility.removeUnderlines(comment.commentTitle));
        titleText.setLinksClickable(true);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Matches the view to the decoded image's proportions. For example, a 480x270 image gives
     * 480/270 ≈ 1.78. Height then switches to WRAP_CONTENT so the view height follows from its
     * width. A null imageInfo leaves the view unchanged.
     */
    void adjustImageAspectRatio(SimpleDraweeView imageView, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * CacheManager mapping: a player's order, which is its adapter position, serves as its own
     * cache key, boxed as Integer.
     */
    @Override @NonNull public Object getKeyForOrder(int order) {

        return order;
    }

    /**
     * Reverse mapping: any key that is not an Integer maps to no order.
     */
    @Override @Nullable public Integer getOrderForKey(@NonNull Object key) {
        return key instanceof Integer ? (Integer) key : null;
    }

    /**
     * Refreshes the row found by getPositionForCommentId, so it depends on mItemList and the
     * header offset being current.
     */
    public void notifyItemByCommentID(String itemId) {
        notifyItemChanged(getPositionForCommentId(itemId));
    }

    /**
     * Hides the progress bar on every bind, and in previous-comments mode writes how many comments
     * are not loaded yet. For example, a feed.commentCount of 25 with 10 comments loaded shows 15.
     * A tap shows progress and asks loadMoreListener for more. Progress stays visible until the
     * row is bound again.
     */
    @Override protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentListExpandableRecyclerAdapter.LoadMoreViewHolder footer = (CommentListExpandableRecyclerAdapter.LoadMoreViewHolder) holder;
        footer.progressBar.setVisibility(View.GONE);
        if (showPreviousComments) {
            int count = feed.commentCount - commentList.size();
            footer.countText.setText(String.valueOf(count));
        }

        footer.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                footer.progressBar.setVisibility(View.VISIBLE);
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore();
            }
        });
    }

    /**
     * Works like the footer binding, but for the load-more row placed before the comments.
     */
    @Override protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentListExpandableRecyclerAdapter.LoadMoreViewHolder header = (CommentListExpandableRecyclerAdapter.LoadMoreViewHolder) holder;
        header.progressBar.setVisibility(View.GONE);
        if (showPreviousComments) {
            int count = feed.commentCount - commentList.size();
            header.countText.setText(String.valueOf(count));
        }

        header.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                header.progressBar.setVisibility(View.VISIBLE);
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore();
            }
        });
    }

    /**
     * Parents and children inflate the same feed_comment_header_item layout, so both holders look
     * up the same view ids.
     */
    @Override public ChildCommentViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        return new ChildCommentViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_comment_header_item, viewGroup, false));
    }

    /**
     * The layout is chosen from showPreviousComments when the holder is created. A holder created
     * before setFeedId keeps the other layout.
     */
    @Override public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup viewGroup) {
        if (showPreviousComments) {
            return new CommentListExpandableRecyclerAdapter.LoadMoreViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.comment_show_previous_footer, viewGroup, false));
        } else {
            return new CommentListExpandableRecyclerAdapter.LoadMoreViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
        }
    }

    /**
     * The same layout choice as for the footer, made once per created holder.
     */
    @Override public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent) {
        if (showPreviousComments) {
            return new CommentListExpandableRecyclerAdapter.LoadMoreViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.comment_show_previous_footer, parent, false));
        } else {
            return new CommentListExpandableRecyclerAdapter.LoadMoreViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    @Override public ParentCommentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        return new ParentCommentViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_comment_header_item, viewGroup, false));
    }

    /**
     * Each detached row also detaches the shared Utility.snapHelper from whatever RecyclerView it
     * was attached to, by passing null.
     */
    @Override public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Utility.snapHelper.attachToRecyclerView(null);
    }


    /**
     * Sends a removal notification for the row found by getPositionForCommentId. The backing list
     * is not changed here.
     */
    public void removeItemByCommentID(String itemId) {
        notifyItemRemoved(getPositionForCommentId(itemId));
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    /** Shows or hides the load-more row after the comments; takes effect on the next notify. */
    public void setFooter(boolean footer) {
        this.isFooter = footer;
    }

    /** Shows or hides the load-more row before the comments; takes effect on the next notify. */
    public void setHeader(boolean header) {
        this.isHeader = header;
    }

    /**
     * The base class gets the new list before commentList and the full refresh, so rows are
     * rebuilt from the new data.
     */
    public void setCommentList(Vector<Comment> commentList) {
        super.setData(commentList);
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Caches the feed and derives the display modes from it. This must run before holders are
     * created and before setShowReactionsLayout, since both read the flags it sets. Calling it
     * again does not clear isStoryCollection or isStoryClosed set by an earlier story feed.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
        this.feed = FeedsCache.getInstance().getFeed(feedId);
        // Previous-comments mode is on for feeds of type "LST" with a null or empty category, and
        // always for DirectMessage feeds.
        showPreviousComments = (feed != null) && (feed.feedType != null) && (feed.feedType.equals("LST"))
                && (feed.category == null || feed.category.length() == 0);

        if (feed instanceof DirectMessage) {
            showPreviousComments = true;
            // A story collection request counts as closed once the story is published or the
            // action status is "expired".
            if (((DirectMessage) feed).feedAction != null && ((DirectMessage) feed).feedAction.getActionType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                isStoryCollection = true;
                isStoryClosed = (((DirectMessage) feed).feedAction.isStoryPublished()) ||
                        (((DirectMessage) feed).feedAction.getStatus().equals("expired") ? true : false);
            }
        }
    }

    /**
     * Load-more row used both as header and as footer. It shows a previous-comments label and a
     * progress bar, and in previous-comments mode a count of remaining comments.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final TextView labelText;
        final View progressBar;
        TextView countText = null;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.old_feeds_id);
            progressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);
            // Both layouts get the same previous-comments label, whichever layout was inflated.
            labelText.setText(contextRef.get().getString(R.string.str_prev_comments));

            progressBar.setVisibility(View.GONE);
            // countText is looked up only in previous-comments mode, matching the layout picked at
            // creation. Otherwise it stays null, and the bind methods only write it in that mode.
            if (showPreviousComments) {
                countText = itemView.findViewById(R.id.comment_left_count);
            }
            MAThemeUtil.INSTANCE.setTextViewThemeColor(labelText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) progressBar);
        }
    }

    /**
     * Holds the views of a reply row. The views are looked up once here and reused as the holder
     * is recycled for other comments.
     */
    public class ChildCommentViewHolder extends ChildViewHolder {
        private TextView titleText = null;
        private TextView commentText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editText = null;
        private TextView replyText = null;
        private TextView likeText;
        private LinearLayout editLayout;
        private TextView dotText1;
        private TextView dotText2;
        private TextView dotText3;
        private TextView deleteText;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private ImageView zendeskIcon = null;
        private RelativeLayout reactionLayout;
        public SimpleDraweeView gifImageComment;
        View tenorIcon;
        View gifLayout;
        public CustomWebView commentWebview;
        public LinearLayout mainLayout;
        public LinearLayout webCommentLayout;
        public TextView webTitleComment;
        public LinearLayout seeTranslationLayout;
        private TextView dotText4;
        private TextView flagText;

        public ChildCommentViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.comment_title);
            commentText = itemView.findViewById(R.id.comment_txt);
            timeText = itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = itemView.findViewById(R.id.like_txt_layout);
            countLayout = itemView.findViewById(R.id.count_layout);
            editText = itemView.findViewById(R.id.comment_edit_txt);
            replyText = itemView.findViewById(R.id.comment_reply_txt);
            likeText = itemView.findViewById(R.id.comment_like_txt);
            editLayout = itemView.findViewById(R.id.commentEditView);
            dotText1 = itemView.findViewById(R.id.dot_txt1);
            dotText2 = itemView.findViewById(R.id.dot_txt2);
            dotText3 = itemView.findViewById(R.id.dot_txt3);
            deleteText = itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = itemView.findViewById(R.id.dislike_count_layout);
            zendeskIcon = itemView.findViewById(R.id.posted_to_zendesk_img);
            ImageView line = itemView.findViewById(R.id.line);
            LinearLayout root = itemView.findViewById(R.id.comment_outer_layout);
            reactionLayout = itemView.findViewById(R.id.dm_reply_reaction_layout);
            LinearLayout outer_layout = itemView.findViewById(R.id.comment_outer_layout);
            gifImageComment = itemView.findViewById(R.id.gifImageComment);
            tenorIcon = itemView.findViewById(R.id.tenor_icon);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            // The web view gets the hosting activity before any HTML comment is loaded into it,
            // and a transparent background so the row's own background shows through.
            commentWebview.setActivity(activityRef.get());
            commentWebview.setBackgroundColor(Color.TRANSPARENT);
            mainLayout = itemView.findViewById(R.id.main_layout);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            seeTranslationLayout = (LinearLayout) itemView.findViewById(R.id.translation_layout);
            dotText4 = itemView.findViewById(R.id.dot_txt4);
            flagText = itemView.findViewById(R.id.comment_flag_txt);
            MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) seeTranslationLayout.findViewById(R.id.translation_txt));
            MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) seeTranslationLayout.findViewById(R.id.translation_icon));
            // Translation text, icon and spinner are tinted with the theme color once per holder.
            MAThemeUtil.INSTANCE.setProgressBarColor((ContentLoadingProgressBar) seeTranslationLayout.findViewById(R.id.translation_action_progress));
        }
    }

    /**
     * Holds the views of a top-level row and also acts as a ToroPlayer. Playback calls are
     * forwarded to playerContainer, the attachment gallery container, which manages the players of
     * the individual attachments.
     */
    public class ParentCommentViewHolder extends ParentViewHolder implements ToroPlayer {
        private TextView titleText = null;
        private TextView commentText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editText = null;
        private TextView replyText = null;
        private TextView likeText;
        private LinearLayout editLayout;
        private TextView dotText1;
        private TextView dotText2;
        private TextView dotText3;
        private TextView deleteText;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private ImageView zendeskIcon = null;
        private RelativeLayout reactionLayout;
        private TextView dotText4;
        private TextView flagText;
        /**
         * Order of the player to scroll to on play(). It is restored from ExtraPlaybackInfo in
         * initialize.
         */
        private int resumeWindow = 0;

        Container playerContainer;
        public SimpleDraweeView gifImageComment;
        View gifLayout;
        public CustomWebView commentWebview;
        public LinearLayout mainLayout;
        public LinearLayout webCommentLayout;
        public TextView webTitleComment;
        public LinearLayout seeTranslationLayout;
        public LinearLayout integrationLayout;

        public ParentCommentViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.comment_title);
            commentText = itemView.findViewById(R.id.comment_txt);
            timeText = itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = itemView.findViewById(R.id.like_txt_layout);
            countLayout = itemView.findViewById(R.id.count_layout);
            editText = itemView.findViewById(R.id.comment_edit_txt);
            replyText = itemView.findViewById(R.id.comment_reply_txt);
            likeText = itemView.findViewById(R.id.comment_like_txt);
            editLayout = itemView.findViewById(R.id.commentEditView);
            dotText1 = itemView.findViewById(R.id.dot_txt1);
            dotText2 = itemView.findViewById(R.id.dot_txt2);
            dotText3 = itemView.findViewById(R.id.dot_txt3);
            deleteText = itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = itemView.findViewById(R.id.dislike_count_layout);
            zendeskIcon = itemView.findViewById(R.id.posted_to_zendesk_img);
            ImageView line = itemView.findViewById(R.id.line);
            LinearLayout root = itemView.findViewById(R.id.comment_outer_layout);
            reactionLayout = itemView.findViewById(R.id.dm_reply_reaction_layout);
            // playerContainer is looked up inside the attachments layout, so every playback method
            // below relies on attachment_gallery_with_img_repository being present there.
            playerContainer = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            gifImageComment = itemView.findViewById(R.id.gifImageComment);
            View tenorIcon = itemView.findViewById(R.id.tenor_icon);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            commentWebview.setActivity(activityRef.get());
            commentWebview.setBackgroundColor(Color.TRANSPARENT);
            mainLayout = itemView.findViewById(R.id.main_layout);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            seeTranslationLayout = itemView.findViewById(R.id.translation_layout);
            integrationLayout = itemView.findViewById(R.id.integration_comment_layout);
            MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) seeTranslationLayout.findViewById(R.id.translation_txt));
            MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) seeTranslationLayout.findViewById(R.id.translation_icon));
            dotText4 = itemView.findViewById(R.id.dot_txt4);
            flagText = itemView.findViewById(R.id.comment_flag_txt);
        }

        /**
         * Collects the playback state of every attachment player into an ExtraPlaybackInfo.
         * Playing players report live state and are removed from the saved orders. The remaining
         * orders take the state the container saved earlier. The resume window is the first
         * playing player's order. When nothing was saved, a plain PlaybackInfo is returned.
         */
        @Override @NonNull public PlaybackInfo getCurrentPlaybackInfo() {
            Collection<Integer> savedPlayerOrders = playerContainer.getSavedPlayerOrders();
            if (savedPlayerOrders.isEmpty()) {
                return new PlaybackInfo();
            }
            SparseArray<PlaybackInfo> savedInfo = new SparseArray<>();
            ExtraPlaybackInfo extraInfo = new ExtraPlaybackInfo(savedInfo);
            List<ToroPlayer> playing = playerContainer.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer item : playing) {
                savedInfo.put(item.getPlayerOrder(), item.getCurrentPlaybackInfo());
                savedPlayerOrders.remove(item.getPlayerOrder());
            }
            for (Integer remain : savedPlayerOrders) {
                savedInfo.put(remain, playerContainer.getPlaybackInfo(remain));
            }
            if (playing.size() >= 1) {
                extraInfo.setResumeWindow(playing.get(0).getPlayerOrder());
            }
            return extraInfo;
        }

        /**
         * The adapter position serves as the order, which getKeyForOrder then uses as the cache
         * key.
         */
        @Override public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @Override @NonNull public View getPlayerView() {
            return playerContainer;
        }

        /**
         * Plays only when at least 85% of the container's drawn area is on screen, and never in
         * read-only view. For example, a 1000x500 container with 1000x450 visible gives 0.9 and
         * plays, while 1000x400 visible gives 0.8 and does not. A zero drawn area gives 0.
         */
        @Override public boolean wantsToPlay() {
            if (readOnlyView) {
                return false;
            }
            final Rect videoRect = new Rect();
            if (playerContainer.getGlobalVisibleRect(videoRect, new android.graphics.Point())) {
                final int visibleWidth = videoRect.width(), visibleHeight = videoRect.height();

                final Rect drawRect = new Rect();
                playerContainer.getDrawingRect(drawRect);
                final int drawWidth = drawRect.width(), drawHeight = drawRect.height();
                final int drawArea = drawWidth * drawHeight;

                float visibility = 0.0f;
                if (drawArea > 0) {
                    final int visibleArea = visibleWidth * visibleHeight;
                    visibility = (float) visibleArea / (float) drawArea;
                }

                return visibility >= .85;
            }
            return false;
        }

        @Override public boolean isPlaying() {
            return playerContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        /**
         * Only an ExtraPlaybackInfo restores state. Each saved entry goes back into the container
         * under its order, and resumeWindow is taken over. In every case the default selector is
         * installed so the container can start choosing players.
         */
        @Override public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " + playbackInfo);
            if (playbackInfo != null && playbackInfo instanceof ExtraPlaybackInfo) {
                final SparseArray<PlaybackInfo> items = ((ExtraPlaybackInfo) playbackInfo).playbackInfos;
                if (items != null) {
                    // Restore all items here
                    for (int i = 0; i < items.size(); i++) {
                        final int order = items.keyAt(i);
                        playerContainer.savePlaybackInfo(order, items.get(order));
                    }
                }

                resumeWindow = playbackInfo.getResumeWindow();
            }
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        /**
         * Scrolls the container to the saved resume player first, then lets the default selector
         * pick what plays.
         */
        @Override public void play() {
            playerContainer.scrollToPosition(resumeWindow);
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        /**
         * The NONE selector stops the container from choosing any player to play.
         */
        @Override public void pause() {
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        /**
         * The selector is set to NONE first, so no player is started again while the managed
         * players are saved, paused and released.
         */
        @Override public void release() {
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
            List<ToroPlayer> items = playerContainer.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer item : items) {
                if (item.isPlaying()) {
                    // Store playback state before pausing
                    playerContainer.savePlaybackInfo(item.getPlayerOrder(), item.getCurrentPlaybackInfo());
                    item.pause();
                }
                // Completely free player here
                item.release();
            }
        }
    }

    /**
     * PlaybackInfo that also carries one PlaybackInfo per attachment player, keyed by player
     * order. It is the state one parent row saves and restores.
     */
    public static class ExtraPlaybackInfo extends PlaybackInfo {

        /**
         * Both create methods ignore the passed class loader and read through the Parcel
         * constructor, which uses PlaybackInfo's loader for the nested entries.
         */
        public static final Parcelable.Creator<ExtraPlaybackInfo> CREATOR = new Parcelable.ClassLoaderCreator<ExtraPlaybackInfo>() {

            @Override public ExtraPlaybackInfo createFromParcel(Parcel source) {
                return new ExtraPlaybackInfo(source);
            }

            @Override public ExtraPlaybackInfo createFromParcel(final Parcel source, final ClassLoader loader) {
                return new ExtraPlaybackInfo(source);
            }

            @Override public ExtraPlaybackInfo[] newArray(int size) {
                return new ExtraPlaybackInfo[size];
            }
        };

        final SparseArray playbackInfos;

        /**
         * Reads the base fields first, then the sparse array, in the same order that writeToParcel
         * writes them.
         */
        protected ExtraPlaybackInfo(Parcel source) {
            super(source);
            playbackInfos = source.readSparseArray(PlaybackInfo.class.getClassLoader());
        }

        /**
         * Keeps the given array itself as playbackInfos, so entries added to it afterwards are
         * part of this info.
         */
        public ExtraPlaybackInfo(SparseArray<PlaybackInfo> actual) {
            super();
            playbackInfos = actual;
        }

        @Override public String toString() {
            return "ExtraPlaybackInfo{" + "actualInfo=" + playbackInfos + '}';
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * The base fields are written before the sparse array. The Parcel constructor reads them
         * back in this same order, so the two must change together.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSparseArray(playbackInfos);
        }
    }
}
