/*
 * An abstract fragment that drives a list of feeds hosted by a BaseFeedListActivity. Server
 * replies reach cacheModified, cache events reach UIStale, push maps reach gotPush and list loads
 * reach gotFeedsList. Each of these posts a Message to the parent activity's mHandler, and
 * handleUI decodes such messages by what, arg1 and arg2 into adapter refreshes, footer changes,
 * toasts and spinners. Taps, long presses, the context menu and the more-actions dialog all work
 * on the shared selectedFeed and selectedPosition fields, then open detail screens or queue
 * requests. Subclasses supply updateUI and handleMarkAsReadRequest, and may override hooks such as
 * sendOldFeedsRequest, markFeedAsRead and forceRefresh.
 */
package com.ms.engage.ui.feed;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.BookmarkCategoryAdapter;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PollCommentsList;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

@SuppressLint("InflateParams")
public abstract class BaseFeedsListFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnCancelListener,IPushNotifier,AbsListView.OnScrollListener, IGotFeedsList, IGotColleagueDetailsNotifier,SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {
	private static final String logTag = BaseFeedsListFragment.class.getSimpleName();
	/**
	 * Weak self reference that is handed to the adapter, the push service and Cache.feedsListner
	 * as their listener. clearData clears it. onStart and onServiceStartCompleted recreate it when
	 * it is empty. buildFeedsList and the -129 branch of handleUI do nothing while it is empty.
	 */
	public WeakReference<BaseFeedsListFragment> _instance;
	protected String feedID;
	/**
	 * Created lazily by the first buildFeedsList and set back to null in onDestroyView, so a
	 * recreated view gets a fresh adapter. Most callers check it for null first.
	 */
	private FeedsListRecyclerAdapter feedAdapter;
	/**
	 * URLs taken from the pressed row's text in onLongRecyclerItem, or from the more-action tag.
	 * showLinks and openLink index into this list.
	 */
	private List<String> feedLinks = null;
	/**
	 * The feed that menus, dialogs and request callbacks act on. Long press, more action,
	 * mark-as-read, copy-link, pin and several tap handlers set it before calling helpers that
	 * read it.
	 */
	private Feed selectedFeed;
	/**
	 * Cleared by cacheModified when a request-63 reply carries "from" equal to 1.
	 */
	public ArrayList<String> readFeedIDList;
	/**
	 * Set to the feed name by prepareSelectedFeed. onCreateContextMenu builds most of its items
	 * only when this is non-null.
	 */
	private String menuHeading;
	private Dialog rsvpDialog;
	private Dialog voteDialog;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Stops duplicate older-feed requests. It is set when a request is sent, and cleared by list
	 * replies, gotFeedsList, onResume and teamChangeRefresh. The failure branch of cacheModified
	 * sets it to true.
	 */
	protected boolean isOlderFeedsRequested;
	private Dialog bookmarkDialog;
	protected BaseFeedListActivity parentActivity;
	/**
	 * One-letter watch sub-category that updateWatchStatus compares against
	 * selectedFeed.watchedSubCategory. "N" means not watched.
	 */
	private String watchedCategory;
	private Dialog muteDialog;
	protected LinearLayout mainLayout;
	private Dialog exitDialog;
	/**
	 * The list shared with the adapter. setFeedsList refills this same instance, so an adapter
	 * holding the reference sees the new contents.
	 */
	protected ArrayList<Feed> feedsList = new ArrayList<>();
	/**
	 * Set by setFooterString when the last page came back empty. It lets the old-feeds tap send
	 * again even while isOlderFeedsRequested is still set.
	 */
	boolean isFeedListEmpty ;
	/**
	 * When true, buildFeedsList hides the load-more footer. refreshFeeds and teamChangeRefresh
	 * reset it.
	 */
	protected boolean isFooterRemoved;
	protected SwipeMenuRecyclerView feedRecyclerView;
	private String errorString;
	/**
	 * Adapter position to redraw after an action. -1 means no single row, and notifyPosition then
	 * redraws the whole list.
	 */
	private int selectedPosition=-1;
	/**
	 * Set when a detail screen is opened or a result comes back. It is cleared only in the
	 * result-7 path of onActivityResult.
	 */
	protected boolean isFromOnActivityResult=false;
	/**
	 * Id of the view that started the current menu. onCreateContextMenu requires it to differ from
	 * -1.
	 */
	private long longPressId;
	private RelativePopupWindow reactionPopup;
	/**
	 * The pie slice last chosen on a poll chart. onNothingSelected reopens the comments for this
	 * slice.
	 */
	private PieEntry selectedPollEntry = null ;

	/**
	 * Keeps the host only when it is a BaseFeedListActivity. Otherwise the field stays null until
	 * getParentActivity or onCreateView fills it.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof BaseFeedListActivity) {
			parentActivity = (BaseFeedListActivity) context;
		}
	}

	/**
	 * Hook with an empty body. openFeedDetails and markSelectedFeedRead call it with the feed id
	 * so subclasses can update their own unread state.
	 */
	public void markFeedAsRead(String ID) {}

	@Override
	public void onCancel(DialogInterface dialog) {}

	/**
	 * Push types 1 to 5, 13 and 14 post a what-2, arg1 -129 message whose arg2 is the push type
	 * and whose obj is the feedId string, then update the notification list. Type 8 only posts
	 * -167, and only when "from" equals Engage.felixId. Every other type returns at once. For
	 * example, push type 3 with feedId "55" posts (2, -129, 3, "55"), and handleUI then re-sorts
	 * the comments of feed 55.
	 */
	@Override
	public void gotPush(HashMap map) {
		Log.d(logTag, "gotPush - begin -" + map);
		if (map != null && map.size() > 0 && map.containsKey("pushType")) {
			Engage.autoLoginCounter = 0;
			// The value is unboxed without a check, so "pushType" must map to an Integer.
			int pushType = (Integer) map.get("pushType");
			if (pushType != 1 && pushType != 2 && pushType != 3 && pushType != 4 && pushType != 5) {
				if (pushType == 8) {
					if (map.get("from") != null && CommonHelpers.appendValue(map, "from", CommonHelpers.startBuilder("")).equals(Engage.felixId)) {
						Message msg = this.parentActivity.mHandler.obtainMessage(2, -167, -167);
						this.parentActivity.mHandler.sendMessage(msg);
					}
					Log.d(logTag, "gotPush - end -");
					return;
				}
				if (pushType != 13 && pushType != 14) {
					Log.d(logTag, "gotPush - end -");
					return;
				}
			}
			if (map.size() > 0) {
				int type = map.get("pushType") != null ? (Integer) map.get("pushType") : -1;
				String pushFeedId = map.get("feedId") != null ? CommonHelpers.appendValue(map, "feedId", CommonHelpers.startBuilder("")) : null;
				Message msg = this.parentActivity.mHandler.obtainMessage(2, -129, type, pushFeedId);
				this.parentActivity.mHandler.sendMessage(msg);
			}
			this.parentActivity.updateNotificationList(pushType);
		}
		Log.d(logTag, "gotPush - end -");
	}

