/*
 * Shows watched (bookmarked) feeds filtered by a category chosen from a saved filter position.
 * That position selects both the category code and which of five Cache completion flags applies,
 * and onCreateView clears that flag. updateUI fills feedsList from FeedsCache, builds the list and
 * sends a first request while the flag is unset; sendOldFeedsRequest pages further back.
 * requestInFlight blocks overlapping requests until cacheModified clears it and forwards unhandled
 * results to the parent activity's handler.
 */
package com.ms.engage.ui.feed;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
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

/**
 * 代表关注动态列表
 */
public class WatchFeedListFragment extends BaseFeedsListFragment {
    private static final String LOG_TAG = WatchFeedListFragment.class.getSimpleName();
    /**
     * Derived from selectedFilterPosition and re-derived before every request. A blank value makes
     * getWatchedFeedsForCategory return all watched feeds.
     */
    protected String categoryType = "";
    /**
     * Set when a watched-feed request is queued and cleared only in cacheModified.
     * refreshFeeds(true) is the only path that ignores it.
     */
    private boolean requestInFlight = false;
    /**
     * Values 0 to 4 each pick a completion flag; any other value falls back to the general watched
     * flag in updateUI.
     */
    protected int selectedFilterPosition;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Recreated with each new view, dropping ids collected by an earlier view.
        readFeedIDList = new ArrayList<>();

