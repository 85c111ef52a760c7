/*
 * Shows a colleague's badges in a recycler list hosted by a ColleagueProfileView activity,
 * switching between a loading spinner and the list, with an empty label for when the list has
 * nothing. onCreateView inflates and wires the views; onResume and refreshBadges both go through
 * updateBadgesView, which reads the colleague from the parent activity again on every call. The
 * adapter is built once per view and then fed new data, and onDestroyView drops the adapter and
 * view references so a recreated view gets a fresh adapter.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.Vector;

public class BadgesListViewFragment extends Fragment {

    public static String TAG = BadgesListViewFragment.class.getSimpleName();

    private BadgesListAdapter badgesAdapter;
    private EmptyRecyclerView badgesListView;
    private ProgressBar progressLoader;
    private EngageUser colleague = null;
    private ColleagueProfileView colleagueProfileView;

    /* Helper function to get Parent activity of the current fragment. */
    private ColleagueProfileView getParentActivity() {
        // The cast is done once and cached; a host activity of any other type makes it throw
        // ClassCastException.
        if(colleagueProfileView == null) {
            colleagueProfileView = (ColleagueProfileView)getActivity();
        }
        return colleagueProfileView;
    }

    /**
     * Update badges view, for the current selected view.
     */
    private void updateBadgesView() {
        // The colleague is re-read from the activity on each update, so data the parent loaded or
        // replaced since the last call is picked up.
        colleague = getParentActivity().colleague;
        // A null badge collection is swapped for an empty Vector, so the adapter always gets a
        // non-null collection.
        if(colleague != null && colleague.badges == null) {
            colleague.badges = new Vector<>();
        }
        // The views are null before onCreateView and after onDestroyView, so an update arriving
        // then changes nothing.
        if(colleague != null && badgesListView != null & progressLoader != null) {
            badgesListView.setVisibility(View.VISIBLE);
            progressLoader.setVisibility(View.GONE);

            // The first update after the view is created builds and attaches the adapter; later
            // updates reuse it with the new colleague.
            if(badgesAdapter == null) {
                badgesAdapter = new BadgesListAdapter(getParentActivity(),getParentActivity(),R.layout.badges_list_item,colleague);
                badgesListView.setAdapter(badgesAdapter);
            } else {
                badgesAdapter.setData(colleague);
                badgesAdapter.notifyDataSetChanged();
            }
        }else if(badgesListView != null & progressLoader != null) {
            if (colleague != null && colleague.officeCardRequestSent > 1) {
                badgesListView.setVisibility(View.GONE);
                progressLoader.setVisibility(View.GONE);
                colleague.badges = new Vector<>();
                BadgesListAdapter adapter = new BadgesListAdapter(getParentActivity(), getParentActivity(), R.layout.badges_list_item, colleague);
                badgesListView.setAdapter(adapter);
            } else {
                badgesListView.setVisibility(View.GONE);
                // The spinner stays up until a later update arrives with a loaded colleague.
                progressLoader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout mainLayout = (LinearLayout) inflater.inflate( R.layout.badges_list_layout, container, false );

        badgesListView = (EmptyRecyclerView) mainLayout.findViewById(R.id.badges_listview);
        badgesListView.setVisibility(View.VISIBLE);


        badgesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The badges_empty_label view is registered as the list's empty view.
        badgesListView.setEmptyView(mainLayout.findViewById(R.id.badges_empty_label));
        badgesListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        progressLoader = mainLayout.findViewById( R.id.progressloader );
        // The spinner starts visible and stays so until the first updateBadgesView in onResume.
        progressLoader.setVisibility(View.VISIBLE);

        colleagueProfileView = getParentActivity();
        colleague = colleagueProfileView.colleague;

        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next updateBadgesView build a new one bound to the new
        // recycler view.
        badgesAdapter = null;
        badgesListView = null;
        progressLoader = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadgesView();
    }

    /* Call this function to update/refresh badges view. */
    public void refreshBadges() {
        updateBadgesView();
    }

}
