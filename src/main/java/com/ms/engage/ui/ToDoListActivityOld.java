package com.ms.engage.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;
import app.util.prefs.version.VersionCompareHelper;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MUser;

/**
 * Listens for clicks, checkbox toggles, list rows, header actions, feed counts, pushes and
 * compose-button touches. Every listener it registers is this same activity, reached through
 * activityRef.
 */
public class ToDoListActivityOld extends EngageBaseActivity implements OnClickListener, 
OnCheckedChangeListener, OnItemLongClickListener, OnItemClickListener, OnHeaderItemClickListener, IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch{
	/**
	 * Weak self-reference passed as context and listener to the toolbar, transactions and
	 * adapters. onServiceStartCompleted creates it again.
	 */
	private WeakReference<ToDoListActivityOld> activityRef;
	private ArrayList<ToDoModel> pendingList;
	private ToDoRecyclerAdapter todoAdapter;
	private ToDoRecyclerAdapterNew todoAdapterNew;
	/**
	 * Search matches built by the text watcher. It is shown only while the search field has text.
	 */
	private ArrayList<ToDoModel> filteredList;
	private MAToolBar toolbar;
	/**
	 * isRequestPending is set by the two fetch methods and cleared at the end of every
	 * cacheModified call. While it is set, swipe refresh and hardRefresh send nothing new.
	 */
	private boolean isCompletedShown, isRequestPending;
	private SwipeRefreshLayout swipeRefreshLayout;
	private EditText searchEditText;
	EmptyRecyclerView todoRecycler;
	private View composeButton;
	PopupWindow moreOptionsPopup;
	Dialog filterDialog;
	ShareUserAdapter shareUserAdapter;
	boolean useNewAdapter = true;
	boolean isLandingPageTodo = false;
	/**
	 * Comes from the "priority" extra as a priority value. limitToTen turns it into the row index
	 * of the matching header, and refreshAdapter scrolls there and resets it to -1.
	 */
	private int pendingPriority= -1;
	private ArrayList<String> composeOptions = null;
	protected int currentHeader = 0;
	boolean isNewMenuVersion = false;
	int isOtherUserMode = MINE;
	/**
	 * Read only by hardRefresh in MINE mode to pick the pending or completed fetch.
	 * handleListFilterActions sets it.
	 */
	int currentFilterIndex = 0;


	/**
	 * Values for isOtherUserMode and the adapter mode.
	 */
	public static final int MINE = 0;
	public static final int OTHER = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityRef = new WeakReference<>(this);
		// The layout is set through the menu-drawer wrapper, and every findViewById below depends
		// on it.
		super.setMenuDrawer(R.layout.todo_list_layout);

		Toolbar headerToolbar = findViewById(R.id.headerBar);

		toolbar =  new MAToolBar(activityRef.get(), headerToolbar);

		// Tapping navigation hides the keyboard (storeRecentModels) before toggling the drawer.
		headerToolbar.setNavigationOnClickListener(view -> {
			storeRecentModels();
			mMenuDrawer.toggleMenu();
		});

		// Brings back the filter from the last visit, so a user who left on completed returns to
		// completed.
		currentHeader = PulsePreferencesUtility.INSTANCE.get(activityRef.get())
				.getInt("todo_filter", 0);
		isCompletedShown = currentHeader == 1;


		if(getIntent().getExtras() !=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle !=null){
				// A "priority" extra asks for a scroll to that priority's header once the list is
				// drawn.
				if(bundle.containsKey("priority")){
					pendingPriority = bundle.getInt("priority");
				}
				if(bundle.containsKey("user_id")){
					// A non-empty "user_id" extra opens a colleague's list in OTHER mode. An empty
					// one keeps MINE but still stores the empty id.
					ToDosCache.selectedUserId = bundle.getString("user_id");
					if(!ToDosCache.selectedUserId.isEmpty())
							isOtherUserMode = OTHER;
				}
				openScreenFromPendingIntent(getIntent());
			}
		}

		SharedPreferences preference = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

		String currentAppVersion = preference.getString("mangoapps_current_version","0.0");

		// Versions are compared number by number: "12.10" is above "12.6". The default "0.0"
		// keeps both flags false.
		useNewAdapter = VersionCompareHelper.compare(currentAppVersion, "12.6") >-1;
		isNewMenuVersion = VersionCompareHelper.compare(currentAppVersion, "12.9")>-1;

		// The stored landing page only decides isLandingPageTodo, which UIStale uses to skip its
		// automatic refresh.
		String landingPage = preference.getString("domain_landing_page", "D");
		if(landingPage.equalsIgnoreCase("TODO")){
			isLandingPageTodo = true;
		}else {
			isLandingPageTodo = false;
		}
		// Run before the list loads so the title, drop-down and action buttons match the restored
		// filter.
		updateToolbarForFilter(currentHeader);
		findViewById(R.id.audio_btn).setOnClickListener(activityRef.get());
		findViewById(R.id.add_btn).setOnClickListener(activityRef.get());

		PressEffectHelper.attach(findViewById(R.id.audio_btn));
		PressEffectHelper.attach(findViewById(R.id.add_btn));

		searchEditText = findViewById(R.id.todo_edit);
		Utility.setEmojiFilter(searchEditText);

		swipeRefreshLayout = findViewById(R.id.refreshLayout);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				// Clearing the search first makes the refreshed list replace any filtered view.
				if(searchEditText!=null)
					searchEditText.setText("");

				try
				{
					if(!isRequestPending){
						if (isOtherUserMode ==MINE) {

							// Pull-to-refresh uses codes 170 and 166, unlike the first load's 169
							// and 162. showError and showResultState only stop the spinner for
							// these codes, and do not swap in the full-screen loader.
							if(isCompletedShown)
								fetchCompletedTodos(170,false );
							else
								fetchPendingTodos(166, false);
						}else {
							if(isCompletedShown)
								RequestUtility.getCompletedTodoListOther(activityRef.get(), ToDosCache.selectedUserId);
							else
								RequestUtility.getPendingToDoListOther(activityRef.get(), ToDosCache.selectedUserId);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		filteredList = new ArrayList<>();
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					filteredList.clear();
					for (int i = 0; i < pendingList.size(); i++) {
						if(pendingList.get(i) instanceof ToDoItem) {

							if (((ToDoItem)pendingList.get(i)).title.toLowerCase().contains(s.toString().toLowerCase())) {
								filteredList.add(pendingList.get(i));
							}
						}
					}
					refreshAdapter(true);
				}else {
					refreshAdapter(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		todoRecycler = findViewById(R.id.todo_recycler);
		// Wires the empty text and the refresh layout to the recycler through UiUtility before any
		// adapter exists.
		UiUtility.setRecyclerDecoration(todoRecycler, R.id.no_todo_available, activityRef.get(), swipeRefreshLayout);

		// Long-press drag reordering is handled by touchHelperCallback, defined further down.
		ItemTouchHelper helper = new ItemTouchHelper(touchHelperCallback);
		helper.attachToRecyclerView(todoRecycler);

		if(useNewAdapter){
			findViewById(R.id.main_layout).setBackgroundColor(getResources().getColor(R.color.white));
		}
		// Must be created before any limitToTen call below, because limitToTen clears and refills
		// it.
		pendingList = new ArrayList<>();

		// Without a running PushService nothing loads here; onServiceStartCompleted sends the
		// pending fetch later.
		if(PushService.isRunning){
			if(currentHeader == 0){
				// A colleague's list is never cached between visits (onDestroy clears it), so it
				// always shows the loader, hides the add row and requests.
				if(isOtherUserMode!=MINE){
					showLoading(162);
					findViewById(R.id.addToDoLayout).setVisibility(View.GONE);
					RequestUtility.getPendingToDoListOther(activityRef.get(), ToDosCache.selectedUserId);

				}else {
					// With no cached pending list, the full loader shows and a forced fetch is
					// sent. Otherwise the cache is drawn at once.
					if (ToDosCache.pendingToDos == null || ToDosCache.pendingToDos.size() == 0) {
						showLoading(162);
						fetchPendingTodos(162, true);
						ToDosCache.isConfigurationReqCompeleted = false;
					} else {
						if (ToDosCache.isConfigurationReqCompeleted) {
							swipeRefreshLayout.setRefreshing(true);
							fetchPendingTodos(162, true);
							ToDosCache.isConfigurationReqCompeleted = false;
						}
						limitToTen(ToDosCache.pendingToDos);
						restoreRecentModels();
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

					}
				}
			}else {
				// Completed branch: same cache-first logic as pending, using request code 169 and
				// the completed cache.
				if (ToDosCache.completedToDos == null || ToDosCache.completedToDos.size() == 0) {

					showLoading(169);
					fetchCompletedTodos(169, true);
					ToDosCache.isConfigurationReqCompeleted = false;
				} else {
					if (ToDosCache.isConfigurationReqCompeleted) {

						swipeRefreshLayout.setRefreshing(true);
						fetchCompletedTodos(169, true);
						ToDosCache.isConfigurationReqCompeleted = false;
					}
					limitToTen(ToDosCache.completedToDos);
					restoreRecentModels();
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

				}
			}

		}
		composeButton = findViewById(R.id.compose_btn);
		// With no compose options for "To-Dos", the floating compose button is hidden and never
		// gets the touch listener.
		composeOptions = updateUniversalComposeOptions();
		if(composeOptions.isEmpty()){
			composeButton.setVisibility(View.GONE);
		}else {
			composeButton.setOnTouchListener(activityRef.get());
		}
		updateUniversalComposeOptions();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Colleague lists and the selected user id are dropped on exit, so the next visit starts
		// in the user's own list unless an extra says otherwise.
		ToDosCache.completedToDosOther.clear();
		ToDosCache.pendingToDosOther.clear();
		ToDosCache.toDoPriorityOther.clear();
		ToDosCache.toDoPriorityMasterOther.clear();
		ToDosCache.selectedUserId = "";
	}

	@Override
	public void onServiceStartCompleted() {
		activityRef = new WeakReference<>(this);
		super.onServiceStartCompleted();

		// The list is created afresh and, now that the service runs, a non-forced pending fetch is
		// queued.
		pendingList = new ArrayList<>();
		if(PushService.isRunning){
			fetchPendingTodos(162, false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Push, IM and feed-count listeners are registered only when the service is running.
		// onStop and onPause undo them.
		if(PushService.isRunning){
			PushService ps = PushService.getPushService();
			if (ps != null)
			{
				ps.registerPushNotifier(activityRef.get());
				ps.setGotIMListener(activityRef.get());
			}
			registerFeedCountListener(activityRef.get());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService ps = PushService.getPushService();
		if (ps != null)
		{
			ps.unRegisterPushNotifier(activityRef.get());
			unRegisterFeedCountListener();
		}
		// Dismissing the filter dialog here keeps it from outliving the visible activity.
		if (filterDialog!=null && filterDialog.isShowing())
			filterDialog.dismiss();

	}

	@Override
	public void hideComposeBtn() {
		// Only transparency changes, so the button still takes up its space and receives touches.
		findViewById(R.id.compose_btn).setAlpha(0);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1);
	}

	@Override
	public void setFilterListActions(String currentSelectedFeed) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activityRef.get());
		ab.setIcon(0);
		List<String> listValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.todo_filters_list)));
		// When the label is not in the array, indexOf gives -1 and no item is preselected. Then
		// every choice differs from it and is applied.
		final int selectedIndex = listValues.indexOf(currentSelectedFeed);

		DialogInterface.OnClickListener dialogButtonlistener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Picking the already selected filter only closes the dialog.
				if(i!=selectedIndex) {
					handleListFilterActions(i);
				}
				dialog.dismiss();

			}
		};

		AlertDialog ad = ab.setSingleChoiceItems(listValues.toArray(new String[0]), selectedIndex, dialogButtonlistener).create();
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.show();
	}

	@Override
	public void handleListFilterActions(String currentSelectedFeed) {

	}

	/**
	 * Switches between pending (0) and completed (1) for the current mode. Each branch draws any
	 * cached list first and then requests fresh data. Any other index returns at once.
	 */
	@Override
	public void handleListFilterActions(int filterIndex) {

		switch (filterIndex){
			case 0:
				// Own pending list: the cache is drawn if filled, otherwise the loader shows. A
				// non-forced fetch with code 162 is then sent in either case.
				if (isOtherUserMode == MINE) {
					if (ToDosCache.pendingToDos != null && ToDosCache.pendingToDos.size() != 0)
						limitToTen(ToDosCache.pendingToDos);
					else
						showLoading(162);
					isCompletedShown = false;
					if (searchEditText != null)
						searchEditText.setText("");

					updateToolbarForFilter(filterIndex);
					currentFilterIndex = 0;

					Log.d("TODO", "______________________handlelistfilterActions");

					restoreRecentModels();
					fetchPendingTodos(162, false);
				}else {

					// Colleague pending list: the cache is drawn if filled. Otherwise a request
					// goes to RequestUtility and the visible list is emptied; handleUI then takes
					// code 453.
					if (ToDosCache.pendingToDosOther != null && ToDosCache.pendingToDosOther.size() != 0) {
						limitToTen(ToDosCache.pendingToDosOther);
						restoreRecentModels();

						findViewById(R.id.progress_large).setVisibility(View.GONE);
						findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

					} else {
						showLoading(162);
						RequestUtility.getPendingToDoListOther(activityRef.get(), ToDosCache.selectedUserId);
						pendingList.clear();
					}
					isCompletedShown = false;
					if (searchEditText != null)
						searchEditText.setText("");

					currentFilterIndex = 0;

				}

				break;

			case 1:
				if (isOtherUserMode == MINE) {
					// Own completed list: the loader shows only when the cache is empty, then a
					// non-forced fetch with code 169 runs.
					if (ToDosCache.completedToDos == null || ToDosCache.completedToDos.size() == 0) {
						showLoading(169);
					}
					limitToTen(ToDosCache.completedToDos);
					isCompletedShown = true;
					if (searchEditText != null)
						searchEditText.setText("");
					updateToolbarForFilter(filterIndex);
					currentFilterIndex = 1;
					restoreRecentModels();
					fetchCompletedTodos(169, false);
				}else {
					// Colleague completed list: only fetched when nothing is cached; handleUI then
					// takes code 454.
					if(ToDosCache.completedToDosOther == null || ToDosCache.completedToDosOther.size() == 0){
						showLoading(169);
						RequestUtility.getCompletedTodoListOther(activityRef.get(), ToDosCache.selectedUserId );
					}else {
						limitToTen(ToDosCache.completedToDosOther);
						restoreRecentModels();
					}
					isCompletedShown = true;
					if (searchEditText != null)
						searchEditText.setText("");
					updateToolbarForFilter(filterIndex);
					currentFilterIndex = 1;

				}
				break;

			// Unknown indexes leave every flag and view alone, including the add row below.
			default:
				return;
		}
		// The add row is shown only for the own list after a filter change.
		findViewById(R.id.addToDoLayout).setVisibility(isOtherUserMode == MINE ? View.VISIBLE : View.GONE);

	}
	/**
	 * Queues a GET of the pending list. reqID is echoed back as requestType in cacheModified, and
	 * isForceRefresh appends "?is_force_refresh=true".
	 */
	private void fetchPendingTodos(int reqID, boolean isForceRefresh) {
		// Set before queueing so a swipe or hardRefresh during the request sends nothing.
		// cacheModified clears it.
		isRequestPending = true;
		Transaction transaction = new Transaction(1,
				"GET",
				Constants.JSON_GET_URL + "todos/pending.json" + (isForceRefresh ? "?is_force_refresh=true" : ""),
				Utility.getCookie(),
				reqID,
				new String[]{Engage.sessionId},
				Cache.responseHandler, activityRef.get(),
				null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	/**
	 * Same as fetchPendingTodos but for the completed list. cacheModified handles codes 169 and
	 * 170 from here.
	 */
	private void fetchCompletedTodos(int reqID, boolean isForceRefresh) {
		isRequestPending = true;
		Transaction transaction = new Transaction(1, "GET",
				Constants.JSON_GET_URL + "todos/completed.json" + (isForceRefresh ? "?is_force_refresh=true" : ""),
				Utility.getCookie(), reqID,
				new String[]{Engage.sessionId}, Cache.responseHandler, activityRef.get(), null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.feeds_list_menu, menu);
		updateMenuItems(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			storeRecentModels();
		}
		else if (itemId == R.id.clear_completed)
		{
			clearCompletedList();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateMenuItems(Menu menu) {

		menu.findItem(R.id.refresh_feeds_menu_item).setVisible(false);
		menu.findItem(R.id.pin_it).setVisible(false);
		menu.findItem(R.id.grid_default_search).setVisible(false);
		// Clearing completed to-dos is offered only while the completed list is shown.
		menu.findItem(R.id.clear_completed).setVisible(isCompletedShown);
		menu.findItem(R.id.clear_completed).setTitle(getString(R.string.str_clear_completed) + " "+getString(R.string.str_to_dos).toLowerCase());
	}

	/**
	 * Sets the toolbar title or drop-down for a filter, rebuilds the action buttons and stores
	 * filterIndex. Because of that, every redraw path that calls it also decides which filter
	 * onCreate restores.
	 */
	private void updateToolbarForFilter(int filterIndex) {
		if (isNewMenuVersion) {
			String label = ConfigurationCache.ToDoLabel;
			if (isOtherUserMode == OTHER && !ToDosCache.selectedUserId.isEmpty()) {
				MUser colleague = MAColleaguesCache.getColleague(ToDosCache.selectedUserId);
				if (colleague != null) {
					label = colleague.name;
				}
			}
			toolbar.setActivityName(label, activityRef.get());
			toolbar.setDownIcon();
		} else {
			// Older menu versions have no title, only a drop-down of the filter labels with the
			// current one selected. An index other than 0 or 1 adds no drop-down.
			toolbar.setActivityName("", activityRef.get());
			String[] filters = getResources().getStringArray(R.array.todo_filters_list);
			if (filterIndex == 0) {
				toolbar.setDropDownButtonAction(getResources().getStringArray(R.array.todo_filters_list),
						filters[0], activityRef.get());
			} else if (filterIndex == 1) {
				toolbar.setDropDownButtonAction(getResources().getStringArray(R.array.todo_filters_list),
						filters[1], activityRef.get());
			}
		}
		// Action views are removed before re-adding, so repeated calls don't stack buttons. The
		// new adapter gets a "more" or refresh button depending on the menu version.
		toolbar.removeAllActionViews();
		if (useNewAdapter) {
			if (isNewMenuVersion) {
				toolbar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
			} else {
				toolbar.setTextAwesomeButtonAction(R.drawable.ic_refresh, R.string.far_fa_sync_alt, activityRef.get());
			}
		}
		toolbar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
		editor.putInt("todo_filter", filterIndex);
		// commit writes synchronously, so the filter is stored before any later read in onCreate.
		editor.commit();
	}

	// Hides the soft keyboard of the to-do input field
	private void storeRecentModels() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(findViewById(R.id.todo_edit).getWindowToken(), 0);
	}

	// Rebuilds the pending list from the master list
	private void launchCameraCapture() {
		// Only own to-dos are read here; entries with isCompleted false are kept. The result then
		// passes through limitToTen into pendingList.
		ArrayList<ToDoItem> list = new ArrayList<>();
		for (String key : ToDosCache.masterToDos.keySet()) {
			if (!ToDosCache.masterToDos.get(key).isCompleted)
				list.add(ToDosCache.masterToDos.get(key));
		}
		ToDosCache.setPendingToDoList(list);
		updateToolbarForFilter(0);
		limitToTen(ToDosCache.pendingToDos);
	}



	/**
	 * Handles the popup built in onClick for the "more" button. Each row's tag is the string
	 * resource id of its option.
	 */
	private class MoreOptionsItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
		{
			if(adapterview.getId() == R.id.more_option_list)
			{


				int tag = (Integer) view.getTag();
				if(tag == R.string.refresh_feed_menu)
				{

					hardRefresh();

				}
				else if(tag == R.string.str_manage_sections)
				{
					Intent intent = new Intent(activityRef.get(), ManageTodoActivity.class);
					// isActivityPerformed is set before leaving for the manage screen. Request
					// code 700 is handled in onActivityResult.
					isActivityPerformed = true;
					startActivityForResult(intent, 700);


				}
				else if(tag == R.string.str_clear_completed){
					clearCompletedList();
				}
				// The popup is dismissed whichever option ran.
				if(moreOptionsPopup!=null)
					moreOptionsPopup.dismiss();
			}
		}

	}


	/**
	 * Leaves the loader, shows the "no completed to-dos" text as the recycler's empty view and
	 * redraws from pendingList.
	 */
	private void showNoCompletedTodos(){
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
		TextView mEmptyText = findViewById(R.id.no_todo_available);
		mEmptyText.setText(R.string.no_completed_todos);
		todoRecycler.setEmptyView(mEmptyText);
		refreshAdapter(false);
	}


	/**
	 * Turns each finished transaction into cache updates and a handler message. The three branches
	 * are: parsed success, server-reported error inside a parsed response, and transport error
	 * (res.isError). The base class handles the transaction first, and its result is returned
	 * unchanged.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction)
	{

		Log.d("ToDoListActivityOld", "cacheModified(): BEGIN");
		Log.d("ToDoListActivityOld", "cacheModified(): transaction "+ transaction);
		MResponse result =  super.cacheModified(transaction);

		int reqType = transaction.requestType;
		MResponse res = transaction.mResponse;

		if (!res.isError)
		{
			// A response counts as success when it carries "data", or when its "error_code" string
			// equals "200" ignoring case. Anything else goes to the error-parsing branch.
			if (res.response.containsKey("data") || (transaction.mResponse.response.containsKey("error_code") && ((String) transaction.mResponse.response.get("error_code")).equalsIgnoreCase("200")))
			{
				// hm stays null when "data" is missing, as in the "200"-only case. Each request
				// case handles that on its own.
				HashMap<String, Object> hm=null;
				if (transaction.mResponse.response.get("data")!=null) {
					hm = (HashMap<String, Object>) transaction.mResponse.response.get("data");
				}

				switch (transaction.requestType)
				{
					case 166:
					case 162:
						isRequestPending = false;
						if (hm != null)
						{
							ToDosCache.isPendingFetched = true;
							if (hm.containsKey("TODO_LIST"))
							{
								ArrayList list = (ArrayList) hm.get("TODO_LIST");
								ToDosCache.masterToDos.clear();

								// An empty or missing list sends a String object. handleUI treats
								// that as "nothing to show", stores an empty pending list and
								// shows the empty view.
								if (list == null || list.size() <= 0)
								{
									mHandler.sendMessage(mHandler.obtainMessage(1,
											reqType, 3, "error1"));
									break;

								}
								ToDosCache.setPendingToDoList(list);
							}
							else
							{
								mHandler.sendMessage(mHandler.obtainMessage(1, reqType,
										3, "error2"));
								break;
							}
							limitToTen(ToDosCache.pendingToDos);

							isCompletedShown = false;
							// A message with no object is the success signal that handleUI turns
							// into a redraw.
							mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
						}
						else
						{
							// Missing "data" sends a HashMap object. handleUI reads its "error2"
							// entry and empties the pending list.
							mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3,
									CommonHelpers.newHashMapPair("error2", "error2")));
						}
						break;

					// Add result. The item sent earlier with a time-based temporary id is filed
					// again in masterToDos under the server id, and takes the server's position,
					// creation time and due date.
					case 163:
						CommonHelpers.logWithMap("cacheModified(): hm ", hm, "ToDoListActivityOld");

						if (hm != null && hm.containsKey("id")) {
							ToDoItem tempItem = (ToDoItem) transaction.extraInfo;

							String oldKey = tempItem.id;
							ToDosCache.masterToDos.remove(oldKey);
							tempItem.id = (String) hm.get("id");
							if (hm.containsKey("position")) {
								// The server sends position as a String. Integer.parseInt throws
								// on non-numeric text.
								tempItem.position = (Integer.parseInt((String) hm.get("position")));
							}

							if (hm.containsKey("creation_date")
									&& hm.get("creation_date") != null) {
								StringBuilder creationDate = CommonHelpers.newBuilderFromString("").append(hm.get("creation_date"));
								tempItem.setLastActiveAt(Long.parseLong((creationDate.toString())));
							}


							if (hm.containsKey("due_date")
									&& hm.get("due_date") != null) {
								String time = CommonHelpers.appendMapValue(hm, "due_date", CommonHelpers.newBuilderFromString(""));
								// A ten-digit due date gets "000" appended, so ten digits become
								// thirteen, the width of the System.currentTimeMillis value used
								// when the item was created.
								if (time.length() == 10)
									time = CommonHelpers.concatTwo(time, "000");
								tempItem.dueDate = Long.parseLong(time);
							}

							ToDosCache.masterToDos.put(tempItem.id, tempItem);

							Message msg = mHandler.obtainMessage(1,
									reqType, 3);
							mHandler.sendMessage(msg);
							// Cleared after the message is sent. Until then onClick will not open
							// the details screen for this row.
							tempItem.underProcessing = false;
						}
						else {
							// No "id" in the reply sends a HashMap with "error7" and the item.
							// handleUI then shows a toast and puts the title back in the input.
							HashMap<String, Object> status = new HashMap<String, Object>();
							status.put( "error7", getString(R.string.EXP_MALFORMED_URL));
							status.put("item", transaction.extraInfo);
							mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, status));
						}
						break;

					// Complete and undo-complete already changed the item locally, so success only
					// tells the UI to rebuild.
					case 164:
						CommonHelpers.logBuilderWithMap(new StringBuilder().append("onCacheModified() :: master "), ToDosCache.masterToDos, "");
						mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
						break;

					case 165:
						CommonHelpers.logBuilderWithMap(new StringBuilder().append("onCacheModified() :: master "), ToDosCache.masterToDos, "");
						mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
						break;

					case 168:
						if (hm != null && hm.containsKey("TODO_LIST")) {
							ArrayList list = (ArrayList) hm.get("TODO_LIST");
							if (list != null && list.size() > 0) {
								ToDosCache.setPendingToDoList(list);
								limitToTen(ToDosCache.pendingToDos);
								mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, "error3"));
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, "error4"));
						}
						break;

					case 169:
					case 170:
						// Marked as fetched in every branch. isCompletedShown becomes true even
						// when the list is missing, so the screen stays on the completed filter.
						ToDosCache.isCompletedFetched = true;
						isRequestPending = false;

						if (hm != null && hm.containsKey("TODO_LIST")) {
							ArrayList list = (ArrayList) hm.get("TODO_LIST");

							if (list != null && list.size() > 0) {
								ToDosCache.setcompletedToDoList(list);
								limitToTen(ToDosCache.completedToDos);
								isCompletedShown = true;
								mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
							} else {
								// An empty reply does not replace the cache; the cached completed
								// list is drawn again and a String object reports the empty
								// result.
								limitToTen(ToDosCache.completedToDos);
								isCompletedShown = true;
								mHandler.sendMessage(mHandler.obtainMessage(1, reqType,
										3, "error5"));
							}
						} else {
							limitToTen(ToDosCache.completedToDos);
							isCompletedShown = true;
							mHandler.sendMessage(mHandler.obtainMessage(1, reqType,
									3, "error6"));
						}
						break;

					// Clear-completed and the colleague and share-user replies are only signalled;
					// handleUI does their work.
					case 171:
					case 452:
					case 453:
					case 454:
						mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3));
						break;

					default:
						break;
				}
			}
			else
			{


				HashMap<String, Object> hm = null;
				// Error details come from "errors" or "error", may be nested once more under
				// "error", and use its "message". Without one, the fixed text "Network connection
				// error" is used.
				if(transaction.mResponse.response.containsKey("errors"))
					hm = (HashMap<String, Object>) transaction.mResponse.response.get("errors");
				else
					hm = (HashMap<String, Object>) transaction.mResponse.response.get("error");

				if(hm!=null) {
					if (hm.containsKey("error")) {
						hm = (HashMap<String, Object>) hm.get("error");
					}
				}
				String message = null;
				if(hm !=null && hm.containsKey("message"))
					message = (String) hm.get("message");
				else
					message = "Network connection error";

				switch (transaction.requestType)
				{

					case 162:
					case 166:
						ToDosCache.isPendingFetched = true;
						isRequestPending = false;
						Message msg = mHandler.obtainMessage(1, reqType,
								4, message);
						mHandler.sendMessage(msg);

						break;

					case 163:

						// The add failed, so the item inserted before the reply is deleted from
						// the cache again. handleUI puts its title back in the input.
						ToDosCache.deleteToDo(((ToDoItem) transaction.extraInfo).id);
						HashMap<String, Object> status = new HashMap<String, Object>();
						status.put("errorString", message);
						status.put("item", transaction.extraInfo);
						msg = mHandler.obtainMessage(1, reqType, 4, status);
						mHandler.sendMessage(msg);
						break;

					case 164:
						((ToDoItem)transaction.extraInfo).isCompleted = false;
						Message completeFailedMsg = mHandler.obtainMessage(1,	reqType,
								4, message);
						mHandler.sendMessage(completeFailedMsg);
						break;

					case 165:
						((ToDoItem)transaction.extraInfo).isCompleted = true;
						Message uncompleteFailedMsg = mHandler.obtainMessage(1,	reqType,
								4, message);
						mHandler.sendMessage(uncompleteFailedMsg);

						break;

					case 169:
					case 170:
						isRequestPending = false;

						ToDosCache.isCompletedFetched = true;
						msg = mHandler.obtainMessage(1,reqType,
								4, message);
						mHandler.sendMessage(msg);
						break;

					case 168:
					case 171:
						msg = mHandler.obtainMessage(1,	reqType,
								4, message);
						mHandler.sendMessage(msg);

						break;

					default:
						break;
				}
			}

		}
		else
		{
			String errorString = res.errorString;
			// A null or empty transport error falls back to the R.string.EXP_MALFORMED_URL text.
			if (errorString == null || errorString.isEmpty())
			{
				errorString = getResources().getString(
						R.string.EXP_MALFORMED_URL);
			}

			switch (transaction.requestType)
			{
				// Same rollback as the parsed-error branch: a failed add is removed, and a failed
				// toggle is flipped back.
				case 163:

					ToDosCache.deleteToDo(((ToDoItem) transaction.extraInfo).id);
					HashMap<String, Object> status = new HashMap<String, Object>();
					status.put("errorString", errorString);
					status.put("item", transaction.extraInfo);
					Message msg = mHandler.obtainMessage(1, reqType,
							4, status);
					mHandler.sendMessage(msg);

					break;

				case 164:
					((ToDoItem) transaction.extraInfo).isCompleted = false;
					msg = mHandler.obtainMessage(1, reqType,
							4, errorString);
					mHandler.sendMessage(msg);
					break;

				case 165:

					((ToDoItem) transaction.extraInfo).isCompleted = true;
					msg = mHandler.obtainMessage(1,
							reqType, 4, errorString);
					mHandler.sendMessage(msg);
		            break;

				case 162:
				case 166:
				case 168:
				case 169:
				case 170:
				case 171:
					msg = mHandler.obtainMessage(1,
							reqType, 4, errorString);
					mHandler.sendMessage(msg);
					break;

				default:
					break;
			}

		}

		// Cleared for every request type and branch, not only for the two fetches that set it.
		isRequestPending = false;
		Log.d("ToDoListActivityOld", "cacheModified(): END");
		return result;
	}
	/**
	 * Only the first-load codes 162 and 169 swap the screen for the full loader. Refresh codes
	 * keep the list visible under the spinner.
	 */
	private void showLoading(int reqType) {
		if(reqType == 162 ||reqType == 169 ) {
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			findViewById(R.id.main_layout).setVisibility(View.GONE);
		}

	}
	/**
	 * Shows the failure or empty state for a request. Codes 162, 169 and 170 show the empty view,
	 * 166 shows it only when pendingList is empty, and 163 toasts. Codes without a case, such as
	 * 164, 165, 168 and 171, show nothing here.
	 */
	private void showError(int reqType, String errorMsg)
	{
		TextView mEmptyText;

		switch (reqType)
		{
			case 162:
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				mEmptyText = (TextView) findViewById(R.id.no_todo_available);
				todoRecycler.setEmptyView(mEmptyText);
				refreshAdapter(false);
				break;
			case 163:
				MAToast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
				break;
			case 169:
				showNoCompletedTodos();
				break;
			case 170:
				swipeRefreshLayout.setRefreshing(false);
				mEmptyText = (TextView) findViewById(R.id.no_todo_available);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				mEmptyText.setText(R.string.no_completed_todos);
				todoRecycler.setEmptyView(mEmptyText);
				refreshAdapter(false);
				break;

			case 166:
				swipeRefreshLayout.setRefreshing(false);
				if(pendingList==null || pendingList.size() == 0) {
					findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
					mEmptyText = (TextView) findViewById(R.id.no_todo_available);
					todoRecycler.setEmptyView(mEmptyText);
					refreshAdapter(false);
				}
				break;
		}
	}

	/**
	 * Handles the messages posted by cacheModified (what 1) and by UIStale and updateCounts (what
	 * 2). Unhandled what-1 codes go to the base class.
	 */
	@Override
	public void handleUI(Message msg)
	{
		if (msg.what == 1)
		{
			switch (msg.arg1)
			{
				case 162:
				case 166:
					switch (msg.arg2)
					{
						case 3:
							if (msg.obj != null && msg.obj instanceof String) {
								String errMsg = (String) msg.obj;
								ToDosCache.setPendingToDoList(new ArrayList<>());
								limitToTen(ToDosCache.pendingToDos);
								Log.d("TODO", "______________________handleUI");
								showError(msg.arg1, errMsg);
							}
							else if (msg.obj != null && msg.obj instanceof HashMap)
							{
								HashMap<String, String> hm = (HashMap<String, String>) msg.obj;
								String text = hm.get("error2");

								ToDosCache.setPendingToDoList(new ArrayList<>());
								limitToTen(ToDosCache.pendingToDos);

								restoreRecentModels();
								showError(msg.arg1, text);
							}
							else
							{
								// Plain success: the pending toolbar is restored and
								// showResultState redraws for the request code.
								updateToolbarForFilter(0);
								showResultState(msg.arg1);
							}
							break;
						case 4:
							String errorMsg = (String) msg.obj;
							limitToTen(ToDosCache.pendingToDos);
							showError(msg.arg1, errorMsg);
							break;
					}
					// The swipe spinner stops after any pending-fetch message, whatever arg2 is.
					swipeRefreshLayout.setRefreshing(false);
					break;

				case 168:
					if (msg.arg2 == 3) {
						// After a reorder, success without a String redraws the adapter from
						// pendingList, which cacheModified already refilled.
						if (msg.obj != null && msg.obj instanceof String) {
							showError(msg.arg1, (String) msg.obj);
						} else {
							openGalleryPicker();
						}
					} else if (msg.arg2 == 4) {
						showError(msg.arg1, (String) msg.obj);
						// A failed reorder refetches the pending list, so the order the user
						// dragged is replaced by the server's order.
						fetchPendingTodos(162, false);
					}
					break;

				case 163:
					switch (msg.arg2) {
						case 3:
						// For an add, a HashMap with arg2 3 is the missing-id case. The list is
						// sorted again and the typed title is restored so the user can retry.
						if (msg.obj != null && msg.obj instanceof HashMap) {

							HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
							String errMsg = (String) hm.get("error7");


							ToDoItem item = (ToDoItem) hm.get("item");
							showError(msg.arg1, errMsg);
							ToDosCache.cleanUpPriority();
							ToDosCache.sortPending();
							limitToTen(ToDosCache.pendingToDos);
							restoreRecentModels();
							((EditText) findViewById(R.id.todo_edit)).setText(item.title);
						}
						else {

							showResultState(msg.arg1);

						}
						break;
						case 4:
							HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;

							String errMsg = (String) hm.get("errorString");


							ToDoItem item = (ToDoItem) hm.get("item");
							showError(msg.arg1, errMsg);
							// A failed add redraws whichever list is current and restores the
							// title. The item was already deleted in cacheModified.
							limitToTen(isCompletedShown ? ToDosCache.completedToDos : ToDosCache.pendingToDos);
							restoreRecentModels();
							((EditText) findViewById(R.id.todo_edit)).setText(item.title);
							break;
					}
					break;

				case 164:
					switch (msg.arg2) {
						case 4:
							String error = (String) msg.obj;
							restoreRecentModels();
							showError(msg.arg1, error);

							break;
						default:
							// After completing, the pending view is rebuilt from the master map so
							// the finished item drops out. On the completed view nothing changes.
							if (!isCompletedShown) {
								launchCameraCapture();
								restoreRecentModels();
							}
							break;
					}
					break;

				case 165:
					switch (msg.arg2) {
						case 4:

							String error = (String) msg.obj;
							restoreRecentModels();
							showError(msg.arg1, error);

							break;
						default:
							// After an undo, the completed view is rebuilt from master entries
							// still marked completed, so the undone item leaves it.
							if (isCompletedShown) {
								ArrayList<ToDoItem> list = new ArrayList<>();
								for (String key : ToDosCache.masterToDos.keySet()) {
									if (ToDosCache.masterToDos.get(key).isCompleted)
										list.add(ToDosCache.masterToDos.get(key));
								}
								ToDosCache.setcompletedToDoList(list);
								updateToolbarForFilter(1);
								limitToTen(ToDosCache.completedToDos);
								restoreRecentModels();
							}
							break;
					}
					break;

				case 169:
				case 170:
					switch (msg.arg2)
					{
						case 3:


							if (msg.obj != null && msg.obj instanceof String) {
								String errMsg = (String) msg.obj;
								ToDosCache.setcompletedToDoList(new ArrayList<>());
								limitToTen(ToDosCache.completedToDos);
								updateToolbarForFilter(1);
								showError(msg.arg1, errMsg);
							}
							else {
								updateToolbarForFilter(1);
								showResultState(msg.arg1);
							}
							break;
						case 4:
							String errorMsg = (String) msg.obj;
							limitToTen(ToDosCache.completedToDos);
							// Errors on the completed fetch keep the completed filter and its
							// toolbar, with whatever cache exists.
							isCompletedShown=true;
							updateToolbarForFilter(1);
							showError(msg.arg1, errorMsg);

							break;
					}
					swipeRefreshLayout.setRefreshing(false);
					break;

				case 171:
					if (msg.arg2 == 4) {
						showError(msg.arg1, (String) msg.obj);
						if (isCompletedShown)
							showLoading(169);
					} else {
						// Success empties the cached completed list before drawing. The completed
						// list is then refetched after success and failure alike.
						ToDosCache.clearCompletedToDos();
						if (isCompletedShown)
						{
							limitToTen(ToDosCache.completedToDos);
							Log.d("TODO", "______________________onoptionsitemselected");
							restoreRecentModels();
						}
					}
					fetchCompletedTodos(169, false);

					break;

				case 452:
					updateDialogData();
					break;

				// The colleague's pending list is drawn only if the pending filter is still
				// chosen. The loaders and spinner stop either way.
				case 453:
					swipeRefreshLayout.setRefreshing(false);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					toolbar.hideProgressLoaderInUI();
					updateToolbarForFilter(isCompletedShown ? 1 : 0);
					toolbar.setDownIcon();
					if (!isCompletedShown) {
						limitToTen(ToDosCache.pendingToDosOther);
						if (searchEditText != null)
							searchEditText.setText("");
						restoreRecentModels();
					}
					break;

				case 454:
					swipeRefreshLayout.setRefreshing(false);
					toolbar.hideProgressLoaderInUI();
					updateToolbarForFilter(isCompletedShown ? 1 : 0);
					toolbar.setDownIcon();
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					// When the colleague has no completed to-dos, or the pending filter was chosen
					// meanwhile, the completed list is still copied into pendingList but the empty
					// view is shown.
					if (ToDosCache.completedToDosOther.size() <= 0 || !isCompletedShown) {
						limitToTen(ToDosCache.completedToDosOther);
						showNoCompletedTodos();
					} else {
						limitToTen(ToDosCache.completedToDosOther);
						if (searchEditText != null)
							searchEditText.setText("");
						restoreRecentModels();
					}
					break;

				default:
					super.handleUI(msg);
					break;
			}
		}else if(msg.what == 2){
			switch (msg.arg1){
				// Unread counts changed, so the toolbar badge is refreshed from
				// Cache.feedUnreadCount.
				case -133:
					if (toolbar != null) {
						toolbar.setWhatsNewIcon(activityRef.get(),Cache.feedUnreadCount, MAConversationCache.getInstance().convUnreadCount);
					}
					break;
				case -130:
					// A full refresh of the current list, plus a new share-user request for the
					// filter dialog.
					hardRefresh();
					RequestUtility.getToDoShareUserRequest(activityRef.get());

					break;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		Log.d("ToDoListActivityOld", "onItemClick(): BEGIN");

		if(i != -1 && pendingList.get(i) instanceof ToDoItem){
			isActivityPerformed = true;
			ToDoItem todoItem = (ToDoItem) pendingList.get(i);

			Intent intent = new Intent(getApplicationContext(),
					ToDoListActivityOld.class);
			intent.putExtra("todo_id", todoItem.id);
			startActivity(intent);
		}
		Log.d("ToDoListActivityOld", "onItemClick(): END");


	}

	/**
	 * Asks for confirmation first. Only "yes" queues the clear request (code 171), whose reply
	 * handleUI uses to empty and refetch the completed list.
	 */
	private void clearCompletedList()
	{
		final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),"",
				getString(R.string.clear_all_todo_msg));
		dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Transaction transaction = new Transaction(1, "GET",
								CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "todos/clear_completed.json"),
								Utility.getCookie(),
								171, new String[] { Engage.sessionId },
								Cache.responseHandler, activityRef.get(), null, 1);
						TransactionQManager.getInstance().addRoRToQueue(transaction);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Dismiss Dialog
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.title).setVisibility(View.GONE);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Speech result: the first match is appended after a space. For example, "Call" plus "mom"
		// gives "Call mom", and an empty field gives " mom".
		if (requestCode == 12345 && resultCode == RESULT_OK)
		{
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			Log.d("", "" + thingsYouSaid);
			if (thingsYouSaid != null && thingsYouSaid.size() > 0)
			{
				EditText mET = (EditText) findViewById(R.id.todo_edit);
				mET.setText(CommonHelpers.newBuilderFromStrings(mET.getText().toString(), " ").append(thingsYouSaid.get(0)).toString());
			}
			Log.d("ToDoListActivityOld", "code ONACTIVITY FOR RESULT");
		}
		else if (requestCode == 700 && resultCode == RESULT_OK && isOtherUserMode == MINE)
		{
			if(isCompletedShown) {
				updateToolbarForFilter(1);

				limitToTen(ToDosCache.completedToDos);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						fetchCompletedTodos(169, false);

					}
				}, 1000);
			}else {
				launchCameraCapture();
			}
			restoreRecentModels();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View view)
	{
		Log.d("ToDoListActivityOld", "onClick() BEGIN");
		if (view.getId() == R.id.audio_btn)
		{
			// Speech input starts only when some activity handles ACTION_RECOGNIZE_SPEECH.
			// Otherwise a toast says the recognizer is missing.
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

			if (activities.size() == 0)
			{
				MAToast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT);
			}
			else
			{
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

				this.startActivityForResult(intent, 12345);
			}
		}
		else if (view.getId() == R.id.add_btn)
		{
			// Without a network, tapping add does nothing and shows no message.
			if (Utility.isNetworkAvailable(activityRef.get()))
			{
				EditText et = findViewById(R.id.todo_edit);
				String text = et.getText().toString();


				if (text.length() > 0)
				{
					ToDoItem item = new ToDoItem(CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString("")), text, 0,
							ToDosCache.newTodoAddPosition == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE, System.currentTimeMillis(), false);
					item.underProcessing = true;

					Transaction transaction = new Transaction(1, "POST",
							CommonHelpers.appendTwoAndString(new StringBuilder(), Constants.JSON_GET_URL, "todos.json"),
							Utility.getCookie(), 163,
							new String[] { Engage.sessionId, item.title, CommonHelpers.concatStringInt("", 0) },
							Cache.responseHandler, activityRef.get(), item, 1);
					TransactionQManager.getInstance().addRoRToQueue(transaction);


					// The item goes into the cache before the reply, so it appears at once.
					// cacheModified later renames or removes it.
					ToDosCache.insertToPending(item, ToDosCache.pendingToDos.size() -1);
					// On the completed view, the new pending item is not drawn; the completed list
					// is simply shown again.
					if (!isCompletedShown)
					{
						ToDosCache.sortPending();
						limitToTen(ToDosCache.pendingToDos);
						updateToolbarForFilter(0);
					}
					else
					{
						limitToTen(ToDosCache.completedToDos);
						updateToolbarForFilter(1);
					}
					restoreRecentModels();
					et.setText("");
					Utility.hideKeyboard(activityRef.get());
				}
				else
				{
					MAToast.makeText(getApplicationContext(),
							R.string.str_enter_text, Toast.LENGTH_SHORT);
				}
			}
		}
		else if(view.getId() == R.id.activity_title_logo|| view.getId() == R.id.app_header_logo)
		{
			storeRecentModels();
			mMenuDrawer.toggleMenu();
		}else if(view.getId() == R.id.todo_list_item_id){

			Object tag = view.getTag();
			Log.d("ToDoListActivityOld", "onClick() tag " + tag);
			isActivityPerformed = true;
			// A row's tag is a TextView whose own tag is the to-do id. The own master map is
			// checked first, then the colleague's.
			String id = (String) ((TextView) tag).getTag();

			CommonHelpers.logDConcatTwo("onClick() id ", id, "ToDoListActivityOld");
			ToDoItem titem = ToDosCache.masterToDos.get(id);
			if(titem == null){
				titem = ToDosCache.masterToDosOther.get(id);
			}
			Log.d("ToDoListActivityOld", "onClick() item " + titem);
			if (titem != null)
			{
				CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onClick() item.underProcessing "), titem.underProcessing,
						"ToDoListActivityOld");
				// Clickable items open a web view of the server's launch page, built from
				// Engage.domain, Engage.url and the item id.
				if(titem.isClickable){

					Intent intentWebView = new Intent(activityRef.get(), BaseWebView.class);
					String todourl = CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("https://").append(Engage.domain).append(".").append(Engage.url)
							.append("/user/todos/"), titem.id, "/launch_todo.json?is_device=true");
					Log.d(ToDoListActivityOld.class.getSimpleName(), "todo Clickable url: " + todourl);
					intentWebView.putExtra("url", todourl);
					intentWebView.putExtra("headertitle", "");
					intentWebView.putExtra("showHeaderBar", true);
					isActivityPerformed = true;
					startActivity(intentWebView);

				}else if (!titem.underProcessing)
				{
						Intent detailsIntent = new Intent(getApplicationContext(), ToDoDetailsActivity.class);
						detailsIntent.putExtra("todo_id", titem.id);
						startActivityForResult(detailsIntent, 700);
					}
			}
		}
		else if(view.getId() == R.id.image_action_btn){
			// The action button's tag is the drawable it shows: refresh reloads, and "more" opens
			// the options popup.
			int resID = (int)view.getTag();
			if (resID == R.drawable.ic_refresh) {
				hardRefresh();
			}else if(resID == R.drawable.more_action){
				final ArrayList<Integer> optionResIds = new ArrayList<Integer>();
				// "Clear completed" is offered only on the own completed list. Manage sections and
				// refresh are always there.
				if(isCompletedShown && isOtherUserMode ==MINE) {
					optionResIds.add(R.string.str_clear_completed);
				}
				optionResIds.add(R.string.str_manage_sections);
				optionResIds.add(R.string.refresh_feed_menu);

				final int []ids = new int[optionResIds.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = optionResIds.get(i);
				}
				moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ids, activityRef.get(),new MoreOptionsItemClickListener(), getString(R.string.share_an_update));
				View headerView = findViewById(R.id.image_action_btn);
				moreOptionsPopup.showAtLocation(headerView, Gravity.RIGHT|Gravity.TOP,(int)getResources().getDimension(R.dimen.arrow_padding), (int)((getResources().getDimension(R.dimen.headerbar_height))/2)+(int)getResources().getDimension(R.dimen.arrow_padding));
			}
		}else if(view.getId() == R.id.activity_title || view.getId() == R.id.activity_title_img){
			// Filter dialog with pending, completed, "my to-dos" and the users who share with me.
			// Checkmarks mark the current filter and mode.
			filterDialog = new Dialog(activityRef.get());
			filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			filterDialog.setContentView(R.layout.todo_filter_action);
			filterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			filterDialog.setCanceledOnTouchOutside(true);
			filterDialog.findViewById(R.id.pending_todo).setOnClickListener(activityRef.get());
			filterDialog.findViewById(R.id.completed_todo).setOnClickListener(activityRef.get());
			filterDialog.findViewById(R.id.my_todos).setOnClickListener(activityRef.get());

			if(isCompletedShown){
				((TextView)filterDialog.findViewById(R.id.completed_todo)).setCompoundDrawablesWithIntrinsicBounds(0,0,
						R.drawable.checkmark,0);
				UiUtility.setTextViewDrawableColor((TextView)filterDialog.findViewById(R.id.completed_todo), R.color.theme_color,
						activityRef.get());
				((TextView)filterDialog.findViewById(R.id.pending_todo)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}else {
				((TextView)filterDialog.findViewById(R.id.completed_todo)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,
						0);
				((TextView)filterDialog.findViewById(R.id.pending_todo)).setCompoundDrawablesWithIntrinsicBounds(0,0,
						R.drawable.checkmark,0);
				UiUtility.setTextViewDrawableColor((TextView)filterDialog.findViewById(R.id.pending_todo), R.color.theme_color,
						activityRef.get());
			}
			((TextView)filterDialog.findViewById(R.id.my_todos)).setText(String.format(getString(R.string.str_my_per), ConfigurationCache.ToDoLabel));
			if (isOtherUserMode==MINE) {
				((TextView)filterDialog.findViewById(R.id.my_todos)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);
				UiUtility.setTextViewDrawableColor((TextView)filterDialog.findViewById(R.id.my_todos), R.color.theme_color, activityRef.get());
			}else {
				((TextView)filterDialog.findViewById(R.id.my_todos)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
			RecyclerView userList = filterDialog.findViewById(R.id.userList);
			userList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
			userList.addItemDecoration(new
					   SimpleDividerItemDecoration(activityRef.get()));
			shareUserAdapter = new ShareUserAdapter();
			userList.setAdapter(shareUserAdapter);
			// Cached share users show at once. Otherwise the progress view stays until
			// updateDialogData runs for code 452.
			if (!ToDosCache.shareUser.isEmpty()){
				userList.setVisibility(View.VISIBLE);
				filterDialog.findViewById(R.id.progress).setVisibility(View.GONE);
			}
			WindowManager.LayoutParams layoutParams = filterDialog.getWindow().getAttributes();
			// Before layout, the toolbar height is 0, so the header-bar dimension is used to place
			// the dialog under it.
			float yPosition = toolbar.toolbar.getHeight();
			if(yPosition == 0)
				yPosition = getResources().getDimension(R.dimen.headerbar_height);
			int location[] = new int[2];
			toolbar.toolbar.getLocationInWindow(location);
			layoutParams.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
			layoutParams.x = location[0]- 5;
			layoutParams.y = (int) (yPosition) ;
			filterDialog.setOnDismissListener(new ToDoListDialogDismissListener(this));
			if(ToDosCache.shareUser.isEmpty() && !ToDosCache.isShareUserReqSend){
				RequestUtility.getToDoShareUserRequest(activityRef.get());
			}
			filterDialog.show();
		}else if (view.getId() == R.id.otherUser){
			EngageUser user = (EngageUser) view.getTag();
			// Choosing the user already shown only closes the dialog. A new user empties the
			// colleague caches and loads the current filter for them.
			if (!ToDosCache.selectedUserId.equals(user.id)){
				ToDosCache.selectedUserId = user.id;
				ToDosCache.pendingToDosOther.clear();
				ToDosCache.toDoPriorityOther.clear();
				ToDosCache.completedToDosOther.clear();
				ToDosCache.toDoPriorityMasterOther.clear();
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				todoRecycler.setVisibility(View.GONE);
				isOtherUserMode = OTHER;
				handleListFilterActions(isCompletedShown? 1 :0);
			}
			if (filterDialog!=null)
				filterDialog.dismiss();
		}else if(view.getId() == R.id.pending_todo){
			if (filterDialog!=null)
				filterDialog.dismiss();
			// In OTHER mode the list is hidden behind the loader until the colleague's reply
			// arrives.
			if(isOtherUserMode == OTHER){
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				todoRecycler.setVisibility(View.GONE);
			}
			handleListFilterActions(0);

		}else if(view.getId() == R.id.completed_todo){
			if (filterDialog!=null)
				filterDialog.dismiss();
			if(isOtherUserMode == OTHER){
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				todoRecycler.setVisibility(View.GONE);
			}
			handleListFilterActions(1);
		}else if(view.getId() == R.id.my_todos){
			if (filterDialog!=null)
				filterDialog.dismiss();
			// Back to the user's own list, keeping the pending or completed filter.
			ToDosCache.selectedUserId = "";
			isOtherUserMode = MINE;
			handleListFilterActions(isCompletedShown? 1: 0);
		}else {

			super.onClick(view);
		}
		Log.d("ToDoListActivityOld", "onClick() END");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
								   long id)
	{
		// Long presses are consumed here, so the adapter view takes no other long-click action.
		// Row drags are handled by touchHelperCallback.
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PushService pushService = PushService.getPushService();
		if (pushService != null)
		{
			// IM listener is removed while paused; onStart sets it again.
			pushService.setGotIMListener(null);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With the new menu version no options menu is shown; the "more" popup replaces it.
		if(isNewMenuVersion){
			return false;
		}
		MenuInflater mi = getMenuInflater();
		// The menu is rebuilt each time so clear_completed follows isCompletedShown.
		// restoreRecentModels triggers this through invalidateOptionsMenu.
		menu.clear();
		mi.inflate(R.menu.feeds_list_menu, menu);
		updateMenuItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The checkbox tag is the row's TextView, whose tag is the id. Only the own master map is
		// searched, so nothing happens for ids it doesn't hold, and nothing happens offline.
		CheckBox checkbox = (CheckBox) buttonView;
		TextView tv = (TextView) checkbox.getTag();
		ToDoItem item = ToDosCache.masterToDos.get(tv.getTag());

		if (isChecked)
		{
			if (item != null && Utility.isNetworkAvailable(activityRef.get()))
			{
				// The flag changes before the request. cacheModified flips it back when complete
				// fails.
				item.isCompleted = true;

				Transaction transaction = new Transaction(1, "GET",
						CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("todos/"), item.id,
								"/mark_completed.json"), Utility.getCookie(),
						164, new String[] { Engage.sessionId },
						Cache.responseHandler, activityRef.get(), item, 1);
				TransactionQManager.getInstance().addRoRToQueue(transaction);

				// A zero-distance, zero-duration animation repeated once per character is used as
				// a timer. Each repeat widens the strikethrough by one character: for "Milk" the
				// span grows from 0 to 4 characters.
				TranslateAnimation strikeAnimation = new TranslateAnimation(0, 0, 0, 0);
				strikeAnimation.setDuration(0l);
				strikeAnimation.setRepeatCount(tv.getText().length());

				strikeAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					private int i = 0;
					private StrikethroughSpan strikethroughSpan;
					private Spannable text;

					@Override
					public void onAnimationStart(Animation animation)
					{
						strikethroughSpan = new StrikethroughSpan();
						// The view's text must be Spannable for this cast and for setSpan.
						text = (Spannable) tv.getText();
						text.setSpan(strikethroughSpan, 0, i,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						tv.setTextColor(getResources().getColor(R.color.grey_about));
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						i++;

						if (text != null)
						{
							if (i > text.length())
								return;

							text.setSpan(strikethroughSpan, 0, i,
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});

				tv.startAnimation(strikeAnimation);
			}
		}
		else
		{
			if (item != null && Utility.isNetworkAvailable(activityRef.get()))
			{
				item.isCompleted = false;

				Transaction transaction = new Transaction(1, "GET",
						CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("todos/"), item.id,
								"/undo_complete.json"),
						Utility.getCookie(), 165,
						new String[] { Engage.sessionId }, Cache.responseHandler,
						activityRef.get(), item, 1);
				TransactionQManager.getInstance().addRoRToQueue(transaction);



				// Setting the text back as a plain String drops the strikethrough span.
				String text = tv.getText().toString();
				tv.clearAnimation();
				tv.setText(text);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open or opening drawer first. Otherwise it finishes, and unless the
		// landing page is "IDEA" it first selects the stored landing-page index in the drawer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != getParent()) {
				getParent().onKeyDown(keyCode, event);
			}

			if (mMenuDrawer != null) {
				int drawerState = mMenuDrawer.getDrawerState();
				if (drawerState == MenuDrawer.STATE_OPEN
						|| drawerState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
					return true;
				}
				String landingPage = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("domain_landing_page", "D");
				if(landingPage.equalsIgnoreCase("IDEA")){
					finish();

				}else {

					int index = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
					MenuDrawer.setSelectedIndex(index);
					Utility.setActiveScreenPosition(activityRef.get(), index);
					isActivityPerformed = true;
					finish();

				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMoreClick() {
		String[] options = Utility.getAppsRelatedShareActions(activityRef.get(), "To-Dos", true);
		Utility.openComposeDialog(activityRef.get(), new ArrayList<String>(Arrays.asList(options))).show();
	}

	@Override
	public void UIStale(int feedUnreadCount) {
		// Only the value 135 triggers an automatic refresh, and only when to-dos are not the
		// landing page.
		if(feedUnreadCount == 135){
			if(!isLandingPageTodo) {
				Message msg = mHandler.obtainMessage(2, -130, -130);
				mHandler.sendMessage(msg);
			}
		}
	}
	@Override
	public void updateCounts() {
		// Posted through the handler so the badge update runs in handleUI.
		Message msg = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(msg);
	}
	@Override
	public void updateWhatsNewChats() {

	}

	@Override
	public void gotPush(HashMap hm)
	{
		CommonHelpers.logWithMap("gotPush - begin -", hm, "TodoListActivity");
		// Push types 1, 3 and 5 refresh the notification list. Other types and maps without
		// "pushType" are ignored.
		if (hm != null && hm.size() > 0 && hm.containsKey("pushType"))
		{
			switch (((Integer) hm.get("pushType")).intValue())
			{
				case 1:
				case 3:
				case 5:
					int push_type =  ((Integer) hm.get("pushType")).intValue();
					updateNotificationList(push_type);
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Press fades the compose button and cancel restores it. On release, the compose dialog
		// opens when CommonHelpers.animateViewId returns the button's id. Every touch on any view
		// returns true.
		if(v.getId() == R.id.compose_btn){
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
					break;
				case MotionEvent.ACTION_CANCEL:
					v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
					break;
				case MotionEvent.ACTION_UP:
					if(CommonHelpers.animateViewId(1f, 0.5f, v) == R.id.compose_btn){
						final Dialog dialog = Utility.openComposeDialog(activityRef.get(), composeOptions);
						dialog.show();
					}

					break;
				default:
					break;
			}




		}else{
			super.onTouch(v, event);
		}
		return true;
	}

	/**
	 * Compose options for the "To-Dos" context; the button is hidden when this is empty.
	 */
	private ArrayList<String> updateUniversalComposeOptions(){
		String[] options = Utility.getAppsRelatedShareActions(activityRef.get(), "To-Dos", false);
		return new ArrayList<String>(Arrays.asList(options));
	}

	/**
	 * Pushes pendingList into whichever adapter exists. With none it returns, and the first
	 * adapter is created by refreshAdapter.
	 */
	private  void openGalleryPicker(){
		if (todoAdapter!=null) {
			todoAdapter.updateList(pendingList);
			todoAdapter.notifyDataSetChanged();
		}else if (todoAdapterNew == null) {
			return;
		} else{
			todoAdapterNew.updateList(pendingList);
			todoAdapterNew.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the swipe spinner even when a request is already pending, but then sends nothing. MINE
	 * uses currentFilterIndex to choose the list; OTHER uses isCompletedShown.
	 */
	private void hardRefresh(){
		if(swipeRefreshLayout!=null) {
			swipeRefreshLayout.setRefreshing(true);
		}
		if(!isRequestPending){
			if(isOtherUserMode ==MINE){

				if(currentFilterIndex == 0)
					fetchPendingTodos(162,true);
				else
					fetchCompletedTodos(169,true);
			}else {
				if (isCompletedShown)
					RequestUtility.getCompletedTodoListOther(activityRef.get(), ToDosCache.selectedUserId);
				else
					RequestUtility.getPendingToDoListOther(activityRef.get(), ToDosCache.selectedUserId);
			}
		}
	}

	private void showResultState(int reqType){
		switch (reqType) {
			case 162:
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

				Log.d("TODO", "______________________showsuccessResults 1");

				// When an adapter already exists, it is updated in place and restoreRecentModels
				// is skipped. The first load falls through so restoreRecentModels creates the
				// adapter.
				if(todoAdapter!=null || todoAdapterNew !=null){
					openGalleryPicker();
					return;
				}
				break;
			case 163:
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.no_todo_available).setVisibility(View.GONE);
				((EditText) findViewById(R.id.todo_edit)).setText("");
				Log.d("TODO", "______________________showsuccessResults 2");

				// After a successful add, priorities are tidied and pending is sorted again so the
				// item takes its server position.
				ToDosCache.cleanUpPriority();
				ToDosCache.sortPending();
				limitToTen(ToDosCache.pendingToDos);

				break;
			case 166:
			case 170:
				swipeRefreshLayout.setRefreshing(false);
				Log.d("TODO", "______________________showsuccessResults 3");

				break;
			case 169:
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

				Log.d("TODO", "______________________showsuccessResults 4");

				break;
			// Codes without a case return without redrawing.
			default:
				return;

		}

		restoreRecentModels();
	}

	/**
	 * Copies every entry of items into pendingList in order, so the adapters bound to pendingList
	 * see it after the next notify. For example, with pendingPriority 2 and items [Priority 1,
	 * item, Priority 2, item], pendingPriority becomes 2, the index of the "Priority 2" header.
	 */
	private void limitToTen(ArrayList<ToDoModel> items) {
		pendingList.clear();
		pendingList.addAll(items);
		if(pendingPriority!=-1){
			for (int i=0; i<items.size(); i++){
				if(items.get(i) instanceof ToDoItem.Priority && pendingPriority == ((ToDoItem.Priority)items.get(i)).priority){
					pendingPriority = i;
					break;
				}
			}
		}

	}

	/**
	 * Picks the empty view or the list for the current filter, then redraws and asks for the
	 * options menu to be rebuilt. The pending view counts up to four rows as empty for the
	 * empty-view setup; the completed view counts only zero rows.
	 */
	private void restoreRecentModels(){
		if(isCompletedShown){

			if(pendingList == null || pendingList.size()<=0) {
				Log.d("TODO", "______________________INSIDE  BuildListUi isCompletedShown ttrue size<=0 ,call buildToDOList");
				TextView mEmptyText;
				mEmptyText = findViewById(R.id.no_todo_available);
				todoRecycler.setEmptyView(mEmptyText);
			} else {
				todoRecycler.setVisibility(View.VISIBLE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

				findViewById(R.id.no_todo_available).setVisibility(View.GONE);
				Log.d("TODO", "______________________INSIDE  BuildListUi isCompletedShown ttrue size>0 ,call buildToDOList");
			}
		}else {
			if(pendingList == null || pendingList.size()<=4) {
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				TextView mEmptyText;
				mEmptyText = findViewById(R.id.no_todo_available);
				Log.d("TODO", "______________________INSIDE  BuildListUi isCompletedShown FALSE size <= 4 ,call buildToDOList");
				todoRecycler.setEmptyView(mEmptyText);

				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

			} else {
				todoRecycler.setVisibility(View.VISIBLE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

				findViewById(R.id.no_todo_available).setVisibility(View.GONE);
				Log.d("TODO", "______________________INSIDE  BuildListUi isCompletedShown FALSE size > 4 ,call buildToDOList");

			}
		}

		refreshAdapter(false);
		GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
	}


	/**
	 * Creates the adapter once, bound to pendingList or filteredList. Later calls swap its list
	 * and notify. The mode goes to the new adapter each time so row behaviour follows MINE or
	 * OTHER.
	 */
	private void refreshAdapter(boolean withFilterList){
		todoRecycler.setVisibility(View.VISIBLE);
		if(useNewAdapter){
			if (todoAdapterNew == null) {
				todoAdapterNew = !withFilterList ? new ToDoRecyclerAdapterNew(pendingList, new WeakReference<>(this), activityRef.get(), activityRef.get())
						:new ToDoRecyclerAdapterNew(filteredList, new WeakReference<>(this), activityRef.get(), activityRef.get());
				todoAdapterNew.setMode(isOtherUserMode);
				todoAdapterNew.setListener(activityRef.get());
				todoRecycler.setAdapter(todoAdapterNew);
			} else {
				todoAdapterNew.updateList(!withFilterList ? pendingList : filteredList);

				todoAdapterNew.notifyDataSetChanged();
				todoAdapterNew.setMode(isOtherUserMode);

			}
			// One-shot scroll to the header index that limitToTen found, then pendingPriority is
			// reset so later redraws don't jump.
			if(pendingPriority!=-1){
				todoRecycler.scrollToPosition(pendingPriority);
				pendingPriority = -1;
			}
		}else {
			if (todoAdapter == null) {
				todoAdapter = !withFilterList ? new ToDoRecyclerAdapter(pendingList, activityRef, activityRef.get())
						: new ToDoRecyclerAdapter(filteredList, activityRef, activityRef.get());
				todoRecycler.setAdapter(todoAdapter);
			} else {
				todoAdapter.updateList(!withFilterList ? pendingList : filteredList);
				todoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Long-press drag reordering. Header rows can't be dragged, moves into restricted rows are
	 * refused, and the final drop is saved through commitMove when clearView runs.
	 */
	ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {

		@Override
		public int getMovementFlags(RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder) {
			// Priority header rows get drag directions only in the idle state, so they can't be
			// picked up.
			if(useNewAdapter){
				if(todoAdapterNew.itemList.get(viewHolder.getPosition()) instanceof ToDoItem.Priority){

					return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE,ItemTouchHelper.UP|ItemTouchHelper.DOWN) ;
					// only if the model is of type priority

				}
			}else{
				if(todoAdapter!=null && todoAdapter.itemList.get(viewHolder.getPosition()) instanceof ToDoItem.Priority){
					return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE,ItemTouchHelper.UP|ItemTouchHelper.DOWN) ;
					// only if the model is of type priority

				}
			}
			// Pull-to-refresh is turned off while a row may be dragged, so vertical drags don't
			// start a refresh. clearView turns it back on.
			if(swipeRefreshLayout!=null) {
				swipeRefreshLayout.setEnabled(false);
			}
			return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
		}


		@Override
		public boolean onMove(RecyclerView recyclerView,
							  RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {

			final int fromPos = dragged.getAdapterPosition();
			final int toPos = target.getAdapterPosition();
			if(useNewAdapter){
				// Refuses to move a header, a restricted item, or onto a restricted item. The
				// later checks also look at the row above the target.
				if(todoAdapterNew.itemList.get(fromPos) instanceof ToDoItem.Priority){
					return  false;
				}else if(todoAdapterNew.itemList.get(fromPos) instanceof  ToDoItem && ((ToDoItem)todoAdapterNew.itemList.get(fromPos)).isRestrict){
				    return  false;
				}else if(todoAdapterNew.itemList.get(toPos) instanceof  ToDoItem && ((ToDoItem)todoAdapterNew.itemList.get(toPos)).isRestrict){
					return  false;
				}

				if (toPos - 1 > 0) {
					if (todoAdapterNew.itemList.get(toPos) instanceof ToDoItem) {
						if (((ToDoItem) todoAdapterNew.itemList.get(toPos)).isRestrict)
							return false;
					}else {
						if (todoAdapterNew.itemList.get(toPos - 1) instanceof ToDoItem) {
							if (((ToDoItem) todoAdapterNew.itemList.get(toPos - 1)).isRestrict)
								return false;
						}else if(todoAdapterNew.itemList.get(toPos) instanceof ToDoItem.Priority
								&& ((ToDoItem.Priority)todoAdapterNew.itemList.get(toPos)).is_restrict){
						} else if(todoAdapterNew.itemList.get(toPos -1) instanceof ToDoItem.Priority
								&& ((ToDoItem.Priority)todoAdapterNew.itemList.get(toPos-1)).is_restrict)
							return false;
					}
				}
				if (toPos < todoAdapterNew.itemList.size()) {
					if(toPos!=fromPos){
						if(todoAdapterNew.itemList.get(toPos) instanceof ToDoItem.Priority && ((ToDoItem.Priority)todoAdapterNew.itemList.get(toPos)).is_restrict)
							return false;
						if(todoAdapterNew.itemList.get(toPos) instanceof ToDoItem && ((ToDoItem)todoAdapterNew.itemList.get(toPos)).isRestrict)
							return false;
					}
				}
			}else{
				if(todoAdapter!=null && todoAdapter.itemList.get(fromPos) instanceof ToDoItem.Priority){
					todoAdapter.notifyDataSetChanged();
					return  false;
				}
			}
			// A drop onto the first row is accepted but nothing is moved or recorded.
			if (toPos == 0)
				return true;

			// Only the first source position is kept for the whole drag, while dragToPosition
			// follows each step. For example, dragging from 5 past 4 to 3 records 5 and 3.
			if(dragFromPosition == -1){
				dragFromPosition = fromPos;
			}

			dragToPosition = toPos;

			if(useNewAdapter){
				// The adapter list moves at once, and the cache is updated only when the drag
				// ends.
				todoAdapterNew.itemList.add(toPos,todoAdapterNew.itemList.remove(fromPos));
				todoAdapterNew.notifyItemMoved(fromPos, toPos);
			}else {
				if (todoAdapter != null) {
					todoAdapter.itemList.add(toPos,todoAdapter.itemList.remove(fromPos));
					todoAdapter.notifyItemMoved(fromPos, toPos);
				}
			}
			if(dragged.itemView.findViewById(R.id.icon)!=null)
				dragged.itemView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			return true;
		}

		private void commitMove(int from, int to) {

			if(from !=-1 && to !=0){
				Log.e("reallyMoved: ", from+" "+to);
				if(useNewAdapter){
					if(todoAdapterNew.itemList.get(to) instanceof ToDoItem){
						ToDoItem item = (ToDoItem) todoAdapterNew.itemList.get(to);
						if(item.isRestrict){
							return;
						}
						ToDosCache.pendingToDos.remove(item);
						ToDosCache.pendingToDos.add(to, item);
						ToDoItem itemToSend = ToDosCache.getNewPositionWithItem(item);
						reorderItemRequest(itemToSend);
						Collections.swap(todoAdapterNew.itemList, to,to);
					}else {
						return;
					}
				}else {

					if (todoAdapter.itemList.get(to) instanceof ToDoItem) {
						ToDoItem item = (ToDoItem) todoAdapter.itemList.get(to);
						ToDosCache.pendingToDos.remove(item);
						ToDosCache.pendingToDos.add(to, item);
						ToDoItem itemToSend = ToDosCache.getNewPositionWithItem(item);
						reorderItemRequest(itemToSend);
						Collections.swap(todoAdapter.itemList, to,to);
					} else
						return;
				}
			}
		}

		// Start and end of the current drag; -1 means no move yet. clearView resets both.
		private int dragFromPosition = -1;
		private int dragToPosition = -1;

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void clearView(RecyclerView recyclerView,
							  RecyclerView.ViewHolder viewHolder) {

			// A drag that ends where it began, or on a header row, is not saved.
			if (useNewAdapter && dragFromPosition != -1 && dragToPosition != -1 && dragFromPosition != dragToPosition
					&& !(todoAdapterNew.itemList.get(dragToPosition) instanceof ToDoItem.Priority)) {
				commitMove(dragFromPosition, dragToPosition);
			} else if (dragFromPosition != -1 && dragToPosition != -1 && dragFromPosition != dragToPosition
					&& todoAdapter != null && todoAdapter.itemList != null
					&& !(todoAdapter.itemList.get(dragToPosition) instanceof ToDoItem.Priority)) {
				commitMove(dragFromPosition, dragToPosition);
			}
			dragFromPosition = -1;
			dragToPosition = -1;
			if(swipeRefreshLayout !=null)
				swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setEnabled(true);
			if(viewHolder.itemView.findViewById(R.id.icon)!=null)
				viewHolder.itemView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
		}
	};



	/**
	 * Sends the item's id, title, position and priority value with code 168. Its reply refills the
	 * pending list, and a failure refetches it.
	 */
	private void reorderItemRequest(ToDoItem item){
		Transaction transaction = new Transaction(1, "PUT",
				CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("todos/"), item.id, "/reorder.json"),
				Utility.getCookie(),
				168, new String[] { Engage.sessionId, item.id, item.title,
				CommonHelpers.newBuilderFromString("").append(item.position).toString(),
				CommonHelpers.newBuilderFromString("").append(item.priority.priority).toString() }, Cache.responseHandler, activityRef.get(), null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	class ShareUserAdapter extends RecyclerView.Adapter{

		ArrayList<EngageUser> users = new ArrayList<>();
		public ShareUserAdapter() {
			users.addAll(ToDosCache.shareUser);
		}

		class ShareUserViewHolder extends RecyclerView.ViewHolder{
			TextView nameText;
			public ShareUserViewHolder(View itemView) {
				super(itemView);
				nameText = itemView.findViewById(R.id.otherUser);
				// Name clicks go to the activity's onClick under R.id.otherUser.
				nameText.setOnClickListener(activityRef.get());
				nameText.setTextColor(activityRef.get().getResources().getColor(R.color.black));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activityRef.get())
					.inflate(R.layout.todo_share_user_item, parent, false);
			return new ShareUserViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ShareUserViewHolder vh = (ShareUserViewHolder) holder;

			EngageUser engageUser = users.get(position);
			vh.nameText.setText(engageUser.name);
			// The tag carries the EngageUser so onClick can read its id.
			vh.nameText.setTag(engageUser);

			// Only the colleague currently shown in OTHER mode gets the checkmark.
			if (isOtherUserMode == OTHER && ToDosCache.selectedUserId!=null &&  engageUser.id.equals(ToDosCache.selectedUserId)){

				vh.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.checkmark,0);
				UiUtility.setTextViewDrawableColor(vh.nameText, R.color.theme_color, activityRef.get());
			}else {
				vh.nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
		}

		@Override
		public int getItemCount() {
			return users.size();
		}
	}

	/**
	 * Runs for code 452 while the filter dialog is open. With no share users it hides the
	 * progress, heading and list; otherwise it refills the adapter and shows the list.
	 */
	public void updateDialogData(){
		if (filterDialog!=null && filterDialog.isShowing() && shareUserAdapter!=null){
			if (ToDosCache.shareUser.isEmpty()){
				filterDialog.findViewById(R.id.progress).setVisibility(View.GONE);
				filterDialog.findViewById(R.id.shareWithMe).setVisibility(View.GONE);
				filterDialog.findViewById(R.id.userList).setVisibility(View.GONE);
			}else {
				shareUserAdapter.users.clear();
				shareUserAdapter.users.addAll(ToDosCache.shareUser);
				shareUserAdapter.notifyDataSetChanged();
				filterDialog.findViewById(R.id.progress).setVisibility(View.GONE);
				filterDialog.findViewById(R.id.userList).setVisibility(View.VISIBLE);
			}
		}

	}
}