	/*
	 * Handles the messages posted to the parent activity's handler
	 */
	@SuppressWarnings("unchecked")
	public void handleUI(Message message) {
		// For what 1, arg1 holds a request or event code and arg2 holds a status. In the messages
		// cacheModified and UIStale post, 3 marks success and 4 marks failure. For what 2, arg1
		// holds a local command code, most of them negative. Codes that no branch consumes fall
		// through to handleUIinParent at the end.
		int what = message.what;
		int fromFilter = 0;
		if (what == 1) {
			int arg1 = message.arg1;
			// Feed-list requests. Failure (arg2 4) hides the loaders and toasts a String obj; of
			// these codes, only 84 also redraws. Success (arg2 3) refreshes counts and the list.
			// Any other status returns without changes.
			if (arg1 == 46 || arg1 == 2 || arg1 == 50 || arg1 == 48 || arg1 == 47 || arg1 == 61 || arg1 == 62
					|| arg1 == 118 || arg1 == 43 || arg1 == 174 || arg1 == 119 || arg1 == 45 || arg1 == 8 || arg1 == 304
					|| arg1 == 305 || arg1 == 306 || arg1 == 307 || arg1 == 308 || arg1 == 309 || arg1 == 310
					|| arg1 == 311 || arg1 == 312 || arg1 == 313 || arg1 == 9 || arg1 == 129 || arg1 == 323
					|| arg1 == 84 || arg1 == 380) {
				int arg2 = message.arg2;
				if (arg2 != 4) {
					if (arg2 == 3) {
						if (getParentActivity() != null && this.parentActivity.headerBar != null) {
							this.parentActivity.headerBar.hideProgressLoaderInUI();
							this.parentActivity.updateCounts();
						}
						if (this.mSwipeRefreshLayout != null) {
							this.mSwipeRefreshLayout.setRefreshing(false);
						}
						// arg2 3 is known here. The branches differ only in how the footer is
						// decided and in which extra progress dialogs are dismissed.
						int request = message.arg1;
						if (request == 46) {
							if (getParentActivity() != null) {
								ProgressDialogHandler.dismiss(this.parentActivity, "LOGGING");
								ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
							}
							updateUI(true);
							setFooterString(this.feedsList);
							if (this.mSwipeRefreshLayout != null) {
								this.mSwipeRefreshLayout.setRefreshing(false);
							}
						} else if (request == 45 || request == 308 || request == 304 || request == 305 || request == 306
								|| request == 307 || request == 2 || request == 43 || request == 61 || request == 380) {
							updateUI(true);
							// cacheModified attaches the response map for some codes.
							// setFooterText then reads data.FEED_LIST from it. Without the map,
							// the footer follows the current feedsList.
							if (message.obj != null) {
								setFooterText((HashMap<String, Object>) message.obj);
							} else {
								setFooterString(this.feedsList);
							}
							if (message.arg1 == 380 && this.parentActivity != null) {
								this.parentActivity.updateCounts();
							}
						} else if (request == 8 || request == 323) {
							updateUI(true);
						} else if (request == 48 || request == 47 || request == 174 || request == 50 || request == 119
								|| request == 118 || request == 309 || request == 310 || request == 311 || request == 312
								|| request == 313) {
							if (getParentActivity() != null && this.parentActivity.headerBar != null) {
								this.parentActivity.headerBar.hideProgressLoaderInUI();
							}
							if (this.mSwipeRefreshLayout != null) {
								this.mSwipeRefreshLayout.setRefreshing(false);
							}
							updateUI(true);
							setFooterString(this.feedsList);
						}
						// Runs after every success in this group, whichever branch matched above.
						UiUtility.cleanUpMediaInline();
					}
					return;
				}
				if (getParentActivity() != null && this.parentActivity.headerBar != null) {
					this.parentActivity.headerBar.hideProgressLoaderInUI();
				}
				if (this.mSwipeRefreshLayout != null) {
					this.mSwipeRefreshLayout.setRefreshing(false);
				}
				if (message.obj instanceof String) {
					String errorMsg = (String) message.obj;
					if (errorMsg.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(this.parentActivity, errorMsg, Toast.LENGTH_SHORT);
					}
				}
				if (message.arg1 == 84) {
					updateUI(true);
				}
				return;
			}
			// On failure the adapter footer switches to its error state instead of toasting. On
			// success the header loader is hidden and the list is redrawn.
			if (arg1 == 41 || arg1 == 301) {
				int arg2 = message.arg2;
				if (arg2 == 4) {
					this.feedAdapter.setFooterError();
					return;
				}
				if (arg2 != 3) {
					return;
				}
				if (getParentActivity() != null && this.parentActivity.headerBar != null) {
					this.parentActivity.headerBar.hideProgressLoaderInUI();
				}
				updateUI(true);
				return;
			}
			if (arg1 == 49 || arg1 == 302) {
				if (message.arg2 != 3) {
					return;
				}
				if (getParentActivity() != null && this.parentActivity.headerBar != null) {
					this.parentActivity.headerBar.hideProgressLoaderInUI();
				}
				updateUI(true);
				return;
			}
			// The list is rebuilt from the cache filter before arg2 is looked at, so both outcomes
			// see fresh data. Failure redraws without a complete update. Success only toasts a
			// non-empty obj string.
			if (arg1 == 6 || arg1 == 342) {
				if (getParentActivity() != null) {
					setFeedListByFilter(this.parentActivity.selectedFilterPosition);
				}
				int arg2 = message.arg2;
				if (arg2 == 4) {
					updateUI(false);
					return;
				}
				if (arg2 == 3) {
					String msgText = (String) message.obj;
					if (msgText != null && msgText.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(this.parentActivity, msgText, Toast.LENGTH_SHORT);
					}
				}
				return;
			}
			if (arg1 == 44) {
				// Clearing selectedPosition on anything but failure makes a later buildFeedsList
				// refresh the whole list rather than one row.
				if (message.arg2 != 4) {
					selectedPosition = -1;
				}
				updateUI(false);
				return;
			}
			if (arg1 == 7 || arg1 == 367) {
				if (message.arg2 != 3) {
					return;
				}
				// obj is turned into a string by concatenation, so a null obj becomes "null" and
				// is toasted. The FEED_FLAGGED path of cacheModified posts this message with no
				// obj.
				if (message.obj != null && !("" + message.obj).isEmpty()) {
					MAToast.makeText(this.parentActivity, "" + message.obj, Toast.LENGTH_SHORT);
				}
				updateUI(false);
				return;
			}
			if (arg1 == 88) {
				// Clears the per-feed updating flag that hideFeed and handleDeleteFeed set to
				// true, so selectedFeed must still point at that feed. The confirm dialog's OK
				// handler marks the feed read if it is unseen, deletes it from FeedsCache,
				// rebuilds the list from the current filter and redraws.
				FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
				if (message.arg2 == 3 && message.obj != null) {
					ProgressDialogHandler.dismiss(this.parentActivity, "3");
					HashMap<String, Object> result = (HashMap<String, Object>) message.obj;
					if (result.containsKey("success") && result.containsKey("message") && (Boolean) result.get("success")) {
						DialogInterface.OnClickListener onclick = (dialog, which) -> {
							try {
								if (selectedFeed.isUnseen) {
									markSelectedFeedRead(selectedPosition);
								}
								FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
								if (getParentActivity() != null) {
									setFeedListByFilter(this.parentActivity.selectedFilterPosition);
								}
								updateUI(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						};
						UiUtility.showHideFeedDialog(this.parentActivity,
								onclick, (String) result.get("message"), selectedFeed.feedId, "3");
					}
				}
				return;
			}
			if (arg1 == 99) {
				if (message.arg2 == 3 && message.obj != null) {
					ProgressDialogHandler.dismiss(this.parentActivity, "3");
				}
				return;
			}
			// Cache events that UIStale posts with arg2 3. When the list has items or the filter
			// is 0, the list is redrawn, but only while the network is up. When the list is empty
			// under another filter, the empty label is hidden and the spinner shown. Failure
			// expects obj to be a HashMap holding "errString".
			if (arg1 == 200 || arg1 == 203 || arg1 == 202 || arg1 == 201 || arg1 == 209 || arg1 == 221 || arg1 == 68
					|| arg1 == 473 || arg1 == 514 || arg1 == 60 || arg1 == 216 || arg1 == 42 || arg1 == 331
					|| arg1 == 332) {
				int arg2 = message.arg2;
				if (arg2 == 3) {
					if (getParentActivity() != null && this.parentActivity.headerBar != null) {
						this.parentActivity.headerBar.hideProgressLoaderInUI();
					}
					if (!this.feedsList.isEmpty() || this.parentActivity.selectedFilterPosition == 0) {
						if (getParentActivity() == null || !Utility.isNetworkAvailable(this.parentActivity)) {
							return;
						}
						updateUI(true);
						return;
					}
					if (this.mainLayout == null) {
						return;
					}
					this.mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					showProgressBar(true);
					return;
				}
				if (arg2 == 4) {
					String errorMsg = (String) ((HashMap) message.obj).get("errString");
					if (errorMsg != null && errorMsg.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(this.parentActivity, errorMsg, Toast.LENGTH_SHORT);
					}
					buildFeedsList(false);
				}
				return;
			}
			if (arg1 == 63) {
				int arg2 = message.arg2;
				if (arg2 == 4) {
					if (getParentActivity() != null && this.parentActivity.headerBar != null) {
						this.parentActivity.headerBar.hideProgressLoaderInUI();
					}
					return;
				}
				if (arg2 != 3) {
					return;
				}
				// obj is the extraInfo Hashtable that cacheModified forwards for request 63. It
				// must hold an Integer under "from"; "fromTab" and "fromFilter" are optional.
				Hashtable extraInfo = (Hashtable) message.obj;
				((Integer) extraInfo.get("from")).intValue();
				String fromTab = (String) extraInfo.get("fromTab");
				if (extraInfo.get("fromFilter") != null) {
					fromFilter = (Integer) extraInfo.get("fromFilter");
				}
				// A non-zero fromFilter in any fragment other than UnreadFeedListFragment only
				// refreshes counts. It rebuilds the list when the filter is 0 or the server flag
				// isServer13_2 is set.
				if (fromFilter != 0 && !(this instanceof UnreadFeedListFragment)) {
					if (getParentActivity() != null && this.parentActivity.headerBar != null) {
						this.parentActivity.headerBar.hideProgressLoaderInUI();
						this.parentActivity.updateCounts();
					}
					if (this.parentActivity.selectedFilterPosition == 0 || getParentActivity().isServer13_2) {
						buildFeedsList(true);
					}
					return;
				}
				if (getParentActivity() == null || this.parentActivity.headerBar == null) {
					return;
				}
				this.parentActivity.headerBar.hideProgressLoaderInUI();
				// Other cases empty the list first. If unread feeds remain, the next page is
				// fetched; otherwise the empty list is redrawn.
				this.feedsList.clear();
				this.parentActivity.updateCounts();
				if (Cache.feedUnreadCount != 0) {
					if (fromFilter != 0 && !(this instanceof UnreadFeedListFragment)) {
						return;
					}
					handleOlderFeedsRequest();
					return;
				}
				updateUI(true);
				return;
			}
			if (arg1 == 135) {
				if (getParentActivity() == null) {
					return;
				}
				// Compares landingPage with "D" ignoring case and passes the result to
				// updateMenuDrawer. The same logic serves what-2 code -167.
				if (this.parentActivity.landingPage.equalsIgnoreCase("D")) {
					this.parentActivity.updateMenuDrawer(true);
					return;
				}
				this.parentActivity.updateMenuDrawer(false);
				return;
			}
			if (arg1 == 343) {
				// A failed request toasts the server message unless status is
				// POST_ALREADY_ACKNOWLEDGED. Both outcomes then hide the loader and redraw.
				if (message.arg2 == 4 && message.obj != null) {
					HashMap map = (HashMap) message.obj;
					String msgText = (String) map.get("message");
					String status = (String) map.get("status");
					if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && msgText != null
							&& !msgText.isEmpty()) {
						MAToast.makeText(_instance.get().parentActivity, msgText, Toast.LENGTH_SHORT);
					}
				}
				if (this.parentActivity.headerBar != null && getParentActivity().headerBar != null) {
					this.parentActivity.headerBar.hideProgressLoaderInUI();
				}
				updateUI(true);
				return;
			}
			// Unmatched what-1 codes are forwarded to the parent only while an activity is
			// attached.
			if (getParentActivity() == null) {
				return;
			}
		} else {
			if (what != 2) {
				return;
			}
			int arg1 = message.arg1;
			// Ends the loading visuals and redraws. Unlike the other what-2 codes it does not
			// return, so the message is also forwarded to handleUIinParent at the end.
			if (arg1 == -168) {
				if (getParentActivity() == null || this.parentActivity.headerBar == null) {
					return;
				}
				this.parentActivity.headerBar.hideProgressLoaderInUI();
				if (this.mSwipeRefreshLayout != null) {
					this.mSwipeRefreshLayout.setRefreshing(false);
				}
				updateUI(true);
			} else {
				if (arg1 == -128) {
					// obj is the target position. onDestroy posts 0 here so the list returns to
					// the top. Scrolling errors are swallowed.
					try {
						feedRecyclerView.smoothScrollToPosition((Integer) message.obj);
					} catch (Exception e) {
						// scrolling is best effort
					}
					return;
				}
				if (arg1 == -129) {
					// Comes from gotPush. It is ignored once clearData has emptied _instance. Only
					// arg2 3 with a feed id re-sorts that feed's comments before the list is
					// rebuilt from the current filter.
					if (_instance == null || _instance.get() == null) {
						return;
					}
					if (message.arg2 == 3 && message.obj != null) {
						Feed feed = FeedsCache.getInstance().getFeed((String) message.obj);
						if (feed != null) {
							Cache.sortFeedComments(feed.comments);
						}
					}
					if (getParentActivity() != null) {
						setFeedListByFilter(this.parentActivity.selectedFilterPosition);
					}
					updateUI(true);
					return;
				}
				if (arg1 == -130) {
					// refreshFeeds posts this before it sends a request, so the screen shows a
					// loading state. With the reload control visible, an empty list shows the
					// spinner, and a non-empty list shows the recycler with the pull indicator
					// running. Without the control, a non-empty list shows the recycler. An empty
					// list hides it and shows the spinner, unless the empty-data layout is already
					// visible.
					if (this.mSwipeRefreshLayout != null && feedRecyclerView != null) {
						if (this.mainLayout != null && this.mainLayout.findViewById(R.id.click_to_reload) != null
								&& this.mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
							if (this.feedsList.isEmpty()) {
								showProgressBar(true);
								return;
							}
							feedRecyclerView.setVisibility(View.VISIBLE);
							this.mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							this.mSwipeRefreshLayout.setRefreshing(true);
							return;
						}
						if (this.feedsList != null && !this.feedsList.isEmpty()) {
							feedRecyclerView.setVisibility(View.VISIBLE);
							this.mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							return;
						}
						feedRecyclerView.setVisibility(View.GONE);
						if (this.mainLayout != null) {
							if (this.mainLayout.findViewById(R.id.empty_data_layout) != null
									&& this.mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
								showProgressBar(false);
								return;
							}
							showProgressBar(true);
							return;
						}
					}
					return;
				}
				if (arg1 == -131) {
					// "No more feeds" is toasted and the footer removed, except while the
					// empty-data layout is visible.
					if (this.mainLayout == null || this.mainLayout.findViewById(R.id.empty_data_layout) == null
							|| this.mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
						return;
					}
					if (getParentActivity() != null) {
						MAToast.makeText(this.parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
					}
					if (this.feedAdapter == null) {
						return;
					}
					this.feedAdapter.setFooter(false);
					this.feedAdapter.notifyDataSetChanged();
					return;
				}
				// When the adapter is null, this check fails and the message runs through the
				// remaining checks to handleUIinParent.
				if (arg1 == -132 && this.feedAdapter != null) {
					this.feedAdapter.notifyDataSetChanged();
					return;
				}
				if (arg1 == -133) {
					if (getParentActivity() == null) {
						return;
					}
					// Refreshes the header's what's-new badge from the cache counters, then
					// redraws the bottom menu.
					if (this.parentActivity.headerBar != null) {
						this.parentActivity.headerBar.setWhatsNewIcon(this.parentActivity, Cache.allUnreadNotifyCount,
								MAConversationCache.convUnreadCount);
					}
					if (getParentActivity().bottomMenuAdapter == null) {
						return;
					}
					getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
					return;
				}
				if (arg1 == -134) {
					// cacheModified posts this at the end of every unhandled error, so all login
					// progress dialogs close. The "IMPLICIT_LOGGING" key is dismissed twice.
					if (message.arg2 == 3) {
						try {
							if (getParentActivity() != null) {
								ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
								ProgressDialogHandler.dismiss(this.parentActivity, "LOGGING");
								ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
				if (arg1 == -135) {
					// cacheModified posts this with arg2 2 after every reply it handles, so the
					// options menu is rebuilt.
					if (message.arg2 == 2 && getParentActivity() != null) {
						GreaterThanElevenHelper.invalidateOptionsMenu(this.parentActivity);
					}
					return;
				}
				if (arg1 == -203) {
					if (this.feedAdapter != null) {
						this.feedAdapter.notifyDataSetChanged();
					}
					return;
				}
				if (arg1 == -167) {
					if (getParentActivity() == null) {
						return;
					}
					if (this.parentActivity.landingPage.equalsIgnoreCase("D")) {
						this.parentActivity.updateMenuDrawer(true);
						return;
					}
					this.parentActivity.updateMenuDrawer(false);
					return;
				}
				// Posted by UIStale for event 403. Playing videos are released before the rows are
				// redrawn.
				if (arg1 == 403) {
					if (getParentActivity() == null || this.feedAdapter == null) {
						return;
					}
					releasePlayingVideos();
					this.feedAdapter.notifyDataSetChanged();
					return;
				}
				if (getParentActivity() == null) {
					return;
				}
			}
		}
		// Reached by unmatched what-1 codes, by unmatched what-2 codes, by -168 after its own
		// update, and by -132 when the adapter is null.
		this.parentActivity.handleUIinParent(message);
	}

	/**
	 * Dispatches on the clicked view id. Row views mostly carry the Feed as their plain tag and
	 * the row position under a tag keyed by their own id. Ids not listed here go to
	 * parentActivity.onClick.
	 */
	@Override
	public void onClick(View v)
	{
		Log.d(logTag, "onClick() - begin "+v.getId());
		if(v.getId() == R.id.exit_yes_btn_id)
		{
			SharedPreferences sp = PulsePreferencesUtility.INSTANCE.get(this.parentActivity);
		    // Only a user who is not already "Offline" has presence reset. All colleagues are
		    // marked offline, "Offline" is stored, the push listener is stopped and the pushed-id
		    // tables are cleared before the app exits.
		    if (!sp.getString("self_presence", "Offline").equals("Offline")) 
			{
				Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("self_presence", "Offline");
				Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
				editor.apply();
				if (Engage.myUser != null) {
					Engage.myUser.presence = 2;
					Engage.myUser.presenceStr = "Offline";
					PushService pushService = PushService.getPushService();
					if (pushService != null) {
						pushService.stopPushListener();
					}
				}
				FeedsCache.pushFeedsIdTable.clear();
				Cache.pushMsgIdTable.clear();
				Cache.pushAckMsgIdTable.clear();
			}
			this.parentActivity.exitApp();
			this.parentActivity.isActivityPerformed = true;
		}
		else if(v.getId() == R.id.exit_no_btn_id)
		{
			exitDialog.dismiss();
		}
		else if (v.getId()==R.id.remain_online_btn_id)
		{
			// Exits without touching presence or the push listener.
			this.parentActivity.exitApp();
		}
		else if(v.getId() == R.id.skip_checkbox)
		{
			// Stores whether the exit dialog should be skipped from now on.
			boolean checked=((CheckBox)exitDialog.findViewById(R.id.skip_checkbox)).isChecked();
			SharedPreferences.Editor edit = PulsePreferencesUtility.INSTANCE.get(this.parentActivity).edit();
			edit.putBoolean("skip_dialog",checked);
			edit.apply();
		}
		else if(v.getId()==R.id.activity_title_logo||v.getId()==R.id.app_header_logo)
		{
			if(this.parentActivity.mMenuDrawer!=null)
				this.parentActivity.mMenuDrawer.toggleMenu();
		}
		else if (v.getId() == R.id.comment_layout) {
			 if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed_object = (Feed) v.getTag();
				if (v.getTag(R.id.comment_layout) != null) {
					// Request code 13 routes the result to onActivityResult, which redraws the row
					// at selectedPosition.
					selectedPosition = (int) v.getTag(R.id.comment_layout);
				}
				Intent detailsIntent = new Intent(this.parentActivity, FeedDetailsView.class);
				detailsIntent.putExtra("feedId", feed_object.id);
				detailsIntent.putExtra("forCommentEntry", true);
				this.parentActivity.isActivityPerformed = true;
				this.parentActivity.startActivityForResult(detailsIntent, 13);
			}
		} else if (v.getId() == R.id.like_layout) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feedObj = (Feed) v.getTag();
				selectedPosition = v.getTag(R.id.like_layout) != null ? (int) v.getTag(R.id.like_layout) : -1;
				// intCategory 6 opens details focused on comments. 3 sends an "ALL" reaction and
				// marks the feed liked locally. 4, or any acknowledged feed, marks the feed read
				// if unseen and likes it only when not yet liked. Everything else toggles a Like
				// through handleLikeReaction.
				if (feedObj.intCategory==6) {
					openFeedDetails(feedObj, true);
				} else if (feedObj.intCategory==3) {
					sendLikeRequest(feedObj, "ALL");
					feedObj.isLiked = true;
					notifyPosition(selectedPosition);
				}else if (feedObj.intCategory==4||feedObj.isAcked) {
					if (feedObj.isUnseen) {
						selectedFeed = feedObj;
						markSelectedFeedRead(selectedPosition);
					}
					if (!feedObj.isLiked) {
						sendLikeRequest(feedObj, "ALL");
					}
				} else {
					// A throwaway View carries the same {"feed", "type"} tag map that the reaction
					// buttons use, so handleLikeReaction can be reused. "undo" is chosen when the
					// feed is already liked.
					View temp = new View(parentActivity);
					HashMap<String, Object> tmp = new HashMap<>();
					tmp.put("feed", (Feed) v.getTag());
					if (feedObj.isLiked) {
						tmp.put("type", "undo");
					} else {
						tmp.put("type", "do");
					}
					temp.setTag(tmp);
					handleLikeReaction(temp);
				}
			}
		}
		 else if (v.getId()==R.id.old_feeds_list_layout_id)
		{
			Log.d(logTag, "old feeds request");
			if(this.feedsList!=null)
			{
				// The offset is the current list size. Below 400 the older page is requested,
				// using the last feed's updatedAt as its time stamp. For example, 25 feeds gives
				// sendOldFeedsRequest(25, feedsList.get(24).updatedAt), and an empty list sends
				// offset 0 with an empty stamp. At 400 or more, the web site opens in a browser
				// instead.
				int size = this.feedsList.size();
				int offSet = 0;
				if (size>0) {
					offSet=size;
				}
				if (offSet<400) {
					// A pending request blocks another, unless the last page came back empty.
					if (!isOlderFeedsRequested || isFeedListEmpty) {
						isOlderFeedsRequested = true;
						String timeStamp = "";
						if (offSet != 0) {
							Feed feedObj = this.feedsList.get(size - 1);
							timeStamp = feedObj.updatedAt;
						}
						sendOldFeedsRequest(offSet, timeStamp);
					}
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							CommonHelpers.toUri(CommonHelpers.startBuilder("https://").append(Engage.domain).append("."), Engage.url));
					this.parentActivity.isActivityPerformed = true;
					startActivity(browserIntent);
				}
			}
		}
		else if(v.getId() == R.id.click_to_reload)
		{
			// Offline taps only show the network error; nothing is requested.
			if(Utility.isNetworkAvailable(this.parentActivity))
				refreshFeeds(true);
			else
				MAToast.makeText(this.parentActivity, getString(R.string.network_error),Toast.LENGTH_LONG);

		}
		else if(v.getId()==R.id.view_all)
		{
			// Clears every selected team and lets the activity reapply its list filter.
			this.parentActivity.isViewAllSelected=true;
			Cache.selectedFilterTeam.clear();
			if(this.parentActivity.teamFilterAdapter!=null)
				this.parentActivity.teamFilterAdapter.notifyDataSetChanged();
			this.parentActivity.handleListFilterActions(1);
		}

		else if(v.getId()==R.id.edit_layout)
		{
			if(v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feedObj = (Feed) v.getTag();
				if (v.getTag(R.id.edit_layout) != null) {
					selectedPosition = (int) v.getTag(R.id.edit_layout);
				}

				// The share screen opens in edit mode with the feed's current message. Its result
				// goes to onActivityResult with code 13.
				Intent shareIntent = new Intent(this.parentActivity, ShareScreen.class);
				shareIntent.putExtra("shareValue", 217);
				shareIntent.putExtra("feedId", feedObj.id);
				shareIntent.putExtra("data", feedObj.feedMessage);
				this.parentActivity.isActivityPerformed = true;
				this.parentActivity.startActivityForResult(shareIntent, 13);
			}
		}

		else if(v.getId()==R.id.add_to_calendar){
			if(v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feedObj = (Feed) v.getTag();
				Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
				calendarIntent.setType("vnd.android.cursor.item/event");
				calendarIntent.putExtra(CalendarContract.Events.TITLE, feedObj.feedEventTitle);
				calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, feedObj.feedEventLocation);
				calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, feedObj.feedMessage);
				// Both times default to now. The stored event dates replace them when present, and
				// must be numeric strings because they are parsed with Long.parseLong;
				// CalendarContract reads them as epoch milliseconds.
				long startTime = System.currentTimeMillis();

				long endTime = System.currentTimeMillis();

				if (feedObj.feedEventStartDate != null) {
					startTime = Long.parseLong(feedObj.feedEventStartDate);
				}
				if (feedObj.feedEventEndDate != null) {
					endTime = Long.parseLong(feedObj.feedEventEndDate);
				}
				calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
				calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

				this.parentActivity.isActivityPerformed = true;
				startActivity(calendarIntent);
			}
		}

		else if(v.getId()==R.id.rsvp_now){
			if(v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feedObj = (Feed) v.getTag();
				if (v.getTag(R.id.rsvp_now) != null) {
					selectedPosition = (int) v.getTag(R.id.rsvp_now);
				}
				// The dialog is kept in rsvpDialog because submit_btn and rsvp_btn_cancel later
				// read and close it.
				rsvpDialog = UiUtility.showRSVPDialog(this.parentActivity, _instance.get(), feedObj);
				rsvpDialog.show();
			}
		}
		else if(v.getId()==R.id.rsvp_btn_cancel)
			rsvpDialog.dismiss();


		else if (v.getId()==R.id.view_post_btn||v.getId()==R.id.badge_img||v.getId()==R.id.postPreviewImage) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				// Only feeds saved on the server (positive feedId) react. The listed categories
				// take the post-style paths below; every other category opens the standard detail
				// view.
				if (Integer.parseInt(feed.feedId) > 0) {
					if (feed.category!=null&&(feed.category.equals("P")||
						feed.category.equals("C")||
						feed.category.equals("G")||
						feed.category.equals("W")||
						feed.category.equals("I")||
						feed.category.equals("S")||
						feed.category.equals("TR")||
						feed.category.equals("T"))) {
						if (_instance != null && _instance.get() != null) {
							String temp_detailsURL;
							if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://"))
								temp_detailsURL = feed.detailsURL;
							else
								temp_detailsURL = "https://" + feed.detailsURL;
							// When the device is online, the feed becomes selectedFeed and is
							// marked read before any screen opens, with -1 so the whole list
							// redraws.
							if (Utility.isNetworkAvailable(getContext())) {
								this.selectedFeed = feed;
								if (feed.isUnseen) {
									markSelectedFeedRead(-1);
								}
							}
							switch (feed.category) {
								case "TR":
									String data = feed.feedAdditionalInfoUrl;
									if (data == null || data.isEmpty()) {
										data = temp_detailsURL;
									}
									UiUtility.openTrackerView(data, this.parentActivity);
									break;
								case "I":
									openIdeaDetails(feed);
									break;
								case "S":
									openIdeaCampaignDetails(feed);
									break;
								case "T":
									openTaskDetails(feed);
									break;
								default:
									if (feed.isAckRequired && !feed.isAcknowledge) {
										if (Utility.isNetworkAvailable(_instance.get().parentActivity)) {
											// The post id is the text after the last '/'; for a
											// URL ending in "/posts/77" it is "77". The click
											// listener is removed so the same view cannot send a
											// second acknowledgement.
											String postid = temp_detailsURL.substring(temp_detailsURL.lastIndexOf("/") + 1);
											RequestUtility.sendAckPostRequest(this.parentActivity, this.parentActivity, postid, Engage.felixId);
											v.setOnClickListener(null);
											if (this.parentActivity.headerBar != null)
												this.parentActivity.headerBar.showProgressLoaderInUI();
										}
									} else {
										// intCategory 15 opens the page screen; every other
										// category opens the reader. isFromOnActivityResult is set
										// once the screen starts.
										Intent detailsIntent = new Intent(this.parentActivity, feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
										if (feed.detailsURL == null) {
											temp_detailsURL = feed.mLink;
										}
										detailsIntent.putExtra("url", temp_detailsURL);
										detailsIntent.putExtra("feed_id", feed.id);
										detailsIntent.putExtra("id", temp_detailsURL.substring(temp_detailsURL.lastIndexOf("/") + 1));
										detailsIntent.putExtra("projectID", feed.convId);
										detailsIntent.putExtra("isTemp", true);
										detailsIntent.putExtra("post_type", feed.category);
										detailsIntent.putExtra("headertitle", feed.companyNewsHeader == null ? "" : feed.companyNewsHeader);
										detailsIntent.putExtra("showHeaderBar", true);
										this.parentActivity.isActivityPerformed = true;
										startActivity(detailsIntent);
										this.parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
										isFromOnActivityResult = true;
									}
									break;
							}
						}
					} else {
						openFeedDetails(feed, false);
					}
				}
			}
		}

