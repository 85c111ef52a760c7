/*
 * Shows a colleague's awards as a paged list with pull-to-refresh, plus the core values the
 * colleague can be recognized for. onCreateView clears the shared
 * FeedsCache.colleagueAwardFeedList and requests page 1 through RequestUtility, handing the
 * hosting ColleagueProfileView to it. cacheModified reads the response, sets reachedEnd and the
 * colleague's core values, then posts a what 1 message to the activity's mHandler. handleUI acts
 * on that message: status 4 rolls paging back, and status 3 rebuilds the adapter from FeedsCache.
 * onLoadMore, onRefresh and updateCoreValues each issue a new request, and the loading and
 * reachedEnd flags gate further paging.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The Class ColleagueAwardsListViewFragment.
 */
public class ColleagueAwardsListViewFragment extends Fragment implements  View.OnClickListener, OnLoadMoreListener, UiUtility.CoreValueCallBack, SwipeRefreshLayout.OnRefreshListener {

    /** The Constant TAG. */
    public static String TAG = ColleagueAwardsListViewFragment.class.getSimpleName();


    /** The profile view. */
    private ColleagueProfileView profileView;

    /** The colleague. */
    private EngageUser colleague = null;

    /**
     * Stays null until the first successful refreshAwardList creates it, and is reset to null in
     * onDestroyView, so a recreated view builds and attaches a fresh adapter instead of updating
     * one bound to the destroyed RecyclerView.
     */
    private AwardListAdapter awardAdapter;
    private EmptyRecyclerView awardsListView;
    private ProgressBar progressBar;

    //core values
    private View coreValuesLayout;
    private TextView recognizeToView;
    private FlowLayout coreValuesFlowLayout;

    /**
     * Starts true so onLoadMore does nothing until the first page arrives. It is cleared after
     * every refresh or failure, and set again only by onLoadMore, which is also what lets handleUI
     * tell a failed page-load apart.
     */
    private boolean loading = true;

    /**
     * One-based page sent with each request; onLoadMore raises it before sending, and handleUI
     * lowers it again when that page fails.
     */
    int pageNumber = 1;
    /**
     * Set by cacheModified when a response's FEED_LIST is empty; while true, onLoadMore sends
     * nothing and the footer stays hidden.
     */
    boolean reachedEnd = false;
    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout recognizeToLayout;

    /**
     * Re-resolves the activity and colleague, then either updates the existing adapter or creates
     * one. Footer rule on update: shown when the cache holds at least 10 feeds, unless reachedEnd,
     * which toasts and hides it. Example: 25 cached feeds with reachedEnd false keep the footer; 7
     * feeds hide it.
     */
    private void refreshAwardList() {

        if(profileView ==null){
            profileView = ((ColleagueProfileView)getActivity());
        }
        colleague = profileView.colleague;

        if(awardAdapter != null){
            int totalAward = FeedsCache.colleagueAwardFeedList.size();
            boolean bFootervisible = totalAward>=10 && !FeedsCache.colleagueAwardFeedList.isEmpty();
            if(bFootervisible){
                if(reachedEnd){
                    MAToast.makeText(getContext(),getString(R.string.no_more_awards_available),Toast.LENGTH_SHORT);
                    bFootervisible = false;
                }
            }

            awardAdapter.setFooterFlag(bFootervisible);
            awardAdapter.setData(buildAwardModels());

        }else{
            // On first creation the footer is shown only when the count is a multiple of 10. For
            // example, 20 feeds show it and 13 hide it. An empty cache also gives 0 % 10 == 0, so
            // the footer shows unless reachedEnd is set.
            awardAdapter = new AwardListAdapter(buildAwardModels(),this,this::onLoadMore);

            boolean bFootervisible = FeedsCache.colleagueAwardFeedList.size() % 10==0;

            //If this condition passes that means there are more awards to load
            if(!bFootervisible || reachedEnd)
                bFootervisible = false;
            awardAdapter.setFooterFlag(bFootervisible);
            awardsListView.setAdapter(awardAdapter);
        }

            // Runs on both branches; clearing loading here is what re-enables onLoadMore for the
            // next page.
            progressBar.setVisibility(View.GONE);
            loading = false;


    }

