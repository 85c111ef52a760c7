/*
 * Shows colleagues in a ListView: either the cached colleague list without the current user,
 * sorted by name, or the cached search results once a search reply matching the current filter
 * text arrives. Each refresh builds a new AddCoworkerListAdapter over one reused users vector,
 * with the hosting MAColleagueTeamShare activity as its context and cache listener. Typed queries
 * go through filterData, which filters the adapter, or rebuilds the full list when the query is
 * empty.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;

import ms.imfusion.collection.MModelVector;

/**
 * One shared instance is served through getInstance, so the same fragment object is reused until
 * it is destroyed.
 */
public class ColleagueListFragment extends Fragment {
    /**
     * Static, so getInstance returns the same fragment until that fragment's onDestroy clears it.
     */
    private static ColleagueListFragment instance;
    protected static String TAG = ColleagueListFragment.class.getName();
    private ListView listView;
    private TextView emptyText;
    private MAColleagueTeamShare teamShare;
    private AddCoworkerListAdapter adapter;
    /**
     * The list the adapter is built over; refreshList clears and refills it in place.
     */
    private MModelVector<EngageUser> users = new MModelVector<>();
    private SwipeRefreshLayout refreshLayout;

    /**
     * Rebuilds the full list on every resume, so search results shown before are replaced by the
     * full list.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when this object is the stored one, so destroying another copy does not
        // drop the current instance.
        if (instance == this) {
            instance = null;
        }
    }

    public static ColleagueListFragment getInstance() {
        if (instance == null) {
            instance = new ColleagueListFragment();
        }
        return instance;
    }

    /**
     * Does nothing until the first refresh has created an adapter. An empty query restores the
     * full list instead of filtering.
     */
    public void filterData(String query) {
        if (adapter != null) {
            if (query.isEmpty()) {
                refreshList(false);
            } else
                adapter.getFilter().filter(query);
        }
    }

    /**
     * Stops any refresh spinner first. For message kind 1 with arg1 424, it reloads from the
     * search cache only when obj matches the current filter text ignoring case, so replies for an
     * earlier query are ignored.
     */
    public void handleUI(Message result) {

        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        switch (result.what) {
            case 1:
                if (result.arg1 == 424) {
                    if (result.obj != null && ((String) result.obj).equalsIgnoreCase(teamShare.filterEditText.getText().toString()))
                        refreshList(true);
                }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        users = new MModelVector<EngageUser>();
        // The hosting activity must be an MAColleagueTeamShare; it is reused as the adapter's
        // context and cache listener.
        teamShare = (MAColleagueTeamShare) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idea_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        emptyText = (TextView) view.findViewById(R.id.empty_text_list);
        refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The swipe layout is hidden, but handleUI still clears its refreshing state.
        refreshLayout.setVisibility(View.GONE);
        emptyText.setText(R.string.empty_colleague_list_msg);
        listView.setEmptyView(emptyText);

        return view;
    }

    /**
     * isSearch picks the source: the shared search results as they stand, or colleaguesList
     * without the current user, sorted by name.
     */
    private void refreshList(boolean isSearch) {
        if (isSearch) {
            users.clear();
            users.addAll(MAColleaguesCache.searchColleaguesListForShare);
        } else {
            MModelVector<EngageUser> finalList = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.colleaguesList);
            Cache.sortColleaguesByName(finalList);
            users.clear();
            users.addAll(finalList);
        }
        adapter = new AddCoworkerListAdapter(teamShare, R.layout.add_coworker_list_item, 0, users);
        adapter.setCacheModifiedListener(teamShare);
        listView.setAdapter(adapter);
        // Visibility is also set by hand here, in addition to the empty view registered on the
        // ListView.
        if (users.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void resetData() {
        refreshList(false);
    }
}