		else if (v.getId()==R.id.like_img)
		{
			 if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed_object=(Feed) v.getTag();
				// The shared like lists are cleared so the members screen starts empty and loads
				// fresh data.
				Cache.likeList.clear();
				Cache.allLikeList.clear();
				Intent detailsIntent = new Intent(this.parentActivity, LikeMembersListView.class);
				detailsIntent.putExtra("feedId",feed_object.id);
				this.parentActivity.isActivityPerformed = true;
				this.parentActivity.startActivityForResult(detailsIntent, 4);
			}
		}
		else if (v.getId()==R.id.comment_count_layout){
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				// Categories that Utility allows get the comment list screen; other categories
				// open details focused on comments.
				if (feed.category != null && Utility.canShowCommentListView(feed.category)) {
					showPostComment(feed);
				} else {
					openFeedDetails(feed, true);
				}
			}
		}
		else if (v.getId()==R.id.voteBtn){
			if(Utility.isNetworkAvailable(this.parentActivity)
					&& v.getTag() != null && v.getTag() instanceof HashMap) {
				// The tag map holds "feed", "optionID" and "optionString". Nothing happens offline
				// or when the tag is missing.
				HashMap<String, Object> optionMap = (HashMap<String, Object>) v.getTag();
				Feed feed = (Feed) optionMap.get("feed");
				if(v.getTag(R.id.voteBtn)!=null){
					selectedPosition=(int)v.getTag(R.id.voteBtn);
				}

				String optionID = (String) optionMap.get("optionID");
				if (feed != null) {
					// A single-choice poll that allows comments asks for a comment in a dialog
					// first. Single-choice polls without comments, and multi-choice polls, send
					// the vote at once with empty text.
					if (!feed.pollMultiplVoteAllowed) {
						String optionString = (String) optionMap.get("optionString");
						if (feed.pollCommentAllowed) {
							voteDialog = new AppCompatDialog(this.parentActivity, R.style.AppCompatAlertDialogStyle);
							String message = this.getString(R.string.str_submit_vote_title);
							voteDialog.setContentView(R.layout.edit_task_title_dialog);
							voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
							voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
							voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
							voteDialog.setTitle(message);
							EditText voteEdt = (EditText) voteDialog.findViewById(R.id.edit_task_title);
							voteEdt.setHint(getString(R.string.str_submit_vote_hint));
							TextView descriptionView = (TextView) voteDialog.findViewById(R.id.description);
							CommonHelpers.setFormattedText(getString(R.string.str_vote_response_value), new Object[]{optionString},
									descriptionView, voteEdt, true);
							voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							Button yesBtn = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
							yesBtn.setText(R.string.str_submit);
							Button noBtn = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);
							String optionId = optionID;
							// Sends the typed comment with the vote, then hides the keyboard
							// before closing the dialog.
							yesBtn.setOnClickListener(view -> {
								String optionValue = voteEdt.getText().toString();
								sendVoteRequest(optionId, optionValue, feed);
								InputMethodManager imm = (InputMethodManager) this.parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(voteEdt.getWindowToken(), 0);
								voteDialog.dismiss();
							});
							noBtn.setOnClickListener(view -> {
								InputMethodManager imm = (InputMethodManager) this.parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(voteEdt.getWindowToken(), 0);
								voteDialog.dismiss();
							});
							voteDialog.show();
						}
						else {
							optionID = CommonHelpers.join("", optionID);
							sendVoteRequest(optionID, "", feed);
						}
					}
					else {
						sendVoteRequest(optionID, "", feed);
					}
				}
			}
		}

		else if (v.getId()==R.id.poll_result_item_layout){
			// The adapter stores a ready-made Intent as the tag of a poll result item.
			if(v.getTag() != null && v.getTag() instanceof Intent) {
				this.parentActivity.isActivityPerformed = true;
				this.parentActivity.startActivityForResult((Intent)v.getTag(), 13);
			}
		}

		else if (v.getId()==R.id.reaction_like_img || v.getId() == R.id.reaction_count_total){
			// Each count view opens the reaction list preset to its own reaction type. The
			// total-count view starts on "Like".
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"Like");
		}
		else if (v.getId()==R.id.reaction_superlike_img){
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"SuperLike");
		}
		else if (v.getId()==R.id.reaction_haha_img){
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"Haha");
		}
		else if (v.getId()==R.id.reaction_yay_img){
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"Yay");
		}
		else if (v.getId()==R.id.reaction_wow_img){
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"Wow");
		}
		else if (v.getId()==R.id.reaction_sad_img){
			Feed feed = (Feed)v.getTag();
			openReactionList(feed,feed.id,"Sad");
		}
		else if (v.getId()==R.id.reaction_like_action){
			// Reaction action views carry a {"feed", "type"} map, and each handler sends or undoes
			// its own reaction.
			handleLikeReaction(v);
		}
		else if (v.getId()==R.id.reaction_superlike_action){
			handleSuperLikeReaction(v);
		}
		else if (v.getId()==R.id.reaction_haha_action){
			handleHahaReaction(v);
		}
		else if (v.getId()==R.id.reaction_yay_action){
			handleYayReaction(v);
		}
		else if (v.getId()==R.id.reaction_wow_action){
			handleWowReaction(v);
		}
		else if (v.getId()==R.id.reaction_sad_action){
			handleSadReaction(v);
		}
		else if (v.getId()==R.id.comment_view_layout) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				if (feed.category != null && Utility.canShowCommentListView(feed.category)){
					showPostComment(feed);
				} else {
					openFeedDetails(feed, true);
				}
			}
		}
		else if (v.getId()==R.id.smContentView) {
			// The tag is the row position. backUpPos holds the view id, not a position. Playing
			// videos are released before anything opens.
			int pos = (int) v.getTag();
			int backUpPos = v.getId();
			selectedPosition = pos;
			if (backUpPos != -1) {
				Log.d(logTag, "onItemClick() - "+ pos);
				releasePlayingVideos();
				// An out-of-range position, or a null row, posts the "feed details unavailable"
				// text as a what -1 message instead of opening anything.
				if (this.feedsList == null || pos < 0 ||
						this.feedsList.size() == 0 || this.feedsList.size() <= pos || this.feedsList.get(pos) == null) {
					Message msg = this.parentActivity.mHandler.obtainMessage(-1, 0, 0,
							getString(R.string.feed_details_unavailable));
					this.parentActivity.mHandler.sendMessage(msg);
				} else {
				Feed model = this.feedsList.get(pos);
				// Ids above zero are server feeds and open the detail view. Ids below zero are
				// local posts; only those whose feedRequestResponse equals 3 are sent again, by
				// reopening the matching share screen.
				if(Integer.parseInt(model.id) > 0) {
					openFeedDetails(model, false);
				}
				else if(Integer.parseInt(model.id) < 0) {
					if(model.feedRequestResponse == 3) {
						// The row is redrawn before selectedPosition is cleared; after the reset,
						// later refreshes no longer target it.
						notifyPosition(selectedPosition);
						selectedPosition=-1;
						Log.i(logTag, "reTryFeedRequest() - feed message = "+model.feedMessage+"    tempFeedId = "+model.id);
						// feedType decides the form: "FAV" shares an update, "WAL" writes to
						// model.toUserId, and "GRP" branches on category. Any other type is cast
						// to DirectMessage and resent to its toUserIDList.
						if (model.feedType.equalsIgnoreCase("FAV")) {
							Intent feedShare = new Intent(this.parentActivity, ShareScreen.class);
							feedShare.putExtra("FILTER_STRING", getString(R.string.share_an_update));
							feedShare.putExtra("feedId", model.id);
							startActivity(feedShare);
							this.parentActivity.isActivityPerformed = true;
						} else if (model.feedType.equalsIgnoreCase("WAL")) {
							Intent messageShare = new Intent(this.parentActivity, ShareScreen.class);
							messageShare.putExtra("shareValue", 203);
							messageShare.putExtra("feedId", model.id);
							messageShare.putExtra("felixId", model.toUserId);
							startActivity(messageShare);
							this.parentActivity.isActivityPerformed = true;
						} else if (model.feedType.equalsIgnoreCase("GRP")) {
							String category = model.category;
							// An empty category is a message to a group or project. It is retried
							// only when MATeamsCache still knows the project.
							if (category != null && category.equalsIgnoreCase("")) {
								// Message to Group or project
								MModel t_model = MATeamsCache.getProject(model.convId);
								if (t_model != null) {
									Intent projectUpdate = new Intent(this.parentActivity, ShareScreen.class);
									String	h_tag = this.getString(R.string.share_an_update);
									projectUpdate.putExtra("FILTER_STRING", h_tag);
									projectUpdate.putExtra("feedId", model.id);
									projectUpdate.putExtra("projectId", t_model.id);
									startActivity(projectUpdate);
									this.parentActivity.isActivityPerformed = true;
								}
							}
							else if(category != null && category.equalsIgnoreCase("Q")) {
								Intent projectUpdate = new Intent(this.parentActivity, ShareScreen.class);
								String h_tag= this.getString(R.string.str_ask_a_question);
								projectUpdate.putExtra("FILTER_STRING", h_tag);
								projectUpdate.putExtra("feedId", model.id);
								int tag = 0;
								if (model.convId != null && !model.convId.equalsIgnoreCase("")) {
									Log.i(logTag, "reTryFeedRequest() - Inside group or projects");
									tag = R.string.share_with_team;
									MModel  t_model = MATeamsCache.getProject(model.convId);
									if (t_model != null) {
										Log.i(logTag, "reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value"+ tag+"    projectId = "+t_model.id);
										projectUpdate.putExtra("projectId", t_model.id);
									}
								}
								else {
									tag = R.string.to_all_my_followers;
									Log.i(logTag, "reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value"+tag);
								}
								startActivity(projectUpdate);
								this.parentActivity.isActivityPerformed = true;
							}
							else if (category != null && category.equalsIgnoreCase("I")) {
								Intent projectUpdate = new Intent(this.parentActivity, ShareScreen.class);
								String	h_tag= this.getString(R.string.post_an_idea);
								projectUpdate.putExtra("FILTER_STRING", h_tag);
								projectUpdate.putExtra("feedId", model.id);
								startActivity(projectUpdate);
							this.parentActivity.isActivityPerformed = true;
						}
					}
						else {
					DirectMessage dmModel  = (DirectMessage) model;
					Intent showShare = new Intent(this.parentActivity, ShareScreen.class);
					showShare.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
					showShare.putExtra("feedId", dmModel.id);
					showShare.putExtra("isDirectMessage", true);
					showShare.putStringArrayListExtra("userIDList", dmModel.toUserIDList);
					startActivity(showShare);
						this.parentActivity.isActivityPerformed = true;
				}
			}
		}
				}
	}
}

