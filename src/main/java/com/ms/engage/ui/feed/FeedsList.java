/*
 * Runs a full-screen feed list: onCreate inflates the layout, wires pull-to-refresh, and
 * buildFeedsList binds feedsList to a lazily created adapter. Subclasses fill feedsList and issue
 * the requests through the hooks loadFeeds, refreshFeeds and sendOldFeedsRequest. Paging is gated
 * by two shared flags: isOlderFeedsRequested allows one older-page request at a time and is
 * cleared by doPostRefreshTask, while isFooterRemoved stops paging once setFooterText sees an
 * empty page and is reset by refreshFeeds. A poll vote updates the feed locally and queues a
 * request of type 129. When that succeeds, cacheModified posts a handler message that handleUI
 * turns into loadFeeds. A long press opens a watch-category dialog, and applyWatchChange later
 * applies pendingWatchCategory to selectedFeed.
 */
package com.ms.engage.ui.feed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGCMCallbackListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Base of the full-screen feed lists (search results, notifications, watched feeds): a header
 * bar over a pull-to-refresh list of feeds with a "fetching older" footer. Subclasses supply the
 * data and the requests; this class builds the list, opens a feed's details, votes in polls,
 * changes the watch category of a long-pressed feed and pages in older feeds.
 */
public abstract class FeedsList extends EngageBaseActivity implements View.OnClickListener, IPushNotifier,
        DialogInterface.OnCancelListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        OnLoadMoreListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener, IGCMCallbackListener,
        OnHeaderItemClickListener {

    private static final String TAG = "FeedsList";

    /**
     * Weak self-reference created in onCreate; the adapter, dialogs, listeners and requests all
     * receive _instance.get(), so none of those paths may run before onCreate.
     */
    protected WeakReference<FeedsList> _instance;
    /** Set by a subclass before super.onCreate: true puts the list inside the side menu. */
    protected boolean isMenuDrawerEnabled;
    /**
     * Built in onCreate; doPostRefreshTask calls hideProgressLoaderInUI on it without a null
     * check.
     */
    public MAToolBar headerBar;
    /**
     * The adapter is constructed with this same instance; setFeedsList copies into it rather than
     * replacing it.
     */
    protected ArrayList<Feed> feedsList = new ArrayList<>();
    /** Local and server matches of a search. */
    protected Vector<Feed> searchFeedList = new Vector<>();
    protected int searchPage = 1;
    protected SwipeMenuRecyclerView feedRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True once a page comes back empty; it hides the footer and blocks handleOlderFeedsRequest
     * until refreshFeeds resets it.
     */
    protected boolean isFooterRemoved;
    /**
     * Set when an older page is requested and cleared only by doPostRefreshTask, so scroll events
     * cannot send duplicate requests meanwhile.
     */
    protected boolean isOlderFeedsRequested;
    /**
     * Id of the feed last opened through openFeedDetails.
     */
    protected String feedID;
    /** First visible row, kept while scrolling. */
    protected int pos;

    /**
     * Null until the first buildFeedsList, so every other use checks it first.
     */
    private FeedsListRecyclerAdapter feedAdapter;
    /**
     * Feed last long-pressed; applyWatchChange works on it.
     */
    private Feed selectedFeed;
    /**
     * -1 means no row; it is set on tap or long press and reset after returning from details or
     * after a watch change.
     */
    private int selectedPosition = -1;
    /** Watch category picked in the watch dialog: I, U, F, R, or N to unwatch. */
    String pendingWatchCategory;
    Dialog watchDialog;
    Dialog voteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view setup because MAToolBar and UiUtility take it as their context.
        _instance = new WeakReference<>(this);
        // Both branches inflate the same layout, so the findViewById calls below work either way.
        if (isMenuDrawerEnabled) {
            setMenuDrawer(R.layout.feeds_list_screen);
        } else {
            setContentView(R.layout.feeds_list_screen);
        }
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(_instance.get(), toolbar);
        mSwipeRefreshLayout = findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, _instance.get());
        feedRecyclerView = findViewById(R.id.direct_msg_recycler);
        UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, _instance.get(), mSwipeRefreshLayout);
    }

    // ---- hooks of the subclasses ----

    protected abstract void clearData();

    protected void customizeHeaderBar() {
    }

    /** Reloads the list from the cache. */
    protected void loadFeeds() {
        buildFeedsList(false);
    }

    /** Asks the server for the first page again. */
    protected void refreshFeeds(boolean forceRefresh) {
        // Message what 2 with arg1 -130; handleUI here only intercepts -129, so this one is passed
        // to the base class.
        mHandler.sendMessage(mHandler.obtainMessage(2, -130, -130));
        RequestUtility.refreshFeeds(_instance.get(), getApplicationContext());
        // A refresh reopens paging, so a new first page can show the footer again.
        isFooterRemoved = false;
    }

    /** Asks for the page after the first offset feeds, older than lastUpdatedAt. */
    protected void sendOldFeedsRequest(int offset, String lastUpdatedAt) {
    }

    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /** Shows or hides the empty views around a list built by buildFeedsList. */
    protected void buildList(boolean loadedFromCache) {
    }

    protected void deleteDraftFeed() {
        buildFeedsList(false);
    }

    public void handleListFilterActions(int position) {
    }

    /** Header filters come here by position (handleListFilterActions(int)); no list filters by label. */
    @Override
    public void handleListFilterActions(String filter) {
    }

    @Override
    public void setFilterListActions(String filter) {
    }

    /** Observer hook for cache changes; subclasses redraw. */
    public void update(HashMap observerMap) {
    }

    @Override
    public void onGCMReceived() {
    }

    @Override
    public void gotPush(HashMap pushDetails) {
    }

    // ---- the list ----

    protected void setFeedsList(ArrayList<Feed> list) {
        // A subclass may have set the field to null, so it is recreated before copying.
        if (feedsList == null) {
            feedsList = new ArrayList<>();
        }
        // If the caller passes feedsList itself, clearing it first would empty both; the identity
        // check keeps its contents.
        if (list != feedsList) {
            feedsList.clear();
            if (list != null) {
                feedsList.addAll(list);
            }
        }
    }

    /** Binds feedsList to the list, creating the adapter the first time. */
    protected void buildFeedsList(boolean emptyFeedsList) {
        // Returns when called before onCreate has found the recycler view.
        if (feedRecyclerView == null) {
            return;
        }
        if (feedAdapter == null) {
            feedAdapter = new FeedsListRecyclerAdapter(_instance.get(), _instance.get(), feedsList, mHandler, _instance.get(),
                    _instance.get(), _instance.get(), feedRecyclerView, _instance.get());
            // The footer shows only when paging is not finished and there is something to page
            // from; an empty list shows no footer even when isFooterRemoved is false.
            feedAdapter.setFooter(!isFooterRemoved && !feedsList.isEmpty());
            feedRecyclerView.setAdapter(feedAdapter);
        } else {
            feedAdapter.setFeedList(feedsList);
            feedAdapter.setFooter(!isFooterRemoved && !feedsList.isEmpty());
            // Clears the adapter's loading state left by a pending load-more.
            feedAdapter.setIsLoading(false);
            feedAdapter.notifyDataSetChanged();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /** The footer stays while the last page returned feeds. */
    @SuppressWarnings("unchecked")
    protected void setFooterText(HashMap<String, Object> response) {
        ArrayList<Feed> page = null;
        // Expects a "data" map holding "FEED_LIST"; a null response, or "data" that is not a map,
        // leaves page null, which ends paging.
        if (response != null && response.get("data") instanceof HashMap) {
            page = (ArrayList<Feed>) ((HashMap<String, Object>) response.get("data")).get("FEED_LIST");
        }
        setFooterString(page);
    }

    protected void setFooterString(ArrayList<Feed> page) {
        // A null or empty page ends paging; for example, a reply with 0 feeds sets the flag, and
        // handleOlderFeedsRequest then returns at once.
        isFooterRemoved = page == null || page.isEmpty();
        if (feedAdapter != null) {
            feedAdapter.setFooter(!isFooterRemoved);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /** After a refresh: stops the spinners and lets paging start again. */
    protected void doPostRefreshTask() {
        isOlderFeedsRequested = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        headerBar.hideProgressLoaderInUI();
    }

    private void handleOlderFeedsRequest() {
        // No request while one is outstanding, after paging has ended, or with no list.
        if (isOlderFeedsRequested || isFooterRemoved || feedsList == null) {
            return;
        }
        // The offset is the count already loaded: with 50 feeds, offset is 50 and the cursor is
        // feedsList.get(49).updatedAt.
        int offset = feedsList.size();
        // Paging stops at 400 feeds, as in the feed tabs.
        if (offset < 400) {
            // Set before sending so that further scroll or load-more events are ignored until
            // doPostRefreshTask clears it.
            isOlderFeedsRequested = true;
            // An empty list sends an empty cursor string.
            String updatedAt = offset != 0 ? feedsList.get(offset - 1).updatedAt : "";
            sendOldFeedsRequest(offset, updatedAt);
        }
    }

    @Override
    public void onLoadMore() {
        handleOlderFeedsRequest();
    }

    @Override
    public void onRefresh() {
        // Without a network, the spinner is stopped at once and no request is sent.
        if (Utility.isNetworkAvailable(_instance.get())) {
            refreshFeeds(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only when the list is longer than the screen and its last row is visible; for
        // example, first 12 + visible 8 == total 20 triggers, while 8 visible of 8 total does not.
        if (totalItemCount > 0 && visibleItemCount != totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
            handleOlderFeedsRequest();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** Opens the tapped feed (positions count the list header). */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AdapterView positions include one header row, so position 0 is ignored and position 3
        // opens feedsList.get(2).
        if (position - 1 >= 0 && position - 1 < feedsList.size()) {
            openFeedDetails(feedsList.get(position - 1), false);
        }
    }

    protected void openFeedDetails(Feed feed, boolean focusComments) {
        feedID = feed.feedId;
        // No details screen opens while the cache marks the feed as updating.
        if (!FeedsCache.getInstance().isUpdating(feedID)) {
            Intent intent = new Intent(_instance.get(), FeedDetailsView.class);
            intent.putExtra("feedId", feedID);
            intent.putExtra("focusComments", focusComments);
            intent.putExtra("fromTab", "");
            isActivityPerformed = true;
            // Request code 13 is matched in onActivityResult, which reloads the list afterwards.
            startActivityForResult(intent, 13);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reload button does nothing without a network.
        if (id == R.id.click_to_reload) {
            if (Utility.isNetworkAvailable(_instance.get())) {
                refreshFeeds(true);
            }
        } else if (id == R.id.smContentView && v.getTag() instanceof Integer) {
            int position = (Integer) v.getTag();
            if (position >= 0 && position < feedsList.size()) {
                selectedPosition = position;
                openFeedDetails(feedsList.get(position), false);
            }
        } else if ((id == R.id.comment_layout || id == R.id.comment_view_layout || id == R.id.comment_count_layout)
                && v.getTag() instanceof Feed) {
            openFeedDetails((Feed) v.getTag(), true);
        } else if (id == R.id.like_layout && v.getTag() instanceof Feed) {
            Feed feed = (Feed) v.getTag();
            // The requests update the feed's like flag and counts themselves.
            if (feed.isLiked) {
                RequestUtility.sendUndoLikeFeedRequest(feed, _instance.get(), "ALL");
            } else {
                RequestUtility.sendLikeFeedRequest(feed, _instance.get(), "ALL");
            }
            // Redraws so the like state changed by the request shows.
            if (feedAdapter != null) {
                feedAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.voteBtn && v.getTag() instanceof HashMap) {
            HashMap<String, Object> option = (HashMap<String, Object>) v.getTag();
            Feed feed = (Feed) option.get("feed");
            String optionID = (String) option.get("optionID");
            if (feed != null && Utility.isNetworkAvailable(_instance.get())) {
                // The comment dialog appears only for single-vote polls that accept comments;
                // otherwise the vote goes straight out with an empty comment.
                if (!feed.pollMultiplVoteAllowed && feed.pollCommentAllowed) {
                    showVoteDialog(optionID, (String) option.get("optionString"), feed);
                } else {
                    submitFeedInput(optionID, "", feed);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /** Asks for the comment that goes with a vote. */
    private void showVoteDialog(String optionID, String optionString, Feed feed) {
        // Reuses the task-title dialog layout: the notes view is hidden and the title field serves
        // as the vote comment.
        voteDialog = new AppCompatDialog(_instance.get(), R.style.AppCompatAlertDialogStyle);
        voteDialog.setContentView(R.layout.edit_task_title_dialog);
        voteDialog.setTitle(getString(R.string.str_submit_vote_title));
        voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
        voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
        TextView description = voteDialog.findViewById(R.id.description);
        description.setVisibility(View.VISIBLE);
        description.setText(String.format(getString(R.string.str_vote_response_value), optionString));
        EditText voteText = voteDialog.findViewById(R.id.edit_task_title);
        voteText.setHint(getString(R.string.str_submit_vote_hint));
        // Keeps the soft keyboard open so the comment can be typed at once.
        voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Button submit = voteDialog.findViewById(R.id.edit_title_btn_ok);
        submit.setText(R.string.str_submit);
        // Both buttons get this activity and the EditText; submit also gets the option ids and the
        // feed.
        submit.setOnClickListener(new SubmitInputClickListener(this, voteText, optionID, feed));
        voteDialog.findViewById(R.id.edit_title_btn_cancel).setOnClickListener(new CancelInputClickListener(this, voteText));
        voteDialog.show();
    }

    /**
     * Sends a poll vote for the options in optionID (comma separated) with its comment, and shows
     * the vote and the comment on the feed at once.
     */
    void submitFeedInput(String optionID, String optionString, Feed feed) {
        // A null feed is ignored.
        if (feed == null) {
            return;
        }
        // Parameter order passed to the transaction: comment text, joined option ids, session id,
        // feed id.
        String[] pollDetail = {optionString, CommonHelpers.join("", optionID), Engage.sessionId, feed.id};
        // A local comment is added so the vote shows before the server replies.
        Comment comment = new Comment("", optionString, Engage.myName, "Android",
                CommonHelpers.appendBuild(new StringBuilder(), ""), Engage.felixId);
        if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
            comment.senderImgURL = Utility.convertToHDImage(Engage.myUser.imageUrl);
        }
        comment.optionID = optionID;
        // createdAt is copied from updatedAt so that both timestamps match.
        comment.createdAt = comment.updatedAt;
        // Inserted at index 0 so the new comment comes first.
        feed.comments.insertElementAt(comment, 0);
        feed.commentCount++;
        feed.yourVote = optionID;
        // Each comma-separated id adds one vote: "2, 5" raises keys 2 and 5 by one, and a key with
        // no entry starts at 1. A non-numeric id makes parseInt throw.
        for (String option : Utility.decodeString(optionID, ",")) {
            int key = Integer.parseInt(option.trim());
            Integer votes = feed.pollOptionsValuesMap.get(key);
            feed.pollOptionsValuesMap.put(key, votes == null ? 1 : votes + 1);
        }
        String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
        // Request type 129 is what cacheModified checks before redrawing the list.
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 129, pollDetail,
                Cache.responseHandler, _instance.get(), comment, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /** A long press offers the watch categories of the feed. */
    public void onLongRecyclerItem(View view, int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= feedsList.size()) {
            return;
        }
        selectedFeed = feedsList.get(position);
        selectedPosition = position;
        // Feeds with a non-positive id or marked as updating get no dialog; a non-numeric id makes
        // parseInt throw.
        if (Integer.parseInt(selectedFeed.id) <= 0 || selectedFeed.isUpdating) {
            return;
        }
        // Starts from the current category, so picking the same one makes applyWatchChange return
        // without a request.
        pendingWatchCategory = selectedFeed.watchedSubCategory;
        List<String> types = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        // The first entry is "All", which is no category of its own.
        types.remove(0);
        String title = getString(R.string.str_watch);
        // For a watched feed, an unwatch entry is appended last and the title changes.
        if (selectedFeed.isWatched) {
            types.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }
        String[] categories = types.toArray(new String[0]);
        ListView listView = new ListView(_instance.get());
        listView.setAdapter(new ArrayAdapter<>(_instance.get(), android.R.layout.simple_list_item_1, categories));
        // The click listener gets this activity and the same array shown in the list.
        listView.setOnItemClickListener(new CategoryClickListener(this, categories));
        watchDialog = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title).setView(listView).create();
        watchDialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Only views tagged with an Integer position are handled; returning true consumes the long
        // press.
        if (v.getTag() instanceof Integer) {
            onLongRecyclerItem(v, (Integer) v.getTag());
            return true;
        }
        return false;
    }

    /** Applies pendingWatchCategory to the long-pressed feed and tells the server. */
    void applyWatchChange() {
        // Nothing is done without a selected feed, without a pick, or when the pick equals the
        // current category (compared ignoring case).
        if (selectedFeed == null || pendingWatchCategory == null
                || pendingWatchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            return;
        }
        String oldCategory = selectedFeed.watchedSubCategory;
        // A missing or empty old category is sent to the server as "N".
        if (oldCategory == null || oldCategory.isEmpty()) {
            oldCategory = "N";
        }
        // Watching, or moving to another category: the feed leaves its filtered watched list
        // first, then takes the new category.
        if (!pendingWatchCategory.equalsIgnoreCase("N")) {
            FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
            selectedFeed.isWatched = true;
            selectedFeed.watchedSubCategory = pendingWatchCategory;
            // The watched-feed cache lists change only when Cache.watchedFeedRequestResponse is
            // set.
            if (Cache.watchedFeedRequestResponse) {
                ArrayList<Feed> filtered = FeedsCache.filterWatchedFeedsList.get(pendingWatchCategory);
                // A category with no list yet gets an empty one; the feed is inserted at index 0.
                if (filtered == null) {
                    filtered = new ArrayList<>();
                }
                FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, filtered, 0);
                FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
            }
        } else {
            // Unwatching removes the feed from the watched cache under the same flag and clears
            // its category.
            if (Cache.watchedFeedRequestResponse) {
                FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
            }
            selectedFeed.isWatched = false;
            selectedFeed.watchedSubCategory = null;
        }
        // The request carries both the old and the new category.
        RequestUtility.sendRequestForWatchUnwatchFeed(oldCategory, pendingWatchCategory, selectedFeed, _instance.get());
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        selectedPosition = -1;
    }

    /** A deleted feed leaves every cached list. */
    protected void deleteFeedMessageFromDB(String feedId) {
        // The feed leaves feedsList only when the cache still holds it.
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        if (feed != null) {
            FeedsCache.getInstance().removeFeedFromCollection(feed, feedsList);
        }
        FeedsCache.getMasterFeedsList().remove(feedId);
    }

    protected void removeFeedFromSearchList(String feedId) {
        // Iterates backwards so that remove(i) never skips the element that slides into index i;
        // an entry matches on either feedId or id.
        for (int i = searchFeedList.size() - 1; i >= 0; i--) {
            if (feedId.equals(searchFeedList.get(i).feedId) || feedId.equals(searchFeedList.get(i).id)) {
                searchFeedList.remove(i);
            }
        }
        for (int i = feedsList.size() - 1; i >= 0; i--) {
            if (feedId.equals(feedsList.get(i).feedId) || feedId.equals(feedsList.get(i).id)) {
                feedsList.remove(i);
            }
        }
    }

    /** Messages of what 2 with arg1 -129 redraw the list after a push. */
    @Override
    public void handleUI(Message msg) {
        // arg1 -129 comes from cacheModified after a successful vote.
        if (msg.what == 2 && msg.arg1 == -129) {
            loadFeeds();
            return;
        }
        super.handleUI(msg);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() : " + transaction.requestType);
        MResponse response = super.cacheModified(transaction);
        // Only successful type-129 transactions trigger a redraw, posted through mHandler so that
        // it runs in handleUI.
        if (transaction.requestType == 129 && !response.isError) {
            mHandler.sendMessage(mHandler.obtainMessage(2, -129, -129));
        }
        return response;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any refresh spinner still running when the screen returns.
        setFeedsListState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is the request code used by openFeedDetails.
        if (requestCode == 13) {
            selectedPosition = -1;
            loadFeeds();
        }
    }
}