        // Defaults to position 0 when no filter has been saved.
        selectedFilterPosition = PulsePreferencesUtility.INSTANCE.get(getContext()).getInt("PINNED_SELECTED_POS", 0);
        categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);

        updateFeedListUIWhenRequestNotSent();
        Log.d(LOG_TAG, "onCreate() - end");
        // Clearing the flag for this position makes updateUI treat the load as unfinished and send
        // a request. Positions outside 0 to 4 reset nothing.
        if (selectedFilterPosition == 0)
            Cache.watchedFeedRequestResponse = false;
        else if (selectedFilterPosition == 1)
            Cache.urgentWatchedFeedRequestResponse = false;
        else if (selectedFilterPosition == 2)
            Cache.importantWatchedFeedRequestResponse = false;
        else if (selectedFilterPosition == 3)
            Cache.followWatchedFeedRequestResponse = false;
        else if (selectedFilterPosition == 4)
            Cache.rememberWatchedFeedRequestResponse = false;

        return mainLayout;
    }

    @Override
    protected void setFeedsListState() {

    }

    @Override
    protected void setFeedListByFilter(int incrementCount) {
        // incrementCount is ignored; the whole cached list for the category replaces feedsList.
        setFeedsList(getWatchedFeedsForCategory(categoryType));
    }

    @Override
    protected void sendOldFeedsRequest(int incrementCount, String filterType) {
        if (!requestInFlight) {
            categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
            // The updatedAt of the last loaded feed anchors the next page. With 20 feeds loaded,
            // feedsList.get(19) is used; zero sends an empty anchor. This requires incrementCount
            // to be no larger than feedsList.size().
            String updatedAt = incrementCount != 0 ? feedsList.get(incrementCount - 1).updatedAt : "";
            RequestUtility.sendWatchedFeedRequest(parentActivity, incrementCount, getActivity(), categoryType, updatedAt);
            requestInFlight = true;
        }
    }

    @Override
    protected void refreshFeeds(boolean isDataFromCache) {
        // isDataFromCache bypasses the in-flight guard.
        if (!requestInFlight || isDataFromCache) {
            String url;
            // Starts as the count of all watched feeds and is replaced by the category's cached
            // count when a category is set.
            int count = FeedsCache.myWatchedFeedsList.size();
            url = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N";
            url = url + "&exclude_dm=true";
            categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
            if (categoryType != null) {

                url = url + "&marked_as=" + categoryType;
                count = getWatchedFeedsForCategory(categoryType).size();
            }

            String params[] = {Engage.sessionId, "0", count + "", "2", "", "Y"};
            Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(msg);
            // When teams are selected, their ids are joined with commas; ids 5 and 9 give
            // "&conversation_ids=5,9".
            if (!Cache.selectedFilterTeam.isEmpty()) {
                url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 47, params, Cache.responseHandler, parentActivity, categoryType, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            requestInFlight = true;
        }
    }

    @Override
    protected void clearData() {
    }

    /**
     * 获取所有 myWatchedFeedsList 关注给定类别的动态<br/><br/>
     * <p>
     * 如果没有，则返回空列表
     *
     * @param category 监视类别标识符
     */
    private ArrayList<Feed> getWatchedFeedsForCategory(String category) {
        // A blank category returns the shared cache list object itself. An unknown category gets a
        // new empty list on each call.
        if (category.trim().length() == 0)
            return FeedsCache.myWatchedFeedsList;
        ArrayList<Feed> list = FeedsCache.filterWatchedFeedsList.get(category);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * 用于加载特定于关注动态的数据<br/><br/>
     * 更新特定于关注动态选项卡的 UI
     */
    @Override
    protected void updateUI(boolean needToForceFullyRE) {
        // A detached fragment has nothing to update.
        if (getParentActivity() == null)
            return;

        // Positions 0 to 4 map to the general, urgent, important, follow-up and remember flags in
        // that order.
        boolean baseRequestCompleted;
        if (selectedFilterPosition == 0)
            baseRequestCompleted = Cache.watchedFeedRequestResponse;
        else if (selectedFilterPosition == 1)
            baseRequestCompleted = Cache.urgentWatchedFeedRequestResponse;
        else if (selectedFilterPosition == 2)
            baseRequestCompleted = Cache.importantWatchedFeedRequestResponse;
        else if (selectedFilterPosition == 3)
            baseRequestCompleted = Cache.followWatchedFeedRequestResponse;
        else if (selectedFilterPosition == 4)
            baseRequestCompleted = Cache.rememberWatchedFeedRequestResponse;
        else
            baseRequestCompleted = Cache.watchedFeedRequestResponse;

        setFeedListByFilter(0);

        // A list is built when there is cached data, a forced rebuild or isFeedListEmpty. A
        // request then follows only if loading is unfinished, the fragment came from a
        // notification and the parent restores its recent models. With nothing cached, a request
        // goes out only if loading is unfinished, and the progress bar is shown either way.
        if (!feedsList.isEmpty() || needToForceFullyRE || isFeedListEmpty) {
            buildFeedsList(false);
            if (!baseRequestCompleted && getFromNotificationFlag()) {
                if (getParentActivity().restoreRecentModels())
                    sendRequest();
            }
        } else {
            if (!baseRequestCompleted)
                sendRequest();

            showProgressBar(true);
        }
    }

    /**
     * Always asks for the first page, with offset 0 and an empty anchor, unlike
     * sendOldFeedsRequest.
     */
    private void sendRequest() {
        if (!requestInFlight) {
            categoryType = Utility.getBookmarkedCategoryFromIndex(selectedFilterPosition);
            RequestUtility.sendWatchedFeedRequest(parentActivity, 0, getActivity(), categoryType, "");
            requestInFlight = true;
        }
    }

    /**
     * 启动完成后调用的回调方法
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        parentActivity.customizeHeaderBar();

        CommonHelpers.logBuilderList(CommonHelpers.newBuilder("FeedsCache.primaryFeedsList "), FeedsCache.primaryFeedsList, LOG_TAG);

        updateUI(false);
    }

    @Override
    protected void forceRefresh() {
        // Refreshes through refreshFeeds(true) only when the unread primary list exists but is
        // empty, no request is pending and Cache.primaryUnreadFeedCount is nonzero.
        if (FeedsCache.unreadPrimaryFeedsList != null) {
            if (FeedsCache.unreadPrimaryFeedsList.isEmpty()) {
                if (!requestInFlight && Cache.primaryUnreadFeedCount != 0) {
                    refreshFeeds(true);
                }
            }
        }
    }

    @Override
    protected void handleMarkAsReadRequest() {
        // Marks each unseen loaded feed as seen locally and records it in
        // FeedsCache.unreadFeedsList by id. It then sends a single mark-as-read request with every
        // collected id and rebuilds the list. This runs only against a server that passes the
        // version check.
        if (Utility.isServerVersionLatest(parentActivity) && feedsList != null && !feedsList.isEmpty()) {
            for (int i = 0; i < feedsList.size(); i++) {
                Feed feed = feedsList.get(i);
                if (feed.isUnseen) {
                    String feedId = feed.feedId;
                    feed.isUnseen = false;
                    readFeedIDList.add(feedId);

                    FeedsCache.unreadFeedsList.put("" + feedId, feed);
                }
            }
            parentActivity.sendMarkAsReadFeedsRequest(readFeedIDList, "");
            buildFeedsList(false);
        }
    }

    /**
     * 将给定动态从未读的主动态列表中移除
     */
    public void markFeedAsRead(String feedID) {
        // No request is sent here; the id goes out with the next sendMarkAsReadFeedsRequest made
        // from handleMarkAsReadRequest.
        readFeedIDList.add(feedID);
        FeedsCache.getInstance().removeFeedFromCollection(feedID, FeedsCache.unreadPrimaryFeedsList);
    }

    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // The guard is cleared for every response, handled or not and error or not, so the next
        // request can be sent.
        requestInFlight = false;
        if (!response.isHandled) {
            Handler handler = parentActivity.mHandler;
            // An unhandled response is forwarded with what 1, arg1 set to the request type, and
            // arg2 set to 4 on error or 3 otherwise.
            Message message = handler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3);
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Refreshes only when the push service exists and this resume does not follow an
            // activity result. The flag is reset either way.
            if (PushService.getPushService() != null && !isFromOnActivityResult) {
                updateUI(false);
            }
            isFromOnActivityResult = false;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy() - begin" + this);
        super.onDestroy();
    }
}
