/*
 * Shows a question feed under one of four filters: 0 all, 1 answered, 2 unanswered and 3 pinned.
 * Each filter reads its own static list in FeedsCache and its own response-arrived flag in Cache.
 * updateUI sends the first-page request when the selected filter still has no response, then
 * buildFeedsList picks the cached list and shows the empty view, the spinner or the list.
 * refreshFeeds queues GET transactions directly, and sendOldFeedsRequest pages on with the
 * updatedAt of the last loaded item. isRefreshFeedsRequestsent holds back duplicate requests until
 * cacheModified sees a response or loadFeeds resets it.
 */
package com.ms.engage.ui.feed.questions;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuestionsFeedListViewFragment extends BaseQuestionsFeedListFragment {

    /**
     * Index of the active filter. Values outside 0-3 fall back to all questions in
     * getFeedListByFilter and releaseVideoPlayers, but they send no request and leave feedsList
     * unchanged in setFeedListByFilter.
     */
    protected int selectedFilterPosition;
    /**
     * When true, the next onResume skips its updateUI call once and then clears this flag.
     */
    protected boolean isFromOnActivityResult = false;
    /**
     * Set once a request has been queued, so that sendOldFeedsRequest and an unforced refreshFeeds
     * do not queue another. It is cleared by cacheModified and loadFeeds.
     */
    public boolean isRefreshFeedsRequestsent = false;

    @Override
    protected void buildFeedsList(boolean isOffline) {

        // All work is skipped unless _instance still yields the fragment.
        if (this._instance != null && this._instance.get() != null) {
            // feedsList has to be reloaded from the cache first, because the emptiness checks
            // below read it.
            setFeedListByFilter(selectedFilterPosition);
            // There are four cases: arrived and empty shows the empty view, arrived with items
            // shows the list, pending and empty shows the large spinner, and pending with items
            // shows the cached items while waiting.
            if (releaseVideoPlayers()) {
                //Response Completed

                if (null == feedsList || feedsList.isEmpty()) {//for no records found
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);

                    mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                    // Offline, a reload button is shown and its clicks go to the fragment. Online,
                    // the reload and view_all controls are hidden.
                    if (isOffline) {

                        ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));

                        mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                    } else {
                        ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
                        mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                        mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                    }
                    feedRecyclerView.setVisibility(View.VISIBLE);

                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);

                    // The spinner is hidden just above, because this early return skips the hide
                    // at the end of the method.
                    parentActivity.expandTabLayout();

                    return;
                } else {//feed list is not empty
                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    super.buildFeedsList(false);
                    feedRecyclerView.setVisibility(View.VISIBLE);
                }


            } else {
                // Response Pending

                if (null == feedsList || feedsList.isEmpty()) {//for no records found
                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    // The spinner stays up until a later call runs after the response has set the
                    // filter's flag.
                    return;
                } else {//feed list is not empty

                    if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                    }
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    super.buildFeedsList(false);
                }

            }

            // Reached only when the list had items, in either the arrived or the pending branch.
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUI() {
        // A request goes out only while the selected filter's response is pending, unless a post
        // notification is being handled and the cache already has items. For example, with filter
        // 1 pending, isFromPostNotification true and 5 answered questions cached, no request is
        // sent and the list is just rebuilt.
        if (!releaseVideoPlayers() && (!Cache.isFromPostNotification || getFeedListByFilter(selectedFilterPosition).isEmpty())) {
            isRefreshFeedsRequestsent = false;

            if (!isRefreshFeedsRequestsent) {

                // Each request starts at offset 0 with empty strings, so only the first page is
                // fetched.
                if (selectedFilterPosition == 0) {
                    RequestUtility.sendAllQuestionRequest(parentActivity, 0, getActivity(), "", "");
                }

                if (selectedFilterPosition == 1) {
                    RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
                }

                if (selectedFilterPosition == 2) {
                    RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
                }

                if (selectedFilterPosition == 3) {
                    RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, 0, getActivity(), "", "");
                }
                isRefreshFeedsRequestsent = true;
            }

        }

        // The network state only decides which empty-state text and reload button are shown.
        if (Utility.isNetworkAvailable(parentActivity)) {
            buildFeedsList(false);
        } else {
            buildFeedsList(true);
        }

    }

    // Whether the request for the selected filter has already got its response
    private boolean releaseVideoPlayers() {
        // This default covers positions outside 0-3.
        boolean releaseVideoPlayer = Cache.allQuestionsFeedRequestResponse;
        if (selectedFilterPosition == 0) {
            releaseVideoPlayer = Cache.allQuestionsFeedRequestResponse;
        } else if (selectedFilterPosition == 1) {
            releaseVideoPlayer = Cache.answeredQuestionsFeedRequestResponse;
        } else if (selectedFilterPosition == 2) {
            releaseVideoPlayer = Cache.unansweredQuestionsFeedRequestResponse;
        } else if (selectedFilterPosition == 3) {
            releaseVideoPlayer = Cache.pinnedQuestionsFeedRequestResponse;
        }
        return releaseVideoPlayer;
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        // The superclass handles the transaction first. Only responses it leaves unhandled are
        // passed on to the activity.
        final MResponse response = super.cacheModified(mTransaction);
        // Any response clears the guard, so the next paging or refresh request can be sent.
        isRefreshFeedsRequestsent = false;
        if (!response.isHandled) {
            final Message message;
            if(response.isError) {
                 // what is 1 and arg1 is the request type; arg2 is 4 after an error and 3
                 // otherwise, for the activity's handler to act on.
                 message = parentActivity.mHandler.obtainMessage(1, mTransaction.requestType, 4);
            }else{
                 message = parentActivity.mHandler.obtainMessage(1, mTransaction.requestType, 3);
            }
            parentActivity.mHandler.sendMessage(message);

        }
        return response;
    }

    /**
     * Returns the shared FeedsCache list itself. Any filter outside 0-3 gets allQuestions.
     */
    protected ArrayList<Feed> getFeedListByFilter(int filter) {
        if (filter == 0) {
            return FeedsCache.allQuestions;
        } else if (filter == 1) {
            return FeedsCache.answeredQuestions;
        } else if (filter == 2) {
            return FeedsCache.unansweredQuestions;

        } else if (filter == 3) {
            return FeedsCache.pinnedQuestions;

        }
        return FeedsCache.allQuestions;
    }

    public void loadFeeds() {
        // Starts from an empty list scrolled to the top and resets the footer and request flags,
        // so updateUI can request the first page again.
        feedsList = new ArrayList<>();
        if (feedRecyclerView != null && feedRecyclerView.getLayoutManager() != null)
            feedRecyclerView.getLayoutManager().scrollToPosition(0);
        isFooterRemoved = false;
        isRefreshFeedsRequestsent = false;
        updateUI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The read-ID list starts empty each time the view is created.
        readFeedIDList = new ArrayList<>();
        PulsePreferencesUtility.INSTANCE.get(getContext());
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null when no view exists, and then nothing is done.
        if (getView() != null) {
            // The feed is refreshed on resume only while PushService is running.
            if (PushService.isRunning) {
                if(!isFromOnActivityResult) {
                    updateUI();
                }
            }
            // The flag is cleared whether or not updateUI ran, so only one resume is ever skipped.
            isFromOnActivityResult = false;
        }
    }

    @Override
    protected void refreshFeeds(boolean forceRefresh) {

        // forceRefresh goes past the duplicate-request guard.
        if (!isRefreshFeedsRequestsent || forceRefresh) {

            if (selectedFilterPosition == 0) {
                // All four filters use the same endpoint. The filter query parameter is left out
                // only for all questions.
                String url = Constants.JSON_GET_URL + "feeds/get_questions.json";

                // The activity's handler is notified before the transaction is queued.
                Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
                parentActivity.mHandler.sendMessage(msg);

                // Each filter builds the same GET transaction with the current cookie and
                // Cache.responseHandler, so the response comes back through the cache. Only the
                // URL and the numeric request code differ between filters.
                Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 74, null, Cache.responseHandler, parentActivity, "", 1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
                isRefreshFeedsRequestsent = true;
            }
            if (selectedFilterPosition == 1) {
                String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "ANSWERED_QUES";

                Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
                parentActivity.mHandler.sendMessage(msg);

                Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 76, null, Cache.responseHandler, parentActivity, null, 1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
                isRefreshFeedsRequestsent = true;
            }
            if (selectedFilterPosition == 2) {
                String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "UNANSWERED_QUES";
                Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
                parentActivity.mHandler.sendMessage(msg);
                Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 80, null, Cache.responseHandler, parentActivity, null, 1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
            }
            if (selectedFilterPosition == 3) {
                String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "PINNED_QUES";
                Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
                parentActivity.mHandler.sendMessage(msg);
                Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 82, null, Cache.responseHandler, parentActivity, null, 1);
                TransactionQManager.getInstance().addRoRToQueue(transaction);
            }
        }
    }

    @Override
    protected void sendOldFeedsRequest(int feedListStoppedAt, String updatedAt) {
        if (!isRefreshFeedsRequestsent) {
            String updateAt = "";
            // feedListStoppedAt counts the items already loaded, and the last one's updatedAt is
            // sent as the paging cursor. For example, with 20 loaded the value is
            // feedsList.get(19).updatedAt, and with 0 loaded it stays empty. It must not exceed
            // feedsList.size().
            if (feedListStoppedAt != 0) {
                updateAt = feedsList.get(feedListStoppedAt - 1).updatedAt;
            }

            if (selectedFilterPosition == 0) {
                RequestUtility.sendAllQuestionRequest(parentActivity, feedListStoppedAt, getActivity(), "", updateAt);
                isRefreshFeedsRequestsent = true;
            }

            if (selectedFilterPosition == 1) {
                RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, feedListStoppedAt, getActivity(), "", updateAt);
                isRefreshFeedsRequestsent = true;
            }

            if (selectedFilterPosition == 2) {
                RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, feedListStoppedAt, getActivity(), "", updateAt);
                isRefreshFeedsRequestsent = true;
            }
            if (selectedFilterPosition == 3) {
                RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, feedListStoppedAt, getActivity(), "", updateAt);
                isRefreshFeedsRequestsent = true;
            }
        }

    }

    /**
     * Marks the selected filter's response as pending, so releaseVideoPlayers returns false.
     * updateUI will then request again, and buildFeedsList shows the spinner or the cached items.
     */
    public void setCurrentRequestFlag() {
        if (selectedFilterPosition == 0) {
            Cache.allQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 1) {
            Cache.answeredQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 2) {
            Cache.unansweredQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 3) {
            Cache.pinnedQuestionsFeedRequestResponse = false;
        }
    }

    @Override
    protected void setFeedListByFilter(int filter) {
        // Any filter outside 0-3 leaves feedsList as it was.
        if (filter == 0) {
            setFeedsList(FeedsCache.allQuestions);
        }
        if (filter == 1) {
            setFeedsList(FeedsCache.answeredQuestions);
        }
        if (filter == 2) {
            setFeedsList(FeedsCache.unansweredQuestions);
        }
        if (filter == 3) {
            setFeedsList(FeedsCache.pinnedQuestions);
        }
    }

    @Override
    protected void setFeedsListState() {
        // The swipe spinner shows while the response is pending, unless a post notification is
        // being handled and items are cached. For example, with a pending response,
        // isFromPostNotification true and 3 cached items, it is hidden.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(!(releaseVideoPlayers() || (Cache.isFromPostNotification && !getFeedListByFilter(selectedFilterPosition).isEmpty())));
    }
}
