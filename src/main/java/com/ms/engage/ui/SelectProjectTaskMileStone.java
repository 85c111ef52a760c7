/*
 * Shows milestones in a plain list and returns the tapped one to the caller. onCreate clears the
 * shared Cache.tempTaskMileStoneList and sends one request. cacheModified fills that list from the
 * reply and posts message 1 to mHandler; handleUI then hides the progress view and calls showList.
 * showList rebuilds both the shown list and the adapter's names from the cache, so their positions
 * match for the click listener. Every access to the shared list in this class is synchronized on
 * it.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Picks a milestone for a task: the team's milestones (extra "projectId", request 344) or the
 * personal ones (345), kept in Cache.tempTaskMileStoneList and narrowed by the filter box. The
 * chosen one goes back as "milestoneId" and "milestoneName" with RESULT_OK.
 */
public class SelectProjectTaskMileStone extends EngageBaseActivity {

	/**
	 * Weak self-reference passed to the toolbar and the requests; handleUI checks through it that
	 * the activity is still alive.
	 */
	private WeakReference<SelectProjectTaskMileStone> instance;
	private EditText filterEdit;
	/**
	 * Holds the milestones in the same order as the adapter's names, so one list position indexes
	 * both.
	 */
	private final ArrayList<TaskMileStone> shown = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.select_project_task_milestone);
		MAToolBar headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));
		// Falls back to the built-in label when no custom singular milestone name is cached.
		String label = TaskCache.milestoneNameSingular != null ? TaskCache.milestoneNameSingular : getString(R.string.uirest2_milestone);
		headerBar.setActivityName(label, instance.get(), true);

		filterEdit = findViewById(R.id.milestone_filter);
		filterEdit.setOnTouchListener(new MilestoneTouchListener(this));
		updateFilterCursorVisibility(false);
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit refilters the cached milestones locally, without a server request.
				showList();
			}
		});

		ListView list = findViewById(R.id.milestone_list);
		list.setEmptyView(findViewById(R.id.milestone_empty));
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
		list.setAdapter(adapter);
		// The position comes from the adapter, so shown must have been rebuilt together with it in
		// showList.
		list.setOnItemClickListener((parent, view, position, id) -> {
			TaskMileStone milestone = shown.get(position);
			Intent result = new Intent();
			result.putExtra("milestoneId", milestone.id);
			result.putExtra("milestoneName", milestone.name);
			setResult(RESULT_OK, result);
			isActivityPerformed = true;
			finish();
		});

		String projectId = getIntent().getStringExtra("projectId");
		findViewById(R.id.milestone_progress).setVisibility(View.VISIBLE);
		// Clears entries left from an earlier use of the shared list, so they are not shown before
		// the reply arrives.
		synchronized (Cache.tempTaskMileStoneList) {
			Cache.tempTaskMileStoneList.clear();
		}
		// A missing or empty projectId asks for the personal milestones (345) instead of a team's
		// (344).
		if (projectId != null && !projectId.isEmpty())
			RequestUtility.sendProjectTaskMileStoneRequest(instance.get(), this, projectId);
		else
			RequestUtility.sendPersonalTaskMileStoneRequest(instance.get(), this);
	}

	/** The filter box shows its cursor once touched. */
	void updateFilterCursorVisibility(boolean visible) {
		filterEdit.setCursorVisible(visible);
	}

	private void showList() {
		// Substring match on trimmed, lower-cased text: "des" matches both "Design review" and
		// "Redesign".
		String query = filterEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
		shown.clear();
		ArrayList<String> names = new ArrayList<>();
		synchronized (Cache.tempTaskMileStoneList) {
			for (TaskMileStone milestone : Cache.tempTaskMileStoneList) {
				// An empty query keeps every milestone, even those without a name; otherwise
				// unnamed ones are skipped.
				if (query.isEmpty() || (milestone.name != null && milestone.name.toLowerCase(Locale.getDefault()).contains(query))) {
					shown.add(milestone);
					names.add(milestone.name);
				}
			}
		}
		adapter.clear();
		adapter.addAll(names);
		adapter.notifyDataSetChanged();
	}

	/** The milestones of the answer: a list of {id, name} under "data" (or its "milestones"). */
	@SuppressWarnings("rawtypes")
	private static void cacheMilestones(HashMap response) {
		// Takes "data" either as the list itself or as a map that holds it under "milestones". Any
		// other shape returns without touching the cache, so the earlier list stays.
		Object data = response != null ? response.get("data") : null;
		if (data instanceof HashMap)
			data = ((HashMap) data).get("milestones");
		if (!(data instanceof ArrayList))
			return;
		synchronized (Cache.tempTaskMileStoneList) {
			// Clears only after the reply has parsed to a list, then replaces the earlier entries.
			Cache.tempTaskMileStoneList.clear();
			for (Object entry : (ArrayList) data) {
				if (entry instanceof HashMap) {
					Object id = ((HashMap) entry).get("id");
					Object name = ((HashMap) entry).get("name");
					// Entries without an id are dropped. A missing name becomes an empty string;
					// any other name is unicode-decoded.
					if (id != null)
						Cache.tempTaskMileStoneList.add(new TaskMileStone(id.toString(), name != null ? Utility.decodeUnicode(name.toString()) : ""));
				}
			}
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// The base class handles the answer first; only an answer it left unhandled, of type 344
		// or 345, is taken here.
		MResponse response = super.cacheModified(transaction);
		int type = transaction.requestType;
		if (!response.isHandled && (type == 344 || type == 345)) {
			if (!response.isError)
				cacheMilestones(transaction.mResponse.response);
			// arg2 of 3 or 4 marks success or error for handleUI, with the error text as obj. The
			// message is posted on errors too, so the progress view is hidden either way.
			mHandler.sendMessage(mHandler.obtainMessage(1, type, response.isError ? 4 : 3, response.errorString));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		// Every other message is left to the base activity.
		if (msg.what != 1 || (msg.arg1 != 344 && msg.arg1 != 345)) {
			super.handleUI(msg);
			return;
		}
		// The reply may arrive after the activity is gone, and then nothing is touched.
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		findViewById(R.id.milestone_progress).setVisibility(View.GONE);
		// Only a non-blank error text is shown; the list is redrawn in every case from whatever
		// the cache holds.
		if (msg.arg2 == 4 && msg.obj != null && !msg.obj.toString().trim().isEmpty())
			Utility.showHeaderToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
		showList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns RESULT_CANCELED with no milestone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