else if (v.getId() == R.id.mark_as_read) {
// Works only on a non-empty list and only online. An unseen feed is marked read. A seen feed is
// flagged unseen locally, a mark-unread request is sent, and its row is redrawn.
if (!this.feedsList.isEmpty()) {
		int marked_pos = (int) v.getTag();
		selectedFeed = this.feedsList.get(marked_pos);
		feedID = ((MModel)selectedFeed).id;
		if (Utility.isNetworkAvailable(getContext())) {
		if (selectedFeed.isUnseen) {
		markSelectedFeedRead(marked_pos);
		} else {
		selectedFeed.isUnseen = true;
		RequestUtility.sendMarkFeedAsUnreadRequest(this.parentActivity, this.parentActivity, selectedFeed.id, null);
		notifyPosition(marked_pos);
		}
		}
		}
		} else if (v.getId() == R.id.copy_link) {
		if (!this.feedsList.isEmpty()) {
		int pos = (int) v.getTag();
		selectedFeed = this.feedsList.get(pos);
		feedID = ((MModel)selectedFeed).id;
		copyFeedLink();
		}
		} else if(v.getId() == R.id.pin_it || v.getId() == R.id.pin_it_btn_parent) {
		// The position comes from the tag and must be inside the list. Latest servers toggle
		// between "U" and "N" directly; for example, an unwatched feed becomes "U". Older servers
		// show the category chooser.
		int pos = (int) v.getTag();
		selectedPosition = pos;
		if(pos < this.feedsList.size()) {
		this.selectedFeed = this.feedsList.get(pos);
		feedID = ((MModel)this.selectedFeed).id;
		if(Utility.isServerVersionLatest(this.parentActivity)) {
		watchedCategory = (!this.selectedFeed.isWatched)?"U":"N";
		updateWatchStatus();
		}
		else {
		showWatchCategoryDialog();
		}
		}
		} else if (v.getId() == R.id.more_action){
		// The tag map holds "pos", "optionList" and "feedLink". The feed is taken from the adapter
		// at pos rather than from feedsList.
		HashMap<String, Object> arguments_hashTable = (HashMap<String, Object>) v.getTag();
		int pos = (int) arguments_hashTable.get("pos");
		ArrayList<Integer> optionList = (ArrayList<Integer>) arguments_hashTable.get("optionList");
		feedLinks = (List<String>) arguments_hashTable.get("feedLink");
		longPressId = v.getId();
		selectedFeed = feedAdapter.getItemByPosition(pos);
		prepareSelectedFeed();
		if(optionList!=null&&!optionList.isEmpty())
		{
		// Boxed option ids are copied into an int array for the dialog. MoreActionClickListener
		// handles the choice, and the dialog is shown only while the activity is alive.
		int[] options = new int[optionList.size()];
		for(int loop=0; loop<optionList.size();loop++){
		options[loop] = optionList.get(loop);
		}
		muteDialog = UiUtility.showMuteDialog(options, parentActivity, new MoreActionClickListener());
		if (UiUtility.isActivityAlive(this.parentActivity)) {
		muteDialog.show();
		}
		}
		}

		else if (v.getId() == R.id.milestone_status_layout){

		// The tag is a position into feedsList, whose ideaCampId opens the campaign screen.
		int ideaCampaignPostion = (int) v.getTag();
		Intent intent= new Intent(getParentActivity(),IdeaCampaignDetailActivity.class);

		intent.putExtra("id", feedsList.get(ideaCampaignPostion).ideaCampId);
		this.parentActivity.isActivityPerformed = true;
		startActivity(intent);
		this.parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast,0);
		}

		else if(v.getId()==R.id.submit_btn) {
		if (rsvpDialog != null) {
		Feed feedObj = (Feed) v.getTag();
		RadioGroup radioGroup = (RadioGroup) rsvpDialog.findViewById(R.id.rsvp_radio);
		// The first radio option sends option 0 ("Y") and the third sends option 1 ("N"). With no
		// choice made, a toast asks for one and the dialog stays open.
		if (radioGroup.getCheckedRadioButtonId()==R.id.opt1) {
		rsvpDialog.dismiss();
		sendRsvpResponse(feedObj, 0);
		}
		else if (radioGroup.getCheckedRadioButtonId()==R.id.opt3){
		rsvpDialog.dismiss();
		sendRsvpResponse(feedObj, 1);
		}
		else {
		MAToast.makeText(_instance.get().parentActivity,getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
		}
		}
		}
		else {
		// Every other id, such as send_btn and attachment_btn, is handled by the activity.
		this.parentActivity.onClick(v);
		}

		Log.d(logTag, "onClick() - end");
		}

/**
 * Item ids match those added in onCreateContextMenu. Nothing runs unless selectedFeed is saved on
 * the server (positive feedId).
 */
@Override
public boolean onContextItemSelected(MenuItem item)
{

		Log.d(logTag, "onContextItemSelected() - begin");
		if(this.selectedFeed!=null&&Integer.parseInt(this.selectedFeed.feedId) >0) {
		switch(item.getItemId())
		{
		case 1:
		openDetailsView();
		break;
		case 5:
		addAsTask();
		break;
			case 2:
				showLinks();
				break;
		case 7:
			Log.d(logTag, "ContextItemClick :: feed "+this.selectedFeed);
			if(Utility.isServerVersionLatest(this.parentActivity)) {
				watchedCategory = (!this.selectedFeed.isWatched)?"U":"N";
				updateWatchStatus();
			}
			else {
				showWatchCategoryDialog();
			}
			break;

		case 10:
			// Several "view" items share id 10, so the title tells an idea or idea campaign apart
			// from the post-style items.
			if(item.getTitle().equals(getString(R.string.view_idea))) {
				openIdeaDetails(selectedFeed);

			}else if(item.getTitle().equals(getString(R.string.view_idea_camp))){
				openIdeaCampaignDetails(selectedFeed);

			}else {
				openPostDetails(false);

			}
			break;

		case 13:
			// Uses the position recorded by the long press.
			markSelectedFeedRead(selectedPosition);
			break;
		case 15:
			hideFeed();
			break;
		case 4:
			Log.d(logTag, "onContextItemSelected() - Delete");
			handleDeleteFeed();
			break;
		case 6:
			copyFeedLink();
			break;
		case 11:
			openTaskDetails(this.selectedFeed);
			break;
		case 12:
			// Opens the additional-info URL in a browser when it is non-empty; otherwise a toast
			// says the page is unavailable.
			String temp_Url = this.selectedFeed.feedAdditionalInfoUrl;
			if (temp_Url != null && temp_Url.length() != 0) {
				this.parentActivity.isActivityPerformed = true;
				Utility.launchRequestInBrowser(this.parentActivity, temp_Url);
			} else {
				MAToast.makeText(this.parentActivity.getApplicationContext(),
						getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
			}
			break;

			case 14:
				String tempFID = this.selectedFeed.feedId;
				String grpID = this.selectedFeed.convId;
				UiUtility.handleFlagThisFeed(this.parentActivity, "3", tempFID,
						this.parentActivity, grpID);
				break;
		}
		}
		Log.d(logTag, "onContextItemSelected() - end");
		return super.onContextItemSelected(item);
		}
/**
 * Builds the menu for the feed recorded by onLongRecyclerItem. It runs only for server feeds that
 * prepareSelectedFeed did not find updating. Item ids here are the ones onContextItemSelected
 * switches on.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.d(logTag, "onCreateContextMenu() - begin");
		if(this.selectedFeed!=null&&Integer.parseInt(((MModel)this.selectedFeed).id)>0&&!this.parentActivity.isFeedUpdating) {
		// Most items need a heading and a recorded view id. "Mark as read" is added further down
		// even without them.
		if(longPressId!=-1&&this.menuHeading!=null)
		{
		menu.setHeaderTitle(this.menuHeading);
		// No comment-or-like item for an empty category, for feedType "LST", or for categories
		// "O", "QZ", "SU" and "BL".
		if (this.selectedFeed.category!=null&&(!this.selectedFeed.category.trim().isEmpty()&&!this.selectedFeed.feedType.equals("LST")&&!this.selectedFeed.category.equalsIgnoreCase("O")&&!this.selectedFeed.category.equals("QZ")&&!this.selectedFeed.category.equals("SU")&&!this.selectedFeed.category.equalsIgnoreCase("BL")))
		{
		// The label becomes "join" for subCategory "H" and "answer/like" for category "Q".
		String menuItem = getString(R.string.str_comment_like);
			// show different menu item if for question
			if (this.selectedFeed.subCategory!=null&&this.selectedFeed.subCategory.equalsIgnoreCase("H")) {
				menuItem = getString(R.string.str_join);
			}
		else if(this.selectedFeed.category.equalsIgnoreCase("Q")){
					menuItem = getString(R.string.str_answer_like);
				}
		menu.add(0, 1, 0, menuItem);
		}
			// Shown only when the long press found at least one link.
			List<String> links = this.feedLinks;
			if (links!=null && links.size()>0){
				menu.add(0, 2, 1, getString(R.string.str_view_link));
			}

			if(Utility.canDeleteFeed(this.selectedFeed))
			menu.add(0, 4, 2, getString(R.string.str_delete));
			if(Utility.canHideFeed(this.selectedFeed))
				menu.add(0, 15, 2, getString(R.string.str_hide_feed));

			if (Utility.shouldAddAsTask(this.selectedFeed))
				menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));

		if (this.selectedFeed.mLink!=null&&this.selectedFeed.mLink.length()!=0)
		menu.add(0, 6, 4, getString(R.string.str_get_link));

		// A watched feed shows either the unwatch label or the watch label, depending on
		// showDmUnwatchOption. Both use id 7, so either one toggles in updateWatchStatus.
		if(this.selectedFeed.isWatched) {
			menu.add(0, 7, 5, (this.parentActivity.showDmUnwatchOption) ? R.string.str_dm_unwatch_it : R.string.str_watch);
		}
		else {
		menu.add(0, 7, 5, getString(R.string.str_watch));
		}
		if(this.selectedFeed.category != null) {
	        // At most one category matches. An unmatched category leaves tempTag empty, and no
	        // view item is added.
	        String tempTag = "";
	        if(this.selectedFeed.category.equals("W"))
	        	tempTag = getString(R.string.view_wiki);

	        if(this.selectedFeed.category.equals("P"))
	        	tempTag = getString(R.string.view_post);

	        if(this.selectedFeed.category.equals("G"))
	        	tempTag = getString(R.string.view_blog);

	        if(this.selectedFeed.category.equals("I"))
	        	tempTag = getString(R.string.view_idea);
				if(this.selectedFeed.category.equals("S"))
					tempTag = getString(R.string.view_idea_camp);

	        if(this.selectedFeed.category.equals("C"))
	        	tempTag = getString(R.string.view_page);

	        if(tempTag.length() != 0)
	        	menu.add(0, 10, 10, tempTag);

	        if(this.selectedFeed.category.equals("T"))
	        	menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
      	}

		if(Utility.canAddAsFlagFeed(this.selectedFeed, this.parentActivity)){
				menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
			}

		}
		// Added even when no heading exists, as long as the feed is unseen.
		if (this.selectedFeed.isUnseen) {
		menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
		}
		}
		Log.d(logTag, "onCreateContextMenu() - end");
		}

/**
 * The adapter is not built here. buildFeedsList needs getView() for the empty view, so it must run
 * after this method has returned.
 */
@Override
public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView() - begin"+this);
		Log.d(logTag, "onCreateView() - "+Runtime.getRuntime().freeMemory());
		this._instance = new WeakReference<>(this);
		this.mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
		// The host must be a BaseFeedListActivity, or this cast throws.
		this.parentActivity = (BaseFeedListActivity) getActivity();
		this.feedsList = new ArrayList<>();
		this.mSwipeRefreshLayout = (SwipeRefreshLayout) this.mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		this.mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		feedRecyclerView = (SwipeMenuRecyclerView) this.mainLayout.findViewById(R.id.direct_msg_recycler);
		// Registers this fragment as the cache's feed listener; onStop clears it.
		Cache.feedsListner = this._instance.get();
		Log.d(logTag, "onCreate() - end");
		RequestPreferencesManager.initializeInstance(parentActivity);
		return this.mainLayout;
		}

@Override
public void onDestroy() {
		Log.d(logTag, "onDestroy() - begin"+BaseFeedsListFragment.this);
		if (getParentActivity()!=null) {
			// Asks the list to scroll back to position 0 before the fragment is torn down.
			Message msg = this.parentActivity.mHandler.obtainMessage(2, -128,
					-128, Integer.valueOf(0));
			this.parentActivity.mHandler.sendMessage(msg);
		}
		this.clearData();
		super.onDestroy();
		Log.d(logTag, "onDestroy() - "+Runtime.getRuntime().freeMemory());
		}

/**
 * Needs parentActivity and _instance to be set. Once the reference is cleared, buildFeedsList and
 * push-driven -129 messages do nothing.
 */
protected void clearData() {
		exitDialog = null;
		this.parentActivity.registerFeedCountListener(null);
		this._instance.clear();
		}
@Override
public void onDestroyView() {
		// Dropping the adapter makes the next buildFeedsList build a new one against the new view.
		Log.d(logTag, "onDestroyView() - begin"+BaseFeedsListFragment.this);
		super.onDestroyView();
		feedAdapter = null;
		}

/**
 * Records the pressed feed and its position for the context menu, then collects the links from the
 * feed text view. If the position is out of range, the exception is only printed and feedLinks
 * stays null.
 */
public void onLongRecyclerItem(View v, int pos) {
Log.d("FeedsList", "ItemLongClick :: "+v.getId());
		longPressId = v.getId();
		feedLinks = null;
		try {
			Log.d("FeedsList", "ItemLongClick :: "+"position "+pos);
				this.selectedFeed = feedsList.get(pos);
			this.selectedPosition=pos;
			Log.d("FeedsList", "ItemLongClick :: "+"feed "+this.selectedFeed);
			prepareSelectedFeed();
			TextView feedTxt = (TextView)v.findViewById(R.id.feed_txt);

			if (feedTxt != null) {
				URLSpan[] links = feedTxt.getUrls();
				if (links.length > 0) {
					feedLinks = new ArrayList<>();
				for (URLSpan link : links) {
						String url = link.getURL();
					// Links containing "http" are kept whole. Otherwise, "tel" or "mailto" links
					// keep only the text after the first colon; for example, "tel:5551234" becomes
					// "5551234". Other links are dropped.
					if (url.contains("http")) {
							feedLinks.add(url);
					}
						else if (url.contains("tel") || url.contains("mailto")) {
							url = url.substring(url.indexOf(":") + 1);
							feedLinks.add(url);
					}
				}
			}
		}
			Log.d("FeedsList", "ItemLongClick :: "+"menuHeading ::"+" "+menuHeading);
		}
		catch (Exception e){
			e.printStackTrace();

		}
	}

