/*
 * Shows a list of ideas in one of two modes. With an IdeaListView host it lists all ideas, or one
 * project's ideas when the host has a projectId; with any other host it lists one campaign's
 * ideas. onCreate picks the mode, and isCampaign then steers every later branch. onResume fills
 * the list from cached vectors (Project.teamIdeaList, Cache.allIdeasList or campaign.ideas) or
 * requests the first page. Replies reach handleUI, which reloads from those same caches through
 * updateIdeaList and updateAdapter. onClick routes vote buttons, idea rows, campaign titles and
 * creator avatars by the view's tag, and swipe-to-refresh and load-more send further requests
 * through RequestUtility.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ms.imfusion.collection.MModelVector;

public class IdeaListFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener ,OnLoadMoreListener {

    /**
     * Assigned in onCreate only when the host is not an IdeaListView; every campaign-mode branch
     * reads it.
     */
    private IdeaCampaignDetailActivity campaignActivity;

    protected static String		TAG				= IdeaListFragment.class.getName();
    private EmptyRecyclerView 	postsList;
    IdeaAdapter					adapter;

    /**
     * Assigned in onCreate only when the host is an IdeaListView; every list-mode branch reads it.
     */
    private IdeaListView ideaListView;

    /**
     * Created in onCreate and handed out as listener, adapter argument and context source, so it
     * must be set before onCreateView or updateAdapter run.
     */
    private WeakReference<IdeaListFragment> fragmentRef;
    /**
     * updateIdeaList clears and refills this vector in place, and updateAdapter hands this same
     * vector to the adapter.
     */
    private MModelVector<Idea> ideas = new MModelVector<>();
    private boolean				isCampaign			= false;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Backing field for getInstance; onDestroy clears it only when it still points at the fragment
     * being destroyed.
     */
    private static IdeaListFragment instance;
    private LinearLayout progressLayout;
    private TextView emptyText;
    /**
     * Set by requestIdeas and cleared by updateIdeaList, so onResume does not send a second
     * first-page request while one is still pending.
     */
    private boolean isLoading = false;


    @Override
    public void onClick(View v) {
        // Each branch reads its data from the clicked view's tag, so the adapter must tag views
        // with the type each branch casts to.
        int id = v.getId();
        if (id == R.id.upvote_btn) {
            // An Idea tag means the user cast a vote; any other tag is taken as a feed id string,
            // and the list of voters opens instead.
            if(v.getTag() instanceof Idea){
                sendIdeaVote(true, (Idea) v.getTag());
            }
            else {
                openVoteList(true, (String) v.getTag());
            }
        } else if (id == R.id.downvote_btn) {
            if(v.getTag() instanceof Idea){
                sendIdeaVote(false, (Idea) v.getTag());
            }
            else {
                openVoteList(false, (String) v.getTag());
            }
        } else if (id == R.id.idea_container) {
            Idea idea = (Idea) v.getTag();
            if (idea == null) {
                return;
            }

            Intent intent = new Intent(fragmentRef.get().getContext(), IdeaDetailView.class);
            intent.putExtra("id", idea.id);
            intent.putExtra("showHeaderBar", true);

            // Marks the host as having started another screen, through makeActivityPerfromed in
            // list mode or the isActivityPerformed flag in campaign mode.
            if (!isCampaign) {
                ideaListView.makeActivityPerfromed();
            } else {
                campaignActivity.isActivityPerformed = true;
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);

        } else if (id == R.id.idea_campaign_title) {
            String campaignID = (String) v.getTag();

            // A null or empty campaign id leaves the click without effect.
            if (campaignID == null || campaignID.isEmpty()) {
                return;
            }

            EngageBaseActivity context;

            if (!isCampaign) {
                context = ideaListView;
                ideaListView.makeActivityPerfromed();
            } else {
                context = campaignActivity;
                context.isActivityPerformed = true;
            }

            Intent intent = new Intent(context, IdeaCampaignDetailActivity.class);
            intent.putExtra("id", campaignID);

            startActivity(intent);
        } else if (id == R.id.creator_profile_img) {
            EngageBaseActivity context;

            if (!isCampaign) {
                context = ideaListView;
            } else {
                context = campaignActivity;
            }
            context.isActivityPerformed = true;

            // The tag holds the creator's id. A match with Engage.felixId opens the user's own
            // profile, and any other id opens a colleague profile; guest users get no intent, so
            // for them the click does nothing.
            String feliXid = (String) v.getTag();
            Intent i = null;
            if (feliXid.equals(Engage.felixId)) {
                if (!Engage.isGuestUser)
                    i = new Intent(context, SelfProfileView.class);
            } else {
                if (!Engage.isGuestUser)
                    i = new Intent(context, ColleagueProfileView.class);
            }
            if (i != null) {
                i.putExtra("felixId", feliXid);
                i.putExtra("FROM_LINK", true);
                i.putExtra("following", "");
                i.putExtra("currentTabNumber", 1);
                if (context instanceof BaseActivity) {
                    context.isActivityPerformed = true;
                }
                context.startActivity(i);
            }
        }
    }

    /**
     * Always hides the large progress and clears isLoading. When both the shown list and the
     * incoming data are empty, it only refreshes the adapter so the empty view applies. Non-null
     * data replaces the shown ideas. Null data with ideas already shown keeps them unchanged.
     */
    private void updateIdeaList(MModelVector<Idea> data) {
        progressLayout.setVisibility(View.GONE);
        isLoading = false;
        if(ideas.isEmpty() && (data == null || data.isEmpty())){
            updateAdapter();
        }else{
            if(data != null){
                ideas.clear();
                try{
                    // Sorts the passed cache vector itself in place. Any exception is swallowed,
                    // so the ideas are then added in their incoming order.
                    Collections.sort(data, Cache.getInstance().new TimeComparer());
                }catch(Exception e){}
                ideas.addAll(data);
            }
            updateAdapter();
        }
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume: ");
        super.onResume();

        if (!isCampaign) {
            String projectId = ideaListView.projectId;
            boolean isCacheAvailable = projectId != null && !projectId.isEmpty() ? (Project.teamIdeaList != null && Project.teamIdeaList.size() > 0)
                    : (Cache.allIdeasList != null && Cache.allIdeasList.size() > 0);

            // A request goes out only when the cache is empty and none is pending. Otherwise the
            // cache is shown, and a null cache keeps whatever is already listed.
            if (!isCacheAvailable && !isLoading)
                requestIdeas(0, true);
            else{
                String currentProjectId = ideaListView.projectId;
                updateIdeaList(currentProjectId != null && !currentProjectId.isEmpty() ?  Project.teamIdeaList : Cache.allIdeasList);
            }

        } else {

            IdeaCampaign campaign = campaignActivity.campaign;
            if (campaign == null) return;

            boolean isCacheAvailable = campaign.ideas != null && campaign.ideas.size() > 0;

            // A refresh marker equal to this campaign's id, compared ignoring case, forces a
            // first-page reload even when ideas are cached. Clearing the marker lets the next
            // resume use the cache again.
            if(Cache.ideaCampaignRefreshId.equalsIgnoreCase(campaignActivity.campaign.id)){
                requestIdeas(0,true);
                Cache.ideaCampaignRefreshId = "";
                return;
            }

            if(!isCacheAvailable && !isLoading)
                requestIdeas(0, true);
            else{
                updateIdeaList(campaignActivity.campaign.ideas);
            }
        }
    }

    /**
     * flag true shows the large progress layout for an initial load; isLoading stays set until the
     * list is next updated, by a reply or a resume.
     */
    private void requestIdeas(int offset, boolean flag){//true shows the large progress layout (initial load)
        // Pages hold 20 items. List mode passes the host's projectId and campaign mode passes the
        // campaign id; the false argument differs from the true that onRefresh sends.
        if(flag){
            progressLayout.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        if (!isCampaign) {
            RequestUtility.sendRequestToGetIdeas(ideaListView, offset, 20, false, ideaListView.projectId);
        } else {
            RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(campaignActivity, offset, 20, false, campaignActivity.campaign.id);
        }
    }

    /**
     * Acts only when the network is available and the idea is non-null, using an empty id when the
     * idea has none. The local counts change right after the request is sent, without waiting for
     * its reply.
     */
    private void sendIdeaVote(boolean isUpVote, Idea idea) {
        boolean isProceed = false;
        String feedid = "";

        if (!isCampaign) {
            if (Utility.isNetworkAvailable(ideaListView) && idea != null) {
                feedid = idea.id;
                if (feedid == null)
                    feedid = "";

                RequestUtility.sendIdeaLikeRequest(feedid, ideaListView, isUpVote);
                isProceed = true;
            }
        } else {
            if (Utility.isNetworkAvailable(campaignActivity) && idea != null) {
                feedid = idea.id;
                if (feedid == null)
                    feedid = "";
                RequestUtility.sendIdeaLikeRequest(feedid, campaignActivity, isUpVote);
                isProceed = true;
            }
        }
        if (isProceed) {
            // Increments the chosen count and sets the matching flag, then redraws every row so
            // the button state shows at once.
            if(isUpVote){
                idea.upvoteCount++;
                idea.iUpvoted = true;
            }else{
                idea.downVoteCount++;
                idea.iDownVoted = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void openVoteList(boolean isUpVote, String feedId) {
        // Empties the shared like list before the voter screen opens, and the type extra is
        // "yes_vote" or "no_vote" to match the pressed button.
        Cache.allLikeList.clear();
        Intent intent = new Intent(fragmentRef.get().getActivity(), LikeMembersListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("isPost", true);
        intent.putExtra("isIdea", true);
        intent.putExtra("type", isUpVote ? "yes_vote" : "no_vote");

        if (!isCampaign) {
            ideaListView.isActivityPerformed = true;
        } else {
            campaignActivity.isActivityPerformed = true;
        }

        startActivity(intent);
    }

    /**
     * Returns one shared instance held in a static field, created when none is held.
     */
    public static IdeaListFragment getInstance(){
        if(instance == null){
            instance = new IdeaListFragment();
        }
        return instance;
    }

    /**
     * On the first call it builds the adapter with the mode's host; the last argument is true in
     * list mode. On first creation, true goes to setNoFooter when there are at least 20 ideas.
     * Later calls pass true only for a non-zero multiple of 20: 20 or 40 gives true, while 25
     * gives false, even though 25 gave true at first creation.
     */
    private void updateAdapter() {

        if (adapter == null) {
            if(!isCampaign)
                adapter = new IdeaAdapter(ideaListView,ideas,fragmentRef.get(),postsList,fragmentRef.get(),true);
            else
                adapter = new IdeaAdapter(campaignActivity,ideas,fragmentRef.get(),postsList,fragmentRef.get(),false);

            if(ideas.size() >= 20){
                adapter.setNoFooter(true);
            }else{
                adapter.setNoFooter(false);
            }
            postsList.setAdapter(adapter);
        } else {
            int postSize = ideas.size();
            if (postSize % 20 == 0 && postSize >= 20)
                adapter.setNoFooter(true);
            else
                adapter.setNoFooter(false);

            adapter.setData(ideas);
            adapter.notifyDataSetChanged();
        }

        if(!isCampaign){
            String projectId = ideaListView.projectId;
            if(projectId != null && !projectId.isEmpty()){
                // Project mode is signalled to the adapter only when a non-empty projectId is
                // present.
                adapter.setIsFromProject(true);
            }
        }

        if (!isCampaign) {
            // An empty list for a project the user has not joined makes the host show its join
            // fragment. Returning here stops the spinner but skips the container step below.
            if(ideas.isEmpty() && ideaListView.project != null && !ideaListView.project.isMyGroup) {
                ideaListView.setJointFragment();
                swipeRefresh.setRefreshing(false);
                return;
            }
            // Hide the container while no search query is active
            if(ideaListView != null && ideaListView.getSearchQuery().isEmpty())
                ideaListView.findViewById(R.id.container).setVisibility(View.GONE);
        }

        swipeRefresh.setRefreshing(false);
    }

    /**
     * The refresh spinner stops first for every message. Messages are told apart by what, arg1,
     * arg2 and obj.
     */
    public void handleUI(Message msg) {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        switch (msg.what) {
            case 2:
                // With arg1 -131, a non-empty list of strings in obj ends handling at once.
                // Otherwise, when the empty view is not showing, a "no idea available" toast
                // appears and false goes to setNoFooter; the adapter's loading state is then
                // cleared.
                if (msg.arg1 == -131) {
                    ArrayList<String> messageTobeShown = (ArrayList<String>) msg.obj;
                    if (messageTobeShown != null && messageTobeShown.size() != 0)
                        return;


                    if (emptyText.findViewById(R.id.empty_text) != null && emptyText.findViewById(R.id.empty_text).getVisibility()!=View.VISIBLE){
                        MAToast.makeText(BaseActivity.baseIntsance.get(),  R.string.str_no_idea_available, Toast.LENGTH_SHORT);
                        if (adapter != null) {
                            adapter.setNoFooter(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (adapter != null)
                        adapter.setLoading(false);

                } else if (msg.arg1 == -130) {
                    // With arg1 -130 the spinner is shown and a full refresh runs.
                    swipeRefresh.setRefreshing(true);
                    onRefresh();
                } else if (msg.obj != null && ((int) msg.obj == 60)) {
                    // An obj of 60 refreshes only when the refresh marker matches this campaign's
                    // id, and clears the marker first so the refresh is not repeated.
                    if(!Cache.ideaCampaignRefreshId.equalsIgnoreCase(campaignActivity.campaign.id)){
                        return;
                    }
                    swipeRefresh.setRefreshing(true);
                    Cache.ideaCampaignRefreshId = "";
                    onRefresh();
                }else{
                    // Any other what-2 message goes to the host's superHandleUI; in list mode it
                    // is dropped when there is no host.
                    if (!isCampaign) {
                        if(ideaListView == null) return;
                        ideaListView.superHandleUI(msg);
                    }else campaignActivity.superHandleUI(msg);

                }
                break;
            case 1:
                // For arg2 357, 404 or 365, arg1 4 shows any non-blank message as a toast and then
                // reloads the mode's cache, while arg1 3 reloads without a toast.
                if (msg.arg2 == 357 || msg.arg2 == 404 || msg.arg2 == 365) {
                    if (msg.arg1 == 4) {
                        String message = (String) msg.obj;
                        if (message != null && message.trim().length() > 0) {
                            MAToast.makeText(BaseActivity.baseIntsance.get(), message, Toast.LENGTH_SHORT);
                        }
                        MModelVector<Idea> data;
                        if(!isCampaign){
                            String projectId = ideaListView.projectId;
                            data = projectId != null && !projectId.isEmpty() ? Project.teamIdeaList : Cache.allIdeasList;
                        }else{
                            data = campaignActivity.campaign.ideas;
                        }
                        updateIdeaList(data);
                        isLoading = false;
                    } else if (msg.arg1 == 3) {
                        MModelVector<Idea> data;
                        if(!isCampaign){
                            String projectId = ideaListView.projectId;
                            data = projectId != null && !projectId.isEmpty() ? Project.teamIdeaList : Cache.allIdeasList;
                        }else{
                            data = campaignActivity.campaign.ideas;
                        }
                        updateIdeaList(data);
                        isLoading = false;
                    }
                }

                // Every what-1 message then also reaches the host's superHandleUI, whether or not
                // the list was reloaded above.
                if (!isCampaign) {
                    ideaListView.superHandleUI(msg);
                } else campaignActivity.superHandleUI(msg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The weak reference is created before super.onCreate. Any host that is not an
        // IdeaListView is cast to IdeaCampaignDetailActivity and switches on campaign mode.
        fragmentRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);

        // A new vector each time, so an instance reused through getInstance starts empty with no
        // request pending.
        ideas = new MModelVector<>();
        isLoading = false;

        if(getActivity() instanceof IdeaListView) {
            isCampaign = false;
            ideaListView = (IdeaListView)getActivity();
        }else {
            isCampaign = true;
            campaignActivity = (IdeaCampaignDetailActivity)getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the recycler, the large progress layout, the swipe refresh and the empty text,
        // which differs by mode, to the views in the layout. It relies on fragmentRef from
        // onCreate, which runs first.
        View view = inflater.inflate(R.layout.idea_fragment, container, false);
        postsList = (EmptyRecyclerView) view.findViewById(R.id.posts_list);
        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.Progress));

        progressLayout = (LinearLayout) view.findViewById(R.id.progress_large);
        emptyText = (TextView) view.findViewById(R.id.empty_text);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh,getActivity());
        UiUtility.setRecyclerDecoration(postsList,R.id.empty_text ,fragmentRef.get().getActivity(),swipeRefresh);

        if(!isCampaign)
            emptyText.setText(R.string.empty_idea_msg);
        else
            emptyText.setText(R.string.empty_idea_msg_campaign);
        postsList.setEmptyView(emptyText);

        return view;

    }

    @Override
    public void onLoadMore() {
        int size = ideas.size();
        // Page number derived from the loaded count, with 20 items per page: 40 items gives
        // 40/20+1 = 3, and 45 items gives 45/20+1 = 3, so the partial page is requested again.
        int pgNo = (size / 20) + 1;

        // The false flag keeps the large progress layout hidden while a further page loads.
        requestIdeas(pgNo, false);
    }

    @Override
    public void onRefresh() {
        if(!isCampaign) {
            int size = 20;
            String projectId = ideaListView.projectId;

            if(projectId != null && !projectId.isEmpty() && Project.teamIdeaList.size() > 20){

                size = Project.teamIdeaList.size();

            } else if (Cache.allIdeasList.size() > 20) {
                size = Cache.allIdeasList.size();
            }
            RequestUtility.sendRequestToGetIdeas(ideaListView, 0, size, true, ideaListView.projectId);
        }
        else {
            int size = 20;
            if(campaignActivity.campaign.ideas.size() > 0){
                size = campaignActivity.campaign.ideas.size();
            }
            // An empty or short campaign list still asks for a full page: 0 or 7 ideas both become
            // 20.
            if(size < 20) size = 20;
            RequestUtility.sendRequestToGetIdeasUnderIdeaCampaign(campaignActivity, 0, size, true, campaignActivity.campaign.id);
        }
    }
}
