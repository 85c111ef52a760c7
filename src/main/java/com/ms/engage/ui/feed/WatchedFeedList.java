/*
 * Shows the watched-feed list, filtered by a bookmark category chosen from a five-entry header
 * dropdown. handleListFilterActions maps positions 1 to 4 to "U", "I", "F" and "R", and position 0
 * means the unfiltered list. The position is persisted under "PINNED_SELECTED_POS".
 * selectedPosition then picks which Cache response flag is checked and which category goes into
 * requests. Lists are read from FeedsCache: myWatchedFeedsList for an empty category,
 * filterWatchedFeedsList keyed by letter otherwise. Each request sets requestPending.
 * cacheModified clears it and posts a message whose arg2 (3 success, 4 error) tells handleUI how
 * to redraw.
 */
package com.ms.engage.ui.feed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class WatchedFeedList extends FeedsList {

	private static final String TAG = WatchedFeedList.class.getSimpleName();
	/**
	 * Current category key; an empty string means the unfiltered list. It is reassigned from
	 * selectedPosition before each request and by loadFeedsForCategory.
	 */
	private String 				bookmarkCategory = "";
	/**
	 * Prevents overlapping requests. It is set whenever a request is queued and cleared only in
	 * cacheModified; refreshFeeds(true) ignores it.
	 */
	private boolean 						requestPending		= false;
	private PopupWindow 					moreOptionsPopup;
	/**
	 * Dropdown index 0 to 4; storeRecentModels treats any other value like 0.
	 */
	private int selectedPosition;
	private SharedPreferences prefs;
	
	@Override
	protected void clearData() {
	}

	@Override
	protected void customizeHeaderBar() {
		
		// customizeHeaderBar runs from onStart and again after the service starts, so existing
		// action views are removed before the buttons are added again.
		headerBar.removeAllActionViews();
		headerBar.setActivityName("", _instance.get(), true);

		// The dropdown label comes from restoreRecentModels, which reads the stored preference
		// rather than selectedPosition.
		headerBar.setDropDownButtonAction(getResources().getStringArray(R.array.bookmark_category_types), restoreRecentModels(), _instance.get());
		
		findViewById(R.id.compose_btn).setOnClickListener(_instance.get());
		Utility.setComposeBtnColor(_instance.get(), findViewById(R.id.compose_btn));

		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, _instance.get());
	}

	@Override
	public void onClick(final View v) {

		final int id = v.getId();
		// Logo taps close the screen, the action button opens the more-options popup, and every
		// other id falls through to FeedsList.
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		} else if (id == R.id.image_action_btn) {
			canShowPrompts();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public void handleListFilterActions(int position) {
		// The position must be stored before the dropdown is rebuilt below, because
		// restoreRecentModels reads the label from preferences.
		SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
		editor.putInt("PINNED_SELECTED_POS", position);
		selectedPosition = position;
		editor.commit();

		headerBar.hideProgressLoaderInUI();
		headerBar.setDropDownButtonAction(getResources().getStringArray(R.array.bookmark_category_types), restoreRecentModels(), _instance.get());

		// Position 0 shows the unfiltered cache at once and asks the server only while
		// Cache.allWatchedFeedRequestResponse is false. Positions 1 to 4 go through
		// isPasscodeExpired with their letter. Any other position only updates the stored value.
		if (position == 0) {
			loadFeedsForCategory("", false);
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
			if (!Cache.allWatchedFeedRequestResponse)
				requestWatchedFeeds(false);
		} else if (position == 1) {
			isPasscodeExpired("U");
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		} else if (position == 2) {
			isPasscodeExpired("I");
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		} else if (position == 3) {
			isPasscodeExpired("F");
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		} else if (position == 4) {
			isPasscodeExpired("R");
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	protected void onCreate(final Bundle arg0) {
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString(
				"onCreate() - begin").append(FeedsCache.myWatchedFeedsList), Cache.watchedFeedRequestResponse,
				"WatchedFeedsList");

		isMenuDrawerEnabled	= BaseActivity.isBottomNavigationOn;

		super.onCreate(arg0);
		// _instance is replaced after super.onCreate. Later code uses _instance.get() as context,
		// click listener and request owner.
		_instance 			= new WeakReference<>(this);
		prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());

		// Without a running service nothing is restored here; onServiceStartCompleted performs the
		// same restore of position and category.
		if (PushService.isRunning) {

			selectedPosition = prefs.getInt("PINNED_SELECTED_POS", 0);
			bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);

			final Intent 	fromNotification = getIntent();
			// A launch with extras forces a refresh when this position has no response yet or its
			// cached list exists but is empty. For example, with position 2, a true flag and an
			// empty "I" list, importantWatchedFeedRequestResponse is reset to false and a request
			// is sent. launchCameraCapture reads the bookmarkCategory set just above.
			if (fromNotification != null && fromNotification.getExtras() != null
					&& (!storeRecentModels() || launchCameraCapture())) {
				if(selectedPosition == 0) {
					Cache.watchedFeedRequestResponse = false;
				} else if(selectedPosition == 1) {
					Cache.urgentWatchedFeedRequestResponse = false;
				} else if(selectedPosition == 2) {
					Cache.importantWatchedFeedRequestResponse = false;
				} else if(selectedPosition == 3) {
					Cache.followWatchedFeedRequestResponse = false;
				} else if(selectedPosition == 4) {
					Cache.rememberWatchedFeedRequestResponse = false;
				}
				requestWatchedFeeds(true);
			}
			buildFeedsList(false);
		}
		Log.d("WatchedFeedsList", "onCreate() - end");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports a cancelled result before the default handling runs.
			setResult(RESULT_CANCELED);
			isActivityPerformed	= true;
			return super.onKeyDown(keyCode, event);
		}
		// A menu key press opens the popup and is then still passed to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			canShowPrompts();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch(item.getItemId()) {

			case android.R.id.home: {
				isActivityPerformed	= true;
				finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// Returns true without adding items; the extra actions are offered through the popup built
		// in canShowPrompts.
		return true;
	}

	@Override
	public void onResume() {

		super.onResume();		

		// Redraws the current category from cache on every resume. When offline, isCache is true,
		// so an empty list also shows the reload button.
		if(PushService.isRunning) {
			if (Utility.isNetworkAvailable(this))
				loadFeedsForCategory(bookmarkCategory, false);
			else 
				loadFeedsForCategory(bookmarkCategory, true);
		}
	}

	@Override
	public void onServiceStartCompleted() {

		super.onServiceStartCompleted();

		final Toolbar 	toolbar 		= findViewById(R.id.headerBar);
		toolbar.setVisibility(View.VISIBLE);

		headerBar	= new MAToolBar(_instance.get(), toolbar);
		customizeHeaderBar();

		// The full list is set first; buildFeedsList later replaces it with the restored
		// category's list through loadFeedsForCategory.
		setFeedsList(FeedsCache.myWatchedFeedsList);

		// After the service starts, the screen restores the stored dropdown position, so the
		// list matches the dropdown label.
		selectedPosition = prefs.getInt("PINNED_SELECTED_POS", 0);
		bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);
		// The request is skipped if one is already pending.
		requestWatchedFeeds(true);

		buildFeedsList(false);
	}

	@Override
	protected void onStart() {

		super.onStart();
		customizeHeaderBar();
	}

	@Override
	protected void refreshFeeds(boolean forceRefresh) {

		// The popup's refresh passes forceRefresh, so it can queue a request even while another is
		// pending.
		if(!requestPending || forceRefresh) {


			// The count of feeds already cached for the category is sent as the third parameter.
			// For example, 12 cached feeds gives "12". For an empty category, getFeedsForCategory
			// returns the whole list, so the value is the same.
			int initialLoad	= FeedsCache.myWatchedFeedsList.size();
			// With bookmarkCategory "U", the URL ends in
			// "?all_comments=N&exclude_dm=true&marked_as=U".
			String tempUrl = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N" + "&exclude_dm=true";
			bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);
			if(bookmarkCategory!=null){
				tempUrl += "&marked_as="+bookmarkCategory;
				initialLoad = getFeedsForCategory(bookmarkCategory).size();
			}

			final String[] params =	{
					Engage.sessionId,
					"0",
					CommonHelpers.concatStringInt("", initialLoad),
					"2",
					"",
					"Y"
			};
			// Posts what=2, arg1=-130 so that handleUI switches the screen to its loading state
			// before the request goes out.
			Message m = mHandler.obtainMessage(2, -130, -130);
			mHandler.sendMessage(m);
			// The response is routed to Cache.responseHandler, with this activity and the current
			// category attached to the transaction.
			final Transaction 	transaction = new Transaction( 1,"GET",	tempUrl, Utility.getCookie(),	47, params, Cache.responseHandler, _instance.get(), bookmarkCategory, 1);

			TransactionQManager.getInstance().addRoRToQueue(transaction);

			requestPending = true;
		}
	}

	@Override
	protected void sendOldFeedsRequest(final int feedsCount, final String feedId) {

		// Loads the next page. The updatedAt of the last loaded feed is the cursor: with
		// feedsCount 20 it is read from feedsList.get(19), and with 0 an empty string is sent.
		if(!requestPending) {
			bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);

			String updatedAt = feedsCount != 0 ? feedsList.get(feedsCount-1).updatedAt : "";

			RequestUtility.sendWatchedFeedRequest(_instance.get(), feedsCount, getApplicationContext(), bookmarkCategory, updatedAt);

			requestPending = true;
		}
	}

	@Override
	protected void setFeedsListState() {

		if(mSwipeRefreshLayout != null) {
			// The swipe spinner follows requestPending, unless the reload button is missing or
			// showing.
			if (findViewById(R.id.click_to_reload) == null || findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE ) return;
			mSwipeRefreshLayout.setRefreshing(requestPending);
		}
	}
	@Override
	protected void buildFeedsList(boolean loadedInCache) {

		Log.d("WatchedFeedList","buildFeedsList() : Cache.watchedFeedRequestResponse " + Cache.watchedFeedRequestResponse + " FeedsCache.myWatchedFeedsList.isEmpty() : " + FeedsCache.myWatchedFeedsList.isEmpty());

		// When the server has already answered and the list exists but is empty, the list is
		// cleared and the empty label shown before the category is redrawn.
		if (storeRecentModels() && launchCameraCapture()){
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			setFeedsList(new ArrayList<>());
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		}
		loadFeedsForCategory(bookmarkCategory, false);
		// With a response, the outcome is one of three. Content shows the list. No content with
		// loadedInCache shows the empty state plus the reload button. An existing but empty list
		// shows the empty label. A filter list that is missing entirely (launchCameraCapture
		// false) falls to the last branch and shows the recycler. Without a response, a spinner
		// replaces the content and the compose button hides.
		if(storeRecentModels()){
			boolean isIFilterCont;
			if(bookmarkCategory.trim().length() == 0) {
				isIFilterCont = !FeedsCache.myWatchedFeedsList.isEmpty();
			}
			else {
				ArrayList<Feed> list = FeedsCache.filterWatchedFeedsList.get(bookmarkCategory.trim());
				isIFilterCont = list != null && !list.isEmpty();
			}

			if(isIFilterCont) {
				if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.progress_large).setVisibility(View.GONE);
			} else {
				if (loadedInCache){
					findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
					findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
					findViewById(R.id.progress_large).setVisibility(View.GONE);
				} else if (launchCameraCapture()){
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				}else{
				if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				}
			}
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		} else {
			if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}
	/**
	 * Redraws the screen from cache for one category and records it in bookmarkCategory and
	 * selectedPosition. It shows either an empty-state message matched to the letter
	 * (case-insensitive) or the feed list rendered by FeedsList.buildFeedsList.
	 */
	private void loadFeedsForCategory(String category, boolean isCache) {
		bookmarkCategory = category;

		Log.d("WatchedFeedsList", CommonHelpers.newBuilderConcatTwo("filterFeedsByCategoryType() - BEGIN", category).append(bookmarkCategory).toString());

		ArrayList<Feed> cacheList = new ArrayList<>();
		cacheList.clear();

		cacheList = getFeedsForCategory(category);

		Log.d("WatchedFeedsList", "filterFeedsByCategoryType() - BEGIN" + cacheList);
		if(cacheList.size()==0) {
			String emptyViewMsg = getString(R.string.empty_watch_feed_list_msg);
			if(category.equalsIgnoreCase("I"))
				emptyViewMsg = getString(R.string.empty_important_feeds_msg);
			else if(category.equalsIgnoreCase("U"))
				emptyViewMsg = getString(R.string.empty_urgent_feeds_msg);
			else if(category.equalsIgnoreCase("F"))
				emptyViewMsg = getString(R.string.empty_follow_feeds_msg);
			else if(category.equalsIgnoreCase("R"))
				emptyViewMsg = getString(R.string.empty_remember_feeds_msg);

			((TextView) findViewById(R.id.empty_list_label)).setText(emptyViewMsg);
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			if (findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE )
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			// The flag checked belongs to selectedPosition as it was on entry. When that position
			// has no response yet, the empty message gives way to a spinner.
			if(!storeRecentModels()) {
				if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				findViewById(R.id.compose_btn).setVisibility(View.GONE);
			}
			// A non-empty category maps to its index plus one; an empty category maps to 0. For
			// example, an index of 1 gives position 2.
			selectedPosition = category.length() != 0 ? Utility.getBookmarkedCategoryIndex(category)+1 : 0;
		} else {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			// The adapter list is replaced before the base class renders it.
			setFeedsList(cacheList);
			super.buildFeedsList(false);
			selectedPosition = category.length() != 0 ? Utility.getBookmarkedCategoryIndex(category)+1 : 0;
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		}

		// After either branch, an empty list loaded with isCache shows the reload button, wired to
		// this activity's onClick; otherwise the button stays hidden.
		if(cacheList.size() == 0) {
			if (isCache) {
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}
		}
	}

	private String restoreRecentModels() {
		// Reads the stored preference, not the field it shadows. A value outside 0 to 4 yields an
		// empty label.
		int selectedPosition = prefs.getInt("PINNED_SELECTED_POS", 0);
		if(selectedPosition == 0)
			return getString(R.string.all);
		else if(selectedPosition == 1)
			return getString(R.string.str_urgent);
		else if(selectedPosition == 2)
			return getString(R.string.str_important);
		else if(selectedPosition == 3)
			return getString(R.string.str_follow_up);
		else if(selectedPosition == 4)
			return getString(R.string.str_remember);
		else
			return "";
	}
	private void isPasscodeExpired(String Category){
		// When the category was cached before, an online device shows it and asks the server only
		// if that category's flag is still false, while an offline device shows the cache with the
		// reload button. When it was never cached, an online device requests it and shows a
		// spinner, while an offline device shows the empty state with reload.
		if(FeedsCache.filterWatchedFeedsList.get(Category) !=null ) {
			if (Utility.isNetworkAvailable(this)) {
				loadFeedsForCategory(Category, false);
				if (Category.equals("U")) {
					if (!Cache.urgentWatchedFeedRequestResponse)
						requestWatchedFeeds(false);
				} else if (Category.equals("I")) {
					if (!Cache.importantWatchedFeedRequestResponse)
						requestWatchedFeeds(false);
				} else if (Category.equals("F")) {
					if (!Cache.followWatchedFeedRequestResponse)
						requestWatchedFeeds(false);
				} else if (Category.equals("R")) {
					if (!Cache.rememberWatchedFeedRequestResponse)
						requestWatchedFeeds(false);
				}
			} else {
				loadFeedsForCategory(Category, true);
			}
		}else{
			if (Utility.isNetworkAvailable(this)) {
				requestWatchedFeeds(false);
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			}else{
				loadFeedsForCategory(Category, true);
			}
		}
	}
	/**
	 * Never returns null. An empty or blank key returns the cache list object itself, not a copy,
	 * and a key with no entry returns a new empty list. The map lookup uses the key untrimmed.
	 */
	private ArrayList<Feed> getFeedsForCategory(String bookmarkCategory) {
		ArrayList<Feed> feeds;
		if(bookmarkCategory.trim().length() == 0){
			feeds = FeedsCache.myWatchedFeedsList;
		}
		else{
			feeds = FeedsCache.filterWatchedFeedsList.get(bookmarkCategory);
			if (feeds == null) feeds = new ArrayList<>();
		}
		return feeds;
	}

	/**
	 * Returns the response flag for selectedPosition; positions outside 0 to 4 use the unfiltered
	 * flag.
	 */
	private boolean storeRecentModels() {
		if(selectedPosition == 0)
			return Cache.watchedFeedRequestResponse;
		else if(selectedPosition == 1)
			return Cache.urgentWatchedFeedRequestResponse;
		else if(selectedPosition == 2)
			return Cache.importantWatchedFeedRequestResponse;
		else if(selectedPosition == 3)
			return Cache.followWatchedFeedRequestResponse;
		else if(selectedPosition == 4)
			return Cache.rememberWatchedFeedRequestResponse;
		else
			return Cache.watchedFeedRequestResponse;
	}

	/**
	 * Always requests the first page (offset 0, empty updatedAt) for the category derived from
	 * selectedPosition. With status true and no response yet, the footer is hidden first.
	 */
	private void requestWatchedFeeds(boolean status) {
		if(!requestPending) {
			if(status && !storeRecentModels()) {
				findViewById(R.id.footer_layout).setVisibility(View.GONE);
			}
			bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);
			String updatedAt = "";
			RequestUtility.sendWatchedFeedRequest(_instance.get(), 0, getApplicationContext(), bookmarkCategory, updatedAt);
			requestPending = true;
		}
	}

	/**
	 * True only when the list exists and is empty. A filtered category with no map entry returns
	 * false, unlike getFeedsForCategory, which treats it as empty.
	 */
	private boolean launchCameraCapture() {
		if(bookmarkCategory.trim().length() == 0)
			return FeedsCache.myWatchedFeedsList.isEmpty();
		else{
			String category = bookmarkCategory.trim();
			ArrayList<Feed> list = FeedsCache.filterWatchedFeedsList.get(category);
			return list != null && list.isEmpty();
		}
	}

	@Override
	protected void buildList(boolean loadedFromCache) {
		Log.d(TAG, CommonHelpers.newBuilderFromString("buildList() FeedsCache.myWatchedFeedsList.isEmpty() ")
                .append(FeedsCache.myWatchedFeedsList.isEmpty()).toString());

		// The empty message appears only while Cache.refreshFeedsRequestNotSent is true and the
		// list exists but is empty; otherwise the list views are shown.
		if (Cache.refreshFeedsRequestNotSent && launchCameraCapture()) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			((TextView)findViewById(R.id.empty_list_label)).setText(R.string.empty_watch_feed_list_msg);
		}
		else {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		if(launchCameraCapture() && !Cache.refreshFeedsRequestNotSent){
		}else if (launchCameraCapture()) {
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			if (loadedFromCache) {
				((TextView)findViewById(R.id.empty_list_label)).setText(R.string.empty_watch_feed_list_msg);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
			}
		}else {
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		// Asks the activity to rebuild its options menu once the list state has changed.
		GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
	}

	private void canShowPrompts() {

		final int 	menuTitles[] = {R.string.str_search,
				R.string.refresh_feed_menu
		};

		// The popup offers search and refresh, and receives the mark-all-as-read string as an
		// extra entry. It is anchored at the top-right, offset by arrow_padding across and by half
		// the header height plus arrow_padding down.
		moreOptionsPopup		= UiUtility.showMoreOptionsAsPopup(menuTitles, _instance.get(), new MoreOptionsClickListener(), getString(R.string.str_mark_all_as_read));

		final View 			actionMoreBtn 	= findViewById(R.id.image_action_btn);
		moreOptionsPopup.showAtLocation(actionMoreBtn, Gravity.TOP | Gravity.RIGHT, (int)getResources().getDimension(R.dimen.arrow_padding), (int)(getResources().getDimension(R.dimen.headerbar_height) / 2) + (int)getResources().getDimension(R.dimen.arrow_padding));
	}

	@Override 
	public void handleUI(final Message transaction) {

		// Handles what=1 from cacheModified and what=2 from refreshFeeds. Any other what is
		// dropped and not passed to the base class.
		switch(transaction.what) {

			case 1: {
				// arg2 4 marks an error: the screen is rebuilt with loadedInCache true so the
				// reload button can show, then the category is redrawn from cache.
				if(transaction.arg2 == 4) {
					if(mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);
					buildFeedsList(true);
					loadFeedsForCategory(bookmarkCategory, true);
				} else if(transaction.arg2 == 3) {
					// arg2 3 marks success. The category is redrawn, the progress dialog dismissed
					// and doPostRefreshTask run. arg1 carries the request type, and only types 43
					// and 47 open the passcode screen.
					bookmarkCategory = Utility.getBookmarkedCategoryFromIndex(selectedPosition);
					if(bookmarkCategory != null)
						loadFeedsForCategory(bookmarkCategory, false);
					else
						buildFeedsList(false);
					ProgressDialogHandler.dismiss(_instance.get(), "IMPLICIT_LOGGING");
					doPostRefreshTask();
					if(transaction.arg1 == 43 || transaction.arg1 == 47){
						Utility.showSetPasscodeScreen(_instance.get());
						UiUtility.cleanUpMediaInline();
					}
				}
				super.handleUI(transaction);
				break;
			}

			case 2:{
				// When the reload button was showing, the empty layout is hidden and a spinner
				// replaces an empty list. Otherwise a spinner shows only for a list that exists
				// but is empty.
				if(transaction.arg1 == -130){
					if (findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE ){

						findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
						if (getFeedsForCategory(bookmarkCategory) != null && getFeedsForCategory(bookmarkCategory).isEmpty()){
							mSwipeRefreshLayout.setVisibility(View.GONE);
							findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
							findViewById(R.id.compose_btn).setVisibility(View.GONE);
						}else{
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
						}
					}else{
						if (launchCameraCapture()) {
							mSwipeRefreshLayout.setVisibility(View.GONE);
							findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
							findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
						}else{
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.progress_large).setVisibility(View.GONE);
						}
					}
				} else {
					super.handleUI(transaction);
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	@Override
	protected void loadFeeds() {
		// Sets the current category's cached list, then runs both rebuilds.
		setFeedsList(getFeedsForCategory(bookmarkCategory));
		buildFeedsList(false);
		buildList(false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		// A result of 210 from a child screen is passed on to this screen's caller, and this
		// screen closes as well.
		if(responseCode == 210) {
			setResult(210);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("WatchedFeedsList", "onDestroy() - begin" + this);

		super.onDestroy();
	}

	@Override
	public MResponse cacheModified(final MTransaction t) {
		Log.d("WatchedFeedsList", "cacheModified() - begin");

		final MResponse	response 	= super.cacheModified(t);

		// Cleared for every response, handled or not, so the next list or page request can be
		// sent.
		requestPending 				= false;

		CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString(
				"cacheModified() - response.isHandled ").append(response.isHandled)
				.append(" : "), bookmarkCategory, "WatchedFeedsList");

		// Only responses the base class left unhandled are posted. An error sets the unfiltered
		// response flag, so buildFeedsList treats the request as answered.
		if(!response.isHandled) {
			if(response.isError)
				Cache.watchedFeedRequestResponse = true;
			final Message msg = (response.isError) ?
					mHandler.obtainMessage(1, t.requestType, 4) // indicates response error
					: mHandler.obtainMessage (1, t.requestType, 3); // response is correct
			mHandler.sendMessage(msg);
		}

		Log.d("WatchedFeedsList", "cacheModified() - end");

		return response;
	}

	/**
	 * Matches the tapped item by the string-resource id stored as its view tag, not by its
	 * position.
	 */
	private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> listView, final View v, final int position, final long arg3) {

			if(listView.getId() == R.id.more_option_list) {

				final int intMenuTitle 		= (Integer)v.getTag();
				if (intMenuTitle == R.string.str_search)
				{
					moreOptionsPopup.dismiss();
					isActivityPerformed = true;
					onSearchRequested();
				}
				else if (intMenuTitle == R.string.refresh_feed_menu)
				{
					moreOptionsPopup.dismiss();
					// Shows the header loader and forces a refresh even while another request is
					// pending.
					headerBar.showProgressLoaderInUI();
					refreshFeeds(true);
				}
			}
		}
	}
}