@Override
public void onLowMemory() {
		Log.d(logTag, "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d(logTag, "onLowMemory : END");
		}

@Override
public void onPause()
{
		super.onPause();
		// The count listener is dropped while paused; onResume registers it again.
		this.parentActivity.unRegisterFeedCountListener();
		if(this.mSwipeRefreshLayout != null) {
			this.mSwipeRefreshLayout.setRefreshing(false);
			this.mSwipeRefreshLayout.destroyDrawingCache();
			this.mSwipeRefreshLayout.clearAnimation();

		}
		}

@Override
public void onRefresh() {
		// Online, a pull refreshes only when the recycler reports scrollY 0, and
		// refreshFeeds(false) still sends nothing unless Cache.refreshFeedsRequestNotSent is set.
		// Offline, the indicator stops and the current list is redrawn.
		if(Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {
		if(feedRecyclerView.getScrollY() == 0)
		refreshFeeds( false);
		else
		mSwipeRefreshLayout.setRefreshing(false);
		}
		else
		{
		mSwipeRefreshLayout.setRefreshing(false);
		buildFeedsList(false);
		}
		}

@Override
public void onResume()
{
		Log.d(logTag, "onResume() - begin");
		super.onResume();
		// Everything below needs a running push service. A changed team selection triggers a
		// refresh; otherwise the list is redrawn and older-page requests are allowed again.
		if(PushService.getPushService() != null) {
			this.setFeedsListState();
			if (!teamChangeRefresh()) {
				updateUI(false);
				isOlderFeedsRequested = false;
			}
			this.parentActivity.registerFeedCountListener(this.parentActivity);
		}
			Log.d(logTag, "onResume() - end");
		}
@Override
public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible item is the last item and not every item fits on screen. For
		// example, 50 items with 42 first and 8 visible gives 42 + 8 = 50, so the next page is
		// requested.
		if((totalItemCount > 0) && (visibleItemCount != totalItemCount) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
		// reached the end of list
			if(!isOlderFeedsRequested) {
		handleOlderFeedsRequest();
		}
		}
		}

@Override
public void onScrollStateChanged(AbsListView arg0, int arg1) {}

/**
 * Rebuilds the layout, the refresh wiring and the listener registrations. It then handles a deep
 * link or search intent by opening the matching screen and finishing the activity. Online, the
 * spinner replaces the list until data arrives.
 */
public void onServiceStartCompleted()
{
		Log.d(logTag, "onServiceStartCompleted() BEGIN");
		if(this._instance == null || this._instance.get() == null)
		this._instance = new WeakReference<>(this);
		this.parentActivity = (BaseFeedListActivity) getActivity();
		if (this.parentActivity == null) {
		return;
		}
		// Replaces mainLayout, the swipe layout and the recycler references with a newly inflated
		// copy.
		mainLayout = (LinearLayout) ((LayoutInflater) this.parentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feeds_list_layout, null, false);
		this.feedsList = new ArrayList<>();
		this.parentActivity.customizeHeaderBar();
		mSwipeRefreshLayout = (SwipeRefreshLayout) this.mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		feedRecyclerView = (SwipeMenuRecyclerView) this.mainLayout.findViewById(R.id.direct_msg_recycler);
		UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, getParentActivity(), mSwipeRefreshLayout);

		// These ids have no branch in onClick, so their clicks are forwarded to the activity.
		this.mainLayout.findViewById(R.id.send_btn).setOnClickListener(this._instance.get());
		this.mainLayout.findViewById(R.id.attachment_btn).setOnClickListener(this._instance.get());
		Cache.feedsListner = this._instance.get();
		Intent intent = this.parentActivity.getIntent();
		// For ACTION_VIEW, the intent's data string is used as the feed id for the detail view.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
		String feedId = intent.getDataString();
		Intent detailsIntent = new Intent(BaseFeedsListFragment.this.parentActivity, FeedDetailsView.class);
		detailsIntent.putExtra("feedId", feedId);
		FeedsCache.getInstance().updateIsUpdatingFlag(feedId, BaseFeedsListFragment.this.parentActivity.isFeedUpdating);
		BaseFeedsListFragment.this.parentActivity.isActivityPerformed = true;
		this.parentActivity.startActivityForResult(detailsIntent, 123);
		this.parentActivity.finish();
		}
		else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			this.parentActivity.query = intent.getStringExtra("query");
			Intent searchIntent = new Intent(this.parentActivity, SearchFeedsList.class);
			searchIntent.putExtra("query", this.parentActivity.query);
			this.parentActivity.isActivityPerformed=true;
			startActivity(searchIntent);
			this.parentActivity.finish();
		}

		// Push callbacks reach this fragment through the current weak reference.
		PushService pushService = PushService.getPushService();
		if(pushService != null) {
		pushService.registerPushNotifier(this._instance.get());
		}

		if(Utility.isNetworkAvailable(this.parentActivity)) {
		mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
		showProgressBar(true);
		mSwipeRefreshLayout.setVisibility(View.GONE);
		}

		this.setFeedsListState();
		Log.d(logTag, "onServiceStartCompleted() END");
		}
/**
 * Maps the popup's label to an index, then to a handler. "HaHa" and "Super\nLike" are compared
 * exactly as the popup reports them. An unknown label sends nothing, but the popup is still
 * dismissed. The emoticon's action map has the same {"feed", "type"} form the handlers read.
 */
@Override
public void onSelectReaction(String reaction, ReactionView.Emoticon emoticon) {
			View emoticonView = new View(parentActivity);
			int reactionPos = -1;
			switch (reaction){
				case "Sad":
					reactionPos = 5;
					break;
				case "Wow":
					reactionPos = 3;
					break;
				case "Yay":
					reactionPos = 4;
					break;
				case "HaHa":
					reactionPos = 2;
					break;
				case "Like":
					reactionPos = 0;
					break;
				case "Super\nLike":
					reactionPos = 1;
					break;
			}
			switch (reactionPos) {
				case 0:
					emoticonView.setTag(emoticon.getActionMap());
					handleLikeReaction(emoticonView);
					break;
				case 1:
					emoticonView.setTag(emoticon.getActionMap());
					handleSuperLikeReaction(emoticonView);
					break;
				case 2:
					emoticonView.setTag(emoticon.getActionMap());
					handleHahaReaction(emoticonView);
					break;
				case 3:
					emoticonView.setTag(emoticon.getActionMap());
					handleWowReaction(emoticonView);
					break;
				case 4:
					emoticonView.setTag(emoticon.getActionMap());
					handleYayReaction(emoticonView);
					break;
				case 5:
					emoticonView.setTag(emoticon.getActionMap());
					handleSadReaction(emoticonView);
					break;
			}
			reactionPopup.dismiss();
	}
@Override
public void onStop() {
		// Undoes what onStart and onServiceStartCompleted registered, clears the cache listener
		// and closes any open reaction popup.
		super.onStop();
		Log.d(logTag, "onStop() - begin");
		PushService pushService = PushService.getPushService();
		if(pushService != null) {
		pushService.unRegisterPushNotifier(this._instance.get());
		pushService.unRegisterGotColleagueDataNotifier(this._instance.get());
		}

		Cache.feedsListner = null;
		if (reactionPopup!=null&&reactionPopup.isShowing()){
			reactionPopup.dismiss();
		}
		}

@Override
public void onStart()
{
		Log.d(logTag, "onStart() - begin");
		// The reference is recreated before registering, so the notifiers never receive an empty
		// reference after clearData.
		if(this._instance == null || this._instance.get() == null)
		this._instance = new WeakReference<>(this);
		super.onStart();
		if(PushService.isRunning) {
		PushService pushService = PushService.getPushService();
		if(pushService != null) {
		pushService.registerPushNotifier(this._instance.get());
		pushService.registerGotColleagueDataNotifier(this._instance.get());
		if (Cache.forceLoadFeeds) {
		Cache.forceLoadFeeds = false;
		}
		}
		}
		// Needs parentActivity, which onAttach has normally set by this point.
		this.parentActivity.updateCounts();

		Log.d(logTag, "onStart() - end");
		}

/**
 * Receives each completed transaction. It never touches views directly: every outcome becomes a
 * message for handleUI, and isHandled on the returned response reports which replies were
 * consumed. Request 10 is returned untouched. Every other reply, once an activity is found, ends
 * by posting -135.
 */
public MResponse cacheModified(MTransaction transactionObject) {
		Log.d(logTag, "cacheModified() - BEGIN ");
		ProgressDialogHandler.dismiss(this.parentActivity, "3");
		MResponse response = transactionObject.mResponse;
		HashMap<String, Object> responseObject = response.response;
		int request = transactionObject.requestType;
		if(request == 10)
			return response;
		Log.d(logTag, "cacheModified() - BEGIN " + response.isHandled);
		if (this.parentActivity == null) {
		this.parentActivity = (BaseFeedListActivity) getActivity();
		}
		if (this.parentActivity == null) {
		return response;
		}
		Message msg;
		if (!response.isHandled) {
		if (response.isError) {
		this.errorString = response.errorString;
			// When the code is "1003" and an error string exists, errorString is set to null, so
			// no message text is passed on for that error.
			if (response.code != null && response.code.trim().length() > 0 && response.code.equalsIgnoreCase("1003")) {
				if (response.errorString != null) {
					this.errorString = null;
				}
			}
			// Request 367 falls back to the "details unavailable" text. A FEED_FLAGGED status also
			// posts a success-style message, which redraws the list.
			if (request == 367) {
				ProgressDialogHandler.dismiss(this.parentActivity, "3");
				if (this.errorString == null || this.errorString.length() <= 0) {
					this.errorString = getString(R.string.feed_details_unavailable);
				}
				msg = this.parentActivity.mHandler.obtainMessage(-1, 1, 1, this.errorString);
				this.parentActivity.mHandler.sendMessage(msg);
				if (response.response.get("status") != null && response.response.get("status").equals("FEED_FLAGGED")) {
					msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
					this.parentActivity.mHandler.sendMessage(msg);
				}
			} else if (request == 41 || request == 107 || request == 301 || request == 63) {
				// Request 107 also shows its error text. All four codes then post a failure
				// message that handleUI handles per code.
				if (request == 107) {
					msg = this.parentActivity.mHandler.obtainMessage(-1, 0, 0, this.errorString);
					this.parentActivity.mHandler.sendMessage(msg);
				}
				msg = this.parentActivity.mHandler.obtainMessage(1, request, 4);
				this.parentActivity.mHandler.sendMessage(msg);
			} else if (request == 124) {
				msg = this.parentActivity.mHandler.obtainMessage(-1, 0, 0, this.errorString);
				this.parentActivity.mHandler.sendMessage(msg);
			} else if (request == 129 || request == 130) {
				// For request 130, requestParam[3] is the feed id, as sendRsvpResponse builds it.
				// A failed RSVP on one's own feed leaves the list as is; every other failure
				// rebuilds it.
				boolean isOwnFeed = false;
				if (request == 130) {
					String[] requestParam = transactionObject.requestParam;
					Feed feed = FeedsCache.getInstance().getFeed(requestParam[3]);
					isOwnFeed = Engage.felixId.equalsIgnoreCase(feed.fromUserId);
				}
				if (!isOwnFeed) {
					buildFeedsList(true);
				}
			} else if (request == 7) {
				response.isHandled = true;
				FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
			} else if (request == 2 || request == 43 || request == 45 || request == 46 || request == 47 || request == 48
					|| request == 49 || request == 50 || request == 61 || request == 62 || request == 84 || request == 118
					|| request == 119 || request == 174 || request == 302 || request == 309 || request == 310
					|| request == 311 || request == 312 || request == 313 || request == 380) {
				Log.d(logTag, "cacheModified () Error case Request type === Constants.GET_MY_FEEDS " + request);
				// A failed list load leaves isOlderFeedsRequested true and resets the cache's
				// request flags. Only requests 46 and 2 are marked handled.
				isOlderFeedsRequested = true;
				if (request == 46 || request == 2) {
					response.isHandled = true;
				}
				Cache.isWhatsNewRequestSent = false;
				Cache.refreshFeedsRequestNotSent = true;
				msg = this.parentActivity.mHandler.obtainMessage(1, request, 4, this.errorString);
				this.parentActivity.mHandler.sendMessage(msg);
			} else if (request == 88 || request == 342 || request == 6) {
				msg = this.parentActivity.mHandler.obtainMessage(1, request, 4, this.errorString);
				this.parentActivity.mHandler.sendMessage(msg);
			} else if (request == 343) {
				msg = this.parentActivity.mHandler.obtainMessage(1, request, 4, responseObject.get("error"));
				this.parentActivity.mHandler.sendMessage(msg);
			}
			msg = this.parentActivity.mHandler.obtainMessage(2, -134, 3);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 309 || request == 310 || request == 311 || request == 312 || request == 313
				|| request == 2 || request == 61 || request == 47 || request == 48) {
			// A successful list load stores its time, allows older-page requests again, and passes
			// the response map so the footer can follow the returned page.
			Utility.setLastUpdatedTimeForFeedRequest(request, System.currentTimeMillis());
			this.isOlderFeedsRequested = false;
			response.isHandled = true;
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3, responseObject);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 304 || request == 306 || request == 305 || request == 43 || request == 307) {
			isOlderFeedsRequested = false;
			response.isHandled = true;
			getParentActivity();
			ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3, responseObject);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 45 || request == 308) {
			isOlderFeedsRequested = false;
			Log.d(logTag, "requestType " + request);
			// When requestParam[1] is "0", the footer is not set from the reply; handleUI then
			// falls back to the current list.
			if (!transactionObject.requestParam[1].equals("0")) {
				setFooterText(responseObject);
			}
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
			response.isHandled = true;
		}
		else if (request == 107) {
			// selectedFeed must still be the feed whose task was requested, with a non-null
			// additional-info URL.
			Intent intent = new Intent(this.parentActivity, AdvancedTaskDetails.class);
			intent.putExtra("feed_id", ((MModel) selectedFeed).id);
			String feedAdditionalInfoUrl = selectedFeed.feedAdditionalInfoUrl;
			// The task id is the text between the last '/' and the first '?' of the
			// additional-info URL. For ".../tasks/42?x=1" this gives "42". A URL without '?' takes
			// everything after the last '/'.
			int queryStart = feedAdditionalInfoUrl.indexOf("?");
			intent.putExtra("task_id", "" + feedAdditionalInfoUrl.substring(feedAdditionalInfoUrl.lastIndexOf("/") + 1,
					queryStart == -1 ? feedAdditionalInfoUrl.length() : queryStart));
			startActivity(intent);
		}
		else if (request == 7) {
			response.isHandled = true;
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 88 || request == 99) {
			response.isHandled = true;
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3, transactionObject.mResponse.response);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 152) {
			// The delegated task list is reset before the reply's "data.task" entries are cached,
			// and the parse state is then set to 2.
			TaskCache.initVector(TaskCache.delegatedTaskList);
			TaskCache.cacheAdvancedTasks((ArrayList) ((HashMap) transactionObject.mResponse.response.get("data")).get("task"),
					request, true);
			TaskCache.delegatedDataParsed = 2;
		}
		else if (request == 41 || request == 49 || request == 301 || request == 302) {
			isOlderFeedsRequested = false;
			// Only 41 and 301 update the footer from the reply. isHandled stays false for all four
			// codes.
			if (request != 49 && request != 302) {
				setFooterText(responseObject);
			}
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
			response.isHandled = false;
		}
		else if (request == 119 || request == 118) {
			isOlderFeedsRequested = false;
			if (request != 118) {
				Log.d(logTag, "requestType " + request);
				setFooterText(responseObject);
			}
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
			response.isHandled = false;
		}
		else if (request == 6 || request == 342) {
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 63) {
			response.isHandled = true;
			// extraInfo is the Hashtable built in markSelectedFeedRead or elsewhere, and must hold
			// an Integer under "from".
			if (((Integer) ((Hashtable) transactionObject.extraInfo).get("from")).intValue() == 1) {
				readFeedIDList.clear();
			}
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3, transactionObject.extraInfo);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 343) {
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		else if (request == 367) {
			ProgressDialogHandler.dismiss(this.parentActivity, "3");
			// Sets result 101 on the activity and takes data.success.message, when present, as the
			// toast text.
			this.parentActivity.setResult(101);
			String message = "";
			HashMap dataMap = (HashMap) responseObject.get("data");
			if (dataMap != null && dataMap.containsKey("success")) {
				message = CommonHelpers.appendValue((HashMap) dataMap.get("success"), "message", CommonHelpers.startBuilder(""));
			}
			msg = this.parentActivity.mHandler.obtainMessage(1, request, 3, message);
			this.parentActivity.mHandler.sendMessage(msg);
		}
		}
		if(this.parentActivity != null && this.parentActivity.mHandler != null) {
		msg = this.parentActivity.mHandler.obtainMessage(2, -135, 2);
		this.parentActivity.mHandler.sendMessage(msg);
		}
		Log.d(logTag, "cacheModified() - end");
		return response;
		}

