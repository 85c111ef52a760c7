/*
 * Shows a paged list of idea campaigns. These are the team's list (Project.teamIdeaCampaignList)
 * when the host IdeaListView has a projectId, and the shared Cache.ideaCampaignList otherwise.
 * onResume displays the cached list if it has items, or else requests the first page of 20 through
 * RequestUtility. Responses come back through handleUI, which copies the shared list into the
 * fragment's own campaigns vector and rebinds the adapter. Scrolling to the end requests a further
 * page, and pull-to-refresh re-requests everything already loaded. Tapping a row opens the
 * campaign's detail activity, and tapping a creator image opens a profile.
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
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaCampaignListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    protected static String TAG = IdeaCampaignListFragment.class.getName();
    /**
     * Holds this fragment for the adapter and the swipe layout, which are given it as listeners.
     */
    private WeakReference<IdeaCampaignListFragment> weakSelf;
    private IdeaListView host;
    private EmptyRecyclerView recyclerView;
    private LinearLayout progressLayout;
    private TextView emptyTextView;
    /**
     * Kept separate from the shared cache lists so the adapter only sees changes when
     * updateCampaigns copies them in. Replaced with an empty vector in onCreate, so a reused
     * instance starts empty.
     */
    private MModelVector<IdeaCampaign> campaigns = new MModelVector<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    IdeaCampaignRecyclerAdapter adapter;

    /**
     * An empty or null list leaves the current items as they are and only rebinds. A non-empty
     * list replaces them with a copy. In both cases the large progress view is hidden.
     */
    private void updateCampaigns(MModelVector<IdeaCampaign> updatedCampaign) {
        progressLayout.setVisibility(View.GONE);
        if (updatedCampaign == null || updatedCampaign.isEmpty()) {
            bindAdapter();
        } else {
            campaigns.clear();
            campaigns.addAll(updatedCampaign);
            bindAdapter();
        }
    }

    @Override
    public void onClick(View view) {
        // Row views carry their IdeaCampaign as the tag, and creator images carry the creator's id
        // string. Guest users get no intent, so a profile tap does nothing for them.
        int id = view.getId();

        if (id == R.id.idea_container) {
            IdeaCampaign campaign = (IdeaCampaign) view.getTag();
            if (campaign != null) {
                Intent intent = new Intent(weakSelf.get().getContext(), IdeaCampaignDetailActivity.class);
                intent.putExtra("id", campaign.id);
                intent.putExtra("title", campaign.title);
                intent.putExtra("showHeaderBar", true);
                host.makeActivityPerfromed();
                startActivity(intent);
                host.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            }
        } else if (id == R.id.creator_profile_img) {
            String felixId = (String) view.getTag();
            Intent intent = null;
            if (felixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser) {
                    intent = new Intent(host, SelfProfileView.class);
                }
            } else {
                if (!Engage.isGuestUser) {
                    intent = new Intent(host, ColleagueProfileView.class);
                }
            }
            if (intent != null) {
                intent.putExtra("felixId", felixId);
                intent.putExtra("FROM_LINK", true);
                intent.putExtra("following", "");
                intent.putExtra("currentTabNumber", 1);
                if (host instanceof BaseActivity) {
                    host.isActivityPerformed = true;
                }
                host.startActivity(intent);
            }
        }

    }

    @Override
    public void onLoadMore() {
        // Computes the page to request from the number of items held, using 20 items per page. For
        // 40 items: 40/20 + 1 = 3, with no remainder, so page 3. For 45 items: 2 + 1 = 3, and the
        // remainder bumps it to 4.
        int index = (campaigns.size() / 20) + 1;
        if (campaigns.size() % 20 != 0) {
            index++;
        }
        RequestUtility.sendGetIdeaCampaignRequest(host, index, 20, false, host.projectId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        String projectId = host.projectId;
        boolean isCampaignsAvailable;
        // Runs each time the fragment resumes. If the matching shared list already has items, they
        // are shown without a network request. Only when it is null or empty is page 0 requested
        // with the progress view shown.
        if (projectId != null && !projectId.isEmpty()) {
            isCampaignsAvailable = Project.teamIdeaCampaignList != null && Project.teamIdeaCampaignList.size() > 0;
        } else {
            isCampaignsAvailable = Cache.ideaCampaignList != null && Cache.ideaCampaignList.size() > 0;
        }

        if (isCampaignsAvailable) {
            projectId = host.projectId;
            updateCampaigns(projectId != null && !projectId.isEmpty() ? Project.teamIdeaCampaignList : Cache.ideaCampaignList);
        } else {
            requestCampaigns(0, true);
        }
    }

    /**
     * Always asks for 20 items, with the non-refresh flag.
     */
    private void requestCampaigns(final int index, boolean showProgress) {
        if (showProgress) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        RequestUtility.sendGetIdeaCampaignRequest(host, index, 20, false, host.projectId);
    }

    private static IdeaCampaignListFragment instance;

    /**
     * One shared instance is kept until it is destroyed and reused on every call.
     */
    public static IdeaCampaignListFragment getInstance() {
        if (instance == null) {
            instance = new IdeaCampaignListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The weak reference is set before anything else, because onCreateView hands
        // weakSelf.get() to the views as a listener. The cast makes IdeaListView a required host.
        weakSelf = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        campaigns = new MModelVector<>();
        host = (IdeaListView) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the shared instance if it is still this one, so a newer instance created in
        // the meantime is not dropped.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.idea_fragment, container, false);
        recyclerView = rootLayout.findViewById(R.id.posts_list);

        ProgressBar progressBar = rootLayout.findViewById(R.id.Progress);
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);

        progressLayout = rootLayout.findViewById(R.id.progress_large);
        emptyTextView = rootLayout.findViewById(R.id.empty_text);

        swipeRefreshLayout = rootLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(weakSelf.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, host);
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, weakSelf.get().host, swipeRefreshLayout);

        emptyTextView.setText(R.string.empty_idea_camp_msg);
        // The empty text is registered with the recycler, which shows it when the campaign list
        // has no items.
        recyclerView.setEmptyView(emptyTextView);

        return rootLayout;
    }

    private void bindAdapter() {
        // A new adapter is created when there is none or the recycler holds a different one, for
        // example after the view is recreated. Otherwise the existing adapter gets the data and is
        // notified. The footer flag is true from 20 items on: 15 items give false and 40 give
        // true.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new IdeaCampaignRecyclerAdapter(host, campaigns, weakSelf.get(), recyclerView, weakSelf.get());
            if (campaigns.size() >= 20) {
                adapter.setNoFooter(true);
            } else {
                adapter.setNoFooter(false);
            }

            recyclerView.setAdapter(adapter);
        } else {
            if (campaigns.size() >= 20) {
                adapter.setNoFooter(true);
            } else {
                adapter.setNoFooter(false);
            }
            adapter.setData(campaigns);
            adapter.notifyDataSetChanged();
        }

        if (host.projectId != null && !host.projectId.isEmpty()) {
            adapter.setIsFromProject(true);
        }

        swipeRefreshLayout.setRefreshing(false);
        // An empty list in a project whose isMyGroup is false makes the host show its join
        // fragment. Every other case hides the host's container view.
        if (campaigns.isEmpty() && host.project != null && !host.project.isMyGroup) {
            host.setJointFragment();
        } else {
            host.findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    public void handleUI(Message msg) {
        // Stops the refresh spinner for every message before dispatching. Under what 1, only
        // responses with arg2 363 or 405 update the list. For arg1 4, any non-blank text in obj is
        // shown as a toast first. These messages then go on to host.superHandleUI.
        swipeRefreshLayout.setRefreshing(false);
        switch (msg.what) {
            case 1:
                if (msg.arg2 == 363 || msg.arg2 == 405) {
                    if (msg.arg1 == 4) {
                        String msgString = (String) msg.obj;
                        if (msgString != null && msgString.trim().length() > 0) {
                            MAToast.makeText(BaseActivity.baseIntsance.get(), msgString, Toast.LENGTH_SHORT);
                        }
                        updateCampaigns(host.projectId != null && !host.projectId.isEmpty() ? Project.teamIdeaCampaignList : Cache.ideaCampaignList);
                    } else if (msg.arg1 == 3) {
                        updateCampaigns(host.projectId != null && !host.projectId.isEmpty() ? Project.teamIdeaCampaignList : Cache.ideaCampaignList);

                    }
                }
                if (host == null) {
                    return;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    // Answers a load-more request. A non-empty list in obj returns at once.
                    // Otherwise, if the empty text is not showing (items are already listed), a
                    // "no more campaigns" toast appears and the footer flag is cleared. The
                    // load-more state is always ended, and the message is not forwarded to the
                    // host.
                    case -131:
                        ArrayList<IdeaCampaign> filteredCamp = (ArrayList<IdeaCampaign>) msg.obj;
                        if (filteredCamp != null && filteredCamp.size() != 0) {
                            return;
                        }

                        // findViewById on the text view finds the view itself, since its own id is
                        // empty_text.
                        if (emptyTextView.findViewById(R.id.empty_text) != null && emptyTextView.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
                            String msgString = getString(R.string.str_no_idea_camp_available);
                            MAToast.makeText(BaseActivity.baseIntsance.get(), msgString, Toast.LENGTH_SHORT);
                            adapter.setNoFooter(false);
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setLoading(false);
                        return;

                    // Redisplays the shared list and does not forward the message. Other arg1
                    // values under what 2 reach the host.
                    case -130:
                        updateCampaigns(host.projectId != null && !host.projectId.isEmpty() ? Project.teamIdeaCampaignList : Cache.ideaCampaignList);
                        return;
                }
                if (host == null) return;
                break;
            default:
                return;
        }

        host.superHandleUI(msg);
    }

    @Override
    public void onRefresh() {
        // Always requests from index 0 with the refresh flag set. With 7 items cached the size is
        // max(7, 20) = 20, and with 45 items it is 45. A null list stops the spinner and sends
        // nothing.
        String projectId = host.projectId;
        int size;
        // Reload at least one page, or everything already loaded
        if (projectId != null && !projectId.isEmpty()) {
            if (Project.teamIdeaCampaignList == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            size = Math.max(Project.teamIdeaCampaignList.size(), 20);
        } else {
            if (Cache.ideaCampaignList == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            size = Math.max(Cache.ideaCampaignList.size(), 20);
        }
        RequestUtility.sendGetIdeaCampaignRequest(host, 0, size, true, host.projectId);
    }
}
