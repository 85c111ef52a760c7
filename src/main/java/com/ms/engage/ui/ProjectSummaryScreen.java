/*
 * Shows a team's summary (type label, description, owner, last activity and creation times) and,
 * for members on servers that support awards, a paged list of team awards with core-value filters.
 * Network replies arrive in cacheModified, which updates the project or paging flags and posts a
 * message to mHandler; handleUI then refreshes the views. Team details are requested only when the
 * cached project lacks them, and awards are loaded page by page into the shared
 * FeedsCache.teamAwardFeedList. Push notices also post to the handler so the summary redraws when
 * the team changes.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.text.CommonHelpers;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ProjectSummaryScreen extends ProjectBaseActivity implements IPushNotifier,View.OnClickListener, OnLoadMoreListener,UiUtility.CoreValueCallBack {
	/**
	 * Static, so when the screen is opened with no extras it looks up the id left by the previous
	 * instance.
	 */
	private static String projectId4 = "";
	/**
	 * Weak reference used as the context for toasts, toolbar setup and requests.
	 */
	private static WeakReference<ProjectSummaryScreen> screenRef;
	private Project project4;
	private boolean fromLink3;
	private MAToolBar toolBar;
	private boolean showHeader = true;
	public boolean isKeyPressed = false;
	private EmptyRecyclerView awardRecycler;
	AwardListAdapter awardAdapter;
	/**
	 * One-based page of awards most recently requested; decremented again when that request fails.
	 */
	int awardPage = 1;
	/**
	 * Set by cacheModified when a page comes back with no feeds.
	 */
	boolean lastPage = false;
	private boolean hasMoreAwards = true;
	/**
	 * Starts true so onLoadMore cannot fire before the first page has been handled.
	 */
	private boolean loadingAwards = true;
	private ProgressBar progressBar;

	/**
	 * Error and subscription codes forward their text to the handler; team push types 1 to 5 and 8
	 * post what 2 with arg1 -139, which makes handleUI call setData.
	 */
	@Override
	public void gotPush(final HashMap map) {

		if (map != null && map.size() > 0) {
			if (map.containsKey("code")) {
				String code = (String) map.get("code");
				if (code.equals("MSSUB_001")
						|| code.equals("MSSUB_002")
						|| code.equals("ERR_001")
						|| code.equals("ERR_002")) {
					String message = (String) map.get("text");

					Message msg = mHandler.obtainMessage(-1, 1, 1, message);
					mHandler.sendMessage(msg);
				}
			} else {
				// Maps without a code and without pushType are ignored.
				if (map.size() > 0) {
					if (!map.containsKey("pushType")) {
						return;
					}
					int pushType = (Integer) map.get("pushType");
					if (pushType == 1 || pushType == 2 || pushType == 3 || pushType == 4 || pushType == 5|| pushType == 8) {
						Message msg = mHandler.obtainMessage(2, -139, -139);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	/**
	 * Marks the navigation as a user action, including on the hosting ProjectDetailsView when this
	 * screen is embedded, so onPause does not overwrite the flag.
	 */
	private void makeActivityPerfromed() {
		isKeyPressed = true;
		isActivityPerformed = true;
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
		}
	}

	/**
	 * what 2 comes from gotPush; what 1 comes from cacheModified with arg1 either 4 for an error
	 * (arg2 is the request type) or the request type itself with arg2 3 for success.
	 */
	@Override
	public void handleUI(final android.os.Message msg) {
		switch (msg.what) {
			case 2: {
				if (msg.arg1 == -139) {
					setData();
				}
				break;
			}
			case 1: {
				switch (msg.arg1) {
					case 4:
						String message = (String) msg.obj;
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						// A failed award page rolls the page back, e.g. a failed page 3 leaves
						// awardPage at 2 so the next onLoadMore asks for page 3 again.
						if (msg.arg2 == 484 && progressBar != null) {
							progressBar.setVisibility(View.GONE);
							loadingAwards = false;
							if (awardPage > 1)
								awardPage--;
						}
						// No toast when the error text is blank, which includes code 1003 since
						// cacheModified nulls its text.
						if(message != null && message.trim().length() > 0)
						{
							MAToast.makeText(screenRef.get(), message, Toast.LENGTH_SHORT);
						}
						break;
					// Team details arrived, so the summary fields can now be filled.
					case 121:
						if(msg.arg2!=3){
							return;
						}
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						setData();
						break;
					// Award page arrived; pages hold 10 items, so a list size that is a multiple
					// of 10 means more may follow unless the last reply was empty.
					case 484:
						if(msg.arg2!=3){
							return;
						}
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						if (awardAdapter != null) {
							int prevListSize = FeedsCache.teamAwardFeedList.size();
							if (!FeedsCache.teamAwardFeedList.isEmpty()) {
								// Example: 20 items with a non-empty last page keeps the footer;
								// 23 items hides it and toasts, unless a core-value filter is
								// active.
								if (prevListSize % 10 == 0 && !lastPage) {
									hasMoreAwards = true;
								} else {
									if (Cache.selectedCoreValues.isEmpty()) {
										MAToast.makeText(ProjectSummaryScreen.this, getString(R.string.no_more_awards_available), Toast.LENGTH_SHORT);
									}
									hasMoreAwards = false;
								}
							}else{
								hasMoreAwards = false;
							}

							awardAdapter.setData(storeRecentModels());
						}else{
							// The first page creates the adapter; later pages rebuild its whole
							// list from the cache.
							awardAdapter = new AwardListAdapter(storeRecentModels(),ProjectSummaryScreen.this,this);
							awardRecycler.setAdapter(awardAdapter);
							hasMoreAwards = FeedsCache.teamAwardFeedList.size() % 10 == 0 && !lastPage;
						}

						awardAdapter.setFooterFlag(hasMoreAwards);
						progressBar.setVisibility(View.GONE);
						loadingAwards = false;
						// With no core values the filter section is hidden; otherwise chips are
						// drawn with this screen as callback, which leads to updateCoreValues.
						if (project4.coreValues.isEmpty()) {
							findViewById(R.id.core_values_parent_layout).setVisibility(View.GONE);
						}else {
							findViewById(R.id.core_values_parent_layout).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.recognize_to)).setText(String.format(getString(R.string.is_recognice_for),project4.name));
							UiUtility.showCoreValues(project4.coreValues,findViewById(R.id.core_values_flow_layout),true,true,this);
						}

						break;
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Header logos close the screen, award rows open their link, and the action button toggles the
	 * drawer only when its tag holds the menu icon.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
				makeActivityPerfromed();
				finish();
				break;

			case R.id.award_container:
				// The award row's tag holds its link; a null or empty link does nothing.
				String url = (String) v.getTag();
				if (url ==null || url.isEmpty()) {
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
				LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(this, i);
				linkifyWithMangoApps.handleLinkifyText();
				break;
			case R.id.image_action_btn:
				if((int) v.getTag() == R.drawable.main_menu_logo){
					toggleDrawerLayoutNew();
				}
				break;
		}
	}

	/**
	 * Finishes early when the project cannot be found, so every later method can assume project4
	 * is set.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProjectMenuDrawer(R.layout.project_summary_layout, true);
		screenRef = new WeakReference<>(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			projectId4 = extras.getString("projectId");

			if (extras.containsKey("FROM_LINK")) {
				fromLink3 = extras.getBoolean("FROM_LINK");
			}
			if(extras.containsKey("showHeader")) {
				showHeader = extras.getBoolean("showHeader");
			}

		}

		// Looks in the teams cache first, then in the last team search results.
		project4 = MATeamsCache.getProject(projectId4);

		if(project4 == null) {
			Vector<Project> teams = Cache.searchTeams;

			if (teams != null && !teams.isEmpty()) {
				project4 = MATeamsCache.getProject(teams, projectId4);
			}
		}

		if (project4 == null) {
			 finish();
			 return;
		}

		if (showHeader) {
			if(toolBar == null) {
				Toolbar toolbar = findViewById(R.id.headerBar);
				toolBar = new MAToolBar(screenRef.get(),toolbar);
			}
			toolBar.removeAllActionViews();
			toolBar.setActivityName(getString(R.string.str_view_summary),screenRef.get(),true);
			// The menu button is added only when the screen is not hosted inside a parent
			// activity.
			if(getParent() == null){
				toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_list_ul,screenRef.get());
			}

		}

		// This method hide action bar in ProjectDetailView
		if (getParent() != null && getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Cached details render at once; otherwise a spinner shows until cacheModified reports the
		// details reply and handleUI calls setData.
		if(project4.isDetailsAvailable) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			setData();
		}
		else {
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			RequestUtility.sendTeamDetailsRequest(screenRef.get(),project4,screenRef.get(),fromLink3);
		}

		// The award list and core values appear only on servers at version 13.00 or later, with
		// awards enabled or for guests, and only for members of the team.
		if(Utility.isServerVersion13_00(screenRef.get()) && (AppManager.isMangoAwards || Engage.isGuestUser) && project4.isMyGroup ) {
			((TextView) findViewById(R.id.project_award_title)).setText(ConfigurationCache.RecognitionPluralName);
			awardRecycler = findViewById(R.id.award_recyclerview);
			awardRecycler.setVisibility(View.VISIBLE);
			awardRecycler.setLayoutManager(new LinearLayoutManager(this));
			awardRecycler.setEmptyView(findViewById(R.id.awards_empty_label));
			((TextView) findViewById(R.id.awards_empty_label)).setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.RecognitionPluralName));
			awardRecycler.addItemDecoration(new SimpleDividerItemDecoration(this));
			progressBar = findViewById(R.id.progressloader);
			progressBar.setVisibility(View.VISIBLE);


			new Handler().postDelayed(() -> {

				// The award list is shared static state, so it is cleared before page 1;
				// handleUI's size-based paging relies on it holding only this team's pages.
				FeedsCache.teamAwardFeedList.clear();
				awardPage = 1;
				findViewById(R.id.progressloader).setVisibility(View.VISIBLE);
				getModuleIcon(awardPage);
			},1000);
		}else {
			findViewById(R.id.project_award_title_layout).setVisibility(View.GONE);
			findViewById(R.id.core_values_parent_layout).setVisibility(View.GONE);

		}

	}

	/**
	 * Requests one page of this team's awards; the reply is handled in cacheModified as request
	 * type 484.
	 */
	private void getModuleIcon(int page) {
		RequestUtility.sendTeamAwardListRequest(this,project4,this,page);
	}

	/**
	 * Converts every cached award feed, in order, into a row model for the adapter.
	 */
	private List<AwardListViewModel> storeRecentModels() {
		List<AwardListViewModel> list = new ArrayList<>();
		for (int i=0; i<FeedsCache.teamAwardFeedList.size(); i++) {
			Feed awardFeed = FeedsCache.teamAwardFeedList.get(i);
			AwardListViewModel awardListViewModel = new AwardListViewModel(awardFeed.pollLable1,awardFeed.name,awardFeed.activityImgurl,awardFeed.gamificationPoints,awardFeed.createdAt,awardFeed.mLink,awardFeed.recFeedCoreValues,awardFeed.rewardPoints,awardFeed);
			list.add(awardListViewModel);
		}

		return list;
	}

	/**
	 * The label follows the first match: ad hoc group, team type 1, opportunity, type 2, then type
	 * 3; e.g. a type 2 opportunity gets the opportunity label, and any other type keeps the
	 * layout's default text.
	 */
	private void setData()
	{
		if (Utility.isAdhocGroup(project4)){
			((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_group_summary));
		} else {
			int teamType = project4.teamType;
			if (teamType == 1) {
				((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_project_summary));
			} else if (project4.isOpportunity) {
				((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.summary_str));
			} else if (teamType == 2) {
				((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_group_summary));
			} else if (teamType == 3) {
				((TextView) findViewById(R.id.project_summary_label)).setText(getResources().getString(R.string.str_department_summary));
			}
		}

		if(project4.description != null && !project4.description.isEmpty())
			((TextView) findViewById(R.id.project_summary_txt)).setText(project4.description);
		else
			findViewById(R.id.project_summary).setVisibility(View.GONE);

		if(project4.creatorName != null && !project4.creatorName.isEmpty())
			((TextView) findViewById(R.id.owner_txt)).setText(project4.creatorName);
		else
			findViewById(R.id.ownerLayout).setVisibility(View.GONE);

		// A time of zero is treated as unknown and its row is hidden, as are rows with empty text.
		if(project4.getTimeOfLastActivity()==0)
			findViewById(R.id.last_activityLayout).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.last_activity_txt)).setText(TimeUtility.formatTime(project4.getTimeOfLastActivity()));

		if(project4.createdAt==0)
			findViewById(R.id.created_at_layout).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.created_at_txt)).setText(TimeUtility.formatTime(project4.createdAt));
	}

	/**
	 * Runs the base handler first and only acts on replies it left unhandled, converting them into
	 * handler messages for handleUI.
	 */
	@Override
	public MResponse cacheModified(final MTransaction t) {
		CommonHelpers.logWithMap("cacheModified() ", t.mResponse.response,
				"ProjectWallScreen");

		MResponse response = super.cacheModified(t);

		int requestType = t.requestType;
		// When the base class already handled the response, this screen does nothing more.
		if(response.isHandled)
			return response;

		// Errors for the award list are marked handled here, and every error posts what 1, arg1 4,
		// arg2 request type.
		if (response.isError) {
			if(requestType==484){
				response.isHandled = true;
			}
			String errInfo = null;
			if (response.code != null && response.code.trim().length() > 0)
			{
				// Code 1003 clears the error text so no toast is shown for it.
				if(response.code.equalsIgnoreCase("1003"))
				{
					response.errorString = null;
				}
			}
			errInfo = response.errorString;
			Message msg = mHandler.obtainMessage(1,
					4, requestType,
					errInfo);
			mHandler.sendMessage(msg);

		} else
			switch (requestType) {

				// Records that details are now loaded so a later onCreate can skip the request.
				case 121:
					project4.isDetailsAvailable = true;
					Message msg = mHandler.obtainMessage(1, requestType,3);
					mHandler.sendMessage(msg);
					break;

				case 484:
				{
					response.isHandled = true;
					if (response.response.get("data") != null) {
						HashMap<String, Object> responseObject = (HashMap<String, Object>) response.response.get("data");
						ArrayList<Feed> feedList = null;
						if (responseObject != null) {
							feedList = (ArrayList<Feed>) responseObject
									.get("FEED_LIST");
						}

						// An empty or missing FEED_LIST marks the end of paging; a reply without
						// data leaves lastPage unchanged.
						lastPage = feedList == null || feedList.isEmpty();

					}

					// Core values are replaced only when no filter is selected, so a filtered
					// reply does not shrink the chip list.
					if(Cache.selectedCoreValues.isEmpty() && response.response.get("CoreValueTags") != null ){
						ArrayList coreValueTags = (ArrayList) response.response.get("CoreValueTags");
						project4.coreValues.clear();
						project4.coreValues.addAll(coreValueTags);
					}

					msg = mHandler.obtainMessage(1, requestType,3);
					mHandler.sendMessage(msg);

				}
				break;

			}
		return response;
	}

	/**
	 * Clears the static core-value filter so a later screen does not start filtered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Cache.selectedCoreValues.clear();
	}

	/**
	 * Back is consumed here after marking the action performed.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				makeActivityPerfromed();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests the next page only when none is in flight and the last reply was not empty.
	 */
	@Override
	public void onLoadMore() {
		if (!loadingAwards && !lastPage) {
			loadingAwards = true;
			awardPage++;
			getModuleIcon(awardPage);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			makeActivityPerfromed();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unless a key closed the screen, an embedded screen records whether its parent is still
	 * running rather than pausing too.
	 */
	@Override
	protected void onPause() {

		if (!isKeyPressed && getParent() != null) {
			isActivityPerformed = !((ProjectDetailsView) getParent())
					.isParentOnPauseCalled();

		}
		super.onPause();
	}

	/**
	 * Registers for pushes on resume; onStop unregisters, so gotPush only fires between the two.
	 */
	@Override
	protected void onResume() {
		isKeyPressed = false;
		super.onResume();
		PushService mPushService = PushService.getPushService();
		if (mPushService != null)
			mPushService.registerPushNotifier(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		PushService mPushService = PushService.getPushService();
		if (mPushService != null)
			mPushService.unRegisterPushNotifier(this);
	}

	/**
	 * Called from the core-value chips; clears the shared list and restarts paging at page 1 so
	 * the size-based end check starts over.
	 */
	@Override
	public void updateCoreValues() {
		FeedsCache.teamAwardFeedList.clear();
		awardPage = 1;
		findViewById(R.id.progressloader).setVisibility(View.VISIBLE);
		getModuleIcon(awardPage);
	}
}