public void UIStale(int eventType) {
		Log.d(logTag, "UIStale: "+eventType);
		this.parentActivity =  getParentActivity();
		if (this.parentActivity == null) {
		return;
		}
		Message msg;
		// Each listed event becomes a what-1 message with arg2 3. Event 103 only resets
		// AdvancedTaskDetails.isChanged, 403 becomes a what-2 message, and any other event is
		// dropped.
		if (eventType == 200 || eventType == 203 || eventType == 8 || eventType == 202 || eventType == 201
				|| eventType == 209 || eventType == 221 || eventType == 68 || eventType == 473 || eventType == 514
				|| eventType == 60 || eventType == 216 || eventType == 44 || eventType == 9 || eventType == 129
				|| eventType == 331 || eventType == 332 || eventType == 323 || eventType == 135) {
		if (getParentActivity() == null) {
		return;
		}
		msg = this.parentActivity.mHandler.obtainMessage(1, eventType, 3);
		} else if (eventType == 103) {
		AdvancedTaskDetails.isChanged = false;
		return;
		} else if (eventType == 403) {
		msg = this.parentActivity.mHandler.obtainMessage(2, 403, 403);
		} else if (eventType == 343) {
		msg = this.parentActivity.mHandler.obtainMessage(1, eventType, 3);
		} else {
		return;
		}
		this.parentActivity.mHandler.sendMessage(msg);
		}

/**
 * Redraws rows through -132 once colleague details arrive, but only after an adapter exists.
 */
