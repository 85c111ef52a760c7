/*
 * Shows the comments on one document, and lets the user post, edit, delete, flag, like or react to
 * them while keeping the list in step with server responses and pushes. Setup runs in
 * storeRecentModels, then canShowPrompts fetches page 1 when nothing is loaded. cacheModified
 * turns each finished transaction into a message on mHandler, and handleUI acts on those messages
 * by redrawing through showComments or by showing the empty state. The shown commentList is
 * refilled from the shared Cache.tempCommentList after each fetch, and this screen clears that
 * cache on setup and when leaving. A new comment appears at once as a placeholder and is removed
 * again if sending it fails.
 */
package com.ms.engage.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapterHelper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import app.text.CommonHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class DocumentCommentListView extends EngageBaseActivity
        implements ExpandableListView.OnChildClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, IPushListener, IPushNotifier,
        OnLoadMoreListener, OnExpandableItemClickListner, View.OnClickListener, ReactionView.SelectedReactionListener {
    /**
     * Id of the document whose comments are shown, read from the "docId" extra. Every fetch, post,
     * delete and reaction-list launch uses it, and gotPush compares incoming feed ids against it.
     */
    private String  documentId;
    AdvancedDocument document;
    /**
     * Weak self-reference handed to helpers, adapters and listeners. onDestroy clears it, so later
     * get() calls return null.
     */
    private WeakReference<DocumentCommentListView> activityRef;

    boolean loadingMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView commentsRecyclerView;

    private MentionMultiAutoCompleteTextView composeEditText;
    private LinearLayout sendButtonLayout;
    /**
     * Comments on screen. Fetches and UIStale clear it and refill it from Cache.tempCommentList,
     * and it is changed in place when a placeholder is added or a comment is removed.
     */
    private MModelVector<Comment> commentList = new MModelVector<>();

    /**
     * From the "postType" extra, -1 when absent. The adapter gets a flag that is false only when
     * this equals 4.
     */
    private int postType;
    private final String TAG = DocumentCommentListView.class.getSimpleName();
    private MentionPickerAdapter mentionAdapter;
    private CommentListExpandableRecyclerAdapter commentAdapter;

    /**
     * URLs found in the tapped comment's text, set by extractLinks. The action-list builders reset
     * it to null first, so a comment without links leaves it null.
     */
    private List<String> linkUrls = null;
    private boolean hasAttachments = false;
    /**
     * Filled by limitToTen from the tapped comment's attachments, split by whether repositoryType
     * is set. Whether each list is empty decides if the view-attachments and view-file-references
     * entries appear.
     */
    private final ArrayList<Attachment> attachmentsWithRepo    = new ArrayList<>();
    private final ArrayList<Attachment> attachmentsWithoutRepo = new ArrayList<>();

    private AttachmentsDialogFragment attachmentsDialogFragment;

    private String     projectId;
    Dialog             dialog;
    /**
     * True when a fresh fetch is wanted even though comments are already loaded. The
     * "isPostRefreshed" extra and onRefresh set it, and handling a success message clears it.
     */
    private boolean    postRefreshed        = false;
    private String     commentUserId;
    private boolean    reactionsEnabled     = false;
    Comment            selectedComment;
    /**
     * Set once the last page fetch shows that no more comments remain. While it is false, the
     * adapter keeps a load-more header or footer.
     */
    private boolean    hasAllComments;
    /**
     * Number of parent and child items built from the latest page in cacheModified. showComments
     * uses it to pick the scroll position.
     */
    int                commentCount;
    boolean            canComment;
    /**
     * True when Utility.isLatestServer returns 1. It gates the guest-user team notice.
     */
    private boolean    latestServer;
    /**
     * Popup created by handleAddReactionForDMReply. sendReaction and onSelectReaction both dismiss
     * it, so they rely on it having been created first.
     */
    private RelativePopupWindow reactionPopup;

    /**
     * Builds the adapter and the recycler's layout manager on the first call, and only swaps the
     * data on later calls. Either way, while hasAllComments is false a load-more row is kept: a
     * footer when the order is NTO, a header otherwise.
     */
    private void showComments(Vector<Comment> list) {
        if (commentAdapter == null) {
            // canComment and reactionsEnabled must already be set, because they are copied into
            // the adapter only here or on a later data swap.
            commentAdapter = new CommentListExpandableRecyclerAdapter(activityRef.get(), activityRef.get(), activityRef.get(),
                    R.layout.feed_comment_item, list, mHandler, (postType != 4), activityRef.get());
            commentAdapter.setShowReactionsLayout(reactionsEnabled);
            commentAdapter.setCanComment(canComment);

            if (!hasAllComments) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else {
                    commentAdapter.setHeader(true);
                }
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            commentsRecyclerView.setLayoutManager(linearLayoutManager);
            commentsRecyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCommentList(list);
            if (commentAdapter != null && !hasAllComments) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else {
                    commentAdapter.setHeader(true);
                }
            }
            commentAdapter.setCanComment(canComment);
            commentAdapter.notifyDataSetChanged();

            // After a later page in non-NTO order, scrolls so the item at commentCount - 1 sits at
            // the top. For example, 35 comments loaded with commentCount 15 puts position 14
            // first. Lists of 20 or fewer never scroll.
            if (commentCount > 0 && !Engage.commentsOrder.equalsIgnoreCase("NTO") && list.size() > 20) {
                ((LinearLayoutManager) commentsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(commentCount - 1, 0);
            }
        }
    }

    /**
     * Builds the whole screen from the launching intent: layout, toolbar, optional header, compose
     * area and recycler. It reads activityRef, so it must run after onCreate sets that field. It
     * runs from onCreate when PushService is already running, and from onServiceStartCompleted.
     */
    private void storeRecentModels() {
        Intent intent = getIntent();

        Log.d(TAG, new StringBuilder().append("onCreate() - intent.getAction() :: ").append(intent.getAction()).toString());

        setContentView(R.layout.post_comment_list_layout);

        // Starts from an empty shared comment cache, so comments left from an earlier document
        // cannot appear here.
        Cache.tempCommentList.clear();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.headerBar);

        MAToolBar maToolBar = new MAToolBar(activityRef.get(), toolbar);
        maToolBar.setActivityName(this.getString(R.string.comments_str), activityRef.get(), true);

        // The toolbar back button stores the result through handleBack before closing, the same as
        // the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleBack();
                finish();
            }
        });

        Bundle extras = intent.getExtras();
        // Without extras there is no document id, so the screen closes at once.
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }

        latestServer = Utility.isLatestServer(activityRef.get()) == 1;
        documentId = extras.getString("docId");
        projectId = extras.getString("projectId");

        TextView textView = findViewById(R.id.empty_list_label);
        textView.setText(getString(R.string.file_empty_text_hint));

        postRefreshed = extras.getBoolean("isPostRefreshed");

        postType = extras.getInt("postType", -1);

        // The header with the creator's photo appears only when both a title and a creator name
        // are passed. A title alone only sets the title text.
        String title = extras.getString("title", "");
        if (title.length() != 0) {
            String creatorImageUrl = extras.getString("creatorImageURL");
            String creatorName = extras.getString("creatorName", "");

            if (!creatorName.isEmpty()) {
                findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);

                SimpleDraweeView senderImgView = findViewById(R.id.sender_profile_img);
                // Photo shape 2 turns on circle rounding, but only when the hierarchy already has
                // rounding params to change.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    RoundingParams roundingParams = senderImgView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        senderImgView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                senderImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), creatorName));
                // A null, empty or default photo URL loads Uri.EMPTY, so the placeholder built
                // from the creator's name stays visible.
                senderImgView.setImageURI((creatorImageUrl == null || creatorImageUrl.isEmpty() || Utility.isDefaultPhoto(creatorImageUrl)) ? Uri.EMPTY : Uri.parse(creatorImageUrl));
            }
            ((TextView) findViewById(R.id.post_title)).setText(title);
        }

        // Defaults to true when absent. When false, the compose bar is hidden and the adapter is
        // told that commenting is not allowed.
        canComment = extras.getBoolean("canComment", true);

        if (canComment) {
            // non-guest users on the latest server see a notice when the team has guest users
            View teamInfoContainer = findViewById(R.id.guest_user_team_info_container);
            if (!Engage.isGuestUser && latestServer) {

                // projectId comes from the "projectId" extra; without it both lookups find no team.
                Project project = MATeamsCache.getInstance().getProject(projectId);
                if (project == null) {
                    project = MATeamsCache.getProjectFromSearchList(projectId);
                }
                // The search list is a fallback when the team is not in the main cache. A team
                // found in neither hides the notice.
                if (project != null && project.hasGuestUsers) {
                    teamInfoContainer.setVisibility(View.VISIBLE);

                    // show notice if team has guest users
                    String teamName = getString(R.string.this_team);
                    if (project.name != null && !project.name.isEmpty()) {
                        teamName = project.name;
                    }

                    // The team name falls back to the generic this-team string when the project
                    // has no name.
                    String message = String.format(getString(R.string.str_has_guest_users), teamName);
                    ((TextView) teamInfoContainer.findViewById(R.id.guest_team_info_view)).setText(message);
                } else {
                    teamInfoContainer.setVisibility(View.GONE);
                }
            } else {
                teamInfoContainer.setVisibility(View.GONE);
            }

            findViewById(R.id.bottom_comment_layout).setVisibility(View.VISIBLE);

            sendButtonLayout = this.findViewById(R.id.send_btn_lyt);
            MAThemeUtil.INSTANCE.setChatBtnThemeColor(activityRef.get(), sendButtonLayout);

            // The full-screen button hands the draft text to ShareScreen; see onClick.
            View fullScreenBtn = this.findViewById(R.id.fullScreen);
            fullScreenBtn.setOnClickListener(activityRef.get());
            findViewById(R.id.fullScreen).setVisibility(View.VISIBLE);

            composeEditText = findViewById(R.id.compose_message_edit_text);
            composeEditText.setVisibility(View.VISIBLE);

            findViewById(R.id.message_edit_text).setVisibility(View.GONE);

            composeEditText.setText("");
            composeEditText.setHint(R.string.leave_a_comment);
            composeEditText.requestFocus();
            composeEditText.setComposeView(false);
            // The mention picker starts with an empty list. Results of request type 290 fill it
            // later in handleUI.
            ArrayList<EngageUser> list = new ArrayList<>();
            mentionAdapter = new MentionPickerAdapter(this, list, R.layout.mention_item_layout, composeEditText, activityRef.get(),
                    composeEditText.getClickListener());
            composeEditText.setAdapter(mentionAdapter);
            // Focusing or touching the field both show the soft keyboard. onTouch returns false,
            // so the field still gets its normal touch handling.
            composeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (activityRef != null && activityRef.get() != null) {
                            InputMethodManager inputMngr = (InputMethodManager) DocumentCommentListView.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMngr != null) {
                                inputMngr.showSoftInput(composeEditText, InputMethodManager.SHOW_IMPLICIT);
                                composeEditText.setCursorVisible(true);
                            }
                        }
                    }
                }
            });
            composeEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (activityRef != null && activityRef.get() != null) {
                        InputMethodManager inputMngr = (InputMethodManager) DocumentCommentListView.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMngr != null) {
                            inputMngr.showSoftInput(composeEditText, InputMethodManager.SHOW_IMPLICIT);
                            composeEditText.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });
            composeEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Only non-blank text arms the send button. For example, "  " trims to empty, so
                // the button is unselected and has no click listener, which keeps onClick from
                // posting blank comments.
                @Override
                public void afterTextChanged(Editable s) {
                    if (composeEditText.getText().toString().trim().length() == 0) {
                        sendButtonLayout.setSelected(false);
                        sendButtonLayout.setOnClickListener(null);
                    } else {
                        sendButtonLayout.setSelected(true);
                        sendButtonLayout.setOnClickListener(activityRef.get());
                    }
                }
            });

        } else {
            findViewById(R.id.bottom_comment_layout).setVisibility(View.GONE);
        }

        // The full-screen button is made visible even when commenting is off.
        findViewById(R.id.fullScreen).setVisibility(View.VISIBLE);

        swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        commentsRecyclerView = this.findViewById(R.id.comments_recycler_id);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

        swipeRefreshLayout.setOnRefreshListener(this);
        // Links the empty-list label to the recycler so the label shows when there are no items.
        UiUtility.setRecyclerDecoration(commentsRecyclerView, R.id.empty_list_label, activityRef.get(), null);
    }

    /**
     * Handles each finished transaction after the base class does; results the base marks as
     * handled stop here. Errors and successes become mHandler messages. For what 1, arg1 is the
     * request type and arg2 is the status: 3 for success, 4 for failure. The error string or a map
     * travels as obj.
     */
    public MResponse cacheModified(MTransaction mTransaction) {

        MResponse mResponse = super.cacheModified(mTransaction);

        int requestType = mTransaction.requestType;
        boolean registerFlag = false;

        // Closes the progress dialog keyed "1", which the delete confirmation shows, for every
        // response, whether handled or not.
        ProgressDialogHandler.dismiss(activityRef.get(), "1");

        if (mResponse.isHandled) {
            return mResponse;
        }

        if (mResponse.isError) {
            Message m;
            String errorString = mResponse.errorString;
            HashMap<String, Object> map;
            switch (requestType) {
                // A failure of request type 667 sends a what -1 message, using a default text when
                // the server sent none. A FEED_FLAGGED status also posts a success-status message,
                // which makes handleUI redraw the list.
                case 667: {
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    if (errorString == null || (errorString.length() <= 0)) {
                        errorString = getString(R.string.feed_details_unavailable);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 1, 1, errorString));
                    if (mResponse.response.get("status") != null && mResponse.response.get("status").equals("FEED_FLAGGED")) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
                        return mResponse;
                    }
                    return mResponse;
                }

                case 33:
                    // drop the locally added placeholder comment
                    try {
                        Comment comment = null;
                        // extraInfo is expected to be a HashMap here. The catch keeps a different
                        // shape from stopping the error message below.
                        if (((HashMap<?, ?>) mTransaction.extraInfo).containsKey("dummyComment")) {
                            comment = (Comment) ((HashMap<?, ?>) mTransaction.extraInfo).get("dummyComment");
                        }
                        if (comment != null) {
                            // registerFlag records whether a placeholder was removed. handleUI
                            // unpacks it together with the error string.
                            commentList.remove(comment.id);
                            Cache.tempCommentList.remove(comment.id);
                            registerFlag = true;
                        }
                    } catch (Throwable c) {
                        c.printStackTrace();
                    }
                    map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorString);
                    map.put("registerFlag", registerFlag);

                    m = mHandler.obtainMessage(1, requestType, 4, map);
                    break;

                // A failure of request type 123 undoes the like on selectedComment. The flag goes
                // false and the count drops by one (3 becomes 2) before the message is sent, so
                // the redraw in handleUI shows the restored state.
                case 123:
                    map = new HashMap<>();
                    map.clear();
                    map.put("errString", errorString);
                    map.put("feed", document);
                    m = mHandler.obtainMessage(1, requestType, 4, map);
                    this.selectedComment.iLiked = false;

                    this.selectedComment.likeCount--;
                    break;

                default:
                    m = mHandler.obtainMessage(1, requestType, 4, errorString);
                    break;
            }

            mHandler.sendMessage(m);
        } else {
            Message m;

            // Request type 370 carries a page of comments in extraInfo. Only an error_code of
            // "200" is processed; anything else falls through to restoreRecentModels.
            if (requestType == 370) {
                CommonHelpers.logBuilderMap(new StringBuilder("gotResponse() - response :: "), mTransaction.mResponse.response, TAG);
                if (mTransaction.mResponse.response.containsKey("error_code") && mTransaction.mResponse.response.get("error_code").equals("200")) {
                    commentCount = ExpandableRecyclerAdapterHelper.generateParentChildItemList((ArrayList) ((HashMap<?, ?>) mTransaction.extraInfo).get("comments")).size();
                    Object temp = ((HashMap<?, ?>) mTransaction.extraInfo).get("totalCommentCount");
                    if (temp != null) {
                        int totalCommentCount = (Integer) temp;
                    }

                    Log.e(TAG, new StringBuilder("handleCommentsResponse: ").append(commentCount).toString());
                    // On servers at 12.0 or later, a page with fewer than 20 items means the end
                    // is reached. For example, 12 items sets hasAllComments and posts -131 to drop
                    // the load-more row, while exactly 20 keeps it. Older servers are treated as
                    // having sent everything at once.
                    if (CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.0") >= 0) {
                        if (commentCount < 20) {
                            hasAllComments = true;
                            m = mHandler.obtainMessage(2, -131, -131);
                            mHandler.sendMessage(m);
                        }
                    } else {
                        hasAllComments = true;
                    }

                    // The shown list is replaced with the shared cache. commentList is never null
                    // here, so this branch always posts the redraw and returns.
                    commentList.clear();
                    commentList.addAll(Cache.tempCommentList);
                    if (commentList != null) {
                        m = mHandler.obtainMessage(1, 3, 3);
                        mHandler.sendMessage(m);
                        return mResponse;
                    }
                }
                restoreRecentModels();
                return mResponse;
            }

            // Success of request type 33 only posts a redraw status.
            if (requestType == 33) {
                m = mHandler.obtainMessage(1, 3, 3);
            } else if (requestType == 290) {

                // Mention search results apply only while their search string still matches the
                // filter's current constraint, ignoring case. For example, a late reply for "an"
                // is dropped once the user has typed "ann".
                String searchString = (String) ((HashMap<?, ?>) mTransaction.extraInfo).get("searchString");
                if ((composeEditText == null) || (composeEditText.getAdapter() == null) || (((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter == null)) {
                    return mResponse;
                }
                CharSequence charSequence = ((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter.currentConstraint;
                if ((charSequence == null) || (!searchString.equalsIgnoreCase(charSequence.toString()))) {
                    return mResponse;
                }
                m = mHandler.obtainMessage(1, requestType, 3);
            } else if (requestType == 9) {
                // Request type 9 carries the removed comment's id as extraInfo. That id is dropped
                // from both the shown list and the shared cache.
                String commentId = (String) mTransaction.extraInfo;
                if (commentId != null) {
                    commentList.remove(commentId);
                    Cache.tempCommentList.remove(commentId);
                }
                m = mHandler.obtainMessage(1, requestType, 3);
            } else if (requestType == 667) {
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                Comment comment = ((Comment) mTransaction.extraInfo);
                if (comment != null) {
                    commentList.remove(comment.id);
                    Cache.tempCommentList.remove(comment.id);
                }
                setResult(101);
                HashMap<?, ?> data = (HashMap<?, ?>) mTransaction.mResponse.response.get("data");
                String msg = "";
                if ((data != null) && (data.containsKey("success"))) {
                    msg = CommonHelpers.appendMapValue((HashMap<String, Object>) data.get("success"), "message", new StringBuilder(""));
                }

                m = mHandler.obtainMessage(1, requestType, 3, msg);
            } else {
                return mResponse;
            }
            mHandler.sendMessage(m);
        }

        return mResponse;
    }

    /**
     * Reacts to push maps. Status codes MSSUB_001, MSSUB_002, ERR_001 and ERR_002 forward their
     * text as a what 2 message with arg -138. Push types 3 and 4 about this document trigger a
     * redraw, and any other push type returns with no effect.
     */
    @SuppressWarnings({"unchecked"})
    public void gotPush(HashMap hashMap) {
        CommonHelpers.logWithMap("gotPush - begin -", hashMap, TAG);

        if (hashMap != null && hashMap.size() > 0) {
            Object temp;

            if (hashMap.containsKey("code")) {
                String code = (String) hashMap.get("code");
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    temp = (String) hashMap.get("text");
                    Message m = mHandler.obtainMessage(2, -138, -138, temp);
                    mHandler.sendMessage(m);
                }
            } else if (hashMap.containsKey("pushType")) {
                // Any map with a pushType resets Engage.autoLoginCounter to 0, including types the
                // switch below returns on.
                Engage.autoLoginCounter = 0;
                int feedType = (Integer) hashMap.get("pushType");
                String feedId = "";

                switch (feedType) {
                    case 4:
                        break;
                    case 3: {
                        temp = hashMap.get("feedId");
                        StringBuilder strFeedId = new StringBuilder("");
                        strFeedId.append(temp);
                        feedId = strFeedId.toString();
                    }
                    break;
                    default:
                        return;
                }

                // An open attachments dialog is dismissed before the id check, so it closes on a
                // type 3 or 4 push about any document.
                if ((this.attachmentsDialogFragment != null) && this.attachmentsDialogFragment.isVisible()) {
                    attachmentsDialogFragment.dismiss();
                }

                StringBuilder builder = new StringBuilder("");
                // For both types, feedId is re-read here from the map's "feedId" value, replacing
                // what case 3 built. Only a match with documentId redraws the list.
                feedId = CommonHelpers.appendMapValue(hashMap, "feedId", builder);

                if (documentId.equals(feedId)) {
                    if (hashMap.size() > 0) {
                        Message m = mHandler.obtainMessage(2, -129, -129);
                        mHandler.sendMessage(m);
                    }
                }
            }
        }
    }

    /**
     * Three separate chains run in turn: the delete confirmation buttons, then send and full
     * screen, then the reaction buttons. Any id the last chain does not match reaches
     * super.onClick, including ids already handled by the first two chains.
     */
    public void onClick(View v) {
        // The yes button's tag is the comment set by showDeleteDialog or showDeleteDialogParent.
        // The progress dialog keyed "1" stays up until cacheModified dismisses it.
        if (v.getId() == R.id.signout_yes_btn_id) {
            Comment comment = (Comment) v.getTag();
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendDeleteCommentRequest(comment, activityRef.get(), documentId);
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        if (v.getId() == R.id.send_btn_lyt) {
            String message = UiUtility.getTextFromSpan(composeEditText.getText());
            FeedCommentCreator commentCreator = new FeedCommentCreator();
            // The placeholder takes its id from pre-decrementing Constants.tempId; for example, -4
            // when it was -3. This gives each unsent comment a different id that cacheModified can
            // remove on failure.
            Comment comment = commentCreator.createComment(String.valueOf(--Constants.tempId), message,
                    Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()),
                    Engage.felixId, Engage.myUser.imageUrl, false, 0, false);
            comment.msgContentType = "PLAIN";
            // The placeholder goes first in NTO order and last otherwise. It also goes into the
            // shared cache, so the next refill from that cache keeps it.
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                commentList.insertElementAt(comment, 0);
            } else {
                commentList.add(comment);
            }
            Cache.tempCommentList.add(comment);

            showComments(commentList);

            // The placeholder is passed with the request. On failure, cacheModified looks for it
            // under "dummyComment" in extraInfo and removes it by id.
            RequestUtility.sendDocumentComment(activityRef.get(), documentId, message, null, null, comment, null, activityRef.get());
            composeEditText.setText("");
        } else if (v.getId() == R.id.fullScreen) {
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("docId", documentId);
            String message = UiUtility.getTextFromSpan(composeEditText.getText());
            intent.putExtra("data", message);
            intent.putExtra("shareValue", 207);
            intent.putExtra("fromReader", true);
            intent.putExtra("projectId", projectId);
            isActivityPerformed = true;
            startActivityForResult(intent, 1);
            composeEditText.setText("");
        }

        // The action buttons send that reaction type. The count and icon buttons open the member
        // list for one type, and the total count opens it at Like.
        if (v.getId() == R.id.reaction_like_action) {
            sendReaction(v, "Like");
        } else if (v.getId() == R.id.reaction_superlike_action) {
            sendReaction(v, "SuperLike");
        } else if (v.getId() == R.id.reaction_haha_action) {
            sendReaction(v, "Haha");
        } else if (v.getId() == R.id.reaction_yay_action) {
            sendReaction(v, "Yay");
        } else if (v.getId() == R.id.reaction_wow_action) {
            sendReaction(v, "Wow");
        } else if (v.getId() == R.id.reaction_sad_action) {
            sendReaction(v, "Sad");
        } else if (v.getId() == R.id.reaction_count_total || v.getId() == R.id.reaction_like_img) {
            openReactionList(v, "Like");
        } else if (v.getId() == R.id.reaction_superlike_img) {
            openReactionList(v, "SuperLike");
        } else if (v.getId() == R.id.reaction_haha_img) {
            openReactionList(v, "Haha");
        } else if (v.getId() == R.id.reaction_yay_img) {
            openReactionList(v, "Yay");
        } else if (v.getId() == R.id.reaction_wow_img) {
            openReactionList(v, "Wow");
        } else if (v.getId() == R.id.reaction_sad_img) {
            openReactionList(v, "Sad");
        } else {
            super.onClick(v);
        }
    }

    /**
     * activityRef is set before anything else, because the version check and setup both read it.
     */
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate() - start");
        super.onCreate(bundle);
        this.activityRef = new WeakReference<>(this);

        // Reactions are on when comparing the stored server version with 12.92 gives a result
        // above -1. This flag chooses between the like UI and the reaction UI throughout the
        // screen.
        reactionsEnabled = CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.92") > -1;

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Clears any comment left over for the reaction list screen.
        Cache.tempComment = null;

        // Without a running PushService, the screen is built later in onServiceStartCompleted.
        if (PushService.isRunning) {
            this.storeRecentModels();
        }
        Log.d(TAG, "onCreate() - end");
    }

    /**
     * Handles taps on a top-level comment row by view id. selectedComment is set first, because
     * later error handling and row redraws read it.
     */
    public void onParentClick(Object object, int viewId, View v) {
        selectedComment = (Comment) object;
        if (viewId == R.id.comment_like_txt) {
            if (reactionsEnabled) {
                handleAddReactionForDMReply(selectedComment, v);
            } else {
                if (!selectedComment.iLiked)
                    likeComment(selectedComment);
            }
        } else if (viewId == R.id.comment_edit_txt) {
            handleEditComment(selectedComment);
        } else if (viewId == R.id.comment_delete_txt) {
            showDeleteDialog(selectedComment);
        } else if (viewId == R.id.comment_reply_txt) {
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("docId", documentId);
            intent.putExtra("shareValue", 207);
            intent.putExtra("feedId", "");
            intent.putExtra("commentId", selectedComment.id);
            intent.putExtra("data", "");
            intent.putExtra("projectId", projectId);
            isActivityPerformed = true;
            startActivity(intent);
        } else if (viewId == R.id.comment_flag_txt) {
            UiUtility.handleFlagThisContent(activityRef.get(), "1", selectedComment, "", activityRef.get());
        } else {
            // Any other tap builds the action list in this order: Like, Edit, View likes, View
            // link, attachments, file references, Delete. Each entry depends on reactions,
            // ownership, like count, links or attachments.
            Comment comment = selectedComment;
            Vector<String> vector = new Vector<>();
            linkUrls = null;

            try {
                selectedComment = comment;
                if (comment != null) {
                    commentUserId = comment.fromUserId;
                    String commentId = comment.id;
                    extractLinks(((TextView) v.findViewById(R.id.comment_txt)).getUrls());
                    ArrayList<Attachment> attachments = comment.attachments;
                    if (attachments != null && attachments.size() > 0) {
                        hasAttachments = true;
                    } else {
                        hasAttachments = false;
                    }
                }

                if (comment != null) {
                    if (!reactionsEnabled && !comment.iLiked) {
                        vector.add(getString(R.string.str_like));
                    }

                    // Edit is offered only on the user's own non-system comments, matched against
                    // Engage.felixId.
                    if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId))
                        vector.add(getString(R.string.str_edit));

                    if (!reactionsEnabled && comment.likeCount != 0) {
                        vector.add(getString(R.string.str_view_like));
                    }

                    if (linkUrls != null && linkUrls.size() > 0)
                        vector.add(getString(R.string.str_view_link));

                    if (hasAttachments) {
                        limitToTen(comment.attachments);
                        if (attachmentsWithoutRepo.size() != 0)
                            vector.add(getString(R.string.str_view_attachments));
                        if (attachmentsWithRepo.size() != 0)
                            vector.add(getString(R.string.str_view_file_references));
                    }

                    if (commentUserId != null && commentUserId.equals(Engage.felixId))
                        vector.add(getString(R.string.str_delete_comment));

                    String[] commentActions = vector.toArray(new String[vector.size()]);
                    // a single action is run directly instead of showing a chooser
                    if (commentActions.length > 1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(activityRef.get())
                                .setTitle(getString(R.string.str_actions))
                                .setItems(commentActions, new CommentActionListener(this, commentActions)).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    } else if (commentActions.length == 1) {
                        if (getString(R.string.str_view_link).equals(commentActions[0])) {
                            // launchCameraCapture opens the links collected by extractLinks.
                            launchCameraCapture();
                        } else if (getString(R.string.str_delete_comment).equals(commentActions[0])
                                || getString(R.string.str_delete_answer).equals(commentActions[0])) {
                            showDeleteDialog(comment);
                        } else if (getString(R.string.str_view_like).equals(commentActions[0])) {
                            openLikeList(comment);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * commentsRecyclerView stays null until storeRecentModels has run, so loading waits for setup.
     */
    protected void onResume() {
        Log.d(TAG, "onResume() - start() ");
        super.onResume();
        if (commentsRecyclerView != null) {
            canShowPrompts();
        }
        Log.d(TAG, "onResume() - end() ");
    }

    /**
     * Builds the screen, starts loading and then registers for pushes. Loading needs the views
     * that setup creates, so the order matters.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted : BEGIN ");

        super.onServiceStartCompleted();
        storeRecentModels();
        canShowPrompts();
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.registerPushNotifier(activityRef.get());
        }
        Log.d(TAG, "onServiceStartCompleted : END");
    }

    /**
     * The view's tag is a map with "feed", "type" and "comment". A type of "do" adds the reaction
     * and "undo" removes it, on the feed when one is tagged and on the comment otherwise. Any
     * other type sends nothing but still dismisses the popup and redraws.
     */
    private void sendReaction(View view, String reactionType) {
        HashMap<String, Object> tagMap = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) tagMap.get("feed");
        String type = (String) tagMap.get("type");
        Comment comment = (Comment) tagMap.get("comment");
        // Dismissing first requires that a popup has already been created.
        reactionPopup.dismiss();
        if (type.equalsIgnoreCase("do")) {
            if (feed != null) {
                RequestUtility.sendLikeFeedRequest(feed, activityRef.get(), reactionType);
            } else {
                RequestUtility.sendReactionCommentRequest(comment, activityRef.get(), reactionType);
            }
        } else if (type.equalsIgnoreCase("undo")) {
            if (feed != null) {
                RequestUtility.sendUndoLikeFeedRequest(feed, activityRef.get(), reactionType);
            } else {
                RequestUtility.sendUndoReactionCommentRequest(comment, activityRef.get(), reactionType);
            }
        }

        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        return;
    }

    /**
     * A tagged view means a comment's reactions: the comment is placed in Cache.tempComment and
     * its six counts are sent as reactionCount. An untagged view opens the document's own reaction
     * list. Both use request code 4 and from 1.
     */
    private void openReactionList(View view, String reactionType) {
        String feedId;
        String commentId;
        if (view.getTag() != null) {
            Comment tempComment = (Comment) view.getTag();

            feedId = documentId;
            Cache.tempComment = tempComment;
            commentId = tempComment.id;

            // The shared like lists are cleared so the next screen starts empty.
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("commentId", commentId);
            ArrayList<String> args = CommonHelpers.putExtrasList(intent, "type", reactionType, "from", 1);
            args.add(String.valueOf(tempComment.likeCount));
            args.add(String.valueOf(tempComment.superlikeCount));
            args.add(String.valueOf(tempComment.hahaCount));
            args.add(String.valueOf(tempComment.yayCount));
            args.add(String.valueOf(tempComment.wowCount));
            CommonHelpers.addAndPutExtra(tempComment.sadCount, args, intent, "reactionCount", args);
            intent.putExtra("inital_reaction_type", reactionType);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        } else {
            feedId = documentId;
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("type", reactionType);
            intent.putExtra("from", 1);
            intent.putExtra("inital_reaction_type", reactionType);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Builds the action list for reply rows. Unlike onParentClick, it shows a chooser even for a
     * single entry and uses the delete-reply label. CommentReplyActionListener receives the chosen
     * entry along with the tapped comment.
     */
    private void showCommentActions(Comment itemObject, View v) {
        Vector<String> vector = new Vector<>();
        String commentId;
        Comment tempComment = null;
        linkUrls = null;

        try {
            if (itemObject != null) {
                tempComment = itemObject;
                commentId = tempComment.id;
                extractLinks(((TextView) v.findViewById(R.id.comment_txt)).getUrls());
            }

            if (tempComment != null) {
                if (!reactionsEnabled) {
                    if (!tempComment.iLiked) {
                        vector.add(getString(R.string.str_like));
                    }
                }

                if (!tempComment.isSystem && itemObject.fromUserId.equals(Engage.felixId))
                    vector.add(getString(R.string.str_edit));

                if (!reactionsEnabled) {
                    if (tempComment.likeCount != 0) {
                        vector.add(getString(R.string.str_view_like));
                    }
                }

                if (linkUrls != null && linkUrls.size() > 0)
                    vector.add(getString(R.string.str_view_link));

                if (tempComment.fromUserId != null && tempComment.fromUserId.equals(Engage.felixId))
                    vector.add(getString(R.string.str_delete_reply));


                String[] commentActions = vector.toArray(new String[vector.size()]);
                if (commentActions.length != 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activityRef.get())
                            .setTitle(getString(R.string.str_actions))
                            .setItems(commentActions, new CommentReplyActionListener(this, commentActions, tempComment)).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the like and redraws only that comment's row.
     */
    void likeComment(Comment comment) {
        RequestUtility.sendLikeCommentRequest(comment, activityRef.get());
        if (commentAdapter != null)
            commentAdapter.notifyItemByCommentID(comment.id);
    }

    /**
     * Splits the attachments into the two member lists by whether repositoryType is set. Both
     * lists are cleared first, so files from a previously tapped comment never remain. For
     * example, three files, one with a repository type, give one with and two without.
     */
    private void limitToTen(ArrayList<Attachment> attachmentList) {
        attachmentsWithRepo.clear();
        attachmentsWithoutRepo.clear();
        for (int i = 0; i < attachmentList.size(); i++) {
            if (attachmentList.get(i).repositoryType != null) {
                attachmentsWithRepo.add(attachmentList.get(i));
            } else
                attachmentsWithoutRepo.add(attachmentList.get(i));
        }

        CommonHelpers.logListSize(attachmentsWithoutRepo, new StringBuilder(" AttachMents with Repo :: ").append(attachmentsWithRepo.size()).append(" without Repo : "), "FD ");
    }

    /**
     * Keeps each URL that contains "http" as it is. A URL containing "tel" or "mailto" keeps only
     * what the helper returns after the colon, and all others are skipped. linkUrls is replaced
     * only when the text has spans, which is why callers reset it beforehand.
     */
    private void extractLinks(URLSpan[] urls) {
        if (urls.length > 0) {
            linkUrls = new ArrayList<>();

            for (URLSpan url : urls) {
                String strAppend = url.getURL();
                if (!strAppend.contains("http")) {
                    if (strAppend.contains("tel") || strAppend.contains("mailto"))
                        strAppend = CommonHelpers.substringAfterIndexOf(strAppend, ":", 1);
                    else
                        continue;
                }
                linkUrls.add(strAppend);
            }
        }
    }

    /**
     * at indexes linkUrls: it is the chooser's picked position or 0. The link opens in LinkShare.
     */
    private void openLink(int at) {
        if (linkUrls != null && linkUrls.size() > 0) {
            String linkURL = linkUrls.get(at);
            Intent intent = new Intent(activityRef.get(), LinkShare.class);
            intent.putExtra("link", linkURL);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * Opens the member list for a comment's likes with from 0. It passes parentCommentId and the
     * counts in the order like, superlike, haha, yay, wow, sad.
     */
    void openLikeList(Comment comment) {
        if (Cache.likeList != null) {
            Cache.likeList.clear();
            Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("commentId", comment.id);
            intent.putExtra("feedId", documentId);
            ArrayList<String> args = CommonHelpers.putExtrasList(intent, "parentCommentId", comment.parentID, "from", 0);
            args.add(String.valueOf(comment.likeCount));
            args.add(String.valueOf(comment.superlikeCount));
            args.add(String.valueOf(comment.hahaCount));
            args.add(String.valueOf(comment.yayCount));
            args.add(String.valueOf(comment.wowCount));
            CommonHelpers.addAndPutExtra(comment.sadCount, args, intent, "reactionCount", args);
            isActivityPerformed = true;
            activityRef.get().startActivity(intent);
        }
    }

    /**
     * Runs after a page fetch that did not return error code "200". An empty list posts what 2
     * with arg 4, which handleUI turns into the empty label; otherwise a what -1 message carries
     * the no-comments text.
     */
    private void restoreRecentModels() {
        Message uiMessage;
        if (commentList.size() == 0)
            uiMessage = mHandler.obtainMessage(2, 4, 4);
        else
            uiMessage = mHandler.obtainMessage(-1, 0, 0, getString(R.string.no_comments_avialable));

        mHandler.sendMessage(uiMessage);
    }

    /**
     * With more than one link, a chooser lists them and the picked index goes to openLink. With
     * exactly one link, or an empty list, openLink(0) is called, and openLink ignores an empty
     * list. A null list does nothing.
     */
    @SuppressWarnings("deprecation")
    final void launchCameraCapture() {
        if (linkUrls != null) {
            if (linkUrls.size() > 1) {
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.select_str))
                        .setItems((linkUrls.toArray(new CharSequence[linkUrls.size()])),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openLink(which);
                                    }
                                }).create();
                dialog.show();
            } else {
                openLink(0);
            }
        }
    }


    /**
     * A new popup is created on each call. If it comes back already showing it is dismissed;
     * otherwise it is anchored to the tapped view.
     */
    private void handleAddReactionForDMReply(Comment comment, View view) {
        reactionPopup = UiUtility.showAddaReactionDialog(comment, this, this);
        if (reactionPopup != null && reactionPopup.isShowing()) {
            reactionPopup.dismiss();
        } else {
            reactionPopup.showOnAnchor(view, 1, 3, true);
        }
    }

    /**
     * Returns RESULT_OK with comment_count set to the size of the shown list (for example 7) and
     * clears the shared cache. Both the toolbar and the back key call it before the activity
     * closes.
     */
    private void handleBack() {
        isActivityPerformed = true;
        Intent intent = new Intent();
        int len = commentList != null ? commentList.size() : 0;
        intent.putExtra("comment_count", len);
        setResult(RESULT_OK, intent);
        Cache.tempCommentList.clear();
    }


    /**
     * Edit opens ShareScreen with shareValue 218 and the comment text as data. parentCommentId is
     * added only for replies, whose parentID is not "-1".
     */
    final void handleEditComment(Comment c) {
        Intent intent = new Intent(activityRef.get(), ShareScreen.class);
        intent.putExtra("docId", documentId);
        intent.putExtra("shareValue", 218);
        intent.putExtra("feedId", documentId);
        intent.putExtra("commentId", c.id);
        if (!c.parentID.equalsIgnoreCase("-1")) {
            intent.putExtra("parentCommentId", c.parentID);
        }
        intent.putExtra("data", c.message);
        intent.putExtra("fromReader", true);
        intent.putExtra("isComment", true);
        intent.putExtra("projectId", projectId);
        isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Chooses between loading and showing. With nothing loaded, it shows the large progress view
     * and fetches page 1. With comments loaded, it draws them and, when postRefreshed is set,
     * clears the shared cache and fetches page 1 again. It does nothing once the activity is no
     * longer alive.
     */
    private void canShowPrompts() {
        Log.d(TAG, " showCommentsList() - start()");
        if (activityRef != null && UiUtility.isActivityAlive(activityRef.get())) {
            if (commentList == null || commentList.size() == 0) {
                findViewById(R.id.post_progress_large).setVisibility(View.VISIBLE);
                MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) findViewById(R.id.progressBar));
                findViewById(R.id.empty_list_label).setVisibility(View.GONE);

                RequestUtility.getDocumentComments(activityRef.get(), documentId, activityRef.get(), 1);
            } else if (commentList != null && commentList.size() > 0) {
                findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                showComments(commentList);

                if (postRefreshed) {
                    Cache.tempCommentList.clear();
                    RequestUtility.getDocumentComments(activityRef.get(), documentId, activityRef.get(), 1);
                }
            }
        }
        Log.d(TAG, "showCommentsList() - end() ");
    }

    /**
     * Swaps the progress view for the empty-list label when a load ends with no comments.
     */
    private void openGalleryPicker() {
        findViewById(R.id.post_progress_large).setVisibility(View.GONE);
        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons get the comment as their tag. onClick reads it from the yes button and closes
     * the dialog through this field, which is why the dialog is kept there.
     */
    final void showDeleteDialog(Comment c) {
        dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                getString(R.string.str_delete), (new StringBuilder())
                        .append(getString(R.string.delete_alert_are_you_sure_you))
                        .append(" ").append(getString(R.string.comment)).append("?").toString());

        dialog.setTitle(R.string.str_delete);
        dialog.findViewById(R.id.signout_yes_btn_id).setTag(c);
        dialog.findViewById(R.id.signout_no_btn_id).setTag(c);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Picks the wording: reply when parentID is not "-1", answer when commentType is 1, and
     * otherwise only the are-you-sure text.
     */
    final void showDeleteDialogParent(Comment c) {
        String dialogText = "";

        if (!c.parentID.equals("-1")) {
            dialogText = (new StringBuilder()).append(getString(R.string.delete_alert_are_you_sure_you)).append(" ").append(getString(R.string.reply).toLowerCase()).append("?").toString();
        } else {
            if (c.commentType == 1) {
                dialogText = (new StringBuilder())
                        .append(getString(R.string.delete_alert_are_you_sure_you))
                        .append(" ")
                        .append(getString(R.string.str_one_answer).toLowerCase()).append("?").toString();
            } else {
                dialogText = getString(R.string.delete_alert_are_you_sure_you);
            }
        }

        dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                getString(R.string.str_delete), dialogText);

        dialog.setTitle(R.string.str_delete);
        dialog.findViewById(R.id.signout_yes_btn_id).setTag(c);
        dialog.findViewById(R.id.signout_no_btn_id).setTag(c);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Refills the shown list from the shared cache unless the cache is empty, or the code is
     * anything but 8 and both lists are the same size; in those cases only a redraw code is
     * posted. For example, 5 shown and 6 cached with code 123 refills and posts -129, while 6 and
     * 6 with code 123 posts 123, which redraws selectedComment's row.
     */
    public void UIStale(int what) {
        Message m;
        if (commentList == null || Cache.tempCommentList.isEmpty() || (what != 8 && commentList.size() == Cache.tempCommentList.size())) {
            switch (what) {
                case 403:
                    m = mHandler.obtainMessage(2, 403, 403);
                    break;
                case 123:
                    m = mHandler.obtainMessage(2, 123, 123);
                    break;
                case 219:
                    m = mHandler.obtainMessage(2, 219, 219);
                    break;
                default:
                    m = mHandler.obtainMessage(2, -129, -129);
                    break;
            }

        } else {
            commentList.clear();
            commentList.addAll(Cache.tempCommentList);
            m = mHandler.obtainMessage(2, -129, -129);
        }

        mHandler.sendMessage(m);
    }


    public void gotPush(Transaction transaction) {
    }

    public void gotRawIM(String message) {
    }

    /**
     * Handles two kinds of message. For what 1, posted by cacheModified, arg2 is the status. For
     * what 2, posted for UI events, arg1 is the event code. Other what values are ignored here.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public void handleUI(Message message) {
        switch (message.what) {
            case 1: {
                int requestType = message.arg2;
                switch (requestType) {
                    // Success clears postRefreshed so that canShowPrompts does not fetch again. It
                    // then draws the comments or the empty label and stops the refresh spinner.
                    case 3: {
                        postRefreshed = false;

                        if (!commentList.isEmpty()) {
                            canShowPrompts();
                        } else {
                            openGalleryPicker();
                        }
                        swipeRefreshLayout.setRefreshing(false);

                        // A mention search reply ends filtering and refills the mention picker
                        // from the colleague and team search caches.
                        if (message.arg1 == 290) {
                            if (mentionAdapter != null) {
                                if (mentionAdapter.contactFilter != null) {
                                    mentionAdapter.contactFilter.isFilteringON = false;
                                }
                                mentionAdapter.setContactList(
                                        MentionMultiAutoCompleteTextView.
                                                getAllMentionModel(MAColleaguesCache.searchColleaguesList,
                                                        new Vector<>(MATeamsCache.searchProjectsList), activityRef.get()));
                            }
                        }
                        break;
                    }

                    case 4: {
                        // A plain string error only hides the progress view and shows the text.
                        // Maps arrive only for request types 33 and 123.
                        if (!(message.obj instanceof HashMap<?, ?>)) {
                            findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                            String errorText = (String) message.obj;
                            if (errorText != null && errorText.trim().length() > 0) {
                                MAToast.makeText(activityRef.get(), errorText, Toast.LENGTH_SHORT);
                            }
                            return;
                        }
                        switch (message.arg1) {
                            case 33: {
                                HashMap<String, Object> errorMap = (HashMap<String, Object>) message.obj;
                                String errorStr = (String) errorMap.get("errString");
                                boolean registerFlag = (Boolean) errorMap.get("registerFlag");
                                if (errorStr != null && errorStr.trim().length() > 0) {
                                    MAToast.makeText(activityRef.get(), errorStr, Toast.LENGTH_SHORT);
                                }
                                if (commentAdapter == null) {
                                    return;
                                }
                                commentAdapter.notifyDataSetChanged();
                                break;
                            }
                            // A failed like redraws the whole list so the restored count shows.
                            case 123: {
                                HashMap<String, Object> errorMap = (HashMap<String, Object>) message.obj;
                                String errorStr = (String) errorMap.get("errString");
                                showComments(commentList);
                                if (errorStr != null && errorStr.trim().length() > 0) {
                                    MAToast.makeText(activityRef.get(), errorStr, Toast.LENGTH_SHORT);
                                }
                                break;
                            }
                        }
                        break;
                    }

                    default: {
                        return;
                    }
                }
            }
            break;
            case 2: {
                switch (message.arg1) {
                    case 403:
                        showComments(commentList);
                        break;
                    case 4:
                        openGalleryPicker();
                        break;
                    case -129:
                        showComments(commentList);
                        break;
                    case 123:
                    // Like changes redraw only selectedComment's row, and nothing happens when no
                    // comment is selected.
                    case 219:

                        if (commentAdapter == null || selectedComment == null) {
                            return;
                        }
                        commentAdapter.notifyItemByCommentID(selectedComment.id);

                        return;
                    // Drops the load-more header or footer once all comments are in;
                    // hasAllComments must already be true.
                    case -131:
                        if (commentAdapter == null || !hasAllComments) {
                            return;
                        }
                        if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                            commentAdapter.setFooter(false);
                        } else {
                            commentAdapter.setHeader(false);
                        }
                        commentAdapter.notifyDataSetChanged();
                        break;
                    default:
                        return;
                }

            }
            break;

        }

    }

    /**
     * Request code 1 comes from the full-screen compose. The shown list is refilled only when the
     * shared cache has grown, for example 4 shown and 5 cached.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if ((commentList.size() != Cache.tempCommentList.size()) && (Cache.tempCommentList.size() > commentList.size())) {
                commentList.clear();
                commentList.addAll(Cache.tempCommentList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCancel(DialogInterface dialogInterface) {
    }

    /**
     * Handles taps on reply rows by view id. Delete uses the wording chosen by
     * showDeleteDialogParent, and any other tap opens showCommentActions.
     */
    public void onChildClick(Object itemObject, int viewId, View v) {
        selectedComment = (Comment) itemObject;
        if (viewId == R.id.comment_like_txt) {
            if (reactionsEnabled) {
                handleAddReactionForDMReply(selectedComment, v);
            } else {
                if (!selectedComment.iLiked)
                    likeComment(selectedComment);
            }
        } else if (viewId == R.id.comment_edit_txt) {
            handleEditComment(selectedComment);
        } else if (viewId == R.id.comment_delete_txt) {
            showDeleteDialogParent(selectedComment);
        } else if (viewId == R.id.comment_flag_txt) {
            UiUtility.handleFlagThisContent(activityRef.get(), "1", selectedComment, "", activityRef.get());
        } else {
            showCommentActions(selectedComment, v);
        }
    }

    /**
     * Acts only while document is null. groupPosition indexes Cache.tempCommentList, and
     * childPosition must be below that group's reply count. Returning false leaves the click
     * unconsumed.
     */
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

        if (document == null) {
            if (groupPosition != -1) {
                if (Cache.tempCommentList.get(groupPosition).childCommentList.size() > childPosition) {
                    selectedComment = Cache.tempCommentList.get(groupPosition);
                    if (view.getId() == R.id.comment_like_txt) {
                        if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                            Comment comment = selectedComment.childCommentList.get(childPosition);
                            if (!comment.iLiked) {
                                likeComment(comment);
                            }
                        }
                    } else if (view.getId() == R.id.comment_edit_txt) {
                        if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0)
                            handleEditComment(selectedComment.childCommentList.get(childPosition));
                    } else if (view.getId() == R.id.comment_delete_txt) {
                        if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0)
                            showDeleteDialogParent(selectedComment.childCommentList.get(childPosition));
                    } else {
                        showCommentActions(Cache.tempCommentList.get(groupPosition).childCommentList.get(childPosition), view);
                    }
                }
            }
        }
        return false;
    }


    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " onDestroy() - start() ");

        // After this, activityRef.get() returns null for any callback that still arrives.
        activityRef.clear();
        Log.d(TAG, " onDestroy() - end() ");
    }

    /**
     * Key code 4, the back key, stores the result through handleBack. Key code 84, the search key,
     * only sets isActivityPerformed. Both then go on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CommonHelpers.logDConcat("onKeyDown() - start ", keyCode, TAG);
        switch (keyCode) {
            case 4:
                handleBack();
                break;
            case 84:
                isActivityPerformed = true;
                break;
        }
        Log.d(TAG, "onKeyDown() - end");
        return super.onKeyDown(keyCode, event);
    }

    public void onLoadMore() {
        // No page is requested while loadingMore is true.
        if (!loadingMore) {
            // Works out the next page from the loaded count at 20 per page. For example, 40
            // comments gives 3, and 45 gives 2 + 1 = 3.
            int numPages = commentList.size() / 20 + 1;
            int numLeft = commentList.size() % 20;
            RequestUtility.getDocumentComments(activityRef.get(), documentId, activityRef.get(), numPages);
        }
    }

    /**
     * The home item behaves like the toolbar back button: it stores the result and then closes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        Log.d(TAG, " onPause() - start() ");
        Log.d(TAG, " onPause() - end() ");
    }


    /**
     * Returning false keeps the options menu from being shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = false;
        return b;
    }

    /**
     * Pulling down with a network connection sets postRefreshed, so canShowPrompts fetches page 1
     * even when comments are loaded. Without a network connection the spinner just stops.
     */
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            postRefreshed = true;
            canShowPrompts();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Maps the popup button label to a reaction type, for example "Super\nLike" to SuperLike and
     * "HaHa" to Haha. It then sends the reaction through sendReaction, using a throwaway view
     * tagged with the icon's action map. An unknown label sends nothing but still dismisses the
     * popup.
     */
    @Override
    public void onSelectReaction(String btnTypeName, ReactionView.Emoticon iconData) {
        int btn = -1;
        View view = new View(activityRef.get());
        switch (btnTypeName) {
            case "Super\nLike":
                btn = 1;
                break;
            case "HaHa":
                btn = 2;
                break;
            case "Wow":
                btn = 3;
                break;
            case "Yay":
                btn = 4;
                break;
            case "Sad":
                btn = 5;
                break;
            case "Like":
                btn = 0;
                break;
        }

        switch (btn) {
            case 0:
                view.setTag(iconData.getActionMap());
                sendReaction(view, "Like");
                break;
            case 1:
                view.setTag(iconData.getActionMap());
                sendReaction(view, "SuperLike");
                break;
            case 2:
                view.setTag(iconData.getActionMap());
                sendReaction(view, "Haha");
                break;
            case 3:
                view.setTag(iconData.getActionMap());
                sendReaction(view, "Wow");
                break;
            case 4:
                view.setTag(iconData.getActionMap());
                sendReaction(view, "Yay");
                break;
            case 5:

                view.setTag(iconData.getActionMap());
                sendReaction(view, "Sad");
                break;
        }
        reactionPopup.dismiss();
    }

    /**
     * Push delivery to this screen starts here and stops in onStop; onServiceStartCompleted also
     * registers it.
     */
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() - start() ");
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.registerPushNotifier(activityRef.get());
        }
        Log.d(TAG, "onStart() - end() ");
    }

    /**
     * Unregistering here means pushes that arrive while the screen is stopped are not handled by
     * it.
     */
    protected void onStop() {
        super.onStop();
        Log.d(TAG, " onStop() - start() ");
        PushService pushService = PushService.getPushService();
        if (null != pushService) {
            pushService.unRegisterPushNotifier(activityRef.get());
        }
        Log.d(TAG, " onStop() - end() ");
    }

    /**
     * Link taps in comment text arrive as ACTION_VIEW intents whose Browser.EXTRA_APPLICATION_ID
     * is this app's package. Those go to the linkify helper first, and start normally only if the
     * helper did not handle them.
     */
    public void startActivity(Intent i) {
        boolean isLinkifyIntent = false;
        if (TextUtils.equals(i.getAction(), Intent.ACTION_VIEW)) {
            String applicationId = i.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(activityRef.get(), i);
                isLinkifyIntent = linkifyWithMangoApps.handleLinkifyText();
            }
        }
        if (!isLinkifyIntent) {
            super.startActivity(i);
        }
    }
}
