/*
 * Shows the comments on one poll feed, grouped under the poll option each comment voted for, in an
 * expandable list. The feed id and selected option come from the launching intent, and the feed
 * itself is read from the feed cache. The list is built once the push service is running, either
 * straight from onCreate or later from onServiceStartCompleted. Liking a comment updates it on
 * screen at once and queues a request, and cacheModified undoes the like if that request fails.
 * Push messages, cache results and stale-UI callbacks all post messages to mHandler, and handleUI
 * rebuilds the groups or shows a toast.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class PollCommentsList extends EngageBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        IPushNotifier {
    private String feedId;
    private Feed feed;
    private String optionId;
    /**
     * Static, so it is shared by every instance of the screen; in the shown code it is only ever
     * cleared, by storeRecentModels.
     */
    private static final Vector<Comment> commentList = new Vector<Comment>();
    private CommentsExpandableListAdapter commentsAdapter;
    private ExpandableListView commentsListView;
    private Comment selectedComment;
    /**
     * The comment whose like request (type 123) is in flight, kept so that a failed request can
     * reverse exactly that comment.
     */
    private Comment likedComment;
    private WeakReference<PollCommentsList> activityRef;

    private String errorString;
    private MAToolBar toolBar;
    private ListView colleaguesList;

    /**
     * Despite its name, this loads state from the intent and cache and builds the list; it
     * finishes the activity unless the feed is cached and optionId is non-empty. The
     * do/while(false) body runs exactly once. A null feedId returns before the finish check.
     */
    private void restoreRecentModels() {
        boolean closeActivity = true;
        Bundle bundle = getIntent().getExtras();
        do {
            if (bundle != null) {
                feedId = bundle.getString("feedId");
                optionId = bundle.getString("optionId");
                String strPercentage = bundle.getString("percentage");
                if (feedId == null) {
                    return;
                }
                feed = FeedsCache.getInstance().getFeed(feedId);
                if (feed != null && optionId != null && !optionId.isEmpty()) {
                    findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    findViewById(R.id.compose_btn).setVisibility(View.GONE);
                    populateOptionGroups(feed.comments);

                    // An empty name is passed, so the toolbar shows no screen title.
                    toolBar.setActivityName("", activityRef.get(), true);

                    closeActivity = false;
                }
            }
        } while (false);

        if (closeActivity) {
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // arg2 is used directly as an index into commentList, so it must be a valid position in
        // that vector.
        selectedComment = commentList.get(arg2);
        if (view.getId() == R.id.comment_like_txt) {
            if (feed != null && feed.comments != null && commentList.size() > 0) {
                // Only an unliked comment is sent; tapping like again on a liked comment does
                // nothing.
                if (!selectedComment.iLiked) {
                    String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + selectedComment.id + Constants.JSON_LIKE_URL;
                    // Request type 123 is what cacheModified checks when it reverses a failed
                    // like, and the response comes back to this activity.
                    Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 123, new String[0], Cache.responseHandler, activityRef.get(), null, 1);
                    TransactionQManager.getInstance().addRoRToQueue(mTransaction);
                    // The count is raised before the server answers and the groups are rebuilt so
                    // the new count shows at once; cacheModified undoes both if the request fails.
                    selectedComment.iLiked = true;
                    selectedComment.likeCount++;
                    likedComment = selectedComment;
                    populateOptionGroups(feed.comments);
                }
            }
        } else if (view.getId() == R.id.comment_edit_txt) {
            if (feed != null && feed.comments != null && feed.comments.size() > 0) {
                String message = selectedComment.message;
                String commentId = selectedComment.id;
                // Opens the compose screen in comment-edit mode (shareValue 218), preloaded with
                // the comment's id and text.
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("shareValue", 218);
                intent.putExtra("feedId", feed.id);
                intent.putExtra("commentId", commentId);
                intent.putExtra("data", message);
                intent.putExtra("isComment", true);
                isActivityPerformed = true;
                startActivity(intent);
            }
        }
    }


    /**
     * Builds a map from each option label to the comments whose optionID includes that option's
     * index, then swaps in a new adapter and expands every group. Labels are map keys, so two
     * options with the same label share one group. With no comments at all it falls back to the
     * empty state. Any exception is only printed, which leaves the previous list on screen.
     */
    private void populateOptionGroups(Vector<Comment> allComments) {
        try {
            if (allComments != null && allComments.size() > 0) {
                HashMap<String, Vector<Comment>> groups = new HashMap<String, Vector<Comment>>();
                View sb = findViewById(R.id.search_box_layout);
                sb.setVisibility(View.GONE);

                int size = 0;
                int startIndex = 0;
                // A four-entry option list whose first entry is empty has a placeholder at index
                // 0. For example, ["", "Yes", "No", "Maybe"] gives startIndex 1 and size 3, so
                // groupIndex runs 1, 2, 3 and the placeholder gets no group.
                if (feed.pollOptionsList.size() == 4 && (feed.pollOptionsList.get(0)).isEmpty()) {
                    startIndex = 1;
                    size = feed.pollOptionsList.size() - 1;
                } else {
                    size = feed.pollOptionsList.size();
                }

                int groupIndex = 0;
                int selectedGroup = 0;
                boolean commentHasNullOptionID = false;

                for (int index = 0; index < size; index++) {
                    groupIndex = startIndex == 1 ? index + 1 : index;

                    if (groups.get(feed.pollOptionsList.get(groupIndex)) == null) {
                        groups.put(feed.pollOptionsList.get(groupIndex), new Vector<Comment>());
                    }

                    // optionId from the intent is compared as a decimal string with the option's
                    // index, so "2" selects option 2.
                    if (String.valueOf(groupIndex).equals(optionId)) {
                        selectedGroup = groupIndex;
                    }

                    for (int i = 0; i < allComments.size(); i++) {
                        // A single comment without an optionID stops the scan for this option and
                        // later causes the activity to finish.
                        if (allComments.get(i).optionID == null) {
                            commentHasNullOptionID = true;
                            break;
                        }
                        // optionID may list several comma-separated option ids (multi-vote); each
                        // is matched by equality, so "12" does not land in groups 1 and 2.
                        if (Utility.decodeString(allComments.get(i).optionID, ",").contains(groupIndex + "")) {
                            Vector<Comment> val = groups.get(feed.pollOptionsList.get(groupIndex));
                            val.add(allComments.get(i));
                        }
                    }

                }//outer loop


                if (commentHasNullOptionID) {
                    isActivityPerformed = true;
                    finish();
                }//if(commentHasNullOptionID)


                if (groups.size() > 0) {

                    if (commentsAdapter != null) {
                        commentsAdapter = null;
                    }
                    // The activity is passed as all three context or listener arguments, and
                    // mHandler is passed so that the adapter can post back to handleUI.
                    commentsAdapter = new CommentsExpandableListAdapter(activityRef.get(), activityRef.get(), activityRef.get(), R.layout.feed_comment_item, groups, mHandler);
                    commentsAdapter.setFeedId(feed.id);

                    commentsListView.setAdapter(commentsAdapter);
                    // Expands list positions 0 to size-1, which covers one position per option
                    // that was scanned.
                    for (int i = 0; i < size; i++) {
                        commentsListView.expandGroup(i);
                    }

                    commentsListView.setSelectedGroup(selectedGroup);
                    return;
                }
            }
            // No comments or no option groups: show the empty state
            storeRecentModels();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Despite its name, this switches the screen to its empty state. It hides the list, search box
     * and progress bar and shows the "option not voted" label.
     */
    private void storeRecentModels() {
        commentList.clear();
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        findViewById(R.id.search_box_layout).setVisibility(View.GONE);
        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
        findViewById(R.id.colleagues_list_id).setVisibility(View.GONE);
        commentsListView.setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.empty_list_label);
        tv.setText(R.string.str_option_not_voted);
    }

    /**
     * Only transaction 8 is handled here. It is posted as what 1, arg1 8, arg2 3, which makes
     * handleUI rebuild the groups from the cached feed.
     */
    @Override
    public void UIStale(int transactionId) {
        CommonHelpers.logDConcat("UIStale: ", transactionId, "PollCommentsList");
        switch (transactionId) {
            case 8:
                Message msg = mHandler.obtainMessage(1, transactionId, 3);
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * The base class runs first, and only responses it left unhandled are turned into handler
     * messages here. Request types this method does not handle return without posting anything.
     */
    @Override
    public MResponse cacheModified(MTransaction transactionInfo) {
        MResponse response = super.cacheModified(transactionInfo);
        int requestType = transactionInfo.requestType;
        if (!response.isHandled) {
            Message msg;
            if (response.isError) {
                errorString = response.errorString;
                // Type 8 errors re-enable the send button and post what 1, arg2 4, so that
                // handleUI toasts errorString. The userInfo map records whether a comment was
                // selected when the error arrived.
                if (requestType == 8) {
                    findViewById(R.id.send_btn).setClickable(true);
                    boolean unregisterTextWatcher = false;
                    try {
                        unregisterTextWatcher = selectedComment != null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                    userInfo.put("errString", errorString);
                    userInfo.put("registerFlag", unregisterTextWatcher);
                    msg = mHandler.obtainMessage(1, requestType, 4, userInfo);
                } else if (requestType == 9) {

                    // Type 9 posts a what -1 message only when there is a non-blank error text;
                    // that code has no case in handleUI.
                    if (errorString != null && errorString.trim().length() > 0) {
                        msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    } else {
                        return response;
                    }
                } else if (requestType == 123) {
                    // Reverses the optimistic like from onItemClick on the comment that was liked.
                    if (likedComment != null) {
                        likedComment.iLiked = false;
                        likedComment.likeCount--;
                        likedComment = null;
                    }
                    msg = mHandler.obtainMessage(2, errorString);
                } else {
                    return response;
                }
            } else {
                // Even on success, a type 9 result posts the last stored errorString if one is
                // set, because errorString is a field that persists from earlier errors.
                if (requestType == 9) {
                    if (errorString != null && errorString.trim().length() > 0) {
                        msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                    } else {
                        return response;
                    }
                } else {
                    return response;
                }
            }
            mHandler.sendMessage(msg);
        }

        return response;
    }

    @Override
    public void gotPush(HashMap userInfo) {
        CommonHelpers.logWithMap("gotPush - begin -", userInfo, "PollCommentsList");
        if (userInfo != null && userInfo.size() > 0) {
            if (userInfo.containsKey("code")) {
                String code = (String) userInfo.get("code");
                if (code.equals("MSSUB_001")
                        || code.equals("MSSUB_002")
                        || code.equals("ERR_001")
                        || code.equals("ERR_002")) {

                    errorString = (String) userInfo.get("text");
                    Message msg = mHandler.obtainMessage(2, -138, -138, errorString);
                    mHandler.sendMessage(msg);

                }
            } else if (userInfo.containsKey("pushType")) {
                Engage.autoLoginCounter = 0;
                int pushType = (Integer) userInfo.get("pushType");
                switch (pushType) {
                    case 2: {
                        String feedID = CommonHelpers.appendMapValue(userInfo, "feedId", new StringBuilder(""));
                        if (feedId.equals(feedID)) {
                            setResult(1023);
                            finish();
                        }
                    }
                    break;


                }
            }
        }
        Log.d("PollCommentsList", "gotPush - end -");
    }

    /**
     * Case 1 reads the errorString field rather than message.obj, while case 2 reads its text from
     * message.obj. Case 2 always rebuilds the groups before toasting, so a reversed like shows its
     * restored count.
     */
    @Override
    public void handleUI(Message message) {
        Context cba = activityRef.get();
        String errorMsg = errorString;
        switch (message.what) {
            case 1: {
                switch (message.arg1) {
                    case 8: {
                        if (message.arg2 == 4) {
                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                MAToast.makeText(cba, errorMsg, Toast.LENGTH_SHORT);
                            }
                        } else if (message.arg2 == 3) {
                            if (feed != null) {
                                populateOptionGroups(feed.comments);
                            }
                        }
                    }

                    break;
                }
            }

            break;

            case 2: {
                errorMsg = null;
                Object obj = message.obj;
                if (obj != null && obj instanceof String) {
                    errorMsg = (String) obj;
                }
                if (feed != null && activityRef.get() != null) {
                    populateOptionGroups(feed.comments);
                }
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    MAToast.makeText(cba, errorMsg, Toast.LENGTH_SHORT);
                }
            }
            break;

        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * If the push service is not yet running, the list is built later in onServiceStartCompleted
     * instead.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activityRef = new WeakReference<PollCommentsList>(PollCommentsList.this);
        // colleagues_list_layout is shared with other screens; its plain list is hidden and only
        // the expandable list is used.
        super.setContentView(R.layout.colleagues_list_layout);
        colleaguesList = (ListView) findViewById(R.id.colleagues_list_id);
        colleaguesList.setVisibility(View.GONE);
        commentsListView = (ExpandableListView) findViewById(R.id.expandable_colleague_list);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), toolbar);

        commentsListView.setVisibility(View.VISIBLE);

        if (PushService.isRunning) {
            restoreRecentModels();
        }

    }

    @Override
    protected void onDestroy() {

        activityRef.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is read from the event rather than from the keyCode parameter. Back
        // finishes the screen directly, and every other key goes to the default handling.
        int action = event.getKeyCode();
        switch (action) {
            case KeyEvent.KEYCODE_BACK:
                isActivityPerformed = true;
                finish();
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                return true;

        }

        return false;
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        // The toolbar wrapper is built again here before the list is loaded, and this runs only
        // while the activity is still alive.
        if(UiUtility.isActivityAlive(activityRef.get())) {
            Toolbar toolbar = findViewById(R.id.headerBar);
            toolBar = new MAToolBar(activityRef.get(), toolbar);

            restoreRecentModels();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for pushes only while the screen is started and the service is running; onStop
        // unregisters with the same reference.
        if (PushService.isRunning) {
            PushService comet = PushService.getPushService();
            if (comet != null) {
                comet.registerPushNotifier(activityRef.get());
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService comet = PushService.getPushService();
        if (comet != null) {
            comet.unRegisterPushNotifier(activityRef.get());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        boolean linkifyWithMangoAppsConsumed = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(activityRef.get(), intent);
                linkifyWithMangoAppsConsumed = linkifyWithMangoApps.handleLinkifyText();
            }
        }
        if (!linkifyWithMangoAppsConsumed) {
            super.startActivity(intent);
        }
    }
}