@Override
public void gotColleagueDetails() {
		try {
		if (feedAdapter != null) {
		Message msg = this.parentActivity.mHandler
				.obtainMessage(2, -132, -132);
		this.parentActivity.mHandler.sendMessage(msg);
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
		}

/**
 * Consumes the long click only for views tagged with a Feed, opening the reaction popup anchored
 * to the view.
 */
@Override
public boolean onLongClick(View v) {
if (v.getTag()!=null&& v.getTag() instanceof Feed){
	Feed feed = (Feed) v.getTag();
	reactionPopup = UiUtility.showAddaReactionDialog(feed, parentActivity, this);
	if(reactionPopup.isShowing()){
		reactionPopup.dismiss();
	}
	else {
		reactionPopup.showOnAnchor(v, 1, 3, true);
	}
	return true;
}
return false;
}

/**
 * The clipboard message is posted only when the copy succeeded.
 */
private void copyFeedLink() {
		if (Utility.copytext(this.selectedFeed.mLink, this.parentActivity)) {
			Message msg = this.parentActivity.mHandler.obtainMessage(-1, 0, 0,getString(R.string.copy_to_clipboard));
			this.parentActivity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Applies only to server feeds. It sets the heading and feedID, and moves the feed's
	 * isUpdating flag into parentActivity.isFeedUpdating, which onCreateContextMenu checks, before
	 * clearing it on the feed.
	 */
	private void prepareSelectedFeed() {
		if (Integer.parseInt(((MModel) this.selectedFeed).id) > 0) {
		this.menuHeading = this.selectedFeed.name;
		this.feedID = this.selectedFeed.id;
		this.parentActivity.isFeedUpdating = this.selectedFeed.isUpdating ;
		this.selectedFeed.isUpdating = false;
		}
	}

	/**
	 * Does nothing when the category is unchanged. A blank old category counts as "N". For
	 * example, an unwatched feed moving to "U" becomes watched and sends ("N", "U") to the server.
	 */
	private void updateWatchStatus() {
		if (this.watchedCategory != null && !this.watchedCategory.equalsIgnoreCase(this.selectedFeed.watchedSubCategory)) {
		String oldCategory = this.selectedFeed.watchedSubCategory;
		if (oldCategory == null || oldCategory.length() == 0) {
		oldCategory = "N";
		}
		String isWatched = (!this.watchedCategory.equalsIgnoreCase("N")) ? "Y" : "N";

		if (isWatched.equalsIgnoreCase("Y")) {
			// The feed leaves its old filtered bucket. It is added to the front of the new bucket
			// and of the watched list only after the cache has loaded watched data.
			FeedsCache.getInstance().removeFilteredWatchedFeed(this.selectedFeed);
			this.selectedFeed.isWatched = true;
			this.selectedFeed.watchedSubCategory = this.watchedCategory;
			if (Cache.watchedFeedRequestResponse) {
			String temp_category = this.watchedCategory;
			ArrayList<Feed> filterFeedList =  FeedsCache.filterWatchedFeedsList.get(temp_category);
			if(filterFeedList == null){
				filterFeedList = new ArrayList<>();
			}
			FeedsCache.getInstance().addFilteredWatchedFeed(this.selectedFeed, filterFeedList, 0);
			FeedsCache.getInstance().addWatchedFeed(this.selectedFeed, 0);
			}
			if(this.selectedFeed.isUnseen){
				markSelectedFeedRead(selectedPosition);
			}
		} else {
			// Unwatching removes the feed from the cached watched list only when that list was
			// loaded.
			if (Cache.watchedFeedRequestResponse) {
				FeedsCache.getInstance().removeWatchedFeed(this.selectedFeed);
			}
			this.selectedFeed.isWatched = false;
			this.selectedFeed.watchedSubCategory = null;
		}
		notifyPosition(selectedPosition);
		selectedPosition=-1;
		// The row is redrawn before the request goes out, so the new watch state shows at once.
		RequestUtility.sendRequestForWatchUnwatchFeed(oldCategory, this.watchedCategory, this.selectedFeed,this.parentActivity);
		}
	}


	/**
	 * A single link opens directly; several links open a chooser first.
	 */
	private void showLinks() {
		if (this.feedLinks != null) {
		if (this.feedLinks.size() > 1) {
		CharSequence[] charArray = this.feedLinks.toArray(new CharSequence[this.feedLinks.size()]);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.parentActivity, R.style.AppCompatAlertDialogStyle);
		alertDialog.setTitle(this.getString(R.string.select_str));
		alertDialog.setItems(charArray, (dialog, which) -> openLink(which)).create().show();
		} else {
		openLink(0);
		}
		}
		}



	/**
	 * Progress dialog key "3" is dismissed when cacheModified or handleUI sees the reply. The
	 * updating flag stops openFeedDetails from opening the feed meanwhile.
	 */
	private void hideFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(this.parentActivity, getString(R.string.processing_str),true,false,"3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(this.selectedFeed, this.parentActivity);
	}

	private void showWatchCategoryDialog() {
		watchedCategory = this.selectedFeed.watchedSubCategory;

		String watchStr = getString(R.string.str_watch);
		List<String> watchTypesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
		// The first entry of the category array is not offered. Watched feeds get an extra
		// "unwatch" entry.
		watchTypesList.remove(0);
		if(this.selectedFeed.isWatched)
		{
		watchTypesList.add(getString(R.string.str_unwatch));
		watchStr = getString(R.string.unwatch);
		}

		final String[] watchTypesArr = watchTypesList.toArray(new String[0]);
		// Highlights the feed's current category in the list.
		int watchedIndex = Utility.getBookmarkedCategoryIndex(watchedCategory);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		BookmarkCategoryAdapter watchCatAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, watchTypesArr, watchedIndex);

		ListView catListView = new ListView(this.parentActivity);
		catListView.setAdapter(watchCatAdapter);
		catListView.setClickable(true);
		catListView.setItemsCanFocus(false);
		catListView.setSelection(watchedIndex);
		catListView.setOnItemClickListener((parent, view, position, id) -> {
			String type = watchTypesArr[position];
			String TAG = "catListview onItemClick";
			Log.d(TAG,"type:"+type);
			// The chosen label is mapped back to its letter. An unmatched label keeps the current
			// category, which makes updateWatchStatus do nothing.
			if(type.equalsIgnoreCase(getString(R.string.str_important)))
				watchedCategory = "I";
			else if(type.equalsIgnoreCase(getString(R.string.str_urgent)))
				watchedCategory = "U";
			else if(type.equalsIgnoreCase(getString(R.string.str_follow_up)))
				watchedCategory = "F";
			else if(type.equalsIgnoreCase(getString(R.string.str_remember)))
				watchedCategory = "R";
			else if(type.equalsIgnoreCase(getString(R.string.str_unwatch)))
				watchedCategory = "N";
			updateWatchStatus();
			bookmarkDialog.dismiss();
		});
		catListView.setDivider(null);
		catListView.setPadding(0,Utility.convertPixelsToDP(10, parentActivity), 0, 0);
		alertDialogBuilder.setView(catListView);

		bookmarkDialog = alertDialogBuilder.create();
		bookmarkDialog.setTitle(watchStr);
		bookmarkDialog.show();
	}

	/**
	 * Option 0 means "Y" and any other option means "N". Nothing is sent when the answer equals
	 * the stored one.
	 */
	private void sendRsvpResponse(Feed feed, int option) {
		String rsvpValue;
		if (option != 0) {
			rsvpValue = "N";
		} else {
			rsvpValue = "Y";
		}
		String rsvpComment = ((EditText) rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();
		if (!rsvpValue.equalsIgnoreCase(feed.feedEventRSVPValue)) {
			// The parameters are felixId, answer, comment and feed id, in that order.
			// cacheModified reads the feed id at index 3 when request 130 fails. The previous
			// status goes along in extraInfo.
			String[] rsvpParams = {"" + Engage.felixId, rsvpValue, rsvpComment, feed.id};
			HashMap extraInfo = new HashMap<>();
			extraInfo.put("feed_event_status", feed.feedEventRSVPValue);
			String url = CommonHelpers.concat(new StringBuilder().append("https://").append(Engage.domain).append(".")
					.append(Engage.url).append("/api/events/"), feed.feedEventID, "/rsvp.json");
			Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 130, rsvpParams,
					Cache.responseHandler, this.parentActivity, extraInfo, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			// The local value changes as soon as the request is queued.
			feed.feedEventRSVPValue = Utility.decodeUnicode(rsvpValue);
			notifyPosition(selectedPosition);
		}
	}

	/**
	 * The request uses the list's own instance equal to the passed feed, so the redrawn row is the
	 * one that changed. A feed not in the list sends nothing.
	 */
	private void sendLikeRequest(Feed selectedFeed, String reactionType) {
	Log.d("OLD FEED", selectedFeed.id);
	if(Utility.isNetworkAvailable(this.parentActivity)) {
	if (feedsList.contains(selectedFeed)){
		Feed feed = feedsList.get(feedsList.indexOf(selectedFeed));
		Log.d("NEW FEED FROM LIST", feed.id);
		RequestUtility.sendLikeFeedRequest(feed, this.parentActivity , reactionType);
		notifyPosition(selectedPosition);
	}
	}
	else {
		MAToast.makeText(this.parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
	}
	}

	private void sendUndoLikeRequest(Feed selectedFeed, String reactionType) {
	Log.d("OLD FEED", selectedFeed.id);
	if(Utility.isNetworkAvailable(this.parentActivity)) {
	if (feedsList.contains(selectedFeed)){
		Feed feed = feedsList.get(feedsList.indexOf(selectedFeed));
		Log.d("NEW FEED FROM LIST", feed.id);
		RequestUtility.sendUndoLikeFeedRequest(feed, this.parentActivity , reactionType);
		notifyPosition(selectedPosition);
	}
	}
	else {
		MAToast.makeText(this.parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
	}
	}

	/**
	 * Counts are appended in the order like, superlike, haha, yay and wow, then sad through
	 * addCountAndPut. The list screen reads them as the "reactionCount" extra.
	 */
	private void openReactionList(Feed feed, String reactionFeedId, String reactionType) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent reactionIntent = new Intent(this.parentActivity, ListMemberReactionListView.class);
		reactionIntent.putExtra("feedId", reactionFeedId);
		ArrayList reactionCounts = CommonHelpers.putExtrasAndList(reactionIntent, "type", reactionType, "from", 1);
		reactionCounts.add(String.valueOf(feed.likeCount));
		reactionCounts.add(String.valueOf(feed.superlikeCount));
		reactionCounts.add(String.valueOf(feed.hahaCount));
		reactionCounts.add(String.valueOf(feed.yayCount));
		reactionCounts.add(String.valueOf(feed.wowCount));
		CommonHelpers.addCountAndPut(feed.sadCount, reactionCounts, reactionIntent, "reactionCount", reactionCounts);
		reactionIntent.putExtra("inital_reaction_type", reactionType);
		this.parentActivity.isActivityPerformed = true;
		// The row position is found by id, so the result-13 refresh in onActivityResult redraws
		// the right row.
		selectedPosition = feedAdapter.getPositionByID(reactionFeedId);
		this.parentActivity.startActivityForResult(reactionIntent, 13);
	}

	/**
	 * Uses feedId, not id, and does nothing while the feed is flagged as updating, for example
	 * during a hide or delete.
	 */
	private void openFeedDetails(Feed feed, boolean focusComments) {
		feedID = feed.feedId;
		if (!FeedsCache.getInstance().isUpdating(feedID)) {
			Intent detailsIntent = new Intent(this.parentActivity, FeedDetailsView.class);
			detailsIntent.putExtra("feedId", feedID);
			detailsIntent.putExtra("focusComments", focusComments);
			detailsIntent.putExtra("fromTab", "");
			FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
			markFeedAsRead(feed.id);
			this.parentActivity.isActivityPerformed = true;
			this.parentActivity.startActivityForResult(detailsIntent, 13);
		}
	}

	private void openInWebView(Feed selectedFeed) {
		if (selectedFeed != null) {
			Intent showIntent = new Intent(this.parentActivity, BaseWebView.class);
			String url = selectedFeed.detailsURL != null ? selectedFeed.detailsURL : "";
			if (!url.startsWith("https://")) {
				url = CommonHelpers.join("https://", url);
			}
			showIntent.putExtra("url", url);
			showIntent.putExtra("feed_id", selectedFeed.id);
			showIntent.putExtra("headertitle", selectedFeed.companyNewsHeader == null ? "" : selectedFeed.companyNewsHeader);
			showIntent.putExtra("showHeaderBar", true);
			this.parentActivity.isActivityPerformed = true;
			startActivity(showIntent);
			isFromOnActivityResult = true;
			this.parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	/**
	 * The tag map gives the feed and "do" or "undo". The popup must exist here, because it is
	 * dismissed without a null check.
	 */
	private void handleHahaReaction(View v) {
		HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
		Feed selectedFeed = (Feed)tmp.get("feed");
		String reactionType = (String)tmp.get("type");
		reactionPopup.dismiss();
		if (selectedFeed!=null&&reactionType!=null) {
			if (reactionType.equalsIgnoreCase("do")) {
				sendLikeRequest(selectedFeed,"Haha");
			} else if (reactionType.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(selectedFeed,"Haha");
			}
		}
	}

	/**
	 * isLatestServer returning 1 opens the native idea screen; anything else falls back to the web
	 * view.
	 */
	private void openIdeaDetails(Feed selectedFeed) {
		if(Utility.isLatestServer(parentActivity) == 1) {
			Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
			intent.putExtra("id", selectedFeed.id);
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			isFromOnActivityResult = true;
		}
		else {
			// Older servers show the idea in a web view
			 if(selectedFeed != null){
				openInWebView(selectedFeed);
			}
		}
	}

	private void openIdeaCampaignDetails(Feed selectedFeed) {
		if(Utility.isLatestServer(parentActivity) == 1) {
			String temp_detailsURL = "";
			if (selectedFeed.detailsURL != null && selectedFeed.detailsURL.length() > 0 && selectedFeed.detailsURL.contains("https://"))
			temp_detailsURL = selectedFeed.detailsURL;
			else
			temp_detailsURL = "https://" + selectedFeed.detailsURL;
			Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			// The campaign id is the text after the last '/' of the normalised details URL.
			intent.putExtra("id", temp_detailsURL.substring(temp_detailsURL.lastIndexOf("/") + 1));
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast,0);
			isFromOnActivityResult = true;
		}else {
			// Older servers show the campaign in a web view
			if(selectedFeed != null){
				openInWebView(selectedFeed);
			}
		}
	}

	private void handleSadReaction(View v) {
		HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
		Feed selectedFeed = (Feed)tmp.get("feed");
		String reactionType = (String)tmp.get("type");
		reactionPopup.dismiss();
		if (selectedFeed!=null&&reactionType!=null) {
		if (reactionType.equalsIgnoreCase("do")) {
			sendLikeRequest(selectedFeed,"Sad");
		} else if (reactionType.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(selectedFeed,"Sad");
		}
	}
	}

	private void handleLikeReaction(View v) {
HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
Feed selectedFeed = (Feed)tmp.get("feed");
String reactionType = (String)tmp.get("type");
// Checked for null because the like_layout click path calls this method without any popup having
// been opened.
if (reactionPopup!=null)
reactionPopup.dismiss();
if (selectedFeed!=null&&reactionType!=null) {
if (reactionType.equalsIgnoreCase("do")) {
sendLikeRequest(selectedFeed,"Like");
} else if (reactionType.equalsIgnoreCase("undo")) {
sendUndoLikeRequest(selectedFeed,"Like");
}
}
	}

	private void handleSuperLikeReaction(View v) {
		HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
		Feed selectedFeed = (Feed)tmp.get("feed");
		String reactionType = (String)tmp.get("type");
		reactionPopup.dismiss();
		if (selectedFeed!=null&&reactionType!=null) {
			if (reactionType.equalsIgnoreCase("do")) {
				sendLikeRequest(selectedFeed,"SuperLike");
			} else if (reactionType.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(selectedFeed,"SuperLike");
			}
		}
	}

	private void handleWowReaction(View v) {
		HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
		Feed selectedFeed = (Feed)tmp.get("feed");
		String reactionType = (String)tmp.get("type");
		reactionPopup.dismiss();
		if (selectedFeed!=null&&reactionType!=null) {
			if (reactionType.equalsIgnoreCase("do")) {
				sendLikeRequest(selectedFeed,"Wow");
			} else if (reactionType.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(selectedFeed,"Wow");
			}
		}
	}

	private void handleYayReaction(View v) {
		HashMap<String, Object> tmp = (HashMap<String, Object>) v.getTag();
		Feed selectedFeed = (Feed)tmp.get("feed");
		String reactionType = (String)tmp.get("type");
		reactionPopup.dismiss();
		if (selectedFeed!=null&&reactionType!=null) {
			if (reactionType.equalsIgnoreCase("do")) {
				sendLikeRequest(selectedFeed,"Yay");
			} else if (reactionType.equalsIgnoreCase("undo")) {
				sendUndoLikeRequest(selectedFeed,"Yay");
			}
		}
	}

	/**
	 * index must be inside feedLinks; showLinks passes 0 or the chooser's position.
	 */
	private void openLink(int index) {
		Intent linkIntent = new Intent(this.parentActivity, LinkShare.class);
		linkIntent.putExtra("link", this.feedLinks.get(index));
		this.parentActivity.isActivityPerformed = true;
		startActivity(linkIntent);
	}

	private void markSelectedFeedRead(int message_position) {
		Hashtable<String, Object> extraInfo = new Hashtable<>();
		// "from" 9 tells the reply handler where the request came from, and marks it as a feed
		// rather than a direct message.
		extraInfo.put("from", 9);
		extraInfo.put("isDirectMessage", false);
		extraInfo.put("fromTab", "");
		RequestUtility.sendMarkFeedAsReadRequest(this.parentActivity, this.parentActivity,
		((MModel)this.selectedFeed).id, extraInfo);
		selectedFeed.isUnseen = false;
		markFeedAsRead(selectedFeed.id);
		notifyPosition(message_position);
		String key = ((MModel)this.selectedFeed).id;
		// The feed is stored in unreadFeedsList under its id. The team filter is reopened once the
		// current tab's unread list is empty.
		FeedsCache.unreadFeedsList.put(key, this.selectedFeed);

		// Update the team filter once the list of the current tab has no unread feeds
		if((this instanceof SecondaryFeedListFragment) && FeedsCache.unreadSecondaryFeedsList != null
				&& FeedsCache.unreadSecondaryFeedsList.isEmpty()){
			this.parentActivity.openTeamFilter();
		}
		else if((this instanceof PrimaryFeedListFragment) && FeedsCache.unreadPrimaryFeedsList != null
				&& FeedsCache.unreadPrimaryFeedsList.isEmpty()){
			this.parentActivity.openTeamFilter();
		}
		else if((this instanceof MentionFeedListFragment) && FeedsCache.unreadmyMentionedFeedsList != null
				&& FeedsCache.unreadmyMentionedFeedsList.isEmpty()){
			this.parentActivity.openTeamFilter();
		}
		else if((this instanceof MyFeedListFragment) && FeedsCache.myUnreadFeedsList != null
				&& FeedsCache.myUnreadFeedsList.isEmpty()){
			this.parentActivity.openTeamFilter();
		}
		// With filter 0, forceRefresh runs one second later on the activity's handler.
		if(this.parentActivity.selectedFilterPosition == 0) {
			this.parentActivity.mHandler.postDelayed(this::forceRefresh, 1000);
		}
	}

	private void openPostDetails(boolean focusComment){
		if(this.selectedFeed!=null) {
			Intent showIntent;
			if (this.selectedFeed.intCategory!=-1&&this.selectedFeed.intCategory==15) {
			showIntent = new Intent(this.parentActivity, PageDetailActivity.class);
			} else {
			showIntent = new Intent(this.parentActivity, NewReaderPostDetailActivity.class);
			}
			String selected_feed_url = (this.selectedFeed.detailsURL != null && this.selectedFeed.detailsURL.contains("https://"))
					? this.selectedFeed.detailsURL : "https://" + this.selectedFeed.detailsURL;
			// A null detailsURL is replaced by mLink. The id extra is the text after the last '/'
			// of the chosen URL.
			selected_feed_url = this.selectedFeed.detailsURL == null ? this.selectedFeed.mLink : selected_feed_url;
			showIntent.putExtra("url", selected_feed_url);
			showIntent.putExtra("feed_id", ((MModel) this.selectedFeed).id);
			showIntent.putExtra("id", selected_feed_url.substring(selected_feed_url.lastIndexOf("/") + 1));
			showIntent.putExtra("projectID", this.selectedFeed.convId);
			showIntent.putExtra("post_type", this.selectedFeed.category);
			showIntent.putExtra("headertitle", this.selectedFeed.companyNewsHeader == null ? "" : this.selectedFeed.companyNewsHeader);
			showIntent.putExtra("showHeaderBar", true);
			showIntent.putExtra("fromComment", focusComment);
			this.parentActivity.isActivityPerformed = true;
			startActivity(showIntent);
			this.parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	private void openTaskDetails(Feed feed) {
		String feedAddtionalInfoUrl = feed.feedAdditionalInfoUrl;
		// The task id is the last path segment, without any query string
		if(feedAddtionalInfoUrl != null) {
			// For "a/b/17" the id is "17". When a '?' is present, the id stops at the last '?'. A
			// null URL gives an empty id.
			if (feedAddtionalInfoUrl.contains("?"))
			feedAddtionalInfoUrl = feedAddtionalInfoUrl.substring(feedAddtionalInfoUrl.lastIndexOf('/') + 1, feedAddtionalInfoUrl.lastIndexOf('?'));
			else
			feedAddtionalInfoUrl = feedAddtionalInfoUrl.substring(feedAddtionalInfoUrl.lastIndexOf('/') + 1);
		}else{
			feedAddtionalInfoUrl = "";
		}
		Intent intent = new Intent(this.parentActivity, AdvancedTaskDetails.class);
		intent.putExtra("task_id", ""+feedAddtionalInfoUrl);
		intent.putExtra("FROM_LINK", true);
		this.parentActivity.isActivityPerformed = true;
		startActivity(intent);
		isFromOnActivityResult = true;

	}

/**
 * Hook with an empty body for subclasses.
 */
public void callParentBuildFeedsList(boolean isFromPush)
{


}
	/*
	 * This will send Old Feeds request
	 */
	protected void sendOldFeedsRequest(int offset, String timeStamp)
	{
		// The default asks for the user's own older feeds; subclasses override this to target
		// their own list.
		RequestUtility.sendOlderMyFeedsRequest(this.parentActivity, offset, timeStamp);
	}

	/*
	 * This will build Feeds List
	 */
protected void buildFeedsList(boolean isFromPush)
{
		// Does nothing once _instance is cleared. The first call creates the adapter, passing this
		// fragment for several listener roles. Later calls either redraw the single row at
		// selectedPosition and clear it, or reload the whole list with the footer shown only when
		// the list is non-empty and not removed.
		Log.d(logTag, "buildFeedsList() - begin");
		if(this._instance == null || this._instance.get() == null) {
		}
		else{
			Log.d(logTag, "buildFeedsList() - begin inside _instance");
		if(this.feedAdapter == null) {
			this.feedAdapter = new FeedsListRecyclerAdapter(this.parentActivity, this.parentActivity,
					this.feedsList, this.parentActivity.mHandler, this._instance.get(), this._instance.get(), this._instance.get(), feedRecyclerView, this._instance.get());
			UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, this.parentActivity, null);
			feedAdapter.setIsSearchView(false);
			feedRecyclerView.setAdapter(this.feedAdapter);
			feedAdapter.setChartValueSelectedListener(this._instance.get());
			feedRecyclerView.setCacheManager(feedAdapter);
			feedRecyclerView.setEmptyView(getView().findViewById(R.id.empty_data_layout));

		}
		else
		{
			if(selectedPosition != -1){
				feedAdapter.notifyItemChanged(selectedPosition);
				Log.d("FeedsList", "buildFeedsList() - selPosition "+selectedPosition);
				selectedPosition = -1;
			}
			else{
				feedAdapter.setFeedList(this.feedsList);
				if(((this.feedsList.size() == 0)||this.isFooterRemoved) )
				this.feedAdapter.setFooter(false);
				else {
					this.feedAdapter.setFooter(true);
				}
				feedAdapter.setIsSearchView(false);
				feedAdapter.setIsLoading(false);
				this.feedAdapter.notifyDataSetChanged();
			}
			Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
		}
		// After either path, the team filter is refreshed, the list shown and focused, and the
		// spinner hidden.
		this.parentActivity.openTeamFilter();
		feedRecyclerView.setVisibility(View.VISIBLE);
		feedRecyclerView.requestFocus();
			showProgressBar(false);
		}
			Log.d(logTag, "buildFeedsList() - end");
		}


	/*
	 * Check if FeedsList should be taken from unread feeds table or primary
	 * feeds table
	 */
protected void setFeedListByFilter(int selFlag)
{
		// Filter 0 uses the unread list; any other value uses the primary list. A null cache list
		// leaves feedsList unchanged.
		this.setFeedsList((selFlag == 0) ? FeedsCache.myUnreadFeedsList : FeedsCache.primaryFeedsList);
}


/**
 * Older-page requests are allowed again. callingStatus becomes arg1, the value the what-2 branch
 * of handleUI switches on, and request goes in arg2.
 */
@Override
public void gotFeedsList(int request, int callingStatus) {
		this.isOlderFeedsRequested = false;
		this.parentActivity = this.getParentActivity();
		if (this.parentActivity == null) {
		return;
		}
			ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
			Message msg = this.parentActivity.mHandler.obtainMessage(
		2, callingStatus, request);
		this.parentActivity.mHandler.sendMessage(msg);
}

/*
 * Sets the footer text, depending on the server response
 */
@SuppressWarnings("unchecked")
private void setFooterText(HashMap<String, Object> responseHashTable)
{
		// A reply without "data" or "FEED_LIST" leaves the list null, which hides the footer.
		ArrayList<Feed> temp_feeds_list = null;
		try
		{
				HashMap<String, Object> t_hashTable = null;
				t_hashTable = (HashMap<String, Object>)responseHashTable.get("data");
				if(t_hashTable != null)
						temp_feeds_list = (ArrayList<Feed>)t_hashTable.get("FEED_LIST");
		}
		catch (NullPointerException e)
		{
				e.printStackTrace();
		}
		setFooterString(temp_feeds_list);
}

/**
 * A non-empty page shows the footer, so more may be loaded. A null or empty page hides it and sets
 * isFeedListEmpty.
 */
private void setFooterString(ArrayList<Feed> temp_feeds_list){
	if (feedAdapter != null) {
		// If list is null or empty remove the footer
		if (temp_feeds_list != null && temp_feeds_list.size() != 0) {
			feedAdapter.setFooter(true);
			isFeedListEmpty = false;
		} else {
			feedAdapter.setFooter(false);
			isFeedListEmpty = true;
		}
	}
}
protected void setFeedsListState()
{
		// Nothing changes when the reload control is missing or visible. headerBar must be set,
		// because the loader is hidden in every case.
		if((this.mainLayout.findViewById(R.id.click_to_reload) == null || this.mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE))
		{
		} else if(Cache.isDataAvailable())
		{
		if(this.mSwipeRefreshLayout != null)
		{
			if(this._instance.get().getClass() == BaseFeedsListFragment.class) {
				this.mSwipeRefreshLayout.setRefreshing(false);
			}
		}
		}
		this.parentActivity.headerBar.hideProgressLoaderInUI();
}

protected void refreshFeeds(boolean isImplicit)
{
	// Sends only while the cache says no refresh is pending, or when the refresh is implicit.
	if(Cache.refreshFeedsRequestNotSent || isImplicit) {

		this.parentActivity = this.getParentActivity();
		if (this.parentActivity == null) {
		return;
	}
		// The -130 message sets the loading visuals before the request is sent.
		Message msg = this.parentActivity.mHandler.obtainMessage(2, -130, -130);
		this.parentActivity.mHandler.sendMessage(msg);
		RequestUtility.refreshFeeds(this.parentActivity, this.parentActivity.getApplicationContext());
		isFooterRemoved = false;
	}

}

private void handleOlderFeedsRequest()
{
		// Same offset and time stamp rules as the old-feeds tap, without the browser fallback. At
		// 400 or more nothing is sent, but the flag stays set until a reply, onResume or
		// teamChangeRefresh clears it.
		if(!this.isOlderFeedsRequested) {
		this.isOlderFeedsRequested = true;
		if(this.feedsList != null) {
		int offset = this.feedsList.size();
		String timeStamp = "";
			offset = (offset > 0)?offset:0;
			if(offset<400) {
			if (offset != 0) {
		timeStamp = this.feedsList.get(this.feedsList.size() - 1).updatedAt;
		}
		this.sendOldFeedsRequest(offset, timeStamp);
		}
		}
		}
		}

/**
 * Subclasses send their own mark-as-read request.
 */
abstract void handleMarkAsReadRequest();

	/**
	 * -1 redraws everything; any other value redraws that one adapter position.
	 */
	private void notifyPosition(int selectedPosition) {
		if(feedAdapter != null){
			if(selectedPosition != -1){
				feedAdapter.notifyItemChanged(selectedPosition);
			}
			else{
				feedAdapter.notifyDataSetChanged();
			}
		}
	}

@Override
public void startActivity(Intent intent) {
		boolean cancelLaunch = false;
		// A view intent whose EXTRA_APPLICATION_ID is this app's package came from a link inside
		// the app. It goes to the in-app link handler first, and the normal launch is skipped when
		// that handler consumes it.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
		String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
		if (TextUtils.equals(this.parentActivity.getApplicationContext().getPackageName(), applicationId)) {
		LinkifyWithMangoApps openMA = new LinkifyWithMangoApps(this.parentActivity, intent);
		cancelLaunch = openMA.handleLinkifyText();
		if(cancelLaunch) {
			this.parentActivity.isActivityPerformed = true;
		}
	}
	}
		if (!cancelLaunch) {
		super.startActivity(intent);
	}
	}

/**
 * Only request 13 is handled here. Result 100 finishes the activity with RESULT_OK. With a
 * selected row and an adapter, a non-7 result under a non-zero filter redraws that row. In the
 * unread fragment it instead reloads, and fetches more if unread feeds remain but the list is
 * empty.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult -"+"resultCode" + resultCode+"requestCode"+requestCode);
		isFromOnActivityResult = true;
		if(requestCode == 13) {
		this.parentActivity = this.getParentActivity();
		if (this.parentActivity == null) {
		return;
	}
		if (resultCode == 100) {
			this.parentActivity.setResult(Activity.RESULT_OK);
		this.parentActivity.finish();
		return;
		} else if (this.selectedPosition != -1 && feedAdapter != null) {
		if(resultCode != 7  && this.parentActivity.selectedFilterPosition !=0){
			if(this instanceof UnreadFeedListFragment){
				selectedPosition=-1;
				updateUI(false);
				if(Cache.feedUnreadCount!=0&&feedsList.isEmpty()){
				showProgressBar(true);
				handleOlderFeedsRequest();
				}else {
				showProgressBar(false);
				   }
			}
			else{
				notifyPosition(selectedPosition);
			}
			selectedPosition = -1;
		}
		else {
		isFromOnActivityResult = false;
		// Result 7 reopens the team filter view. When team filtering is on, it updates the filter
		// and refreshes after the selection is cleared.
		if(resultCode == 7){
		this.parentActivity.setTeamFilterView(true);
			if(Engage.isFeedTeamFilterEnable) {
			this.parentActivity.updateTeamFilter();
			if(Cache.selectedFilterTeam.isEmpty())
			teamChangeRefresh();
			}
			}
			selectedPosition = -1;
			}
		}
			else {
			// Without a selected row, the list is rebuilt from the current filter and redrawn.
			this.setFeedListByFilter(this.parentActivity.selectedFilterPosition);
			updateUI(false);
			}
		} else {
		super.onActivityResult(requestCode, resultCode, data);
		}
		}

/**
 * Subclasses redraw. true asks for a complete update; false allows a lighter one.
 */
abstract void updateUI(boolean performCompleteUpdate);

	/**
	 * Opens the poll comments for the chosen slice and remembers it for onNothingSelected.
	 */
	@Override
	public void onValueSelected(Entry entry, Highlight h) {
		selectedPollEntry = (PieEntry) entry;
		Intent detailsIntent = new Intent(getParentActivity(),PollCommentsList.class);
		detailsIntent.putExtra("feedId",selectedPollEntry.feedId);
		detailsIntent.putExtra("optionId",""+selectedPollEntry.getID());
		detailsIntent.putExtra("percentage",""+selectedPollEntry.getValue());
		this.parentActivity.isActivityPerformed = true;
		startActivityForResult(detailsIntent, 13);
	}

	@Override
	public void onNothingSelected() {
		Log.d("BaseFeedListFragment","onNothingSelected");
		if (selectedPollEntry!=null){
			Intent detailsIntent = new Intent(getParentActivity(),PollCommentsList.class);
			detailsIntent.putExtra("feedId",selectedPollEntry.feedId);
			detailsIntent.putExtra("optionId",""+selectedPollEntry.getID());
			detailsIntent.putExtra("percentage",""+selectedPollEntry.getValue());
			this.parentActivity.isActivityPerformed = true;
			startActivityForResult(detailsIntent, 13);

		}
	}

	/**
	 * Handles choices in the more-actions dialog. Each item view is tagged with its string
	 * resource id, and the dialog closes before the action runs on selectedFeed.
	 */
	private class MoreActionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int optionRes = (int) view.getTag();
			if (optionRes == R.string.str_join ||
					optionRes == R.string.str_answer_like ||
					optionRes == R.string.str_comment_like) {
				muteDialog.dismiss();
				openDetailsView();
			}
			else if (optionRes == R.string.str_view_link) {
				muteDialog.dismiss();
				showLinks();
		}
		else if(optionRes == R.string.str_delete){
			muteDialog.dismiss();
			handleDeleteFeed();
		}else if(optionRes == R.string.str_add_a_task){
			muteDialog.dismiss();
			addAsTask();
		}

		//Feed add item options action
			else if(optionRes == R.string.view_wiki||optionRes == R.string.view_post||optionRes == R.string.view_blog || optionRes == R.string.view_page){
			muteDialog.dismiss();
			openPostDetails(false);
		}else if(optionRes == R.string.view_task){
			muteDialog.dismiss();
			openTaskDetails(selectedFeed);
		}
			else if(optionRes == R.string.view_idea){
				muteDialog.dismiss();
				openIdeaDetails(selectedFeed);
			}
			else if(optionRes == R.string.view_idea_camp){
				muteDialog.dismiss();
				openIdeaCampaignDetails(selectedFeed);
			}


			else if(optionRes == R.string.str_flag_this_feed){
				muteDialog.dismiss();
				String tempFID = selectedFeed.feedId;
				String grpID = selectedFeed.convId;
				UiUtility.handleFlagThisFeed(parentActivity,"3",tempFID,
						parentActivity, grpID);
			}else if(optionRes == R.string.str_hide_feed) {
				muteDialog.dismiss();
				hideFeed();
			}
	}
	}
	/**
	 * Hook with an empty body. markSelectedFeedRead schedules it when filter 0 is active.
	 */
	protected void forceRefresh()
	{

	}

	/**
	 * Asks for confirmation first. OK shows progress dialog "3", flags the feed as updating and
	 * sends the delete request.
	 */
	private void handleDeleteFeed(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(R.string.str_delete);
		alertDialogBuilder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			dialog.dismiss();
			selectedPosition = -1;
			ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str),true,false,"3");
			FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
			RequestUtility.sendDeleteFeedRequest(this.selectedFeed, this.parentActivity);
		});
		alertDialogBuilder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// Button colours are set after show(), because the dialog's buttons exist only once it is
		// shown.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));
		MAThemeUtil.INSTANCE.setDialogTitleColor(alertDialog, getString(R.string.str_delete));

	}
	/**
	 * Uses the feedID field that prepareSelectedFeed set, so it must run after a long press or
	 * more action.
	 */
	private void openDetailsView(){
		if(Integer.parseInt(this.selectedFeed.feedId)>0){
			if(this.selectedFeed.category != null && Utility.canShowCommentListView(this.selectedFeed.category)){

				showPostComment(selectedFeed);
			}else {
				Intent detailsIntent = new Intent(this.parentActivity, FeedDetailsView.class);
				detailsIntent.putExtra("feedId", this.feedID);
				this.parentActivity.isActivityPerformed = true;
				this.parentActivity.startActivityForResult(detailsIntent, 13);
			}
		}
	}

	private void showPostComment(Feed mSelectedFeed) {
		this.selectedFeed = mSelectedFeed;
		int intCategory = this.selectedFeed.intCategory;
				// intCategory 15, 8, 11 and 9 open the post view focused on comments. Every other
				// category gets the comment list screen.
				if(intCategory !=15 &&  intCategory!= 8 && intCategory!= 11 &&  intCategory != 9){
					Intent commentlistintent = new Intent(getParentActivity(), PostCommentListView.class);
					commentlistintent.putExtra("feedId", mSelectedFeed.id);
		            commentlistintent.putExtra("title", mSelectedFeed.name);
		            commentlistintent.putExtra("canComment", mSelectedFeed.areCommentsEnabled);
		            commentlistintent.putExtra("isPostRefreshed", true);
		            commentlistintent.putExtra("projectId", mSelectedFeed.convId);
					commentlistintent.putExtra("commentCount", mSelectedFeed.commentCount);
			getParentActivity().isActivityPerformed = true;
					startActivity(commentlistintent);
				}else{
					openPostDetails(true);
				}
	}

	/**
	 * Fills the field from getActivity() on first use, so it returns null only while detached.
	 */
	protected BaseFeedListActivity getParentActivity(){
		if (this.parentActivity == null) {
			this.parentActivity = (BaseFeedListActivity) getActivity();
		}
		return this.parentActivity;
	}

	/**
	 * The unread fragment shows an HTML-formatted empty message; other fragments show plain text.
	 */
	public void updateFeedListUIWhenRequestNotSent() {
	if (this instanceof UnreadFeedListFragment) {
		((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.empty_whats_new_list_msg)));
	}
	else {
		((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
	}
	}

	@Override
	public void onLoadMore() {
			handleOlderFeedsRequest();
	}
	/**
	 * Adds the vote locally before the server confirms it. A new comment goes at the top, the
	 * comment count rises, yourVote is set, and each chosen option's tally grows. For example,
	 * optionID "2,5" with tallies {2:3} becomes {2:4, 5:1}.
	 */
	private void sendVoteRequest(String optionID, String optionString, Feed feed){
if (feed!=null) {
	// The parameters are comment text, option ids, session id and feed id. The local Comment
	// travels with the transaction as extra data.
	String[] pollDetail = {optionString,CommonHelpers.join("", optionID), Engage.sessionId,feed.id};
	Comment comment = new Comment("", optionString, Engage.myName, "Android",
			CommonHelpers.appendBuild(new StringBuilder(), ""), Engage.felixId);
	if (Engage.myUser!=null&&Engage.myUser.imageUrl!=null){
		comment.senderImgURL=Engage.myUser.imageUrl;
	}
	comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
	comment.optionID = optionID;
	comment.createdAt = comment.updatedAt;
	feed.comments.insertElementAt(comment,0);
	feed.commentCount++;
	feed.yourVote = optionID;
	// optionID may list several comma-separated options. Each one's count goes up by 1 locally,
	// and one not yet a key of pollOptionsValuesMap starts from zero.
	Vector<String> index = Utility.decodeString(optionID, ",");
	for(int i=0;i<index.size();i++){
		int key = Integer.parseInt(CommonHelpers.startBuilder("").append((Object) index.get(i)).toString());
		Integer votes = feed.pollOptionsValuesMap.get(key);
		feed.pollOptionsValuesMap.put(key, votes == null ? 1 : votes.intValue()+1);
	}
	String url = CommonHelpers.concat(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/"), feed.id, "/comment.json");
	Transaction transaction = new Transaction(1, "POST", url,
			Utility.getCookie(), 129, pollDetail, Cache.responseHandler, this.parentActivity, comment,
			1);
	TransactionQManager.getInstance().addRoRToQueue(transaction);
			notifyPosition(selectedPosition);
	selectedPosition =-1;

		}
	}
	/**
	 * Releases every player the recycler reports as playing.
	 */
	private void releasePlayingVideos() {
		for (ToroPlayer toroPlayer : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
			toroPlayer.release();
		}
	}

	/**
	 * Guest users get a toast. Other users open the task editor prefilled from the feed, and tied
	 * to its project when convId is set.
	 */
	private void addAsTask() {
		if(Engage.isGuestUser){
			MAToast.makeText(this.parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
		}else{
			Intent detailsIntent = new Intent(this.parentActivity, AdvancedTaskDetails.class);
			detailsIntent.putExtra("feed_to_task", true);
			detailsIntent.putExtra("feed_title", selectedFeed.feedMessage);
			detailsIntent.putExtra("feed_id", ((MModel)selectedFeed).id);
			if (selectedFeed.convId!=null&&selectedFeed.convId.trim().length()>0)
				detailsIntent.putExtra("createTaskForProjectID",selectedFeed.convId	);
			this.parentActivity.isActivityPerformed = true;
			startActivity(detailsIntent);
		}

	}

	/**
	 * Hook for subclasses; the base version returns true.
	 */
	protected boolean getFromNotificationFlag() {
		return true;
	}
	/**
	 * Copies into the existing list rather than replacing it, so an adapter holding the reference
	 * sees the new contents. A null list leaves the contents unchanged.
	 */
	protected void setFeedsList(ArrayList<Feed> list)
	{
		if(this.feedsList == null)
		{
			this.feedsList = new ArrayList<>();
		}
		if(list != null)
		{
			this.feedsList.clear();
			this.feedsList.addAll(list);
		}
	}
	/**
	 * Refreshes only when team filtering is on and the string form of the selected teams differs
	 * from lastRefresh. It returns false before the view exists. A refresh records the new string
	 * and returns true, so onResume skips its own redraw.
	 */
	public boolean teamChangeRefresh(){
		String teamChange = Cache.selectedFilterTeam.toString();
		Log.d(logTag, "teamChangeRefresh: " + teamChange);
		if(Engage.isFeedTeamFilterEnable) {
			if(lastRefresh != null && !teamChange.equalsIgnoreCase(lastRefresh)) {
				if(getView()==null) return false;
				mSwipeRefreshLayout.setRefreshing(true);
				refreshFeeds(true);
				isOlderFeedsRequested = false;
				isFooterRemoved = false;
				lastRefresh = teamChange;
				return true;
			}
		}
		return false;
	}
	/**
	 * String form of the team selection at the last team-driven refresh. It starts empty.
	 */
	public String lastRefresh = "";

	/**
	 * Shows or hides the large spinner; nothing happens before mainLayout exists.
	 */
	protected void showProgressBar(boolean isShow){
		if(mainLayout != null){
			mainLayout.findViewById(R.id.progress_large).setVisibility(isShow? View.VISIBLE : View.GONE);
		}
	}


}