    @Override
    public void onClick(View v) {
        // Award rows carry their link string as the view tag; null or empty tags are ignored, and
        // the trimmed link is passed to LinkifyWithMangoApps along with the activity.
        if(v.getId() == R.id.award_container){
            String mLink = (String)v.getTag();
            if(mLink != null && !mLink.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink.trim()));

                LinkifyWithMangoApps mangoAppssupport = new LinkifyWithMangoApps(profileView, intent);
                mangoAppssupport.handleLinkifyText();
            }
        }


    }

    /**
     * profileView and colleague must be resolved before requestAwards, since the request is built
     * from both. Clearing the shared static cache first keeps awards left from an earlier profile
     * out of this list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // get the listview
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.colleague_award_list_layout, container, false);
        awardsListView =  layout.findViewById(R.id.awards_listview);
        swipeRefreshLayout = layout.findViewById(R.id.swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        awardsListView.setVisibility(View.VISIBLE);
        awardsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        awardsListView.setEmptyView(layout.findViewById(R.id.awards_empty_label));
        TextView emptyLabel = layout.findViewById(R.id.awards_empty_label);
        String message = String.format(getString(R.string.str_format_no_available), getString(R.string.str_award));
        emptyLabel.setText(message);

        awardsListView.addItemDecoration(new SimpleDividerItemDecoration( getActivity() ));
        progressBar = layout.findViewById(R.id.progressloader);

        coreValuesLayout = layout.findViewById(R.id.core_values_layout);
        recognizeToView = layout.findViewById(R.id.recognize_to);
        coreValuesFlowLayout = layout.findViewById(R.id.core_values_flow_layout);
        recognizeToLayout = layout.findViewById(R.id.recognize_to_layout);

        progressBar.setVisibility(View.VISIBLE);
        if(profileView ==null){
            profileView = (ColleagueProfileView)getActivity();
        }

        colleague=profileView.colleague;

        pageNumber = 1;
        FeedsCache.colleagueAwardFeedList.clear();
        requestAwards(pageNumber);
        return layout;
    }


    /**
     * Hides the whole recognize row when the colleague has no core values. Otherwise it fills the
     * label with the colleague's name and renders the values with this fragment as callback, so a
     * core value change arrives in updateCoreValues.
     */
    private void bindCoreValues() {
        if (colleague.coreValues.isEmpty()) {
            recognizeToLayout.setVisibility(View.GONE);
        } else {
            recognizeToLayout.setVisibility(View.VISIBLE);
            coreValuesLayout.setVisibility(View.VISIBLE);
            recognizeToView.setText(String.format(getString(R.string.is_recognice_for), colleague.name));
            UiUtility.showCoreValues(colleague.coreValues, coreValuesFlowLayout, true, true, this);
        }
    }

    /**
     * Only sends the request; it leaves pageNumber and loading untouched, so callers set those
     * first.
     */
    private void requestAwards(int pageNumber){

        RequestUtility.sendColleagueAwardsListRequest(profileView,colleague, profileView,pageNumber);

    }

    /**
     * Builds one AwardListViewModel per cached feed, in cache order, and also passes the Feed
     * itself along.
     */
    private List<AwardListViewModel> buildAwardModels(){
        List<AwardListViewModel> awardList = new ArrayList<>();

        for (int i=0;i<FeedsCache.colleagueAwardFeedList.size();i++){
            Feed feed = FeedsCache.colleagueAwardFeedList.get(i);
            awardList.add(new AwardListViewModel(feed.pollLable1,feed.name,feed.activityImgurl,feed.gamificationPoints,feed.createdAt,feed.mLink,feed.recFeedCoreValues,feed.rewardPoints,feed));
        }
        return awardList;
    }

    /**
     * Does nothing but the final what 2 message if the response is already handled. Errors post
     * status 4 with the error text. Successes update reachedEnd and core values and post status 3.
     */
    public  MResponse cacheModified(MTransaction transaction) {

        int requestType = 0;
        MResponse mResponse = transaction.mResponse;
        Object errorString = ( Object) mResponse.response;
        requestType = transaction.requestType;

        if(profileView ==null){
            profileView = (ColleagueProfileView)getActivity();
        }

        if(!mResponse.isHandled) {
            if (mResponse.isError) {
                errorString =  mResponse.errorString;

                // For code "1003" (case-insensitive, after a non-blank check) with an error string
                // present, the message is sent with a null error object, so no error text travels
                // with it.
                if (mResponse.code != null
                        && mResponse.code.trim().length() > 0
                        && mResponse.code
                        .equalsIgnoreCase("1003")) {
                    if (mResponse.errorString != null) {
                        errorString = null;
                    }
                }

                String errorCodeCheck = mResponse.code;
                if (errorCodeCheck != null && errorCodeCheck.trim().length() > 0
                        && mResponse.code.equalsIgnoreCase("1003")) {
                    if (mResponse.errorString != null) {
                        errorString = null;
                    }
                }
                // Only request type 485 is marked handled on error; other types stay unhandled for
                // later listeners.
                switch (requestType) {

                    case 485:
                        mResponse.isHandled = true;
                        break;
                    default:
                        break;

                }
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;
                // what 1, arg1 the request type and arg2 4 form the failure signal that handleUI
                // checks.
                Message message = profileView.mHandler.obtainMessage(1, requestType,4,errorString);
                profileView.mHandler.sendMessage(message);
            }
            else{
                // A "data" map with an empty FEED_LIST means no more pages. For example, if page 3
                // returns zero feeds, reachedEnd becomes true and onLoadMore stops asking.
                HashMap<String,Object> enumHashMap = ( HashMap) mResponse.response.get("data");

                if (enumHashMap != null){
                    enumHashMap = ( HashMap)mResponse.response.get("data");
                }
                ArrayList<Feed> feeds = null;
                if(enumHashMap !=null ){
                    feeds = ( ArrayList<Feed>)enumHashMap.get("FEED_LIST");
                    int size = feeds.size();

                    if (size == 0) {
                        reachedEnd = true;
                    } else {
                        reachedEnd = false;
                    }
                }

                // Core values are replaced from CoreValueTags only while no core value is selected
                // in Cache.selectedCoreValues; onDestroyView clears that selection.
                if (Cache.selectedCoreValues.isEmpty() && mResponse.response.get("CoreValueTags") != null) {
                    ArrayList coreValueTags = (ArrayList) mResponse.response.get("CoreValueTags");
                    colleague.coreValues.clear();
                    colleague.coreValues.addAll(coreValueTags);
                }

                mResponse.isHandled = true;
                // Status 3 marks success; obj here is still the raw response map, since
                // errorString was set to it at the start and is only replaced on the error path.
                Message message = profileView.mHandler.obtainMessage(1, requestType,3,errorString);
                profileView.mHandler.sendMessage(message);
            }
        }
        // Sent whenever the activity and handler exist, whatever the outcome or handled state.
        if (profileView != null && profileView.mHandler != null){
            Message msgCU = profileView.mHandler.obtainMessage(2, -135, 2);
            profileView.mHandler.sendMessage(msgCU);
        }
        return mResponse;
    }

    /**
     * Acts only on what 1 with request type 485; every other message is ignored here.
     */
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 1:
                int requestType = msg.arg1; // RequestType
                int status = msg.arg2; // request status (RequestCompleted /
                // Request Failed)

                switch (requestType) {
                    case 485:
                        // On failure the spinners stop.
                        if (status == 4) {
                            // A failed load-more page is rolled back so the next scroll retries
                            // it. For example, with pageNumber 3 and loading true, it drops to 2,
                            // and the next onLoadMore requests 3 again.
                            if (loading && pageNumber > 1) {
                                pageNumber--;
                            }
                            loading = false;
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (status == 3) {

                            try {
                                // The swipe spinner is stopped before the list is rebuilt; core
                                // values are bound after the refresh because cacheModified may
                                // have just replaced them.
                                swipeRefreshLayout.setRefreshing(false);
                                refreshAwardList();
                                bindCoreValues();
                            } catch (Exception ignored) {
                            }
                        }

                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        awardAdapter = null;
        // Clears the static selection so the next profile's response can again fill core values in
        // cacheModified.
        Cache.selectedCoreValues.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {

        // Blocks overlapping requests and requests past the last page; the page number is advanced
        // before the request is sent.
        if(!loading && !reachedEnd){
            loading = true;
            pageNumber++;
            requestAwards(pageNumber);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 without clearing the cache or touching reachedEnd or loading;
        // reachedEnd is recomputed when the response arrives.
        pageNumber = 1;
        requestAwards(pageNumber);
    }

    @Override
    public void updateCoreValues() {
        // Called back from the core value views; it shows the spinner and reloads from page 1.
        progressBar.setVisibility(View.VISIBLE);
        pageNumber = 1;
        requestAwards(pageNumber);
    }
}
