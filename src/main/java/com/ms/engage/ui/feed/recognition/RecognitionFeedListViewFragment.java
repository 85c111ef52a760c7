/*
 * Shows the recognition feed list taken from FeedsCache.recognitionFeedList, switching between the
 * list, an empty message and a progress spinner depending on whether the recognition feed response
 * has arrived in Cache. updateUI requests the first page when no response is cached and then
 * rebuilds the view, while refreshFeeds and sendOldFeedsRequest queue further requests. The
 * feedRequestPending flag ties these together: it is set when a request goes out and cleared in
 * cacheModified, which also posts a result message to the parent activity's handler.
 */
package com.ms.engage.ui.feed.recognition;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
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

public class RecognitionFeedListViewFragment extends BaseRecognitionFeedListFragment {
    /**
     * Set once a feed request is sent and cleared by cacheModified and loadFeeds, so scrolling or
     * refreshing does not queue a second request while one is outstanding.
     */
    private boolean feedRequestPending=false;
    /**
     * When true, the next onResume skips updateUI; onResume resets it to false every time.
     */
    protected boolean isFromOnActivityResult = false;


    @Override
    protected void buildFeedsList(boolean show_no_internet_msg) {
    	// The reload button below uses _instance.get() as its click listener, so nothing is built
    	// without it.
    	if(_instance == null || _instance.get() == null)
        	return;

    	// Reloads feedsList from the shared cache before any visibility decision is made.
    	setFeedListByFilter();
        // A response has arrived, so the spinner is hidden and either the list or the empty layout
        // is shown.
        if(Cache.recognitionFeedRequestResponse){
            if(feedsList!=null && !feedsList.isEmpty()){
                if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility()==View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                super.buildFeedsList(false);
            }
            else{
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                // Both branches set the same label; only the offline case shows a reload button,
                // while the online case hides view_all and the reload button.
                if(show_no_internet_msg) {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                }else{
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }
            }
            feedRecyclerView.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
        else{
            // No response yet: an empty list shows the spinner, while items already in the cache
            // are drawn straight away.
            if(feedsList==null || feedsList.isEmpty()){
                if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility()==View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            }
            else{
                if(mainLayout.findViewById(R.id.empty_data_layout).getVisibility()==View.VISIBLE)
                    mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                feedRecyclerView.setVisibility(View.VISIBLE);
                super.buildFeedsList(false);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }

        // An empty list expands the parent activity's tab layout.
        if(feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }
    
    @Override
    protected void setFeedsListState(){
    	// The spinner keeps refreshing until a response is cached, or until a post notification
    	// arrives while the cache already holds items.
    	if(mSwipeRefreshLayout!=null)
    		mSwipeRefreshLayout.setRefreshing( !(Cache.recognitionFeedRequestResponse || (Cache.isFromPostNotification && !FeedsCache.recognitionFeedList.isEmpty())));
    }

    @Override
    protected void updateUI() {
    	// The flag is cleared first, so in this branch the first-page request is always sent and
    	// the flag then marks it as outstanding.
    	if(!(Cache.recognitionFeedRequestResponse || (Cache.isFromPostNotification && !FeedsCache.recognitionFeedList.isEmpty()))){
            feedRequestPending=false;
            if(!feedRequestPending){
                RequestUtility.sendRecognitionFeedRequest(parentActivity,0,getActivity(),"","");
                feedRequestPending = true;
            }
        }

        // Offline passes true so that an empty list offers the reload button.
        if(Utility.isNetworkAvailable(parentActivity))
            buildFeedsList(false);
        else
            buildFeedsList(true);
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response =  super.cacheModified(transaction);
        // Clearing the flag here lets the next page or refresh request go out.
        feedRequestPending=false;
        Message msg;
        // Posts what=1 with the request type as arg1, and arg2 set to 4 on error or 3 on success.
        if(response.isError)
            msg = parentActivity.mHandler.obtainMessage(1,transaction.requestType,4);
        else
            msg = parentActivity.mHandler.obtainMessage(1,transaction.requestType,3);
        parentActivity.mHandler.sendMessage(msg);
        return response;
    }


	/**
	 * Starts over from an empty list scrolled to the top, clears the footer and pending flags,
	 * then lets updateUI request page one if no response is cached.
	 */
	public void loadFeeds() {
		feedsList=new ArrayList<>();
    	if(feedRecyclerView!=null && feedRecyclerView.getLayoutManager()!=null) {
			(feedRecyclerView.getLayoutManager()).scrollToPosition(0);
		}


        isFooterRemoved = false;
        feedRequestPending = false;
        updateUI();
    }


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		readFeedIDList = new ArrayList<>();
		PulsePreferencesUtility.INSTANCE.get(getContext());

		return mainLayout;
	}


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while PushService is running and not right after an activity result.
        if(PushService.isRunning && !isFromOnActivityResult)
            updateUI();
        isFromOnActivityResult = false;
    }

    @Override
    protected void refreshFeeds(boolean remote) {
        // Returns only when a request is pending and remote is false, so remote=true always sends.
        if(!((!feedRequestPending) || remote))
            return;
        // The URL is Constants.JSON_GET_URL followed by the award feeds path and "?limit=20".
        String url = CommonHelpers.concatTwo(CommonHelpers.appendTwoAndString(new StringBuilder(),Constants.JSON_GET_URL,"v2/recognitions/get_award_feeds.json"),
                "?limit=20");
        Message msg;
        msg = parentActivity.mHandler.obtainMessage(2,-130,-130);
        parentActivity.mHandler.sendMessage(msg);

        // A GET carrying the session cookie; its response goes to Cache.responseHandler.
        Transaction request = new Transaction(1,"GET",
                url, Utility.getCookie(),  480,
                null,Cache.responseHandler,parentActivity,"",1);
        TransactionQManager.getInstance().addRoRToQueue(request);
        feedRequestPending =true;
    }

    @Override
    protected void sendOldFeedsRequest(int fromIndex,String url){
        if(!feedRequestPending) {
            String updatedAt = "";
            // Paging cursor: with fromIndex 20 the request uses feedsList.get(19).updatedAt, the
            // last loaded item, while fromIndex 0 sends an empty string for the first page.
            if(fromIndex!=0)
                updatedAt=feedsList.get(fromIndex-1).updatedAt;
            RequestUtility.sendRecognitionFeedRequest(parentActivity,fromIndex,getActivity(),"",updatedAt);
            feedRequestPending = true;
        }
    }

    protected void setFeedListByFilter(){
        // The fragment lists the shared cache list that cacheModified updates.
        setFeedsList(FeedsCache.recognitionFeedList);
    }
}
