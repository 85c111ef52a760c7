/*
 * Runs the filter screen as two levels inside one container: showGroups puts up the group list,
 * and filterClickListener swaps in the page for one group under the tag "FILTER_GROUP". Choices
 * are read and cleared through selection(), which picks the team's temporary map when a project id
 * was passed and the global cache map otherwise. Back either closes the open group, after its page
 * writes its choices, or leaves with RESULT_CANCELED. Request answers arrive off the main thread
 * in cacheModified, go through mHandler, and handleUI refreshes whichever page is on screen.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Media gallery filters (server 14.4 and later). MediaFilterFragment lists the filter groups
 * (request 650); a tapped group opens its choices: "categories" as a tree
 * (MediaCategoryFragment), "hashtags" as a hashtag list (MediaHashtagsFragment), any other group
 * as a flat list (MediaOtherCategoriesFragment). Without a team the choices go straight into
 * Cache.selectedFilterHashMap; in a team (extra "projectId") into tempTeamFilterSelectedHashmap,
 * copied to Cache.teamSelectedFilterHashMap on Apply. Apply returns RESULT_OK (request 1200).
 */
public class MediaFilterActivity extends EngageBaseActivity implements MediaFilterListener {

	/** A team's choices until Apply. */
	public HashMap<String, ArrayList<String>> tempTeamFilterSelectedHashmap = new HashMap<>();
	/** The filter saved for the whole gallery, if any: Apply is allowed to clear it. */
	public ArrayList<String> filtersPreference = new ArrayList<>();

	private WeakReference<MediaFilterActivity> instance;
	private MAToolBar headerBar;
	private String projectId;
	/**
	 * Name of the group page on screen; null while the group list shows, which is how handleBack
	 * chooses between closing a group and finishing.
	 */
	private String openGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<>(this);
		setContentView(R.layout.media_filter_activity);
		projectId = getIntent().getStringExtra("projectId");
		headerBar = new MAToolBar(instance.get(), (Toolbar) findViewById(R.id.headerBar));

