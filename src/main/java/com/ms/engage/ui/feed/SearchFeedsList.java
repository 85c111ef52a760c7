/*
 * Shows feed search results for a query passed in the intent, starting from local matches in
 * SearchCache and adding server pages fetched from feeds/search.json ten at a time.
 * sendSearchRequest queues a type 339 transaction; cacheModified merges the returned feeds into
 * searchFeedList, copies them into feedsList, advances searchPage and posts what 1 to mHandler.
 * handleUI then sends the message to obtainMessage, which updates the empty label, footer and
 * toasts before showSearchFeedsList redraws the adapter. Feeds that were unknown to FeedsCache are
 * put into the master list and tracked in serverSearchFeeds, so that clearData can remove them
 * when the activity is destroyed. Push updates arrive in update and post what 2 with arg1 -129,
 * which redraws the list.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.search.SearchCache;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SearchFeedsList extends FeedsList {

    /**
     * Static, so the query is shared by every instance and kept after the activity ends until the
     * next onCreate sets it.
     */
    private static String searchQuery = "";
    private FeedsListRecyclerAdapter searchFeedsAdapter;
    /**
     * Feeds added to the master cache only because of this search; clearData removes exactly
     * these.
     */
    private ArrayList<Feed> serverSearchFeeds = new ArrayList<>();
    /**
     * True from queuing a server search until its response or error arrives; onResume reads it to
     * decide whether to draw the list.
     */
    private boolean searchRequestPending = false;
    /**
     * Passed to the adapter; set to GONE while a user-started server search runs and back to
     * VISIBLE on an error or when more results exist.
     */
    private int searchViewVisibility = View.VISIBLE;

    /**
     * Reads dataRow["data"]["FEED_LIST"] and returns true only when that list is non-empty, which
     * the caller treats as meaning more pages may exist. A missing map or list, or any exception
     * such as a bad cast, returns the value reached so far.
     */
    private boolean addServerFeedsToSearchList(final HashMap dataRow)  {
        boolean iterate = false;
        try {
            @SuppressWarnings("unchecked")
        	HashMap<String, Object> tempDataMap = (HashMap<String, Object>) dataRow.get("data");
            if (tempDataMap == null) {
                return iterate;
            }

            @SuppressWarnings("unchecked")
            ArrayList<Feed> dataList = (ArrayList<Feed>) tempDataMap.get("FEED_LIST");
            Log.d("SearchFeedsList", "addFeedsToSearchList() - :: FEED_LIST :: " + dataList);
            if (dataList == null) {
                return iterate;
            }

            int dataListSize = dataList.size();
            if (dataListSize != 0) {
                iterate = true;
            }

            for (int i = 0; i < dataListSize; i++) {
                Feed cFeed = dataList.get(i);
                // Feeds unknown to FeedsCache are added to the search list and tracked as
                // server-only, then stored in the master list. Known feeds are only added to the
                // search list. For example, 10 results with 3 unknown ids append all 10 that are
                // not already present and track the 3.
                if(FeedsCache.getInstance().getFeed(cFeed.feedId) == null){
                    if (!searchFeedList.contains(cFeed)) {
                        searchFeedList.add(cFeed);
                        serverSearchFeeds.add(cFeed);
                    }
                    FeedsCache.getMasterFeedsList().put(cFeed.feedId, cFeed);
                }
                else if (!searchFeedList.contains(cFeed))
                    searchFeedList.add(cFeed);
            }
            // The response's list is emptied after its feeds have been copied.
            dataList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iterate;
    }

    private void buildList() {
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        // An empty label that is already visible stays visible; any other state becomes GONE.
        if (findViewById(R.id.empty_list_label).getVisibility() != View.VISIBLE) {
            findViewById(R.id.empty_list_label).setVisibility(View.GONE);
        }

        if (mSwipeRefreshLayout !=null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void showSearchFeedsList(){
        Log.d("SearchFeedsList", "buildFeedsList() - start");
        // Does nothing once the weak reference to the activity has been cleared.
        if(_instance!=null && _instance.get() != null) {
            feedRecyclerView.setVisibility(View.VISIBLE);
            if (mSwipeRefreshLayout !=null) {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            // The first call creates the adapter over feedsList; later calls reuse it with the
            // current list.
            if(searchFeedsAdapter == null){
                searchFeedsAdapter = new FeedsListRecyclerAdapter(_instance.get(), _instance.get(), feedsList, mHandler, _instance.get(),
                        _instance.get(), _instance.get(), feedRecyclerView, _instance.get());
                UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout,  _instance.get(), null);
                searchFeedsAdapter.setIsSearchView(true);
                searchFeedsAdapter.setSearchViewVisibility(searchViewVisibility);
                feedRecyclerView.setAdapter(searchFeedsAdapter);
            }
            else {
                searchFeedsAdapter.setFeedList(feedsList);
                // The footer shows only when there are results and no response has yet reported
                // that the pages are used up.
                if (feedsList.size() == 0) {
                    searchFeedsAdapter.setFooter(false);
                } else{
                    if(!isFooterRemoved)
                        searchFeedsAdapter.setFooter(true);
                    else
                        searchFeedsAdapter.setFooter(false);
                }
                searchFeedsAdapter.setSearchViewVisibility(searchViewVisibility);
                searchFeedsAdapter.setIsSearchView(true);
                searchFeedsAdapter.setIsLoading(false);
                searchFeedsAdapter.notifyDataSetChanged();
                Log.d("SearchFeedsList", "buildFeedsList() - refreshing adapter");
            }
            Log.d("SearchFeedsList", "buildFeedsList() - end");
        }
    }

    private void sendSearchRequest() {
        Log.d("SearchFeedsList", "sendSearchRequest() - Search on Server :: " + searchPage);
        headerBar.showProgressLoaderInUI();
        // Tags carry the session id, query, the type "FEED", the page size 10 and the page number
        // for the response handler.
        String[] tags = new String[]{
                Engage.sessionId, searchQuery, "FEED", "10", "" + searchPage};

        StringBuilder sb = new StringBuilder();
        sb.append(Constants.JSON_GET_URL);
        sb.append("feeds/search.json?query=");
        // Uri.encode escapes the query; for "a b" on page 2 the path ends in
        // search.json?query=a%20b&limit=10&page=2.
        sb.append(Uri.encode(searchQuery)).append("&limit=").append("10").append("&page=");
        sb.append(searchPage);
        final String url = sb.toString();
        
        // Request type 339; the response goes to Cache.responseHandler and comes back to this
        // activity through cacheModified.
        final Transaction FeedRequestTrans = new Transaction(1, "GET", url, Utility.getCookie(), 339, tags, Cache.responseHandler, _instance.get(), null, 1);
        searchRequestPending = true;
        TransactionQManager.getInstance().addRoRToQueue(FeedRequestTrans);
    }

    @Override
    public MResponse cacheModified(final MTransaction iMTransaction) {
        // The raw response map is read before the superclass handles the transaction.
        final HashMap<String, Object> dataRow = iMTransaction.mResponse.response;
        Object result = null;
        final MResponse iMResponse = super.cacheModified(iMTransaction);
        final int requestType = iMTransaction.requestType;
        if (!iMResponse.isHandled) {
            if (iMResponse.isError) {
                // Only search errors (types 38 and 339) are reported, with the server's error text
                // carried in msg.obj.
                if (requestType == 38 || requestType == 339) {
                    searchRequestPending = false;
                    this.mHandler.obtainMessage(1, requestType, 4, iMResponse.errorString).sendToTarget();
                }
                return iMResponse;
            }
            if (requestType == 38) {
                searchRequestPending = false;
                final String s = (String) dataRow.get("PE");
                result = s;
                Log.d("SearchFeedsList", "searchPageStr :: " + s);
                // result ends up as the Boolean from the merge, which obtainMessage casts from
                // msg.obj; the "PE" string read above is only logged.
                result = addServerFeedsToSearchList(dataRow);
                feedsList.clear();
                final ArrayList<Feed> newfeedsList = new ArrayList<Feed>();
                // setFeedsList gets a new ArrayList copy rather than searchFeedList itself.
                newfeedsList.addAll(searchFeedList);
                setFeedsList(newfeedsList);
                // The page number moves forward only after a successful response, so an error
                // repeats the same page next time.
                ++searchPage;
                this.mHandler.obtainMessage(1, requestType, 3, result).sendToTarget();
                return iMResponse;
            }
            if (requestType == 44) {
                return iMResponse;
            }
            if (requestType == 339) {
                searchRequestPending = false;
                final boolean hasMoreFeeds = this.addServerFeedsToSearchList(dataRow);
                feedsList.clear();
                final ArrayList<Feed> newfeedsList = new ArrayList<Feed>();
                newfeedsList.addAll(searchFeedList);
                this.setFeedsList(newfeedsList);
                ++searchPage;
                this.mHandler.obtainMessage(1, requestType, 3, hasMoreFeeds).sendToTarget();
            }
        }
        else if (!iMResponse.isError && requestType == 7) {
            iMResponse.isHandled= true;
            super.deleteFeedMessageFromDB("" + iMTransaction.extraInfo);
            this.removeFeedFromSearchList("" + iMTransaction.extraInfo);
            this.mHandler.obtainMessage(1, requestType, 3).sendToTarget();
        }
        return iMResponse;

    }

    @Override
    protected void clearData() {
        // Removes only the server-only feeds from the master cache, so feeds that were cached
        // before the search stay.
        if(serverSearchFeeds != null){
            final int feedssize = serverSearchFeeds.size();
            for (int i = 0; i < feedssize; i++) {
                Feed feed = serverSearchFeeds.get(i);
                FeedsCache.getMasterFeedsList().remove(feed.feedId);
            }
        }
        serverSearchFeeds = null;
    }

    @Override
    protected void customizeHeaderBar() {
        headerBar.setActivityName(getString(R.string.str_search_results),  _instance.get(), true);
        headerBar.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActivityPerformed = true;
		        finish();
			}
		});
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void gotPush(HashMap pushMap) {

    }

    @Override
    public void handleUI(final Message msg) {
    	// what 1 carries response results from cacheModified; what 2 with arg1 -129 comes from
    	// update and only redraws.
    	switch (msg.what) {
		case 1:
			obtainMessage(msg);
			break;
		case 2:
			 if(msg.arg1 == -129)
				 showSearchFeedsList();
            break;
		}
    }

    private void obtainMessage(final Message msg){
		switch (msg.arg1) {
		case 38:
		case 339:
			// arg2 4 is an error: the loader is hidden, non-blank error text is shown as a toast,
			// and the search view is made visible again.
			if(msg.arg2 == 4){
				final String errorMessage = (String) msg.obj;
		        headerBar.hideProgressLoaderInUI();
		        if((errorMessage != null && errorMessage.trim().length()>0)){
		        	MAToast.makeText( _instance.get(), errorMessage, Toast.LENGTH_SHORT);
		        }
		        searchViewVisibility = View.VISIBLE;
		        return;
			}
			if(msg.arg2 != 3){
	        	return;
			}
			// True when the last page returned feeds; false removes the footer and reports that
			// there are no more feeds.
			final boolean flag = (Boolean) msg.obj;
			headerBar.hideProgressLoaderInUI();
			if (searchFeedList.isEmpty()) {
	            findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
	            ((TextView) findViewById(R.id.empty_list_label)).setText(getString(R.string.empty_feed_list_msg));
	        }
	        if(!flag){
	        	isFooterRemoved = true;
	        	MAToast.makeText( _instance.get(), getString(R.string.no_more_feeds), Toast.LENGTH_LONG);
	        } else {
	        	searchViewVisibility = View.VISIBLE;
	        }
	        showSearchFeedsList();

			break;
		case 7:
			if(msg.arg2 != 3){
	        	return;
			} else{
				// After a deletion, feedsList is rebuilt from searchFeedList before redrawing.
				final java.util.ArrayList<Feed> newfeedsList = new java.util.ArrayList<Feed>();
				newfeedsList.addAll(searchFeedList);
				setFeedsList(newfeedsList);
			}
			showSearchFeedsList();

			break;
		}
	}

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
    	if (viewId == R.id.activity_title_logo ||
    			viewId == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        } else if (viewId == R.id.server_search_layout_id || viewId == R.id.old_feeds_list_layout_id) {
            searchViewVisibility = View.GONE;
            sendSearchRequest();
            showSearchFeedsList();
        }else
    		super.onClick(view);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        isMenuDrawerEnabled = false;
        super.onCreate(savedInstanceState);
        Log.d("SearchFeedsList", "onCreate() - begin");
        _instance = new WeakReference<>(this);

        final Bundle bundle = getIntent().getExtras();
        // Without a "query" extra the activity finishes at once and does nothing more.
        final Object query = bundle != null ? bundle.get("query") : null;
        if (query != null) {
            searchQuery = query.toString();
        } else {
            isActivityPerformed = true;
            finish();
            return;
        }
        // The label reads the search_results string followed by the query in double quotes, for
        // example: <search_results> "cat".
        final String searchResults = new StringBuilder().append(getString(R.string.search_results)).append(" \"").append(searchQuery).append("\"").toString();
        ((TextView) findViewById(R.id.resultTextField)).setText(searchResults);
        findViewById(R.id.resultTextField).setVisibility(View.VISIBLE);
        searchFeedList = new Vector<Feed>();
        // Local matches are shown first; server results are appended later by the request sent
        // below.
        searchFeedList.addAll(SearchCache.getFeedMatch(searchQuery));
        buildList();
        if(mSwipeRefreshLayout!=null) {
            // Pull to refresh stays disabled here; setFeedsListState keeps it that way.
            mSwipeRefreshLayout.setEnabled(false);
        }
        serverSearchFeeds = new ArrayList<Feed>();
        sendSearchRequest();
        Log.d("SearchFeedsList", "onCreate() - end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d("SearchFeedsList", "onItemClick() - begin");
        isActivityPerformed = true;
        if (id != -1) {
            try {
                // Adapter positions run one ahead of feedsList, so position 1 opens feedsList
                // index 0; a position out of range is caught and logged.
                feedID = feedsList.get(position - 1).feedId;
                // Details open only for a feed not marked as updating, with request code 13.
                if (FeedsCache.getInstance().isUpdating(feedID) == false) {
                    Intent feedDetailsIntent = new Intent( _instance.get(), FeedDetailsView.class);
                    feedDetailsIntent.putExtra("feedId", feedID);
                    FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
                    isActivityPerformed = true;
                    this.startActivityForResult(feedDetailsIntent, 13);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("SearchFeedsList", "onItemClick() - end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLowMemory() {
        Log.d("SearchFeedsList", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("SearchFeedsList", "onLowMemory : END");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi)  {
        switch (mi.getItemId()) {
        case android.R.id.home:
            isActivityPerformed=true;
            this.finish();
            break;
        default:
            return super.onOptionsItemSelected(mi);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SearchFeedsList", "onResume() - begin");
        final java.util.ArrayList<Feed> newfeedsList = new java.util.ArrayList<Feed>();
        newfeedsList.addAll(searchFeedList);
        setFeedsList(newfeedsList);
        buildList();
        // While the first server search is still pending with no results, the list is not drawn.
        if (!searchRequestPending || !feedsList.isEmpty()){
             showSearchFeedsList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the first visible position only when the list has more than one item.
        if (totalItemCount > 1) {
            pos = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        final PushService pushService = PushService.getPushService();
        if (pushService != null) {
            // Registered in onStart and unregistered in onStop, so pushes reach this activity only
            // while it is started.
            pushService.registerPushNotifier( _instance.get());
        }
    }

    @Override
    protected void onStop() {
        Log.d("SearchFeedsList", "onStop() - begin");

        final PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier( _instance.get());
        }
        super.onStop();
    }

    @Override
    protected void setFeedsListState(){
        if (mSwipeRefreshLayout!=null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setFooterText(HashMap<String, Object> hashMap) {
    }

    @Override
    public void update(final HashMap obseverMap) {
        // Any non-empty observer map posts what 2 with arg1 -129 through mHandler, and handleUI
        // redraws the list from there.
        if ((obseverMap != null) && (obseverMap.size() > 0)) {
            final Message message = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(message);
        }
    }

}
