/*
 * Shows the notification feed held in FeedsCache.notifiationFeedsList, building on the shared
 * FeedsList screen. When the push service is running, onCreate clears
 * Cache.whatsnewFeedRequestResponse, and onStart or onServiceStartCompleted then sends the
 * first-page request. Replies reach cacheModified, which clears isRequestPending and posts
 * unhandled results to mHandler, where handleUI rebuilds the list after success or shows the
 * reload state after an error. buildFeedsList, buildList and updateFeedListVisibility switch
 * between the spinner, the empty layout and the list, depending on whether a reply has arrived and
 * whether the cached list is empty.
 */
package com.ms.engage.ui.feed;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationFeedList extends FeedsList {
	private static final String TAG = NotificationFeedList.class.getSimpleName();
	/**
	 * Created each time the more-options button is tapped; MoreOptionsClickListener dismisses it,
	 * so it must already be set when a row is chosen.
	 */
	private PopupWindow moreOptionsPopup;
	/**
	 * Set by sendRequest, refreshFeeds and sendOldFeedsRequest, and cleared in cacheModified
	 * whatever the reply; it blocks duplicate requests and drives the swipe spinner in
	 * setFeedsListState.
	 */
	private boolean isRequestPending = false;

	/**
	 * emptyFeedsList true means an empty list should offer the reload button; onResume passes true
	 * when there is no network, and the error path in handleUI passes true.
	 */
	private void updateFeedListVisibility(boolean emptyFeedsList) {
		final StringBuilder sb = CommonHelpers.newBuilderFromString("filterFeedsByCategoryType() - BEGIN");
		CommonHelpers.logBuilderList(sb,FeedsCache.notifiationFeedsList, TAG);
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		// When the list is null, the empty-state branch runs on that alone; feedRecyclerView is
		// checked here only in the case of a non-null empty list.
		if (FeedsCache.notifiationFeedsList == null || (FeedsCache.notifiationFeedsList!=null && FeedsCache.notifiationFeedsList.size()==0 &&
				feedRecyclerView != null)) {
			feedRecyclerView.setVisibility(View.GONE);
			final String feed_msg = getString(R.string.empty_feed_list_msg);
			final TextView tv = findViewById(R.id.empty_list_label);
			tv.setText(feed_msg);
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			if(findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE){
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			// Until a reply has arrived, an empty list is shown as loading (spinner) rather than
			// as the empty message.
			if (!Cache.whatsnewFeedRequestResponse) {
				if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.GONE);
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.progress_large).setVisibility(View.GONE);

			if(findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE){
				findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			// Calls the parent buildFeedsList, not this class's override, because the override
			// calls back into this method and the two would recurse.
			if(mSwipeRefreshLayout != null && feedRecyclerView != null){
				feedRecyclerView.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				setFeedsList(FeedsCache.notifiationFeedsList);
				super.buildFeedsList(false);
			}
		}

		// Second pass over the empty case: the reload button shown here is handled by the base
		// onClick, since this class's onClick passes unknown ids to super.
		if(FeedsCache.notifiationFeedsList == null || (FeedsCache.notifiationFeedsList !=null && FeedsCache.notifiationFeedsList.size() == 0)){
			if(emptyFeedsList){
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
				feedRecyclerView.setVisibility(View.GONE);
				findViewById(R.id.progress_large).setVisibility(View.GONE);
			}else{
				findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks for the first page (offset 0, empty filter) and does nothing while a request is in
	 * flight.
	 */
	private void sendRequest() {
		if (!isRequestPending) {
			// The footer stays hidden until the first reply, so it cannot show stale paging text.
			if (!Cache.whatsnewFeedRequestResponse)
				findViewById(R.id.footer_layout).setVisibility(View.GONE);
			RequestUtility.sendNotificationsFeedRequest(_instance.get(),getApplicationContext(), 0,"");
			isRequestPending = true;
		}
	}

	@Override
	protected void buildFeedsList(boolean emptyFeedsList) {
		// Calls isEmpty on the cached list, so that list must be non-null whenever this runs.
		Log.d(TAG, CommonHelpers.newBuilderFromString("buildFeedsList() : Cache.whatsnewFeedRequestResponse ").append(Cache.whatsnewFeedRequestResponse).
				append(" FeedsCache.notifiationFeedsList.isEmpty() : ").append(FeedsCache.notifiationFeedsList.isEmpty()).toString());
		// After a reply with nothing cached, the base list is given an empty ArrayList so no old
		// rows stay visible.
		if (Cache.whatsnewFeedRequestResponse && restoreRecentModels()) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			feedRecyclerView.setVisibility(View.GONE);
			setFeedsList(new ArrayList<Feed>());
		}

		// Passing false hides the reload button for an empty list; the block below brings it back
		// when emptyFeedsList is true.
		updateFeedListVisibility(false);

		if (Cache.whatsnewFeedRequestResponse) {
			if (!FeedsCache.notifiationFeedsList.isEmpty()) {
				if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				feedRecyclerView.setVisibility(View.VISIBLE);
			} else if (emptyFeedsList) {
				findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
				feedRecyclerView.setVisibility(View.GONE);
			} else {
				// On this path the list is empty, so the empty layout is shown and the method
				// returns before the shared steps that hide the spinner.
				if (restoreRecentModels()) {
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					feedRecyclerView.setVisibility(View.GONE);
					findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					return;
				} else {
					if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
						findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					}
					feedRecyclerView.setVisibility(View.VISIBLE);
				}
			}
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		} else {
			// No reply yet: the list and swipe layout are hidden behind the large spinner.
			if (findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
			}
			if (feedRecyclerView != null) {
				feedRecyclerView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		} else if (id == R.id.image_action_btn) {
			// The popup opens only for the more-action icon and only after a reply, so its options
			// match loaded data.
			if (Utility.getViewTag(v) == R.drawable.more_action) {
				if (Cache.whatsnewFeedRequestResponse) {
					boolean hasUnseenFeed = false;
					if (feedsList != null && !feedsList.isEmpty()) {
						for (final Feed feed : feedsList) {
							if (feed.isUnseen) {
								hasUnseenFeed = true;
								break;
							}
						}
					}
					// Mark all as read is offered only if some loaded feed is unseen; for three
					// feeds with one unseen the popup has three rows, and with none unseen it has
					// two.
					final int[] options = hasUnseenFeed ? new int[]{
							R.string.str_mark_all_as_read, R.string.str_search, R.string.refresh_feed_menu}
									: new int[]{R.string.str_search, R.string.refresh_feed_menu};
					moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(options, _instance.get(), new MoreOptionsClickListener(),
							getString(R.string.str_mark_all_as_read));
					final View menu = findViewById(R.id.image_action_btn);
					// Anchored at top-right, offset by arrow_padding horizontally and by half the
					// header height plus arrow_padding vertically, so it sits just below the bar.
					moreOptionsPopup.showAtLocation(menu, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding),
							(int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
				}
			}
		} else if (id == R.id.compose_title || id == R.id.compose_image) {
			// The compose views carry their label as a String tag; only the write-a-post label
			// opens ShareScreen, marked as started from notifications.
			final String FILTER_STRING = (String) v.getTag();
			if (FILTER_STRING.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
				final Intent intent = new Intent(_instance.get(), ShareScreen.class);
				intent.putExtra("FILTER_STRING", FILTER_STRING);
				intent.putExtra("fromNotification", true);
				isActivityPerformed = true;
				startActivity(intent);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onCreate() - begin").append(FeedsCache.notifiationFeedsList),
				Cache.whatsnewFeedRequestResponse,TAG);
		// Set before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		isMenuDrawerEnabled = BaseActivity.isBottomNavigationOn;
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		// With the push service running, the reply flag is cleared so the screen shows loading
		// until a fresh reply comes.
		if (PushService.isRunning) {
			Cache.whatsnewFeedRequestResponse = false;
		}
		Log.d(TAG, "onCreate() - end");
	}

	@Override
	protected void onStart() {
		super.onStart();
		customizeHeaderBar();
		// A request is sent here only when the service is up and no reply has been recorded;
		// otherwise the cached list is drawn as is.
		if (PushService.isRunning && !Cache.whatsnewFeedRequestResponse)
			sendRequest();
		buildFeedsList(false);
	}

	// Returns true when the cached notification feed list is empty.
	private boolean restoreRecentModels() {
		return FeedsCache.notifiationFeedsList.isEmpty();
	}

	// Marks every unseen feed as read locally and sends the mark-as-read request.
	private void storeRecentModels() {

		final ArrayList<String> feedsIDArrayList = new ArrayList<>();
		if (feedsList != null && !feedsList.isEmpty()) {
			String feedlist = "";
			// Only unseen feeds are touched; each is flipped to seen locally before the server
			// request, so the list updates at once.
			for (int i = 0; i < feedsList.size(); i++) {
				final Feed feed = feedsList.get(i);
				if (feed.isUnseen) {
					final String id = feed.feedId;
					feed.isUnseen = false;
					feedsIDArrayList.add(id);

					// The feed is stored in FeedsCache.unreadFeedsList under its id as a string.
					FeedsCache.unreadFeedsList.put("" + id, feed);

					// The ids are collected into one string with "," as separator, and the end of
					// that string is trimmed below when it is not empty.
					feedlist = CommonHelpers.appendTwoAndString(new StringBuilder().append(feedlist), id,",");
				}
			}

			if (feedlist.length() != 0)
				feedlist = CommonHelpers.substringBeforeEnd(feedlist, 1, 0);
			else
				feedlist = "";

			// feed_size is the number of feeds changed here; if none were unseen, the request
			// still goes out with an empty id string and a count of 0.
			final Hashtable<String, Object> mHashTable = new Hashtable<>();
			mHashTable.put("feed_size", feedsIDArrayList.size());
			mHashTable.put("from", 1);
			mHashTable.put("isDirectMessage", false);
			mHashTable.put("fromTab", "");


			RequestUtility.sendMarkFeedAsReadRequest(_instance.get(), _instance.get(),
					feedlist, mHashTable);
			// Rebuilding shows the cleared unseen markers without waiting for the reply.
			buildFeedsList(false);
		}
	}

	@Override
	protected void buildList(boolean isBuildFromPix) {
		Log.d(TAG,CommonHelpers.newBuilderFromString("buildList() FeedsCache.notifiationFeedsList.isEmpty() ").append(FeedsCache.notifiationFeedsList.isEmpty()).toString());
		// After a reply, an empty list shows the empty message without the reload button.
		if (Cache.whatsnewFeedRequestResponse && restoreRecentModels()) {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			final TextView tv = findViewById(R.id.empty_list_label);
			tv.setText(R.string.empty_feed_list_msg);
			feedRecyclerView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.progress_large).setVisibility(View.GONE);
			findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}

		// Three cases: empty with no reply keeps the list hidden (still loading); a non-empty list
		// is shown; empty after a reply shows the empty layout, with the reload button only when
		// isBuildFromPix is true.
		if (restoreRecentModels() && !Cache.whatsnewFeedRequestResponse) {
			feedRecyclerView.setVisibility(View.GONE);
		}
		else if (!restoreRecentModels()){
			feedRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
			findViewById(R.id.click_to_reload).setVisibility(View.GONE);
			if (isBuildFromPix) {
				final TextView tv = findViewById(R.id.empty_list_label);
				tv.setText(R.string.empty_feed_list_msg);
				findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);
				findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
			}
			feedRecyclerView.setVisibility(View.GONE);
		}

		findViewById(R.id.progress_large).setVisibility(View.GONE);
		// The options menu is rebuilt so it reflects the new list state.
		GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
	}

	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		Log.d(TAG, "cacheModified() - begin");
		// The base class handles the reply first; only replies it leaves unhandled are passed on
		// below.
		final MResponse mResponse = super.cacheModified(transaction);
		// Both request flags are cleared on any reply, error or not, so later refreshes and paging
		// can be sent.
		isRequestPending = false;
		isOlderFeedsRequested = false;
		CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("cacheModified() - response.isHandled "),
				mResponse.isHandled,TAG);
		if (!mResponse.isHandled) {
			final Message message;
			// Errors set the reply flag so the screen leaves the loading state; mHandler gets what
			// 1 with the request type in arg1 and arg2 4 for an error or 3 for success, as
			// handleUI expects.
			if (mResponse.isError) {
				Cache.whatsnewFeedRequestResponse = true;
				message = mHandler.obtainMessage(1, transaction.requestType, 4, mResponse.errorString);
			} else
				message = mHandler.obtainMessage(1, transaction.requestType, 3, transaction.mResponse.response);
			mHandler.sendMessage(message);
		}
		Log.d(TAG, "cacheModified() - end");
		return mResponse;
	}

	private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (parent.getId() == R.id.more_option_list) {
				// Each row is tagged with the Integer string-resource id of its label, which
				// selects the action.
				final int nativeRowID = (Integer) view.getTag();
				if (nativeRowID == R.string.str_search) {
					moreOptionsPopup.dismiss();
					isActivityPerformed = true;
					onSearchRequested();
				} else if (nativeRowID == R.string.refresh_feed_menu) {
					moreOptionsPopup.dismiss();
					headerBar.showProgressLoaderInUI();
					// true forces the refresh even if a request is still pending.
					refreshFeeds(true);
				} else if (nativeRowID == R.string.str_mark_all_as_read) {
					moreOptionsPopup.dismiss();
					headerBar.showProgressLoaderInUI();
					storeRecentModels();
				}
			}
		}
	}

	@Override
	protected void clearData() {}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 210 is passed on to this screen's caller and this screen closes, so the
		// result travels back up the chain.
		if (resultCode == 210) {
			setResult(210);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() - begin" + this);
		super.onDestroy();
	}

	@Override
	public void onGCMReceived() {
		// A push triggers a fresh first-page request unless an older-page request is both asked
		// for and still pending; this path does not set isRequestPending.
		if (!isOlderFeedsRequested || !isRequestPending) {
			RequestUtility.sendNotificationsFeedRequest(_instance.get(),getApplicationContext(), 0, "");
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports RESULT_CANCELED to the caller before the base key handling runs.
			setResult(Activity.RESULT_CANCELED);
			isActivityPerformed = true;
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int i = item.getItemId();
		if (i == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Returns true without calling super, so the menu is shown without changes from the base
		// class.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This screen receives push callbacks only between onResume and onStop, where the listener
		// is set back to null.
		if (PushService.isRunning) {
			Cache.gcmCallbackListener = _instance.get();
			// Without a network, an empty list gets the reload button instead of the spinner.
			updateFeedListVisibility(!Utility.isNetworkAvailable(_instance.get()));
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		final Toolbar toolbar1 = findViewById(R.id.headerBar);
		toolbar1.setVisibility(View.VISIBLE);
		// The header bar is rebuilt on the toolbar and set up before the request, because onClick
		// and handleUI use headerBar.
		headerBar = new MAToolBar(_instance.get(), toolbar1);
		customizeHeaderBar();

		setFeedsList(FeedsCache.notifiationFeedsList);
		// Unlike onStart, this sends no matter the reply flag; only a pending request blocks it.
		sendRequest();
		buildFeedsList(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Cache.gcmCallbackListener = null;
	}

	@Override
	protected void customizeHeaderBar() {
		// Existing action views are removed first, so repeated calls from onStart and
		// onServiceStartCompleted do not stack buttons.
		headerBar.removeAllActionViews();
		headerBar.setActivityName(getResources().getString(R.string.str_all_notifications), _instance.get(), true);
		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, _instance.get());
		findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
		Utility.setComposeBtnColor(_instance.get(), findViewById(R.id.compose_btn));
	}

	@Override
	protected void deleteDraftFeed() {
		buildFeedsList(false);
	}

	@Override
	public void handleListFilterActions(final int position) {}

	@Override
	public void handleUI(final Message message) {
		// what 1 comes from cacheModified; what 2 with arg1 -130 comes from refreshFeeds, -133 is
		// dropped, and other what 2 messages go to the base class.
		if (message.what == 1) {
			final int arg2 = message.arg2;
			if (arg2 == 4) {
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				// The list is rebuilt with the reload state, then updateFeedListVisibility(true)
				// runs again to show reload over whatever the first pass left.
				buildFeedsList(true);
				headerBar.hideProgressLoaderInUI();
				updateFeedListVisibility(true);
				// A toast is shown only for a String error that is not blank after trimming.
				if (message.obj != null && message.obj instanceof String) {
					final String strError = CommonHelpers.newBuilderFromString("").append(message.obj).toString();
					if (strError.trim().length() > 0)
						MAToast.makeText(_instance.get(), strError, Toast.LENGTH_SHORT);
				}
			} else if (arg2 == 3) {
				setFeedsList(FeedsCache.notifiationFeedsList);
				buildFeedsList(false);
				// For request type 341, the footer comes from the reply map when there is one,
				// else from feedsList, and the passcode screen is shown after the refresh work.
				if (message.arg1 == 341) {
					if (message.obj != null) {
						final HashMap<String, Object> responseObj = (HashMap<String, Object>) message.obj;
						setFooterText(responseObj);
					} else {
						setFooterString(feedsList);
					}
				}
				headerBar.hideProgressLoaderInUI();
				ProgressDialogHandler.dismiss(_instance.get(), "IMPLICIT_LOGGING");
				doPostRefreshTask();
				if (message.arg1 == 341) {
					Utility.showSetPasscodeScreen(_instance.get());
				}
			}
		} else if (message.what == 2) {
			// Refresh start: if the reload button is showing, the empty layout is hidden and the
			// spinner shows for an empty list, while a non-empty list stays visible.
			if (message.arg1 == -130) {
				findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
				if (findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
					if (FeedsCache.notifiationFeedsList != null && FeedsCache.notifiationFeedsList.isEmpty()) {
						feedRecyclerView.setVisibility(View.GONE);
						mSwipeRefreshLayout.setVisibility(View.GONE);
					} else {
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
						return;
					}
				} else if (!restoreRecentModels()) {
					feedRecyclerView.setVisibility(View.VISIBLE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					return;
				} else {
					feedRecyclerView.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.GONE);
					findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				}
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			} else if(message.arg1 != -133){
				super.handleUI(message);
			}
		}
	}

	@Override
	protected void loadFeeds() {
		setFeedsList(FeedsCache.notifiationFeedsList);
		buildFeedsList(false);
		// Both builders run: buildFeedsList sets the list, and buildList then sets the empty and
		// reload views and refreshes the menu.
		buildList(false);
	}

	@Override
	protected void refreshFeeds(final boolean isHeaderBarRefresh) {
		if (!isRequestPending || isHeaderBarRefresh) {
			// The handler message puts the screen into its refreshing state before the first-page
			// request goes out.
			final Message message = mHandler.obtainMessage(2, -130, -130);
			mHandler.sendMessage(message);
			RequestUtility.sendNotificationsFeedRequest(_instance.get(),getApplicationContext(),0,"");
			isRequestPending = true;
		}
	}

	@Override
	protected void sendOldFeedsRequest(final int oldFeedsId, final String last3days) {
		if (!isRequestPending) {
			RequestUtility.sendNotificationsFeedRequest(_instance.get(),getApplicationContext(),oldFeedsId,last3days);
			isRequestPending = true;
		}
	}

	@Override
	protected void setFeedsListState() {
		// The swipe spinner follows isRequestPending, except while the reload button is showing.
		if(mSwipeRefreshLayout != null && findViewById(R.id.click_to_reload) != null && findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE) {
			mSwipeRefreshLayout.setRefreshing(isRequestPending);
		}
	}
}