		if (projectId != null) {
			// Each list is copied, so edits on the group pages change only the temporary map until
			// onApplyButton writes it back.
			tempTeamFilterSelectedHashmap.clear();
			for (String key : Cache.teamSelectedFilterHashMap.keySet())
				tempTeamFilterSelectedHashmap.put(key, new ArrayList<>(Cache.teamSelectedFilterHashMap.get(key)));
		} else {
			SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get(instance.get());
			// An empty or missing saved value adds nothing, so filtersPreference holds at most one
			// entry.
			String saved = preferences.getString("media_gallery_filters", "");
			if (saved != null && !saved.isEmpty())
				filtersPreference.add(saved);
		}
		showGroups();
	}

	public HashMap<String, ArrayList<String>> getTempTeamFilterSelectedHashmap() {
		return tempTeamFilterSelectedHashmap;
	}

	public MAToolBar getHeaderBar() {
		return headerBar;
	}

	private void showGroups() {
		// Reset first, so that a back press from the group list finishes the activity instead of
		// trying to close a group.
		openGroupName = null;
		headerBar.removeAllActionViews();
		headerBar.setActivityName(getString(R.string.str_filter), instance.get(), true);
		headerBar.setTextButtonAction(R.string.str_clear, getString(R.string.str_clear), instance.get());
		MediaFilterFragment fragment = new MediaFilterFragment();
		Bundle args = new Bundle();
		if (projectId != null)
			args.putString("projectId", projectId);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.media_filter_container, fragment, MediaFilterFragment.TAG).commit();
	}

	private HashMap<String, ArrayList<String>> selection() {
		// Clear and toggleClearButton act on this map, so in a team they never touch the global
		// selection.
		return projectId != null ? tempTeamFilterSelectedHashmap : Cache.selectedFilterHashMap;
	}

	/** Clear is offered while anything is chosen. */
	public void toggleClearButton() {
		TextView clear = headerBar.getActionBtnTextByTag(R.string.str_clear);
		if (clear != null)
			clear.setEnabled(!selection().isEmpty());
	}

	/** A filter group was tapped: its choices open over the group list. */
	@Override
	public void filterClickListener(FilterCategoryModel filterCategoryModel) {
		Bundle args = new Bundle();
		args.putString("filterId", filterCategoryModel.getFilterId());
		args.putString("filterName", filterCategoryModel.getFilterName());
		if (projectId != null)
			args.putString("projectId", projectId);
		Fragment fragment;
		// The id is compared ignoring case, so "Categories" also opens the tree page.
		if ("categories".equalsIgnoreCase(filterCategoryModel.getFilterId())) {
			fragment = new MediaCategoryFragment();
		} else if ("hashtags".equalsIgnoreCase(filterCategoryModel.getFilterId())) {
			// The hashtags page gets the id under both "filterId" and "filterID", and the first
			// option's category id as hashtagID, or "SUPER" when the group has no options.
			args.putString("filterID", filterCategoryModel.getFilterId());
			ArrayList<MediaCategoryModel> options = filterCategoryModel.getOptionList();
			args.putString("hashtagID", options != null && !options.isEmpty() ? options.get(0).getCategoryId() : "SUPER");
			fragment = new MediaHashtagsFragment();
		} else {
			fragment = new MediaOtherCategoriesFragment();
		}
		fragment.setArguments(args);
		// Set before the page is shown, so a back press from here closes the group instead of
		// finishing.
		openGroupName = filterCategoryModel.getFilterName();
		headerBar.removeAllActionViews();
		headerBar.setActivityName(openGroupName, instance.get(), true);
		// closeGroup and handleUI find the open page by this tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.media_filter_container, fragment, "FILTER_GROUP").commit();
	}

	/** Leaving a group keeps its choices (each group page writes them) and shows the groups again. */
	private void closeGroup() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("FILTER_GROUP");
		// When the page is none of the three types, nothing is written and the group list is still
		// shown.
		if (fragment instanceof MediaCategoryFragment)
			((MediaCategoryFragment) fragment).setSelectedFilterCache();
		else if (fragment instanceof MediaOtherCategoriesFragment)
			((MediaOtherCategoriesFragment) fragment).setSelectedFilterCache();
		else if (fragment instanceof MediaHashtagsFragment)
			((MediaHashtagsFragment) fragment).setSelectedFilterCache();
		showGroups();
	}

	public void onApplyButton() {
		if (projectId != null) {
			// Clearing before putAll drops every team filter missing from the temporary map;
			// putAll puts the same list objects into the cache, not copies.
			Cache.teamSelectedFilterHashMap.clear();
			Cache.teamSelectedFilterHashMap.putAll(tempTeamFilterSelectedHashmap);
		}
		// Without a team nothing needs copying, because the group pages already wrote into
		// Cache.selectedFilterHashMap.
		setResult(RESULT_OK);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == R.string.str_clear) {
			// Clears every group's choices at once, then redraws the group list and its Apply
			// button only if that list's view exists.
			selection().clear();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaFilterFragment.TAG);
			if (fragment instanceof MediaFilterFragment && fragment.getView() != null) {
				MediaFilterFragment filterFragment = (MediaFilterFragment) fragment;
				if (filterFragment.getMediaFilterAdapter() != null)
					filterFragment.getMediaFilterAdapter().notifyDataSetChanged();
				filterFragment.toggleApplyButtonState();
			}
			toggleClearButton();
			return;
		}
		super.onClick(v);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse response = super.cacheModified(transaction);
		if (!response.isHandled) {
			// Only answers the superclass left unhandled are forwarded: arg1 carries the request
			// type, arg2 is 4 on error and 3 on success.
			mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, response.isError ? 4 : 3));
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1) {
			super.handleUI(msg);
			return;
		}
		// Messages that arrive after the activity has gone are dropped.
		if (!UiUtility.isActivityAlive(instance.get()))
			return;
		// The list is reloaded whether the answer was an error or a success; arg2 is not checked.
		if (msg.arg1 == 650) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaFilterFragment.TAG);
			if (fragment instanceof MediaFilterFragment && fragment.getView() != null)
				((MediaFilterFragment) fragment).setListData(true);
		} else if (msg.arg1 == 614 || msg.arg1 == 615) {
			// Answers of types 614 and 615 reload the hashtags page only while it is the open
			// group.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("FILTER_GROUP");
			if (fragment instanceof MediaHashtagsFragment && fragment.getView() != null)
				((MediaHashtagsFragment) fragment).setListData(true);
		}
	}

	private void handleBack() {
		if (openGroupName != null) {
			closeGroup();
			return;
		}
		setResult(RESULT_CANCELED);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			// The back key is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
