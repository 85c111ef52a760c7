/*
 * Shows the company news list in a swipe-to-refresh recycler view and handles the reactions,
 * acknowledgements, context-menu actions and detail screens opened from its items. Pages are
 * requested through RequestUtility with feedOffset as the start. Answers come back in
 * cacheModified, which posts what=2 messages to mHandler with the request type in arg1 and 3
 * (success) or 4 (error) in arg2. handleUI then either copies FeedsCache.companyNewsFeedsList into
 * the local feeds list through limitToTen or just rebinds the adapter through storeRecentModels;
 * pushes (arg1 -129) and count changes (arg1 -133) travel the same handler. The static weak
 * reference _instance is set in onCreate and supplies the context and listener for most calls, so
 * those calls need onCreate to have run first.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The activity registers itself as the listener for its adapters, the push service, the swipe
 * layout, the reaction picker and the request callbacks, which is why it implements this many
 * interfaces.
 */
@SuppressLint("ClickableViewAccessibility")
public class CompanyNewsScreen extends EngageBaseActivity implements View.OnClickListener, IPushNotifier, DialogInterface.OnCancelListener,
	IUpdateFeedCountListener, SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener, OnLoadMoreListener,
	ReactionView.SelectedReactionListener, OnItemClick, View.OnLongClickListener {
	/**
	 * Set in onCreate and read through get() almost everywhere as context and callback. onDestroy
	 * clears it only while it still points at this activity, so a newer instance created meanwhile
	 * keeps its own reference.
	 */
	protected static WeakReference<CompanyNewsScreen> _instance;
	private static final String LOG_TAG = CompanyNewsScreen.class.getSimpleName();
	private MAToolBar headerToolbar;
	/**
	 * When true and the cache holds as many items as feeds, limitToTen leaves feeds untouched.
	 * launchCameraCapture and error messages in handleUI reset it to false.
	 */
	private boolean listRefreshPending;
	/**
	 * One-shot flag that makes the next limitToTen skip copying the cache. limitToTen clears it on
	 * that call, and launchCameraCapture clears it too.
	 */
	private boolean skipNextRefresh;
	private LinearLayout progressLayout;
	private EmptyRecyclerView feedRecyclerView;
	/**
	 * Local copy of the cached news that is handed to the adapter. It stays null until onCreate
	 * creates it, and onDestroy uses that null to tell whether onCreate got that far.
	 */
	private ArrayList<Feed> feeds;
	private CompanyPostAdapter postAdapter;
	private CompanyPostAdapterNew newPostAdapter;
	/**
	 * Start offset sent with each news request. onRefresh resets it to 0, and onLoadMore sets it
	 * to the current list size; for example, with 20 items shown, the next page is asked for from
	 * offset 20.
	 */
	private int feedOffset;
	/**
	 * Taken from the FROM_WHICH_SCREEN extra (0 when the key holds no int). It is 2 when the key
	 * or the extras are absent, and it is passed to every news request together with
	 * conversationId.
	 */
	private int fromWhichScreen;
	private String conversationId;
	private Feed selectedFeed;
	private Dialog confirmDialog;
	CompanyInfoModel companyInfoModel;
	String companyId;
	private RelativePopupWindow popupWindow;
	protected SwipeRefreshLayout pulltoRefreshListView;
	private List<String> linkList = null;
	/**
	 * Chooses between CompanyPostAdapterNew and CompanyPostAdapter. onCreate recomputes it before
	 * any adapter is built, and storeRecentModels builds only the chosen one.
	 */
	private boolean useNewPostAdapter = true;

	public CompanyNewsScreen() {
		feedOffset = 0;
	}

	/**
	 * The view's tag must be a map holding a Feed under "feed" and "do" or "undo" under "type";
	 * any other type sends nothing. Callers build such a throwaway view from a reaction action map
	 * or from the like text's feed.
	 */
	private void handleLikeAction(View view, String reactionType) {
		HashMap<String, Object> tagMap = (HashMap<String, Object>) view.getTag();
		Feed feed = (Feed) tagMap.get("feed");
		String type = (String) tagMap.get("type");

		// The reaction popup is closed before anything else, even when no request ends up being
		// sent.
		if (popupWindow != null) popupWindow.dismiss();
		if (type.equalsIgnoreCase("do")) {
			Log.d("OLD FEED", feed.id);
			if (Utility.isNetworkAvailable(_instance.get())) {
				// The feed is replaced by the equal instance held in feeds so the request acts on
				// the object the adapter shows. A feed not found in the list sends nothing and
				// leaves the view as it is.
				if (feeds.contains(feed)) {
					int pos = feeds.indexOf(feed);
					feed = feeds.get(pos);
					Log.d("NEW FEED FROM LIST", feed.id);
					RequestUtility.sendLikeFeedRequest(feed, _instance.get(), reactionType);
					storeRecentModels();
				}
			} else {
				MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		} else if (type.equalsIgnoreCase("undo")) {
			Log.d("OLD FEED", feed.id);
			if (Utility.isNetworkAvailable(_instance.get())) {
				if (feeds.contains(feed)) {
					int pos = feeds.indexOf(feed);
					feed = feeds.get(pos);
					Log.d("NEW FEED FROM LIST", feed.id);
					RequestUtility.sendUndoLikeFeedRequest(feed, _instance.get(), reactionType);
					storeRecentModels();
				}
			} else {
				MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);

			}
		}
	}

	/**
	 * this method handles different types of PUSH Notifications.
	 */
	@SuppressWarnings({
			"unchecked", "rawtypes"
	})
	@Override
	public void gotPush(HashMap param) {
		// Only maps with a pushType key are handled. Types 1, 2, 3, 4, 5 and 8 post a -129
		// message, which handleUI treats as a successful load and which reloads the list from the
		// cache; all other types are only logged.
		CommonHelpers.logWithMap("gotPush - begin -", param, LOG_TAG);

		if (param == null || param.size() <= 0 || !param.containsKey("pushType")) {
			Log.d(LOG_TAG, "gotPush - end -");
			return;
		}

		Engage.autoLoginCounter = 0;
		int type = (Integer) param.get("pushType");

		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 8) {
			if (param.size() > 0) {
				Message msg = mHandler.obtainMessage(2, -129, -129);
				mHandler.sendMessage(msg);
			}
			// Runs after the message is queued, so the notification list update does not wait for
			// the list reload in handleUI.
			updateNotificationList(type);
		}
		Log.d(LOG_TAG, "gotPush - end -");
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id, with the Feed carried in the view's tag. Ids not
		// listed here fall through to the base class.
		int id = view.getId();
		if (id == R.id.commentBtn) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				Intent intent = new Intent(_instance.get(), ShareScreen.class);
				intent.putExtra("shareValue", 207);
				intent.putExtra("feedId", feed.id);
				isActivityPerformed = true;
				startActivity(intent);
			}
		} else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			if (mMenuDrawer != null) {
				mMenuDrawer.toggleMenu();
			}
		} else if (id == R.id.like_txt) {
			// Wraps the feed in a throwaway view whose tag has the same shape as a reaction action
			// map, so the shared like path can be reused. The type toggles on feed.isLiked: a
			// liked feed sends "undo", otherwise "do".
			View tempView = new View(_instance.get());
			Feed feed = (Feed) view.getTag();
			HashMap<String, Object> tagMap = new HashMap<>();
			tagMap.put("feed", feed);
			tagMap.put("type", feed.isLiked ? "undo" : "do");
			tempView.setTag(tagMap);
			handleLikeAction(tempView, "Like");
		} else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "Like");
		} else if (id == R.id.reaction_superlike_img) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "SuperLike");
		} else if (id == R.id.reaction_haha_img) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "Haha");
		} else if (id == R.id.reaction_yay_img) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "Yay");
		} else if (id == R.id.reaction_wow_img) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "Wow");
		} else if (id == R.id.reaction_sad_img) {
			Feed feed = (Feed) view.getTag();
			openReactionList(feed, feed.id, "Sad");
		} else if (id == R.id.reaction_like_action) {
			handleLikeAction(view, "Like");
		} else if (id == R.id.reaction_superlike_action) {
			handleLikeAction(view, "SuperLike");
		} else if (id == R.id.reaction_haha_action) {
			handleLikeAction(view, "Haha");
		} else if (id == R.id.reaction_yay_action) {
			handleLikeAction(view, "Yay");
		} else if (id == R.id.reaction_wow_action) {
			handleLikeAction(view, "Wow");
		} else if (id == R.id.reaction_sad_action) {
			handleLikeAction(view, "Sad");
		} else if (id == R.id.ackPostBtn) {
			Feed feed = (Feed) view.getTag();
			if (Utility.isNetworkAvailable(_instance.get())) {
				String detailsURL = feed.detailsURL;
				headerToolbar.showProgressLoaderInUI();
				String postId = CommonHelpers.substringAfterLastIndexOf(detailsURL, "/", 1);
				RequestUtility.sendAckPostRequest(_instance.get(), _instance.get(), postId, Engage.felixId);
			}
		} else {
			super.onClick(view);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu item ids are plain integers. Cases 1, 5, 6, 11 and 12 read selectedFeed without a
		// null check, so it must already be set when the menu is shown; case 10 checks it first.
		switch (item.getItemId()) {
			case 1:// like
				Log.d(LOG_TAG, selectedFeed.id);
				if (feeds.contains(selectedFeed)) {
					int pos = feeds.indexOf(selectedFeed);
					selectedFeed = feeds.get(pos);
					Log.d("NEW FEED FROM LIST", selectedFeed.id);
					// The in-list instance is used for the same reason as in handleLikeAction, and
					// the reaction type sent here is "ALL".
					RequestUtility.sendLikeFeedRequest(selectedFeed, _instance.get(), "ALL");
					storeRecentModels();
				}
				break;
			case 2:// OPEN LINK
				// With several links a chooser dialog is shown and the tapped index is passed to
				// openLinkAt. With exactly one, it opens at once, and a null list does nothing.
				if (linkList != null) {
					if (linkList.size() > 1) {
						new AlertDialog.Builder(_instance.get()).setTitle(getString(R.string.select_str))
								.setItems(linkList.toArray(new CharSequence[linkList.size()]), (dialog, which) -> openLinkAt(which)).
								create().show();

					} else { // if only one link just open it.
						openLinkAt(0);
					}
				}
				break;
			case 4: //delete
				// The dialog is kept in confirmDialog so that onDestroy can drop the reference.
				confirmDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), R.string.str_delete, R.string.delete_feed_comments_attachment_dialog_txt);
				confirmDialog.show();
				break;
			case 5: //Create Task
			{
				// Guest users only see a toast, and no task screen is opened.
				if (Engage.isGuestUser) {
					MAToast.makeText(_instance.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
					break;
				}
				Intent intent = new Intent(_instance.get(), AdvancedTaskDetails.class);

				intent.putExtra("feed_to_task", true);
				intent.putExtra("feed_title", selectedFeed.feedMessage);
				intent.putExtra("feed_id", selectedFeed.id);
				// The project id is added only when convId is non-blank, so a feed without a
				// conversation creates a task with no project preset.
				if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
					intent.putExtra("createTaskForProjectID", selectedFeed.convId);
				}
				isActivityPerformed = true;
				startActivity(intent);
				break;
			}
			case 6: // Copy Link
			{
				isActivityPerformed = true;
				// The toast goes through mHandler as a what=-1 message with the text in obj;
				// handleUI passes every message to the base class first.
				boolean is_copy = Utility.copytext(selectedFeed.mLink, _instance.get());
				if (is_copy) {
					Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
					mHandler.sendMessage(msg);
				}
				break;
			}
			case 10: //Feed Detail Page
			{
				if (selectedFeed != null) {
					Intent i;
					// Category 15 opens PageDetailActivity, and every other category opens the
					// reader post screen.
					int cat = selectedFeed.intCategory;
					if (cat != -1 && cat == 15)
						i = new Intent(_instance.get(), PageDetailActivity.class);
					else
						i = new Intent(_instance.get(), NewReaderPostDetailActivity.class);

					StringBuilder url = CommonHelpers.newBuilderFromString("https://");
					url.append(selectedFeed.detailsURL);
					String fullUrl = url.toString();
					if (selectedFeed.detailsURL == null)
						fullUrl = selectedFeed.mLink;
					i.putExtra("url", fullUrl);
					i.putExtra("feed_id", selectedFeed.id);
					CommonHelpers.putSubstringExtra(fullUrl, fullUrl.lastIndexOf("/") + 1, i, "id");
					i.putExtra("projectID", selectedFeed.convId);
					i.putExtra("post_type", selectedFeed.category);
					String companyNewsHeader = selectedFeed.companyNewsHeader;
					String buffer = companyNewsHeader != null ? companyNewsHeader : "";
					i.putExtra("headertitle", buffer);
					i.putExtra("showHeaderBar", true);
					i.putExtra("isFromLink", true);
					isActivityPerformed = true;
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
				}
			}
			break;
			case 11: // View Task Option
			{

				String _url = selectedFeed.feedAdditionalInfoUrl;

				// INVALID URL CHECK
				if (_url == null || _url.length() == 0)
					break;


				// The task id lies between the last slash and the first '?'; a URL without '?'
				// uses the rest of the URL.
				int queryStart = _url.indexOf("?");
				String id = _url.substring(_url.lastIndexOf("/") + 1, queryStart == -1 ? _url.length() : queryStart);
				// For a URL ending in /tasks/77?view=1 the id is 77. A task already in
				// TaskCache.master opens its details screen at once; otherwise only a fetch is
				// sent, and this branch opens no screen.
				if (TaskCache.master.contains(id)) {
					Intent intent = new Intent(_instance.get(), AdvancedTaskDetails.class);
					intent.putExtra("feed_id", selectedFeed.id);
					intent.putExtra("task_id", "" + id);
					isActivityPerformed = true;
					startActivity(intent);
				} else
					RequestUtility.getAdvancedTaskRequest(id, _instance.get());
			}
			break;
			case 12: //ViewPageInBrowser
			{
				String _url = selectedFeed.feedAdditionalInfoUrl;
				// A null or empty info URL gives a "page not available" toast instead of opening
				// the browser.
				if (null != _url && _url.length() != 0) {
					isActivityPerformed = true;
					Utility.launchRequestInBrowser(_instance.get(), _url);
				} else
					MAToast.makeText(getApplicationContext(), R.string.str_page_not_available, Toast.LENGTH_SHORT);
			}
			default:
				break;
		}
		Log.d("FeedsList", "onContextItemSelected() - end");
		// The base result is returned for every item, including the ones handled above.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setMenuDrawer must run before the findViewById calls because it installs the layout
		// those views come from, and _instance must be set before any _instance.get() below.
		super.onCreate(savedInstanceState);
		setMenuDrawer(R.layout.company_news_layout);
		_instance = new WeakReference<>(this);


		Toolbar mToolbar = (Toolbar) findViewById(R.id.headerBar);
		headerToolbar = new MAToolBar(_instance.get(), mToolbar);
		progressLayout = (LinearLayout) findViewById(R.id.company_news_progressbar);
		pulltoRefreshListView = (SwipeRefreshLayout) findViewById(R.id.company_news_pulltorefresh_listview);
		UiUtility.setSwipeRefreshLayoutColor(pulltoRefreshListView, _instance.get());

		// The new adapter is used when comparePreference on the stored current version against the
		// threshold in the call returns more than -1.
		useNewPostAdapter = CommonHelpers
				.comparePreference(PulsePreferencesUtility.INSTANCE, _instance.get(), "mangoapps_current_version", "0.0", "12.6") > -1;

		feedRecyclerView = (EmptyRecyclerView) findViewById(R.id.company_list_id);
		TextView emptyTv = (TextView) findViewById(R.id.feeds_empty_list_label);
		emptyTv.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.CompanyNewsLabelName));
		UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.feeds_empty_list_label, _instance.get(), pulltoRefreshListView);
		// With the new adapter, the first item decoration added by setRecyclerDecoration is taken
		// off again.
		if (useNewPostAdapter) {
			RecyclerView.ItemDecoration decor = feedRecyclerView.getItemDecorationAt(0);
			if (decor != null)
				feedRecyclerView.removeItemDecoration(decor);
		}

		feeds = new ArrayList<>();

		// Seeding from the cache shows earlier news at once. It also makes onStart skip the first
		// server request, because that request is sent only when the list is empty.
		if (FeedsCache.companyNewsFeedsList.size() > 0) {
			feeds.addAll(FeedsCache.companyNewsFeedsList);
		}

		Bundle extras = getIntent().getExtras();
		// The company model is looked up only when an id extra is given. It stays null otherwise,
		// and then cacheModified stores no total count.
		if (extras != null) {
			if (extras.getString("id") != null)
				this.companyId = extras.getString("id");
			if (this.companyId != null)
				companyInfoModel = Cache.masterCompanyInfo.get(this.companyId);
			if (extras.containsKey("FROM_WHICH_SCREEN")) {
				fromWhichScreen = extras.getInt("FROM_WHICH_SCREEN", 0);
				conversationId = extras.getString("conversation_id");
			} else {
				fromWhichScreen = 2;
			}
		} else {
			fromWhichScreen = 2;
		}
		String headerTitle;
		headerTitle = ConfigurationCache.CompanyNewsLabelName;
		// The custom toolbar is set up only when there is no parent activity or no support action
		// bar; otherwise the action bar is hidden. The landing-page subclass also gets a tinted
		// menu icon as its navigation icon.
		if (getParent() == null || getSupportActionBar() == null) {
			headerToolbar.removeAllActionViews();
			headerToolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			headerToolbar.setActivityName(headerTitle, this, true);
			if (this instanceof CompanyNewsScreenAsLandingPage) {
				headerToolbar.toolbar.setNavigationIcon(R.drawable.company_main_menu);
				headerToolbar.toolbar.getNavigationIcon()
						.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN));
			}
		} else {
			getSupportActionBar().hide();
		}
		pulltoRefreshListView.setOnRefreshListener(_instance.get());
	}

	@Override
	protected void onDestroy() {
		// The dialog, the listener and the weak reference (while it still points here) are
		// cleared only when onCreate got as far as creating the list.
		if (this.feeds != null) {

			/*
			 * for cleaning the object and removing reference of activity from
			 * listeners of commom objects.
			 */
			confirmDialog = null;
			// Detaches this activity from the feed count callbacks so that shared objects hold no
			// listener pointing at a destroyed screen.
			registerFeedCountListener(null);
			if (_instance != null && _instance.get() == this)
				_instance.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Uses the current list size as the start of the next page and sends the same request as a
		// refresh.
		feedOffset = feeds.size();
		canShowPrompts();
	}

	@Override
	public boolean onLongClick(View v) {
		// Only views tagged with a Feed open the reaction picker. Other views return false so the
		// long press is not consumed.
		if (v.getTag() != null && v.getTag() instanceof Feed) {
			Feed feed = (Feed) v.getTag();
			popupWindow = UiUtility.showAddaReactionDialog(feed, this, this);
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			else
				popupWindow.showOnAnchor(v, 1, 3, false);

		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty list triggers a server request from the current offset, or, when offline, shows
		// the failure text in the empty label. A non-empty list is bound to the adapter at once,
		// and when offline a no-network toast is shown and the spinner stopped.
		if (feeds.size() == 0) {
			if (Utility.isNetworkAvailable(_instance.get()))
				canShowPrompts();
			else {
				TextView emptyTv = (TextView) findViewById(R.id.feeds_empty_list_label);
				emptyTv.setVisibility(View.VISIBLE);
				emptyTv.setText(R.string.str_feed_fail_load);
				pulltoRefreshListView.setVisibility(View.VISIBLE);
				feedRecyclerView.setEmptyView(emptyTv);
				progressLayout.setVisibility(View.GONE);
			}
		} else {
			storeRecentModels();
			if (!Utility.isNetworkAvailable(_instance.get())) {
				Message msg = mHandler.obtainMessage(-1, 0, 0, getResources().getString(R.string.no_network));
				mHandler.sendMessage(msg);
				pulltoRefreshListView.setRefreshing(false);
				launchCameraCapture();
			}
		}
		// Count, push and chat listeners are attached only while the push service runs. onStop and
		// onPause detach them again.
		if (PushService.isRunning) {
			PushService pushService = PushService.getPushService();
			if (pushService != null) {
				registerFeedCountListener(_instance.get());
				headerToolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
				pushService.registerPushNotifier(_instance.get());
				pushService.setGotIMListener(_instance.get());
			}
		}
	}

	/**
	 * Clears the shared like caches so the member list screen starts empty. It sends the six
	 * reaction counts in a fixed order (like, superlike, haha, yay, wow, sad) and starts the
	 * screen with request code 4.
	 */
	private void openReactionList(Feed feed, String comeFromFeedId, String type) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent intent = new Intent(_instance.get(), ListMemberReactionListView.class);
		intent.putExtra("feedId", comeFromFeedId);
		@SuppressWarnings("unchecked") ArrayList<String> reactionCounts = CommonHelpers.putExtrasList(intent, "type", type, "from", 1);
		reactionCounts.add(String.valueOf(feed.likeCount));
		reactionCounts.add(String.valueOf(feed.superlikeCount));
		reactionCounts.add(String.valueOf(feed.hahaCount));
		reactionCounts.add(String.valueOf(feed.yayCount));
		reactionCounts.add(String.valueOf(feed.wowCount));
		CommonHelpers.addAndPutExtra(feed.sadCount, reactionCounts, intent, "reactionCount", reactionCounts);
		intent.putExtra("inital_reaction_type", type);
		_instance.get().isActivityPerformed = true;
		_instance.get().startActivityForResult(intent, 4);
	}

	/**
	 * Copies feedArray into feeds unless skipNextRefresh is set, or unless listRefreshPending is
	 * set and both lists have the same size. For example, with skipNextRefresh true, 12 cached and
	 * 10 shown items, nothing is copied, the flag is cleared and the adapter is rebound with the
	 * old 10.
	 */
	private void limitToTen(ArrayList<Feed> feedArray) {
		if (this.feeds != null) {
			if (!listRefreshPending || this.feeds.size() != feedArray.size()) {
				if (!skipNextRefresh) {
					// The list is cleared and refilled rather than replaced, so the list object
					// handed to the adapter stays the same one.
					this.feeds.clear();
					this.feeds.addAll(feedArray);
				} else
					skipNextRefresh = false;
			}
			// Both flags are reset after every call, whether or not a copy happened.
			launchCameraCapture();
			storeRecentModels();
			if (pulltoRefreshListView != null) {
				pulltoRefreshListView.setRefreshing(false);
			}
		}
	}

	/**
	 * pos indexes linkList, either the index picked in the chooser dialog or 0 when there is a
	 * single link.
	 */
	private void openLinkAt(int pos) {
		Intent i = new Intent(_instance.get(), LinkShare.class);
		i.putExtra("link", linkList.get(pos));
		isActivityPerformed = true;
		startActivity(i);
	}

	/**
	 * Needs onCreate's views. It builds the chosen adapter on first use and afterwards only hands
	 * it the list again. With 10 or more items it calls setNoFooter(true): 9 items leave the
	 * footer alone, 10 turn it off, and this code never turns it back on.
	 */
	private void storeRecentModels() {
		if (_instance != null && _instance.get() != null) {
			feedRecyclerView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);

			if (useNewPostAdapter) {
				if (newPostAdapter == null) {
					newPostAdapter = new CompanyPostAdapterNew(_instance.get(), _instance.get(), feeds, feedRecyclerView, _instance.get(), _instance.get(),
							_instance.get(), _instance.get());
					if (feeds.size() >= 10)
						newPostAdapter.setNoFooter(true);
					// Set only when the new adapter is first built.
					newPostAdapter.logoEnabled = true;
					feedRecyclerView.setAdapter(newPostAdapter);
				} else {
					StringBuilder newsList = CommonHelpers.newBuilderFromString("size of news");
					CommonHelpers.logListSize(feeds, newsList, "newslist");
					if (this.feeds.size() >= 10)
						newPostAdapter.setNoFooter(true);
					newPostAdapter.setFeedList(feeds);
					Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
				}
			} else {
				if (postAdapter == null) {

					postAdapter = new CompanyPostAdapter(_instance.get(), _instance.get(), R.layout.company_post_item, feeds, feedRecyclerView, _instance.get());
					if (feeds.size() >= 10)
						postAdapter.setNoFooter(true);
					feedRecyclerView.setAdapter(postAdapter);
				} else {
					StringBuilder newsList = CommonHelpers.newBuilderFromString("size of news");
					CommonHelpers.logListSize(feeds, newsList, "newslist");
					if (this.feeds.size() >= 10)
						postAdapter.setNoFooter(true);
					postAdapter.setFeedList(feeds);
					Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
				}
			}
		}
		Log.d(LOG_TAG, "buildFeedsList() - end");
	}

	private void launchCameraCapture() {
		// Clears both refresh flags so the next limitToTen copies the cache unconditionally. It is
		// called on pull-to-refresh, after each limitToTen and when starting offline.
		listRefreshPending = false;
		skipNextRefresh = false;
	}

	private void canShowPrompts() {
		try {
			// Any exception while building or sending the request is only printed, so the screen
			// stays open with the list it already has.
			RequestUtility.sendCompanyNewsServerRequest(_instance.get(), _instance.get(), feedOffset, true, fromWhichScreen, conversationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void UIStale(int requestType) {
		CommonHelpers.logDConcat("UIStale: ", requestType, LOG_TAG);
		// Only 324 and 8 post a message, marked as success (arg2 3). Of the two, only 324 matches
		// a case in handleUI below, where it reloads the list from the cache.
		if (requestType == 324 || requestType == 8) {
			Message msg = mHandler.obtainMessage(2, requestType, 3);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("FeedsList", "cacheModified() - BEGIN ");

		// The base class handles the transaction first. When it marks the response handled,
		// nothing in this method runs except hiding the progress bar.
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		String errMsg;
		Message msg;
		if (!response.isHandled) {
			if (response.isError) {
				errMsg = response.errorString;
				String error_code = response.code;
				// The code "Not Specified" clears the response error text and errMsg, so no
				// toast is shown for it.
				if (error_code != null && error_code.trim().length() > 0) {
					// The code is compared case-insensitively, and only for non-blank codes.
					if (response.code.equalsIgnoreCase("Not Specified")) {
						response.errorString = null;
						errMsg = null;
					}
				}
				switch (requestType) {
					case 324:
						// Error messages carry arg2 4. For 324 the text is in obj, while for 343
						// obj holds the server's error map, which handleUI reads for message and
						// status.
						msg = mHandler.obtainMessage(2, requestType, 4, errMsg);
						mHandler.sendMessage(msg);
						break;
					case 343:
						msg = mHandler.obtainMessage(2, requestType, 4, transaction.mResponse.response.get("error"));
						mHandler.sendMessage(msg);
						break;
				}
				// The general error toast is shown only for non-blank text. It is therefore
				// skipped for "Not Specified" and for a missing error string.
				if (errMsg != null && errMsg.trim().length() > 0) {
					msg = mHandler.obtainMessage(-1, 0, 0, errMsg);
					mHandler.sendMessage(msg);
				}
			} else {
				switch (requestType) {
					case 324:
						if (_instance != null) {
							msg = mHandler.obtainMessage(2, requestType, 3);
							mHandler.sendMessage(msg);
							feedRecyclerView.setVisibility(View.VISIBLE);
							StringBuilder totalCountFromMap = new StringBuilder();
							// The count is stored only when the helper yields something other than
							// the text "null".
							String count = CommonHelpers.appendMapAndText(response.response, "total_entries", totalCountFromMap, "");
							if (companyInfoModel != null && !count.equals("null")) {
								companyInfoModel.totalCount = count;
							}
						}
						break;
					case 343:
						msg = mHandler.obtainMessage(2, requestType, 3);
						mHandler.sendMessage(msg);
						break;
				}
				// Only successful responses are marked handled here; error responses are left
				// unmarked.
				response.isHandled = true;
			}
		}
		// The progress bar is hidden for every transaction, handled or not.
		progressLayout.setVisibility(View.GONE);
		return response;
	}

	@Override
	public void handleListFilterActions(int which) {
		isActivityPerformed = true;
		Intent intent;
		switch (which) {
			case 0:
				intent = new Intent(_instance.get(), CompanyNewsScreen.class);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(_instance.get(), CompanyInfoActivity.class);
				intent.putExtra("from_side_navigation", true);
				startActivity(intent);
				break;
			default:
				break;
		}
		this.finish();
	}

	@Override
	public void handleListFilterActions(String filterType) {
	}

	@Override
	public void handleUI(Message msg) {
		// Messages are passed to the base class first. That is where what=-1 toasts and any other
		// codes not matched here are handled.
		super.handleUI(msg);
		String errorMessage;
		if (msg.what == 2) {
			// An error (arg2 4) for a news load or a push only stops the spinner, clears the
			// pending flag and rebinds the current list without copying the cache.
			if (msg.arg2 == 4) {
				switch (msg.arg1) {
					case 324:
					case -129:
						listRefreshPending = false;
						if (pulltoRefreshListView != null)
							pulltoRefreshListView.setRefreshing(false);
						storeRecentModels();
						break;
				}

			} else {
				switch (msg.arg1) {
					case 324:
					case -129:
						// On success the cache is copied into the list, subject to the flags in
						// limitToTen.
						limitToTen(FeedsCache.companyNewsFeedsList);
						break;
					case -133:
						if (headerToolbar != null) {
							headerToolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
							if (bottomMenuAdapter != null)
								bottomMenuAdapter.notifyDataSetChanged();
						}
						break;
				}
			}
			// This switch runs for every what=2 message, whatever its arg2, after the branch
			// above.
			switch (msg.arg1) {
				case -133:
					if (headerToolbar != null) {
						headerToolbar.setWhatsNewIcon(_instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
						if (bottomMenuAdapter != null)
							bottomMenuAdapter.notifyDataSetChanged();
					}
					break;
				case 343:
					if (msg.arg2 == 4) {
						if (msg.obj != null) {
							@SuppressWarnings("rawtypes") HashMap errorMap = (HashMap) msg.obj;
							errorMessage = (String) errorMap.get("message");
							String status = (String) errorMap.get("status");
							// An error whose status is POST_ALREADY_ACKNOWLEDGED shows no toast,
							// and neither does an empty message.
							if (status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) {
								if (errorMessage != null && !errorMessage.isEmpty()) {
									MAToast.makeText(_instance.get(), errorMessage, Toast.LENGTH_SHORT);
								}
							}
						}
					}
					if (headerToolbar != null)
						headerToolbar.hideProgressLoaderInUI();
					storeRecentModels();
					break;
			}
		}
	}

	@Override
	protected void loadFeeds() {
		// Base-class hook that reloads from the cache by the same rules as a successful server
		// load.
		limitToTen(FeedsCache.companyNewsFeedsList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode);

		// Request 13 with result 100 passes RESULT_OK up and closes this screen. Any other result
		// sets skipNextRefresh, so the limitToTen right after copies nothing, clears the flag and
		// only rebinds the current list.
		if (requestCode == 13) {
			if (resultCode == 100) {
				setResult(RESULT_OK);
				this.finish();
			} else {
				skipNextRefresh = true;
				limitToTen(FeedsCache.companyNewsFeedsList);
			}
		} else if (resultCode == 10002
				&& newPostAdapter != null
		) {
			// Result 10002 refills the list from the cache, but only when the new adapter exists;
			// with the old adapter the result goes to the base class.
			feeds.clear();
			if (FeedsCache.companyNewsFeedsList.size() > 0) {
				feeds.addAll(FeedsCache.companyNewsFeedsList);
			}
			newPostAdapter.setFeedList(feeds);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(View view, int position) {
		// position indexes feeds directly, so it must match the adapter's item order.
		Feed feedInFocus = feeds.get(position);
		String detailsURL = feedInFocus.detailsURL;
		Intent i;
		int cat = feedInFocus.intCategory;
		if (cat != -1 && cat == 15)
			i = new Intent(_instance.get(), PageDetailActivity.class);
		else
			i = new Intent(_instance.get(), NewReaderPostDetailActivity.class);


		// Unlike the context-menu route, detailsURL is passed here without a scheme prefix; it
		// falls back to mLink only when null.
		String fullUrl = detailsURL;
		if (feedInFocus.detailsURL == null)
			fullUrl = feedInFocus.mLink;
		i.putExtra("url", fullUrl);
		i.putExtra("feed_id", feedInFocus.id);
		CommonHelpers.putSubstringExtra(fullUrl, fullUrl.lastIndexOf("/") + 1, i, "id");
		i.putExtra("projectID", feedInFocus.convId);
		i.putExtra("post_type", feedInFocus.category);
		String companyNewsHeader = feedInFocus.companyNewsHeader;
		String buffer = companyNewsHeader != null ? companyNewsHeader : "";
		i.putExtra("headertitle", buffer);
		i.putExtra("showHeaderBar", true);
		i.putExtra("isFromLink", true);
		isActivityPerformed = true;
		// Started for a result with request code 1000, so a 10002 result coming back here refills
		// the list in onActivityResult.
		startActivityForResult(i, 1000);
		overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int drawerState = mMenuDrawer.getDrawerState();
			// Back closes the screen unless the drawer is open or opening; in those states it only
			// closes the drawer.
			if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
				isActivityPerformed = true;
				this.finish();
				return true;
			} else {
				mMenuDrawer.closeMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home: {

				isActivityPerformed = true;
				CompanyNewsScreen.this.finish();
				return true;
			}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushService ps = PushService.getPushService();
		if (ps != null) {
			// Only the chat listener is removed here; the push notifier stays registered until
			// onStop. The chat listener is attached again only in onStart.
			ps.setGotIMListener(null);
		}
	}

	@Override
	public void onRefresh() {
		// Clears the refresh flags and restarts at offset 0, so the response replaces the whole
		// list with the first page.
		launchCameraCapture();
		feedOffset = 0;
		canShowPrompts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a 100 ms delay the swipe gesture is enabled again and the new adapter, if built,
		// redraws its items.
		pulltoRefreshListView.postDelayed(() -> {
			pulltoRefreshListView.setEnabled(true);
			if (newPostAdapter != null) newPostAdapter.notifyDataSetChanged();
		}, 100);
	}

	@Override
	public void onSelectReaction(String reactionName, ReactionView.Emoticon emoticon) {
		View view = new View(_instance.get());
		switch (reactionName) {
			case "Like":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "Like");
				break;
			case "Super\nLike":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "SuperLike");
				break;
			case "HaHa":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "Haha");
				break;
			case "Yay":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "Yay");
				break;
			case "Wow":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "Wow");
				break;
			case "Sad":
				view.setTag(emoticon.getActionMap());
				handleLikeAction(view, "Sad");
				break;
		}
		// popupWindow is the one opened in onLongClick. It is dismissed even when the name matches
		// no case and nothing is sent.
		popupWindow.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService ps = PushService.getPushService();
		if (ps != null) {
			// Both listeners are removed only while a push service instance exists.
			unRegisterFeedCountListener();
			ps.unRegisterPushNotifier(_instance.get());
		}
	}

	@Override
	protected void refreshView() {
		// Sends the same request as canShowPrompts with the current offset, but without catching
		// exceptions.
		RequestUtility.sendCompanyNewsServerRequest(_instance.get(), _instance.get(), feedOffset, true, fromWhichScreen, conversationId);

	}

	@Override
	public void setFilterListActions(final String selectedValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get());
		builder.setIcon(0);
		String[] groupLabels = {
				ConfigurationCache.CompanyNewsLabelName,ConfigurationCache.CompanyInfoLabelName
		};
		List<String> groupContents = new ArrayList<>(Arrays.asList(groupLabels));
		final int checkedItem = groupContents.indexOf(selectedValue);
		final Dialog dialog = builder.setSingleChoiceItems(groupLabels, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != checkedItem) {
					handleListFilterActions(which);
				}
				dialog.dismiss();
			}
		}).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	@Override
	public void startActivity(Intent intent) {
		boolean isIntercepted = false;

		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			final String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
			if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
				LinkifyWithMangoApps intercept = new LinkifyWithMangoApps(_instance.get(), intent);
				isIntercepted = intercept.handleLinkifyText();
			}
		}
		if (!isIntercepted) {
			super.startActivity(intent);
		}
	}

	@Override
	public void updateCounts() {
		if (headerToolbar != null) {
			// Posted only once the toolbar exists. handleUI answers -133 by refreshing the
			// header's unread counts and the bottom menu.
			Message msg = mHandler.obtainMessage(2, -133, -133); // update Count
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void updateWhatsNewChats() {
	}
}
