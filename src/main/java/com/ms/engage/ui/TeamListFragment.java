/*
 * Lists teams for the MAColleagueTeamShare host and filters them by search text. onResume either
 * requests colleague and team data or loads straight from MATeamsCache, depending on
 * Cache.colleaguesRequestResponse. The host later passes handler messages to handleUI, which
 * reloads from the matching cache list. loadProjects rebuilds the projects list and replaces the
 * adapter on every call. One shared instance comes from getInstance and is released in onDestroy.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;

import ms.imfusion.collection.MModelVector;

public class TeamListFragment extends Fragment {
	protected static String TAG = TeamListFragment.class.getName();
	private MAColleagueTeamShare shareHost;
	private WeakReference<TeamListFragment> selfRef;
	private LinearLayout progressLayout;
	private SelectProjectRecyclerAdapter projectAdapter;
	private EmptyRecyclerView projectList;
	private SwipeRefreshLayout swipeRefresh;
	private TextView emptyText;
	private MModelVector<Project> projects = new MModelVector<>();

	@Override
	public void onResume() {
		super.onResume();
		// Unless the shared response status is 1 or 2, the progress view is shown and data is
		// requested from offset 0; otherwise the cached teams are shown at once.
		if (Cache.colleaguesRequestResponse != 1 && Cache.colleaguesRequestResponse != 2) {
			progressLayout.setVisibility(View.VISIBLE);
			RequestUtility.sendOCColleaguesTeamsRequest(shareHost, shareHost, shareHost.getIHttpTransactionListener(), 0);
		} else {
			loadProjects(false, false);
		}
	}

	/**
	 * Single shared instance; getInstance is not thread safe. The instance is reused until it is
	 * destroyed.
	 */
	private static TeamListFragment instance;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the field only when this fragment is the shared one, so destroying an older
		// fragment keeps a newer instance.
		if (instance == this) {
			instance = null;
		}
	}

	public static TeamListFragment getInstance() {
		if (instance == null) {
			instance = new TeamListFragment();
		}
		return instance;
	}

	public void filterData(String s) {
		// Null text or a missing adapter is ignored, and empty text brings back the full default
		// list.
		if (s != null && projectAdapter != null) {
			if (s.isEmpty()) {
				loadProjects(false, false);
			} else {
				// The full list is restored before each filter, so every query searches all
				// projects rather than the previous result.
				projectAdapter.setData(projects);
				projectAdapter.getFilter().filter(s.trim());
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		selfRef = new WeakReference<>(this);
		super.onCreate(bundle);
		// The host activity must be an MAColleagueTeamShare; it serves as context, transaction
		// listener and cache-modified listener.
		shareHost = (MAColleagueTeamShare) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.idea_fragment, container, false);

		projectList = rootView.findViewById(R.id.posts_list);
		projectList.setVisibility(View.VISIBLE);
		progressLayout = rootView.findViewById(R.id.progress_large);
		emptyText = rootView.findViewById(R.id.empty_text);

		swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setVisibility(View.VISIBLE);
		// Pull-to-refresh is disabled; the layout is kept for its colours and the list's
		// empty-state handling.
		swipeRefresh.setEnabled(false);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefresh,getActivity());

		UiUtility.setRecyclerDecoration(projectList, R.id.empty_text,
				selfRef.get().getActivity(),null);

		swipeRefresh.setEnabled(false);
		emptyText.setText(R.string.empty_project_list_msg);
		projectList.setEmptyView(emptyText);

		return rootView;
	}

	private void loadProjects(boolean isSearch, boolean isSearchItem) {
		projects.clear();
		MModelVector<Project> list = null;
		// isSearchItem takes search results from the cache; isSearch, outside app type 6, takes
		// all projects; every other case takes teamsList.
		if (isSearchItem) {
			list = MATeamsCache.searchListForShare;
		} else {
			try {
				if (EngageApp.getAppType() != 6 && isSearch) {
					list = MATeamsCache.projects;
					// Collections.sort reorders the shared cache list in place, not a copy.
					Collections.sort(list, MATeamsCache.getInstance().new TeamNameComparer());
				} else {
					list = MATeamsCache.teamsList;
					Collections.sort(list, MATeamsCache.getInstance().new TeamNameComparer());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		projects.addAll(list);
		// projects is replaced by the list getAllChatProjects returns for the gathered teams.
		projects = MATeamsCache.getAllChatProjects(projects);

		// A new adapter is made on each load, so any filter applied to the old one is dropped.
		projectAdapter = new SelectProjectRecyclerAdapter(shareHost, R.layout.select_project_list_item, projects, 0);
		projectAdapter.setCacheModifiedListener(shareHost);
		projectList.setAdapter(projectAdapter);

	}

	public void resetData() {
		loadProjects(false, false);
	}

	public void handleUI(Message message) {
		if (message.what == 1) {
			progressLayout.setVisibility(View.GONE);
			// On a 256 reply, a non-blank error shows a toast and loads with isSearch true, while
			// success loads the default list.
			if (message.arg1 == 256) {
				if (message.arg2 == 4) {
					String errorMessage = (String) message.obj;

					if (errorMessage != null && errorMessage.trim().length() > 0) {
						Utility.showHeaderToast(shareHost, errorMessage, Toast.LENGTH_LONG);

						loadProjects(true, false);
					}
				} else if (message.arg2 == 3) {
					loadProjects(false, false);
				}
			} else if (message.arg1 == 423) {
				// A 423 reply is used only if its text matches the current filter text, ignoring
				// case, so replies for older queries are ignored.
				if (message.obj != null && ((String) message.obj).equalsIgnoreCase(shareHost.filterEditText.getText().toString())) {
					loadProjects(false, true);
				}
			}
		}
	}
}
