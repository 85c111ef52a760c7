/*
 * Builds a two-group expandable list from the cached leaderboards. It asks for both lists when the
 * view is created, and asks again for one list when its period changes. cacheModified and handleUI
 * are public rather than overrides. The first turns a finished transaction into a handler message
 * on the host activity; the second handles that message by rebuilding both groups from the cache
 * and refreshing the adapter. Both periods start at 0 and are kept only in this fragment.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.utils.RequestUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The leaderboard page of the recognitions screen: the most awarded users (group 0) and teams
 * (group 1), each for its own period (0 last year ... 4 this week, the spinner of its group header).
 * The requests (482 users, 483 teams) go out with the recognitions screen as listener, which hands
 * their answers back here; the rows are Cache.userLeaderBoardList and Cache.teamLeaderBoardList.
 */
public class LeaderboardParentFragment extends Fragment {

	private int selectedUserFilterPosition;
	private int selectedTeamFilterPosition;
	private final List<String> groups = new ArrayList<>();
	private final HashMap<String, List<LeaderboardItem>> childMap = new HashMap<>();
	private ExpandableLeaderBoardListAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leaderboard_parent_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		groups.clear();
		groups.add(getString(R.string.str_users));
		// Group titles are also the keys of childMap, so group 1's key is whatever plural name the
		// configuration holds.
		groups.add(com.ms.engage.Cache.ConfigurationCache.ProjectPluralName);
		fillChildren();
		adapter = new ExpandableLeaderBoardListAdapter(requireContext(), groups, childMap, this, (BaseActivity) requireActivity());
		((ExpandableListView) view.findViewById(R.id.leaderboard_list)).setAdapter(adapter);
		// Type 1 asks for users and type 2 for teams, each with its own stored period.
		sendRequest(1, selectedUserFilterPosition);
		sendRequest(2, selectedTeamFilterPosition);
	}

	private void sendRequest(int type, int period) {
		// Outside a RecognitionListView no request is made, since that activity is the listener
		// the request is sent with.
		if (!(getActivity() instanceof RecognitionListView))
			return;
		// Both requests share one progress view, and a response of any of the three types hides
		// it.
		getView().findViewById(R.id.leaderboard_progress).setVisibility(View.VISIBLE);
		RequestUtility.sendRecognitionLeaderBoardRequest((RecognitionListView) getActivity(), type, getActivity(), period, "");
	}

	@SuppressWarnings("rawtypes")
	private static List<LeaderboardItem> items(ArrayList list) {
		List<LeaderboardItem> items = new ArrayList<>();
		for (Object o : list) {
			if (o instanceof LeaderboardItem)
				items.add((LeaderboardItem) o);
		}
		return items;
	}

	private void fillChildren() {
		// Fresh lists replace the old map values, so a notifyDataSetChanged after this shows the
		// current cache.
		childMap.put(groups.get(0), items(Cache.userLeaderBoardList));
		childMap.put(groups.get(1), items(Cache.teamLeaderBoardList));
	}

	public int getSelectedUserFilterPosition() {
		return selectedUserFilterPosition;
	}

	public int getSelectedTeamFilterPosition() {
		return selectedTeamFilterPosition;
	}

	public void setUserDurationFilter(int position) {
		selectedUserFilterPosition = position;
		sendRequest(1, position);
	}

	public void setTeamDurationFilter(int position) {
		selectedTeamFilterPosition = position;
		sendRequest(2, position);
	}

	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = transaction.mResponse;
		int requestType = transaction.requestType;
		// A response of type 481, 482 or 483 is posted as what 1, with arg1 the request type, arg2
		// 4 on error or 3 on success, and obj the error text; every response is returned
		// unchanged.
		if ((requestType == 481 || requestType == 482 || requestType == 483) && getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) getActivity();
			activity.mHandler.sendMessage(activity.mHandler.obtainMessage(1, requestType, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	public void handleUI(Message msg) {
		if (msg.what != 1 || getView() == null)
			return;
		if (msg.arg1 != 481 && msg.arg1 != 482 && msg.arg1 != 483)
			return;
		getView().findViewById(R.id.leaderboard_progress).setVisibility(View.GONE);
		// On error the previous rows stay, and a toast appears only for a non-blank message.
		if (msg.arg2 == 4) {
			if (msg.obj != null && !msg.obj.toString().trim().isEmpty())
				com.ms.engage.utils.Utility.showHeaderToast(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT);
			return;
		}
		fillChildren();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// The empty label shows only when both the user list and the team list are empty.
		boolean empty = Cache.userLeaderBoardList.isEmpty() && Cache.teamLeaderBoardList.isEmpty();
		getView().findViewById(R.id.leaderboard_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
