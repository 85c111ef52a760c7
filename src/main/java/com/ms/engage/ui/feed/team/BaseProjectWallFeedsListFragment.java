/*
 * Abstract base fragment that shows a team wall's feeds in a swipe-refreshable recycler list and
 * turns row taps, long presses, menu picks and reaction choices into screen launches or queued
 * server requests. Most actions first store the touched feed in selectedFeed and its adapter row
 * in selectedPosition, then act on them and redraw only that row through notifyPosition. Server
 * results come into cacheModified, pushes into gotPush and list callbacks into gotFeedsList; each
 * posts a Message to the host screen's handler, and handleUI reacts to the same what/arg1 codes by
 * rebuilding the list, toasting, or handing the message on to the host. Subclasses supply the feed
 * data and paging through setFeedListForChild, sendOldFeedsRequest and the older-feeds flag.
 */
package com.ms.engage.ui.feed.team;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.AdapterView;
import android.widget.Button;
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
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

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

/**
 * Implements the click, long-click, dialog-cancel, push, feed-list, colleague-details,
 * swipe-refresh, load-more, pie-chart and reaction listener interfaces, so that adapter rows,
 * popups and services can all route their events back into this one object through the _instance
 * weak reference.
 */
@SuppressLint({"InflateParams", "ResourceAsColor"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseProjectWallFeedsListFragment extends Fragment
		implements View.OnClickListener, DialogInterface.OnCancelListener, IPushNotifier, IGotFeedsList, IGotColleagueDetailsNotifier,
		SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {
	// Cap on feeds held locally: once feedsList holds 200 or more, handleOlderFeedsClick opens the
	// site in a browser instead of requesting another page, e.g. 150 feeds request a page, 200
	// open the browser.
	protected static final int MAX_FEEDS_LIST_SIZE = 200;
	private static final String LOG_TAG = BaseProjectWallFeedsListFragment.class.getSimpleName();

	// List shown by the adapter; setFeedsList clears and refills this same object, while
	// onCreateView and onServiceStartCompleted replace it with a new empty list.
	@NonNull
	protected ArrayList<Feed> feedsList = new ArrayList<>();

	@NonNull
	protected LinearLayout mainLayout;
	@NonNull
	protected ProjectWallScreen parentActivity;
	// Id of the feed last acted on; prepareContextFeed and the row buttons set it from feed.id,
	// openFeedDetails from feed.feedId, and openDetailsView launches details with it.
	@NonNull
	protected String feedID;
	@NonNull
	protected SwipeMenuRecyclerView feedRecyclerView;
	@NonNull
	public ArrayList readFeedIDList;
	// Set true after returning from a launched screen (request 13) and after opening idea,
	// campaign, task, post or web views; onActivityResult sets it back to false for result code 7
	// with a remembered row.
	protected boolean isFromOnActivityResult = false;
	// Poll chart slice last picked; onNothingSelected reopens its comments list.
	PieEntry selectedPollEntry = null;
	// Feed the current action targets. Long press, the more-action button, row buttons and
	// showPostComment set it; the delete, hide, watch, copy-link, mark-read, add-task and detail
	// helpers read its fields directly, so it must be set before any of them runs.
	Feed selectedFeed;
	// One-letter watch category to apply: I, U, F or R from the category picker, or N to unwatch.
	String selectedWatchCategory;
	// Weak self-reference created in onCreateView (recreated in onStart or onServiceStartCompleted
	// when cleared) and handed out as listener to the adapter, push service and dialogs; once
	// clearData clears it, buildFeedsList does nothing.
	@NonNull
	public WeakReference<BaseProjectWallFeedsListFragment> _instance;
	// Dialogs kept in fields so the handlers that close them can reach them: the vote comment
	// dialog, the more-action option dialog, and the watch category picker.
	Dialog voteDialog, muteDialog, bookmarkDialog;
	// Links found in the long-pressed or more-action feed; null means none, in which case
	// showLinkChooser does nothing and the view-link menu item is left out.
	private List<String> feedLinks = null;
	// Adapter row of the feed being acted on, or -1 for none. notifyPosition and buildFeedsList
	// redraw only this row when it is set and the whole list at -1, and many handlers reset it to
	// -1 after use so the next redraw covers everything.
	private int selectedPosition = -1;
	private Dialog deleteDialog;
	// Reaction picker from a long press; the reaction handlers and onSelectReaction dismiss it,
	// and onStop dismisses it when still showing.
	private RelativePopupWindow reactionPopup;
	// Error text of the last failed response, forwarded in failure messages; set to null for
	// response code 1003 so those failures show no toast.
	private String responseError;
	// When true, buildFeedsList turns the load-more footer off even when the list has entries.
	private boolean footerDisabled;
	@NonNull
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	private FeedsListRecyclerAdapter feedsAdapter;
	// View id from the last long press or more-action tap; onCreateContextMenu builds a menu only
	// when it is not -1.
	private long selectedViewId;
	// Context menu title, set from the feed name by prepareContextFeed; while it is null no
	// context menu is built.
	private String menuHeading;
	// RSVP dialog opened from the rsvp_now button; the submit branch dismisses it before calling
	// sendEventRsvp, which still reads the comment field from its views.
	private Dialog rsvpDialog;

	// Redraws every row; does nothing before buildFeedsList has created the adapter or after
	// onDestroyView has dropped it.
	public void notifiyList() {
		if (feedsAdapter != null) {
			feedsAdapter.notifyDataSetChanged();
		}
	}

	// Sends an RSVP answer for an event feed: status 0 becomes "Y" and any other value "N". When
	// the answer equals the feed's current value (case-insensitive) nothing is sent, so choosing
	// the same answer twice is a no-op. Otherwise a POST of request type 130 is queued with user
	// id, answer, the dialog's comment text and feed id, and the feed is updated locally before
	// the server answers.
	private void sendEventRsvp(Feed feed, int status) {
		String feedEventStatus = "Y";
		if (status != 0) {
			feedEventStatus = "N";
		}

		EditText entryTxt = rsvpDialog.findViewById(R.id.ed_comment);
		String entryText = entryTxt.getText().toString();

		if (!feedEventStatus.equalsIgnoreCase(feed.feedEventRSVPValue)) {
			// params[3] is the feed id, which cacheModified reads back for request type 130 to
			// find the feed when the request fails.
			final String[] params = { Engage.felixId + "", feedEventStatus, entryText, feed.id };
			final HashMap<String, Object> hashtable = new HashMap<>();
			// The extra map carries the RSVP value from before this change, since the feed field
			// is overwritten below.
			hashtable.put("feed_event_status", feed.feedEventRSVPValue);
			// The event id, not the feed id, goes in the path; domain and base url come from the
			// app's global session values.
			String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
			Transaction tran = new Transaction(1, "POST", url, Utility.getCookie(), 130, params, Cache.responseHandler, parentActivity, hashtable, 1);
			TransactionQManager.getInstance().addRoRToQueue(tran);
			// Local update happens right after queuing, so the row shows the new answer at once;
			// selectedPosition was set when the RSVP button was tapped.
			feed.feedEventRSVPValue = Utility.decodeUnicode(feedEventStatus);
			notifyPosition(selectedPosition);
		}
	}

	// Handles results of screens this fragment starts with request code 13. Result 100 finishes
	// the wall screen with RESULT_OK. With a remembered row and an adapter, result 7 only clears
	// isFromOnActivityResult and any other result redraws that row; in both cases the row is then
	// forgotten. Without a remembered row the whole list is rebuilt. Any other request code, such
	// as the 4 used for the liker list, goes to the default handling.
	@Override
	public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
		Log.w(LOG_TAG, "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode);
		isFromOnActivityResult = true;
		if (requestCode != 13) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == 100) {
			parentActivity.setResult(Activity.RESULT_OK);
			parentActivity.finish();
			return;
		}
		if (selectedPosition != -1 && feedsAdapter != null) {
			if (resultCode == 7) {
				isFromOnActivityResult = false;
			} else {
				notifyPosition(selectedPosition);
			}
			selectedPosition = -1;
		} else {
			buildFeedsList(false);
		}
	}

	// Acts on a context menu choice for selectedFeed using the item ids onCreateContextMenu
	// assigns: 1 details, 2 links, 4 delete, 5 add task, 6 copy link, 7 watch toggle, 10 view
	// content, 11 task, 13 mark read, 14 flag, 15 hide. feedId is parsed as an integer, so it must
	// be numeric, and feeds whose feedId is not positive are ignored.
	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		Log.d(LOG_TAG, "onContextItemSelected() - begin");
		if (selectedFeed != null && Integer.parseInt(selectedFeed.feedId) > 0) {
			switch (item.getItemId()) {
				case 1:
					openDetailsView();
					break;

				case 2:
					this.showLinkChooser();
					break;

				case 4:
					Log.d(LOG_TAG, "onContextItemSelected() - Delete");
					this.handleDeleteFeed();
					break;
				case 5:
					openAddTask();
					break;
				case 6:
					this.copyFeedLink();
					break;
				case 7:
					Log.d(LOG_TAG, "ContextItemClick :: feed " + selectedFeed);
					// Newer servers treat watch as a toggle: a watched feed is unwatched (N) and
					// an unwatched one is watched as U; older servers get the category picker.
					if (Utility.isServerVersionLatest(parentActivity)) {
						selectedWatchCategory = selectedFeed.isWatched ? "N" : "U";
						this.updateWatchStatus();
					} else {
						showWatchCategoryDialog();
					}
					break;
				case 10:

					// Item 10 is shared by every view-content label, so the item title picks the
					// target: idea details, idea campaign details, or the post, wiki, blog or page
					// reader.
					if (item.getTitle().equals(getString(R.string.view_idea))) {
						openIdeaDetails(selectedFeed);
					} else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
						openIdeaCampaignDetails(selectedFeed);
					} else {
						openPostDetails();
					}
					break;
				case 11:
					openTaskDetails(selectedFeed);
					break;

				case 12:

					// Opens the feed's additional info URL in the browser; a null or empty URL
					// shows a toast and stops.
					String pageUrl = selectedFeed.feedAdditionalInfoUrl;
					if (pageUrl == null || pageUrl.length() == 0) {
						MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
						break;
					}
					parentActivity.makeActivityPerfromed();
					Utility.launchRequestInBrowser(parentActivity, pageUrl);
					break;

				case 13:
					// Marking read redraws the remembered row, which is then forgotten.
					markSelectedFeedAsRead(selectedPosition);
					selectedPosition = -1;

					break;
				case 14:
					UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
					break;
				case 15:
					hideFeed();
					break;
				default:
					break;
			}
		}
		Log.d(LOG_TAG, "onContextItemSelected() - end");

		// Every path ends here, so the default handling always runs and its result is returned
		// whether or not the item was acted on above.
		return super.onContextItemSelected(item);

	}

	// A long press on a view tagged with a Feed builds a reaction popup for that feed and toggles
	// it: dismissed when already showing, otherwise anchored to the pressed view. Only Feed-tagged
	// views consume the press (return true).
	@Override
	public boolean onLongClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof com.ms.engage.Cache.Feed ) {
			Feed feed = (Feed) v.getTag();
			reactionPopup = UiUtility.showAddaReactionDialog(feed, parentActivity, this);
			if (reactionPopup != null &&  reactionPopup.isShowing()) {
				reactionPopup.dismiss();
			} else {
				reactionPopup.showOnAnchor(v, 1, 3, false);
			}
			return true;
		}
		return false;
	}

	// Copies selectedFeed.mLink to the clipboard; only a successful copy posts a what -1 message
	// with the copied text for the host to show.
	private void copyFeedLink() {

		if (Utility.copytext(selectedFeed.mLink, parentActivity)) {
			Message msgDone = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
			parentActivity.mHandler.sendMessage(msgDone);
		}
	}

	// For a feed with a positive id, sets the menu heading to its name, records its id in feedID
	// and clears its isUpdating flag. A non-positive id leaves all three unchanged, so the heading
	// and feedID may still belong to an earlier feed.
	private void prepareContextFeed() {
		if (Integer.parseInt(selectedFeed.id) > 0) {
			menuHeading = selectedFeed.name;

			feedID = selectedFeed.id;

			selectedFeed.isUpdating = false;

		}
	}

	// Shows a single-choice list of watch categories. The first entry of bookmark_category_types
	// is dropped, and for a feed already watched an unwatch entry is added and the title changes.
	// The current category is pre-checked and scrolled to. A tap maps its label to I, U, F, R or
	// N, calls updateWatchStatus and closes the dialog; a label matching none leaves
	// selectedWatchCategory at the current category, so updateWatchStatus returns without change.
	private void showWatchCategoryDialog() {

		selectedWatchCategory = selectedFeed.watchedSubCategory;

		String timelineTitle = getString(R.string.str_watch);
		List<String> bookmarkoptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
		bookmarkoptions.remove(0);


		if (selectedFeed.isWatched) {
			bookmarkoptions.add(getString(R.string.str_unwatch));
			timelineTitle = getString(R.string.unwatch);
		}

		String[] bookmarkoptionsArray = bookmarkoptions.toArray(new String[0]);

		// Index of the current category within the trimmed option list, used both to mark the
		// checked row and as the initial scroll position.
		int checkedItem = Utility.getBookmarkedCategoryIndex(selectedWatchCategory);

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		BookmarkCategoryAdapter adapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, bookmarkoptionsArray, checkedItem);
		ListView listView = new ListView(parentActivity);
		listView.setAdapter(adapter);

		listView.setClickable(true);
		listView.setItemsCanFocus(false);
		listView.setSelection(checkedItem);
		listView.setOnItemClickListener((parent, view, position, id) -> {

			String option = bookmarkoptionsArray[position];
			if (option.equalsIgnoreCase(getString(R.string.str_important))) {
				selectedWatchCategory = "I";
			} else if (option.equalsIgnoreCase(getString(R.string.str_urgent))) {
				selectedWatchCategory = "U";
			} else if (option.equalsIgnoreCase(getString(R.string.str_follow_up))) {
				selectedWatchCategory = "F";
			} else if (option.equalsIgnoreCase(getString(R.string.str_remember))) {
				selectedWatchCategory = "R";
			} else if (option.equalsIgnoreCase(getString(R.string.str_unwatch))) {
				selectedWatchCategory = "N";
			}
			updateWatchStatus();
			bookmarkDialog.dismiss();
		});
		listView.setDivider(null);
		listView.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
		builder.setView(listView);
		bookmarkDialog = builder.create();
		bookmarkDialog.setTitle(timelineTitle);


		bookmarkDialog.show();

	}

	// Sends a reaction of the given type. Offline, a toast is shown and nothing is sent. The
	// request uses the element of feedsList equal to the passed feed, so a feed not found in the
	// list sends nothing. Only selectedPosition is redrawn, so callers set it first; at -1 the
	// whole list redraws.
	private void sendLikeRequest(Feed feed, String reaction_type) {
		Log.d("OLD FEED", feed.id);
		if (!Utility.isNetworkAvailable(parentActivity)) {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
			return;
		}

		if (this.feedsList.contains(feed)) {
			Feed newUpdatedFeed = feedsList.get(feedsList.indexOf(feed));
			Log.d("NEW FEED FROM LIST", newUpdatedFeed.id);
			RequestUtility.sendLikeFeedRequest(newUpdatedFeed, parentActivity, reaction_type);
			notifyPosition(selectedPosition);
		}

	}

	// Opens the member list for one reaction type. The shared like lists are cleared first so the
	// new screen starts empty. The like, superlike, haha, yay and wow counts are collected in that
	// order and handed with the sad count to the helper under reactionCount. The feed's row is
	// looked up and remembered so that onActivityResult (request 13) can redraw it.
	private void openReactionList(Feed feed, String feedId, String reactionType) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent intent = new Intent(this.parentActivity, ListMemberReactionListView.class);
		intent.putExtra("feedId", feedId);
		ArrayList reactionList = CommonHelpers.putExtrasList(intent, "type", reactionType, "from", 1);
		reactionList.add(String.valueOf(feed.likeCount));
		reactionList.add(String.valueOf(feed.superlikeCount));
		reactionList.add(String.valueOf(feed.hahaCount));
		reactionList.add(String.valueOf(feed.yayCount));
		reactionList.add(String.valueOf(feed.wowCount));
		CommonHelpers.addCountAndPutExtra(feed.sadCount, reactionList, intent, "reactionCount", reactionList);

		intent.putExtra("inital_reaction_type", reactionType);
		parentActivity.makeActivityPerfromed();
		selectedPosition = feedsAdapter.getPositionByID(feed.id);
		parentActivity.startActivityForResult(intent, 13);
	}

	// Opens the details screen for a feed keyed by feedId, unless the cache marks it as updating
	// (deleteFeed and hideFeed set that flag), in which case the tap does nothing. Before
	// launching it clears the flag and calls the markFeedAsRead hook with feed.id. feedID is
	// recorded even when nothing is launched.
	private void openFeedDetails(Feed feed, boolean ifForFocus) {
		feedID = feed.feedId;
		if (!FeedsCache.getInstance().isUpdating(feedID)) {
			Intent task = new Intent(parentActivity, FeedDetailsView.class);
			task.putExtra("feedId", feedID);
			task.putExtra("focusComments", ifForFocus);
			FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
			markFeedAsRead(feed.id);

			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(task, 13);
		}
	}

	// The reaction handlers share one shape: the view's tag is a map holding the feed under "feed"
	// and "do" or "undo" under "type"; the popup is closed and a like or undo request of that
	// reaction is sent, and any other type value sends nothing. Unlike likeFeed, this one and the
	// super, sad, wow and yay handlers call dismiss on reactionPopup directly, so a popup must
	// already exist.
	private void hahaReaction(View v) {
		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");


		reactionPopup.dismiss();
		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Haha");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Haha");
		}

	}

	// Opens the comments view for a feed. Categories 15, 8, 11 and 9 go through openPostDetails
	// instead; the rest open the post reader with title, comment permission, team id and comment
	// count. When the wall screen has a parent, that parent (a ProjectDetailsView) is marked as
	// having performed an activity; otherwise the wall screen's own flag is set.
	private void showPostComment(Feed feed) {
		selectedFeed = feed;
		if (feed.intCategory != 15 && feed.intCategory != 8 &&
				feed.intCategory != 11 && feed.intCategory != 9) {
			Intent postDetail = new Intent(getParentActivity(), NewReaderPostDetailActivity.class);

			postDetail.putExtra("feedId", feed.id);
			postDetail.putExtra("title", feed.name);
			postDetail.putExtra("canComment", feed.areCommentsEnabled);
			postDetail.putExtra("isPostRefreshed", true);
			postDetail.putExtra("projectId", feed.convId);
			postDetail.putExtra("commentCount", feed.commentCount);

			if (getParentActivity().getParent() != null)
				((ProjectDetailsView) getParentActivity().getParent()).markActivityAsPerformed();
			else
				getParentActivity().isActivityPerformed = true;

			startActivity(postDetail);
		} else {
			openPostDetails();
		}
	}

	// Counterpart of sendLikeRequest that removes a reaction, with the same offline toast, list
	// lookup by equality and single-row redraw.
	private void sendUndoLikeRequest(Feed feed, String rection_type) {
		Log.d("OLD FEED", feed.id);
		if (!Utility.isNetworkAvailable(parentActivity)) {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
			return;
		}

		if (this.feedsList.contains(feed)) {
			Feed newUpdatedFeed = feedsList.get(feedsList.indexOf(feed));
			Log.d("NEW FEED FROM LIST", newUpdatedFeed.id);
			RequestUtility.sendUndoLikeFeedRequest(newUpdatedFeed, parentActivity, rection_type);
			notifyPosition(selectedPosition);
		}

	}


	// Plain like; it checks reactionPopup for null before dismissing, which lets onClick call it
	// with a throwaway tagged view for a like tap when no popup was ever shown.
	private void likeFeed(View v) {

		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");

		if (reactionPopup != null) {
			reactionPopup.dismiss();
		}

		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Like");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Like");
		}


	}

	private void superLikeReaction(View v) {
		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");

		reactionPopup.dismiss();
		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "SuperLike");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "SuperLike");
		}
	}

	private void sadReaction(View v) {
		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");
		reactionPopup.dismiss();
		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Sad");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Sad");
		}

	}

	// Requests older feeds while fewer than MAX_FEEDS_LIST_SIZE are held; at the cap it opens the
	// site's address instead. A null list does nothing.
	protected void handleOlderFeedsClick() {
		Log.d(LOG_TAG, "old feeds request");
		if (feedsList == null)
			return;

		int feedsEntriesCount = feedsList.size();
		if (feedsEntriesCount <= 0) {
			feedsEntriesCount = 0;
		}
		// this is the max size locally maintained for List
		if (feedsEntriesCount < MAX_FEEDS_LIST_SIZE) {
			sendOldFeedsRequest();
		} else {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, CommonHelpers.buildUriFromBuilder(new StringBuilder("https://").append(Engage.domain).append("."), Engage.url));
			parentActivity.makeActivityPerfromed();
			startActivity(myIntent);
		}

	}

	private void wowReaction(View v) {
		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");

		reactionPopup.dismiss();
		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Wow");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Wow");
		}

	}

	private void yayReaction(View v) {
		HashMap view_map = (HashMap) v.getTag();
		Feed feed = (Feed) view_map.get("feed");
		String like_type = (String) view_map.get("type");

		reactionPopup.dismiss();
		if (like_type.equalsIgnoreCase("do")) {
			sendLikeRequest(feed, "Yay");
		} else if (like_type.equalsIgnoreCase("undo")) {
			sendUndoLikeRequest(feed, "Yay");
		}
	}

	// Single click dispatcher, branching on the view id, for row buttons, dialog buttons and
	// header controls that use this fragment as listener. Row buttons carry their Feed in the view
	// tag and, for several, the adapter position under a second tag keyed by the same view id;
	// that position becomes selectedPosition so later redraws touch only that row. Ids not matched
	// here go to the host screen's onClick.
	@Override
	public void onClick(@NonNull View v) {
		int viewId = v.getId();
		// The header logo toggles the side menu when the host has one.
		if (viewId == R.id.app_header_logo || viewId == R.id.activity_title_logo) {
			if (parentActivity.mMenuDrawer != null)
				parentActivity.mMenuDrawer.toggleMenu();
		} else if (viewId == R.id.like_layout) {
			// Like button: category 6 opens details with comments focused; category 3 sends an
			// "ALL" like and shows it liked at once; other feeds except category 4 that are not
			// acknowledged toggle a plain like; the rest are marked read if unseen and get an
			// "ALL" like only when not already liked.
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				if (v.getTag(R.id.like_layout) != null) {
					int position = (int) v.getTag(R.id.like_layout);
					selectedPosition = position;
				}

				if (feed.intCategory != -1 && feed.intCategory == 6) {
					openFeedDetails(feed, true);

				} else if (feed.intCategory != -1 && feed.intCategory == 3) {
					sendLikeRequest(feed, "ALL");
					feed.isLiked = true;
					notifyPosition(selectedPosition);
				} else if (feed.intCategory != 4 && feed.isAcked == false) {
					// A throwaway view carries the same do/undo map the reaction popup uses,
					// "undo" when already liked, so likeFeed serves both paths.
					View likeView = new View(parentActivity);
					Feed currentFeed = (Feed) v.getTag();
					HashMap<String, Object> likeTag = new HashMap<>();
					likeTag.put("feed", currentFeed);
					likeTag.put("type", feed.isLiked ? "undo" : "do");
					likeView.setTag(likeTag);
					likeFeed(likeView);
				} else {
					if (feed.isUnseen) {
						this.selectedFeed = feed;
						markSelectedFeedAsRead(selectedPosition);

					}
					if (!feed.isLiked)
						sendLikeRequest(feed, "ALL");

				}
			}
		} else if (viewId == R.id.comment_layout) {

			if (v.getTag() != null && v.getTag() instanceof Feed) {
				com.ms.engage.Cache.Feed feed = (Feed) v.getTag();

				if (v.getTag(R.id.comment_layout) != null) {
					int position = (int) v.getTag(R.id.comment_layout);
					selectedPosition = position;
				}
				// Comment button opens details in comment-entry mode with request 13, so
				// onActivityResult redraws the remembered row on return.
				Intent commentAction = new Intent(parentActivity, FeedDetailsView.class);
				commentAction.putExtra("feedId", feed.id);
				commentAction.putExtra("forCommentEntry", true);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(commentAction, 13);
			}

		} else if (viewId == R.id.old_feeds_list_layout_id) {
			// The older-feeds row pages, subject to the MAX_FEEDS_LIST_SIZE cap.
			handleOlderFeedsClick();
		} else if (viewId == R.id.click_to_reload) {
			// Reload asks for a fresh list only when online; refreshFeeds does nothing unless a
			// subclass overrides it.
			if (Utility.isNetworkAvailable(parentActivity)) {
				refreshFeeds(true);
			} else {
				MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		} else if (viewId == R.id.comment_count_layout) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				// The comment count opens the comment list for categories that allow it, otherwise
				// the details screen with comments focused.
				if (feed.category != null && Utility.canShowCommentListView(feed.category))
					showPostComment(feed);
				else
					openFeedDetails(feed, true);
			}
		} else if (viewId == R.id.edit_layout) {

			if (v.getTag() != null && v.getTag() instanceof Feed) {
				com.ms.engage.Cache.Feed feed = (Feed) v.getTag();

				if (v.getTag(R.id.edit_layout) != null) {
					int position = (int) v.getTag(R.id.edit_layout);
					selectedPosition = position;
				}
				// Edit opens the share screen with shareValue 217 and the feed's message,
				// returning through request 13 so the edited row is redrawn.
				Intent share = new Intent(parentActivity, ShareScreen.class);
				share.putExtra("shareValue", 217);
				share.putExtra("feedId", feed.id);
				share.putExtra("data", feed.feedMessage);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(share, 13);
			}
		} else if (viewId == R.id.add_to_calendar) {

			if (v.getTag() != null && v.getTag() instanceof Feed) {
				final Feed feed = (Feed) v.getTag();
				// Builds a calendar insert intent. Start and end are parsed from the feed's date
				// strings as epoch milliseconds and must be numeric; each falls back to the
				// current time when null, so a feed with neither date gives an event starting and
				// ending now.
				Intent intent = CommonHelpers.buildTypedIntent(Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
				// Inserts an event
				intent.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
				intent.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
				parentActivity.makeActivityPerfromed();
				startActivity(intent);
			}

		} else if (viewId == R.id.rsvp_now) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feed = (Feed) v.getTag();
				if (v.getTag(R.id.rsvp_now) != null) {
					int position = (int) v.getTag(R.id.rsvp_now);
					selectedPosition = position;
				}
				// The dialog is given this fragment, and the rsvp_btn_cancel and submit_btn
				// branches below work on this same dialog field.
				rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
				rsvpDialog.show();
			}
		} else if (viewId == R.id.rsvp_btn_cancel) {
			// Cancel needs rsvpDialog to have been created by an rsvp_now tap first.
			rsvpDialog.dismiss();
		} else if (viewId == R.id.view_post_btn || viewId == R.id.badge_img || viewId == R.id.postPreviewImage) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				final Feed data = (Feed) v.getTag();
				if (Integer.parseInt(data.feedId) > 0) {
					if (data.category != null && (data.category.equals("P") || data.category.equals("C") || data.category.equals("G") || data.category.equals("W") || data.category.equals("I") || data.category.equals("S") || data.category.equals("TR") || data.category.equals("T"))) {
						if (_instance != null && _instance.get() != null) {

							String url;
							if (data.detailsURL != null && data.detailsURL.length() > 0 && (data.detailsURL).contains("https://")) {
								url = data.detailsURL;
							} else {
								url = "https://" + data.detailsURL;
							}

							// When online, an unseen feed is marked read first with -1 as
							// position, so the whole list redraws.
							if (Utility.isNetworkAvailable(getContext())) {
								this.selectedFeed = data;

								if (data.isUnseen) {
									markSelectedFeedAsRead(-1);
								}

							}

							// Tracker feeds prefer the additional info URL and fall back to the
							// built URL when it is null or empty.
							if (data.category.equals("TR")) {
								String urlLink = data.feedAdditionalInfoUrl;
								if (urlLink == null || urlLink.isEmpty()) {
									urlLink = url;
								}
								UiUtility.openTrackerView(urlLink, parentActivity);

							} else if (data.category.equals("I")) {
								openIdeaDetails(data);
							} else if (data.category.equals("S")) {
								openIdeaCampaignDetails(data);

							} else if (data.category.equals("T")) {
								openTaskDetails(data);
							} else if (data.isAckRequired && !data.isAcknowledge) {

								if (Utility.isNetworkAvailable(_instance.get().parentActivity)) {
									RequestUtility.sendAckPostRequest(parentActivity, parentActivity, url.substring(url.lastIndexOf("/") + 1, url.length()), Engage.felixId);
									v.setOnClickListener(null);
									MAToolBar maToolBar = parentActivity.headerBar;
									if (maToolBar != null)
										maToolBar.showProgressLoaderInUI();
								}

							} else {
								Intent in;

								// Category 15 opens the page screen and all others the post
								// reader; the reader gets mLink instead when detailsURL is null,
								// and the id extra is cut from the URL's last path segment.
								if (data.intCategory == 15) {
									in = new Intent(parentActivity, PageDetailActivity.class);
								} else {
									in = new Intent(parentActivity, NewReaderPostDetailActivity.class);
								}
								if (data.detailsURL == null)
									url = data.mLink;
								in.putExtra("url", url);
								in.putExtra("feed_id", data.id);

								CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, in, "id");
								in.putExtra("projectID", data.convId);
								in.putExtra("isTemp", true);
								in.putExtra("post_type", data.category);

								in.putExtra("headertitle", data.companyNewsHeader != null ? data.companyNewsHeader : "");
								in.putExtra("showHeaderBar", true);
								parentActivity.makeActivityPerfromed();
								startActivity(in);
								parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
								isFromOnActivityResult = true;
							}
						}
					} else {
						openFeedDetails(data, false);
					}
				}

			}
		} else if (viewId == R.id.like_img) {

			// The like count image opens the liker list after clearing the shared like lists; it
			// uses request code 4, so onActivityResult passes its result to the default handling.
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				com.ms.engage.Cache.Feed feed = (Feed) v.getTag();
				Cache.likeList.clear();
				Cache.allLikeList.clear();
				Intent likeAction = new Intent(parentActivity, LikeMembersListView.class);
				likeAction.putExtra("feedId", feed.id);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(likeAction, 4);
			}
		} else if (viewId == R.id.voteBtn) {
			// Vote button, online only: its tag map holds the feed, the option id and the option
			// label. Single-choice polls that allow comments ask for one in a dialog whose submit
			// sends the vote; without comments the vote goes at once. Multiple-choice polls send
			// the option id as given, which sendVoteRequest may split on commas.
			if (Utility.isNetworkAvailable(parentActivity) && v.getTag() != null && v.getTag() instanceof HashMap) {
				final HashMap tag = (HashMap) v.getTag();
				Feed feed = (Feed) tag.get("feed");
				if (v.getTag(R.id.voteBtn) != null) {
					int position = (int) v.getTag(R.id.voteBtn);
					selectedPosition = position;
				}
				String optionID = (String) tag.get("optionID");
				if (!feed.pollMultiplVoteAllowed) {
					String optionString = (String) tag.get("optionString");

					if (feed.pollCommentAllowed) {
						voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);

						String title = getString(R.string.str_submit_vote_title);
						voteDialog.setContentView(R.layout.edit_task_title_dialog);
						voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
						voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
						voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
						voteDialog.setTitle(title);
						final EditText editText = voteDialog.findViewById(R.id.edit_task_title);
						editText.setHint(getString(R.string.str_submit_vote_hint));

						final TextView descriptionTV = voteDialog.findViewById(R.id.description);
						CommonHelpers.setFormattedTextAndFocus(getString(R.string.str_vote_response_value), new Object[]{optionString}, descriptionTV, editText, true);

						// The keyboard is forced open so the comment field is ready for typing.
						voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						Button submit = voteDialog.findViewById(R.id.edit_title_btn_ok);
						submit.setText(R.string.str_submit);
						Button cancel = voteDialog.findViewById(R.id.edit_title_btn_cancel);
						final String finalOptionID = optionID;

						final Feed finalFeed = feed;
						submit.setOnClickListener(view -> {
							String titleString = editText.getText().toString();
							sendVoteRequest(finalOptionID, titleString, finalFeed);
							voteDialog.dismiss();
						});
						cancel.setOnClickListener(view -> {
							if (editText != null) {
								voteDialog.dismiss();
							}
						});
						voteDialog.show();
					} else {
						optionID = CommonHelpers.concatTwo("", optionID);
						sendVoteRequest(optionID, "", feed);
					}
				} else {
					sendVoteRequest(optionID, "", feed);
				}
			}
		} else if (viewId == R.id.poll_result_item_layout) {
			// Poll result rows carry a ready-made Intent in their tag, started with request 13.
			if (v.getTag() != null && v.getTag() instanceof Intent) {
				Intent resultsIntent = (Intent) v.getTag();
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(resultsIntent, 13);
			}
		} else if (viewId == R.id.reaction_like_img || viewId == R.id.reaction_count_total) {
			// The reaction count images open the member list on that reaction; the total count
			// opens it on Like. These branches cast the tag without checking it.
			Feed feed = (Feed) v.getTag();
			String type = "Like";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_superlike_img) {
			Feed feed = (Feed) v.getTag();
			String type = "SuperLike";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_haha_img) {
			Feed feed = (Feed) v.getTag();
			String type = "Haha";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_yay_img) {
			Feed feed = (Feed) v.getTag();
			String type = "Yay";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_wow_img) {
			Feed feed = (Feed) v.getTag();
			String type = "Wow";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_sad_img) {
			Feed feed = (Feed) v.getTag();
			String type = "Sad";
			String feedId = feed.id;
			openReactionList(feed, feedId, type);
		} else if (viewId == R.id.reaction_like_action) {
			// The reaction action buttons in the popup carry the do/undo map as tag and go to the
			// matching handler.
			likeFeed(v);
		} else if (viewId == R.id.reaction_superlike_action) {
			superLikeReaction(v);
		} else if (viewId == R.id.reaction_haha_action) {
			hahaReaction(v);
		} else if (viewId == R.id.reaction_yay_action) {
			yayReaction(v);
		} else if (viewId == R.id.reaction_wow_action) {
			wowReaction(v);
		} else if (viewId == R.id.reaction_sad_action) {

			sadReaction(v);

		} else if (viewId == R.id.comment_view_layout) {
			// Same routing as the comment count: comment list when the category allows it,
			// otherwise details with comments focused.
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				com.ms.engage.Cache.Feed data = (Feed) v.getTag();

				if (data.category != null && Utility.canShowCommentListView(data.category)) {
					showPostComment(data);
				} else {
					openFeedDetails(data, true);
				}
			}
		} else if (viewId == R.id.smContentView) {

			// Row body tap; the tag holds the row position. The pinned fragment does not store it
			// in selectedPosition.
			int selectedItemPosition = (int) v.getTag();

			int dataIdx = v.getId();
			if (!(_instance.get() instanceof ProjectWallPinnedFragment))
				selectedPosition = selectedItemPosition;

			if (dataIdx != -1) {
				Feed feedNew = null;
				CommonHelpers.logBuilderList(new StringBuilder("onItemClick() - "), feedsList, LOG_TAG);
				// A positive-id feed opens details. A negative-id feed whose feedRequestResponse
				// is 3 is redrawn, the row forgotten, and resent through retryFeedRequest; other
				// negative ids do nothing. A position outside the list posts a details-unavailable
				// message instead.
				if (feedsList != null && selectedItemPosition >= 0 && feedsList.size() != 0 && feedsList.size() > selectedItemPosition && feedsList.get(selectedItemPosition) != null) {
					feedNew = feedsList.get(selectedItemPosition);
					if (Integer.parseInt(feedNew.id) > 0) {
						openFeedDetails(feedNew, false);
					} else if (Integer.parseInt(feedNew.id) < 0) {
						if (feedNew.feedRequestResponse == 3) {
							notifyPosition(selectedPosition);
							selectedPosition = -1;
							retryFeedRequest(feedNew);
						}
					}
				} else {
					Message unavailableMsg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
					parentActivity.mHandler.sendMessage(unavailableMsg);
				}
			}
		} else if (viewId == R.id.mark_as_read) {

			// Toggles read state for the tagged row: an unseen feed is marked read; a read feed is
			// set unseen locally, an unread request is sent, and its row redrawn.
			int position = (int) v.getTag();
			selectedFeed = feedsList.get(position);
			feedID = selectedFeed.id;
			if (selectedFeed.isUnseen) {
				markSelectedFeedAsRead(position);
			} else {
				selectedFeed.isUnseen = true;
				RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feedID, null);
				notifyPosition(position);

			}
		} else if (viewId == R.id.copy_link) {

			// Copy link for the tagged row, through the same clipboard path as context item 6.
			int position = (int) v.getTag();
			selectedFeed = feedsList.get(position);
			feedID = selectedFeed.id;
			this.copyFeedLink();
		} else if (viewId == R.id.pin_it || viewId == R.id.pin_it_btn_parent) {
			selectedPosition = (int) v.getTag();

			selectedFeed = this.feedsList.get(selectedPosition);
			feedID = selectedFeed.id;

			if (Utility.isServerVersionLatest(parentActivity)) {
				selectedWatchCategory = selectedFeed.isWatched ? "N" : "U";
				this.updateWatchStatus();
			} else {
				showWatchCategoryDialog();
			}

		} else if (viewId == R.id.more_action) {
			// More-action button: the tag map holds the row position, the option ids to offer and
			// the feed's links. The option dialog is shown only when there are options and the
			// host is still alive; picks arrive in OptionItemClickListener.
			HashMap moreActionTag = (HashMap) v.getTag();
			int position = (int) moreActionTag.get("pos");
			ArrayList<Integer> optionList = (ArrayList<Integer>) moreActionTag.get("optionList");
			feedLinks = (List<String>) moreActionTag.get("feedLink");
			this.selectedViewId = viewId;
			selectedFeed = feedsAdapter.getItemByPosition(position);
			this.prepareContextFeed();
			if (!optionList.isEmpty()) {
				int[] options = new int[optionList.size()];
				for (int i = 0; i < optionList.size(); i++) {
					options[i] = optionList.get(i);

				}
				muteDialog = UiUtility.showMuteDialog(options, parentActivity, new OptionItemClickListener());
				if (UiUtility.isActivityAlive(parentActivity)) {
					muteDialog.show();
				}
			}

		} else if (viewId == R.id.milestone_status_layout) {
			// Milestone status opens the idea campaign of the feed at the tagged position.
			int idea_pos = (int) v.getTag();
			Intent milestoneCampintent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			milestoneCampintent.putExtra("id", feedsList.get(idea_pos).ideaCampId);
			parentActivity.makeActivityPerfromed();
			startActivity(milestoneCampintent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		} else if (viewId == R.id.submit_btn) {
			if (rsvpDialog != null) {
				Feed mFeed = (Feed) v.getTag();
				RadioGroup rsvp = rsvpDialog.findViewById(R.id.rsvp_radio);
				if (rsvp.getCheckedRadioButtonId() == R.id.opt1) {
					rsvpDialog.dismiss();
					sendEventRsvp(mFeed, 0);
				} else if (rsvp.getCheckedRadioButtonId() == R.id.opt3) {
					rsvpDialog.dismiss();
					sendEventRsvp(mFeed, 1);
				} else {
					MAToast.makeText(_instance.get().getContext(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
				}
			}
		} else if (viewId == R.id.feed_delete_icon) {
			// The delete confirmation is kept in deleteDialog so the yes button branch below can
			// close it.
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				deleteDialog = Utility.showDeleteFeedDialog((Feed) v.getTag(), parentActivity, _instance.get());
			}
		} else if (viewId == R.id.feed_retry_layout) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				retryFeedRequest((Feed) v.getTag());
			}
		} else if (viewId == R.id.signout_yes_btn_id) {
			if (v.getTag() != null && v.getTag() instanceof Feed) {
				Feed feedDelete = (Feed) v.getTag();
				parentActivity.project.primaryTeamfeeds.remove(feedDelete);
				deleteDialog.cancel();
				deleteDraftFeed();
				feedRecyclerView.requestFocus();
			} else {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
				deleteFeed();
			}
		} else {
			parentActivity.onClick(v);
		}
		Log.d(LOG_TAG, "onClick() - end");
	}

	// Applies selectedWatchCategory to selectedFeed and sends the change. A null category or one
	// equal to the current category (case-insensitive) does nothing. Unwatching clears the flags
	// and, when Cache.watchedFeedRequestResponse is true, removes the feed from the watched cache
	// and the team's pinned list. Watching moves the feed out of its old filtered bucket, sets the
	// new category and, when that flag is true, puts the feed at the head of the new bucket and
	// the watched list; an unseen feed is also marked read.
	void updateWatchStatus() {
		if (selectedWatchCategory == null || selectedWatchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory))
			return;
		String oldWatchedSubCategory = selectedFeed.watchedSubCategory;
		// A missing old category is sent as "N".
		if (oldWatchedSubCategory == null || oldWatchedSubCategory.length() == 0) {
			oldWatchedSubCategory = "N";
		}
		String newIsWatchedCategory = selectedWatchCategory.equalsIgnoreCase("N") ? "N" : "Y";

		if (!newIsWatchedCategory.equalsIgnoreCase("Y")) {
			if (Cache.watchedFeedRequestResponse) {
				FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
				getParentActivity().project.pinnedTeamFeeds.remove(selectedFeed);
			}

			selectedFeed.isWatched = false;
			selectedFeed.watchedSubCategory = null;


		} else {
			FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
			selectedFeed.isWatched = true;
			selectedFeed.watchedSubCategory = selectedWatchCategory;
			if (Cache.watchedFeedRequestResponse) {
				ArrayList filteredList = FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);
				if (filteredList == null) {
					filteredList = new ArrayList();
				}

				FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, filteredList, 0);

				FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
				// Only a pinned list that already has entries gets the feed at its head; an empty
				// one stays empty.
				if(!getParentActivity().project.pinnedTeamFeeds.isEmpty())
					getParentActivity().project.pinnedTeamFeeds.add(0, selectedFeed);
			}
			if (selectedFeed.isUnseen) {
				markSelectedFeedAsRead(selectedPosition);
			}
		}

		// The redraw happens before the request is queued, so the row shows the new state before
		// the server answers.
		notifyPosition(selectedPosition);
		selectedPosition = -1;

		RequestUtility.sendRequestForWatchUnwatchFeed(oldWatchedSubCategory, selectedWatchCategory, selectedFeed, parentActivity);

	}

	// Launches details for feedID, which prepareContextFeed set, with request 13; skipped when
	// selectedFeed's feedId is not positive.
	protected void openDetailsView() {
		if (Integer.parseInt(selectedFeed.feedId) <= 0) return;
		Intent detailsIntent = new Intent(parentActivity, FeedDetailsView.class);
		detailsIntent.putExtra("feedId", feedID);
		parentActivity.makeActivityPerfromed();
		parentActivity.startActivityForResult(detailsIntent, 13);
	}

	// With several links, asks which one to open; with a single link opens it straight away; with
	// a null list does nothing.
	void showLinkChooser() {
		if (feedLinks != null) {
			if (feedLinks.size() > 1) {
				AlertDialog.Builder linkBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
				linkBuilder.setTitle(getString(R.string.select_str));
				linkBuilder.setItems(feedLinks.toArray(new CharSequence[feedLinks.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						openSharedLink(item);
					}
				});

				AlertDialog dlg = linkBuilder.create();
				dlg.show();
			} else {
				openSharedLink(0);
			}
		}
	}

	// Deletes selectedFeed on the server: shows a progress dialog tagged "3", which cacheModified
	// dismisses on every response, and flags the feed as updating so openFeedDetails ignores taps
	// on it meanwhile. The row is forgotten so the next rebuild redraws the whole list.
	void deleteFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendDeleteFeedRequest(selectedFeed, this.parentActivity.projectId, parentActivity);
	}

	// Same steps as deleteFeed but sends a hide request for selectedFeed.
	void hideFeed() {
		selectedPosition = -1;
		ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
	}

	// Any push carrying a type resets the auto-login counter. Types 1 to 5, 13 and 14 refresh the
	// list through update and refresh the host's notification list; type 8 sent by the current
	// user posts a what 2, -167 message to the host. Other types are ignored.
	@Override
	public void gotPush(@NonNull HashMap data) {
		Log.w(LOG_TAG, "gotPush - begin -" + data);
		if (data != null) {
			if (data.size() > 0) {
				if (data.containsKey("pushType")) {
					Engage.autoLoginCounter = 0;
					int pushType = (Integer) data.get("pushType");
					switch (pushType) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							this.update(data);
							parentActivity.updateNotificationList(pushType);
							break;
						case 8:
							if (data.get("from") != null) {
								String from = CommonHelpers.appendMapValue(data, "from", CommonHelpers.newBuilderFromString(""));
								if (from.equals(Engage.felixId)) {
									Message msgDone = parentActivity.mHandler.obtainMessage(2, -167, -167);
									parentActivity.mHandler.sendMessage(msgDone);
								}
							}
							break;
						case 13:
						case 14: {
							this.update(data);
							parentActivity.updateNotificationList(pushType);
						}
						break;
						default:
							break;
					}
				}
			}
		}
		Log.d(LOG_TAG, "gotPush - end -");
	}

	// Does nothing unless a subclass overrides it; pull-to-refresh and the reload button call it
	// with true.
	protected void refreshFeeds(boolean isFresh) {

	}

	// Called with each finished transaction and turns its outcome into Messages on the host
	// handler for handleUI. Request type 10 is returned untouched. For unhandled errors, an
	// invalid-session CO code finishes the screen; otherwise a per-type failure message is posted,
	// followed by a -134 message. Successes post per-type messages. Except on those two early
	// returns, a -135 message follows while the host still has a handler.
	@NonNull
	public MResponse cacheModified(@NonNull MTransaction tran) {

		Log.d(LOG_TAG, "cacheModified() - BEGIN ");
		ProgressDialogHandler.dismiss(this.parentActivity, "3");
		MResponse response = tran.mResponse;
		HashMap respMap = response.response;
		int requestType = tran.requestType;
		// The result is not used; the call only fills parentActivity from the attached activity if
		// it is still null.
		getParentActivity();
		if (requestType == 10) {
			return response;
		}
		Log.w(LOG_TAG, "cacheModified() - BEGIN " + response.isHandled);
		if (!response.isHandled) {
			Message msgDone;
			if (response.isError) {
				responseError = response.errorString;

				// Response code 1003 with an error string clears the text, so the failure messages
				// sent for it carry null and show no toast.
				if (response.code != null && response.code.trim().length() > 0 && response.code.equalsIgnoreCase("1003") && response.errorString != null) {
					responseError = null;
				}
				if (respMap.containsKey("CO")) {
					if (respMap.get("CO").toString().equals("HANDLE_INVALID_SESSION") && getParentActivity() != null && getParentActivity().project != null) {
						getParentActivity().isActivityPerformed = true;
						getParentActivity().finish();
						return response;
					}
				} else {
					Message failMsg = null;
					switch (requestType) {
						case 6:
						case 88:
						case 342:
							failMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, responseError);
							break;
						case 7:
							// A type 7 failure is marked handled and clears selectedFeed's
							// updating flag so it can be tapped again.
							response.isHandled = true;
							FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
							break;
						case 63:
							failMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
							break;
						case 84:
						case 400:
						case 401:
						case 402:
						case 498:
						case 590:
						case 591:
							// feed list request failed; allow the next refresh to be sent
							CommonHelpers.logConcatInt("cacheModified () Error case Request type === ", requestType, LOG_TAG);
							setIsOlderFeedsRequested(true);
							Cache.isWhatsNewRequestSent = false;
							Cache.refreshFeedsRequestNotSent = true;
							failMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, responseError);
							break;
						case 107:
						case 124:
							failMsg = parentActivity.mHandler.obtainMessage(-1, 0, 0, responseError);
							break;
						case 367:
							// Type 367 failure posts the error text, or a details-unavailable
							// default when empty, as a what -1 message; a FEED_FLAGGED status also
							// posts a failure message with arg2 3.
							ProgressDialogHandler.dismiss(this.parentActivity, "3");
							if (responseError == null || responseError.length() <= 0) {
								responseError = getString(R.string.feed_details_unavailable);
							}
							Message snackMsg = parentActivity.mHandler.obtainMessage(-1, 1, 1, responseError);
							parentActivity.mHandler.sendMessage(snackMsg);
							if (response.response.get("status") != null && response.response.get("status").equals("FEED_FLAGGED")) {
								failMsg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
							}
							break;
						case 129:
							buildFeedsList(true);
							break;
						case 130: {
							// RSVP failure: the feed is found by the id stored in params[3], and
							// the list is rebuilt only when that feed comes from another user.
							Feed feed = FeedsCache.getInstance().getFeed(tran.requestParam[3]);
							if (!Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
								buildFeedsList(true);
							}
							break;
						}
						case 343:
							failMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, respMap.get("error"));
							break;
						default:
							break;
					}
					if (failMsg != null) {
						parentActivity.mHandler.sendMessage(failMsg);
					}
				}
				// Every unhandled error that gets this far posts -134 with arg2 3, which closes
				// the login progress dialogs in handleUI.
				msgDone = parentActivity.mHandler.obtainMessage(2, -134, 3);
				parentActivity.mHandler.sendMessage(msgDone);
			} else {
				switch (requestType) {
					case 400:
					case 401:
					case 402:
					case 498:
					case 590:
					case 591: {
						// Wall list pages: the older-feeds flag is cleared, the implicit-login
						// dialog closed and the response map passed on with arg2 3, where handleUI
						// reloads, rebuilds and sets the footer from it.
						this.setIsOlderFeedsRequested(false);
						response.isHandled = true;
						ProgressDialogHandler.dismiss(this.parentActivity, "IMPLICIT_LOGGING");
						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3, respMap);
						parentActivity.mHandler.sendMessage(msgDone);
						break;
					}
					case 107:
						if (getParentActivity() != null && selectedFeed != null) {
							// Opens task details for selectedFeed: the task id is the text after
							// the last slash of the additional info URL, cut before the first "?",
							// e.g. ".../tasks/55?x=1" gives "55".
							Intent intentAdvTask = new Intent(getParentActivity(), AdvancedTaskDetails.class);
							intentAdvTask.putExtra("feed_id", selectedFeed.id);
							String infoUrl = selectedFeed.feedAdditionalInfoUrl;
							int queryStart = infoUrl.indexOf("?");
							intentAdvTask.putExtra("task_id", "" + infoUrl.substring(infoUrl.lastIndexOf("/") + 1, queryStart == -1 ? infoUrl.length() : queryStart));
							startActivity(intentAdvTask);
						}
						break;
					case 7: {
						response.isHandled = true;
						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3);
						parentActivity.mHandler.sendMessage(msgDone);
					}
					break;
					case 88:
					case 99: {
						response.isHandled = true;
						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3, tran.mResponse.response);
						parentActivity.mHandler.sendMessage(msgDone);
					}
					break;
					case 6:
					case 342:
						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3, responseError);
						parentActivity.mHandler.sendMessage(msgDone);
						break;
					case 343:
						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3);
						parentActivity.mHandler.sendMessage(msgDone);
						break;
					case 367:
						ProgressDialogHandler.dismiss(this.parentActivity, "3");
						// Sets result 101 on the host and forwards data.success.message, or an
						// empty string when absent, which handleUI then does not toast.
						parentActivity.setResult(101);
						HashMap map = (HashMap) respMap.get("data");
						String errorMessage = "";
						if (map != null) {
							if (map.containsKey("success")) {
								StringBuilder b = CommonHelpers.newBuilderFromString("");
								errorMessage = CommonHelpers.appendMapValue((HashMap) map.get("success"), "message", b);
							}
						}

						msgDone = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorMessage);
						parentActivity.mHandler.sendMessage(msgDone);
						break;
					case 63:
					case 84:
						msgDone = parentActivity.mHandler.obtainMessage(2, requestType, 3);
						parentActivity.mHandler.sendMessage(msgDone);
						break;
					default:
						break;
				}
			}
		}

		// Posted for handled and unhandled responses alike, once per response that gets this far.
		if (parentActivity != null && parentActivity.mHandler != null) {
			Message msgDone = parentActivity.mHandler.obtainMessage(2, -135, 2);
			parentActivity.mHandler.sendMessage(msgDone);
		}
		Log.d(LOG_TAG, "cacheModified() - end");
		return response;
	}

	// Opens the link at index in feedLinks in the link share screen; index comes from the chooser,
	// or is 0 for a single link.
	void openSharedLink(int index) {
		Intent shareLink = new Intent(parentActivity, LinkShare.class);
		shareLink.putExtra("link", feedLinks.get(index));
		parentActivity.makeActivityPerfromed();
		startActivity(shareLink);
	}

	// No-op hook called with a feed id whenever a feed is opened or marked read here; subclasses
	// may override it.
	public void markFeedAsRead(@NonNull String feedId) {

	}

	// Subclass loads its own feed set into feedsList; called before buildFeedsList whenever the
	// data behind the list changed.
	protected abstract void setFeedListForChild();

	// Subclass requests the next older page; used by load-more and the older-feeds row.
	protected abstract void sendOldFeedsRequest();

	protected void forceRefresh() {

	}

	// Subclass stores a flag; cacheModified passes true when a list page fails and false when one
	// succeeds.
	protected abstract boolean setIsOlderFeedsRequested(boolean flag);


	protected abstract boolean isOlderFeedsRequested();

	// Reloads the subclass data and rebuilds after a feed was removed locally.
	protected void deleteDraftFeed() {
		setFeedListForChild();
		buildFeedsList(false);
	}

	// Posts a scroll to row 0 (message -128), then clears the feed count listener and the weak
	// self-reference.
	@Override
	public void onDestroy() {
		Log.w(LOG_TAG, "onDestroy() - begin" + this);
		if (getParentActivity() != null) {
			Message msgDone = parentActivity.mHandler.obtainMessage(2, -128, -128, Integer.valueOf(0));
			parentActivity.mHandler.sendMessage(msgDone);
		}
		clearData();
		super.onDestroy();
		Log.e(LOG_TAG, "onDestroy() - " + Runtime.getRuntime().freeMemory());
	}

	// Clearing _instance makes later buildFeedsList calls do nothing and lets onStart or
	// onServiceStartCompleted tell that it must be recreated.
	protected void clearData() {
		parentActivity.registerFeedCountListener(null);
		_instance.clear();
	}

	// Fills parentActivity from the attached activity when unset; before attach and with no
	// earlier value it returns null, which many callers check.
	@NonNull
	public ProjectWallScreen getParentActivity() {
		if (parentActivity == null) {
			parentActivity = (ProjectWallScreen) getActivity();
		}
		return parentActivity;
	}

	// The adapter is dropped with the view, so the next buildFeedsList creates and attaches a
	// fresh one; until then notifyPosition and notifiyList do nothing.
	@Override
	public void onDestroyView() {
		Log.w(LOG_TAG, "onDestroyView() - begin" + this);
		super.onDestroyView();
		feedsAdapter = null;
	}

	// Detaches the IM and feed count listeners and stops the refresh spinner, so a pull in
	// progress does not keep spinning when the screen returns.
	@Override
	public void onPause() {
		super.onPause();
		PushService pushService = PushService.getPushService();
		if (pushService != null)
			pushService.setGotIMListener(null);
		parentActivity.unRegisterFeedCountListener();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}

	}

	// Reacts to Messages posted by this class. With what 1, arg1 is a request type and arg2 the
	// outcome, which cacheModified sets to 3 on success and 4 on failure; with what 2, arg1 is a
	// UI command. Branches that finish the work return early; anything reaching the end, including
	// unknown codes, is handed to the host's callParentHandleUi.
	public void handleUI(@NonNull Message msgObj) {

		if (msgObj.what == 1) {
			int arg1 = msgObj.arg1;
			// Feed list request types, including the wall page types 400 to 402, 498, 590 and 591.
			if (arg1 == 8 || arg1 == 9 || arg1 == 129 || arg1 == 323 || arg1 == 400 || arg1 == 401 || arg1 == 498
					|| arg1 == 84 || arg1 == 402 || arg1 == 591 || arg1 == 590) {
				// Failure: spinners are hidden, the Cache refresh flag matching the type is set
				// true, and any error text is toasted. Only type 84 goes on to rebuild the list;
				// the others return here.
				if (msgObj.arg2 == 4) {
					if (getParentActivity() != null && parentActivity.headerBar != null)
						parentActivity.headerBar.hideProgressLoaderInUI();
					if (mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);

					if (msgObj.arg1 == 400)
						Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
					else if (msgObj.arg1 == 401)
						Cache.isProjectSecondRefreshFeedsRequestsent = true;
					else if (msgObj.arg1 == 498)
						Cache.isProjectPinnedRefreshFeedsRequestsent = true;
					else if (msgObj.arg1 == 402)
						Cache.isProjectMentionRefreshFeedsRequestsent = true;
					else if (msgObj.arg1 == 590)
						Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
					else if (msgObj.arg1 == 591)
						Cache.isProjectUnreadRefreshFeedsRequestsent = true;


					if (msgObj.obj != null && (msgObj.obj instanceof String)) {
						String errorMsg = (String) msgObj.obj;
						if (errorMsg != null && errorMsg.trim().length() > 0 && getParentActivity() != null) {
							MAToast.makeText(parentActivity, errorMsg, Toast.LENGTH_SHORT);
						}
					}
					if (msgObj.arg1 != 84) {
						return;
					}
				} else {
					// Only success (arg2 3) continues; other outcomes return without touching the
					// list.
					if (msgObj.arg2 != 3) {
						return;
					}

					if (getParentActivity() != null && parentActivity.headerBar != null)
						parentActivity.headerBar.hideProgressLoaderInUI();
					if (mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);

					if (msgObj.arg1 == 46) {
						if (getParentActivity() != null) {
							ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
							ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
						}
						buildFeedsList(false);
						setFooterString(feedsList);
						if (mSwipeRefreshLayout != null)
							mSwipeRefreshLayout.setRefreshing(false);

						return;
					}
					// Wall pages reload the subclass data and rebuild, set the footer from the
					// response's data.FEED_LIST when a map came with the message, or from
					// feedsList otherwise, then clean up inline media.
					if (msgObj.arg1 == 400 || msgObj.arg1 == 401 || msgObj.arg1 == 402 || msgObj.arg1 == 498
							|| msgObj.arg1 == 590 || msgObj.arg1 == 591) {
						setFeedListForChild();
						buildFeedsList(false);
						if (msgObj.obj != null) {

							setFooterText((HashMap<String, Object>) msgObj.obj);
						} else {
							setFooterString(feedsList);
						}
						UiUtility.cleanUpMediaInline();

						return;
					}
					// Of the remaining successes only 8 and 323 rebuild; 9, 129 and 84 return
					// here.
					if (msgObj.arg1 != 8 && msgObj.arg1 != 323) {
						return;
					}
				}
				buildFeedsList(false);
				return;
			}
			// Types 6 and 342: failure rebuilds with checkFeedId true, success toasts the text
			// passed along, and neither reaches the host.
			if (arg1 == 6 || arg1 == 342) {
				if (msgObj.arg2 == 4) {
					buildFeedsList(true);
					return;
				}
				if (msgObj.arg2 == 3) {
					String errorMsg = (String) msgObj.obj;
					if (errorMsg != null && errorMsg.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(parentActivity, errorMsg, Toast.LENGTH_SHORT);
					}
				}
				return;
			}
			// Type 44 always rebuilds; for any outcome other than failure the row is forgotten
			// first so the whole list refreshes.
			if (arg1 == 44) {
				if (msgObj.arg2 != 4) {
					selectedPosition = -1;
				}
				buildFeedsList(false);
				return;
			}
			// Types 7 and 367 act only on success: non-empty text is toasted, then the list
			// rebuilt.
			if (arg1 == 7 || arg1 == 367) {
				if (msgObj.arg2 != 3) {
					return;
				}
				if (msgObj.obj != null && !(CommonHelpers.newBuilderFromString("").append(msgObj.obj).toString()).isEmpty()) {
					MAToast.makeText(parentActivity, CommonHelpers.newBuilderFromString("").append(msgObj.obj).toString(), Toast.LENGTH_SHORT);
				}
				buildFeedsList(false);
				return;
			}
			// Clears selectedFeed's updating flag for any outcome. On success with success true
			// and a message, the hide dialog is shown; confirming marks the feed read if unseen,
			// deletes it from the feed cache and from the team's cached feeds, and rebuilds.
			if (arg1 == 88) {
				FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
				if (msgObj.arg2 == 3 && msgObj.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
					HashMap result = (HashMap) msgObj.obj;
					if (result.containsKey("success") && result.containsKey("message") && (boolean) result.get("success")) {
						// A failure during removal is printed, and the dialog is closed in any
						// case.
						DialogInterface.OnClickListener clickListener = (dialog, which) -> {
							try {
								if (selectedFeed.isUnseen) {
									markSelectedFeedAsRead(selectedPosition);
								}
								FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
								Cache.deleteProjectFeed(parentActivity.project, selectedFeed.feedId);
								buildFeedsList(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						};
						UiUtility.showHideFeedDialog(parentActivity, clickListener, (String) result.get("message"), selectedFeed.feedId, "3");
					}
				}
				return;
			}
			if (arg1 == 99) {
				if (msgObj.arg2 == 3 && msgObj.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
					HashMap result = (HashMap) msgObj.obj;
					if (result.containsKey("success") && result.containsKey("message")) {
						boolean isSuccess = (boolean) result.get("success");
					}
				}
				return;
			}
			// Other request types: success hides the header loader, reloads the subclass data and
			// rebuilds only while attached and online; failure toasts errString from the result
			// map and rebuilds; other outcomes return.
			if (arg1 == 200 || arg1 == 203 || arg1 == 202 || arg1 == 201 || arg1 == 209 || arg1 == 221 || arg1 == 68
					|| arg1 == 473 || arg1 == 514 || arg1 == 60 || arg1 == 216 || arg1 == 42 || arg1 == 331
					|| arg1 == 332) {
				if (msgObj.arg2 == 3) {
					if (getParentActivity() != null && parentActivity.headerBar != null)
						parentActivity.headerBar.hideProgressLoaderInUI();
					setFeedListForChild();
					if (getParentActivity() == null || !Utility.isNetworkAvailable(parentActivity)) {
						return;
					}
				} else {
					if (msgObj.arg2 != 4) {
						return;
					}
					HashMap resultMap = (HashMap) msgObj.obj;
					String errString = (String) resultMap.get("errString");
					if (errString != null && errString.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(parentActivity, errString, Toast.LENGTH_SHORT);
					}
				}
				buildFeedsList(false);
				return;
			}
			// On failure the server message is toasted unless the status is
			// POST_ALREADY_ACKNOWLEDGED; for any outcome the header loader is hidden and the list
			// rebuilt.
			if (arg1 == 343) {
				if (msgObj.arg2 == 4 && msgObj.obj != null) {
					HashMap resultMap = (HashMap) msgObj.obj;
					String message = (String) resultMap.get("message");
					String status = (String) resultMap.get("status");
					if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && message != null
							&& !message.isEmpty()) {
						MAToast.makeText(_instance.get().parentActivity, message, Toast.LENGTH_SHORT);
					}
				}
				if (parentActivity.headerBar != null)
					parentActivity.headerBar.hideProgressLoaderInUI();
				buildFeedsList(false);
				return;
			}
		} else if (msgObj.what == 2) {
			int arg1 = msgObj.arg1;
			// List refresh finished: spinners are hidden and the list rebuilt with checkFeedId
			// true. There is no return, so the message also reaches the host at the end.
			if (arg1 == -168) {
				if (getParentActivity() == null || parentActivity.headerBar == null) {
					return;
				}
				parentActivity.headerBar.hideProgressLoaderInUI();
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
				buildFeedsList(true);
			} else if (arg1 == -128) {
				try {
					feedRecyclerView.smoothScrollToPosition((Integer) msgObj.obj);
				} catch (Exception e) {
					// scrolling is best effort
				}
				return;
			} else if (arg1 == -129) {
				if (_instance == null || _instance.get() == null) {
					return;
				}
				if (msgObj.arg2 == 3 && msgObj.obj != null) {
					String feedId = (String) msgObj.obj;
					final Feed feed = FeedsCache.getInstance().getFeed(feedId);
					if (feed != null) {
						Cache.sortFeedComments(feed.comments);
					}
				}
				buildFeedsList(false);
				return;
			} else if (arg1 == -130) {
				if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
					if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null && (mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE)) {
						if (!feedsList.isEmpty()) {
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							return;
						}
					} else {
						if (feedsList != null && !feedsList.isEmpty()) {
							feedRecyclerView.setVisibility(View.VISIBLE);
							mSwipeRefreshLayout.setVisibility(View.VISIBLE);
							return;
						}
						feedRecyclerView.setVisibility(View.GONE);
						if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null && (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)) {
							mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
							return;
						}
					}
					mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				}
				return;
			} else if (arg1 == -131) {
				if (mainLayout == null || mainLayout.findViewById(R.id.empty_data_layout) == null || (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)) {
					return;
				}
				if (getParentActivity() != null && isAdded()) {
					MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
				}
				if (feedsAdapter == null) {
					return;
				}
				feedsAdapter.setFooter(false);
				feedsAdapter.notifyDataSetChanged();
				return;
			} else if (arg1 == -132 && feedsAdapter != null) {
				// Full redraw requested by gotColleagueDetails.
				feedsAdapter.notifyDataSetChanged();
				return;
			} else if (arg1 == -133) {
				// Refreshes the header's what's-new badge with unread notification and
				// conversation counts.
				if (getParentActivity() != null && parentActivity.headerBar != null) {
					parentActivity.headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
				}
				return;
			} else if (arg1 == -134) {
				// Closes the login progress dialogs after an error from cacheModified; failures
				// here are printed.
				if (msgObj.arg2 == 3) {
					try {
						if (getParentActivity() != null) {
							ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
							ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
							ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			} else if (arg1 == -135) {
				// Refreshes the host's options menu after each response handled in cacheModified.
				if (msgObj.arg2 == 2 && getParentActivity() != null)
					GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
				return;
			} else if (arg1 == -203 || arg1 == 403) {
				if (feedsAdapter != null)
					feedsAdapter.notifyDataSetChanged();
				return;
			} else if (arg1 == 63) {
				// Results of types 63 and 84 from cacheModified: 63 removes selectedFeed from the
				// team's unread feeds, 84 puts it at their head, and only the unread fragment
				// rebuilds.
				if (getParentActivity() != null && selectedFeed != null) {
					getParentActivity().project.unreadTeamFeeds.remove(selectedFeed);
					if (feedsAdapter != null && _instance.get() instanceof ProjectWallUnreadFragment) {
						buildFeedsList(false);
					}
				}
				return;
			} else if (arg1 == 84) {
				if (getParentActivity() != null && selectedFeed != null) {
					getParentActivity().project.unreadTeamFeeds.add(0, selectedFeed);
					if (feedsAdapter != null && _instance.get() instanceof ProjectWallUnreadFragment) {
						buildFeedsList(false);
					}
				}
				return;
			}
		}
		// Messages not consumed above go to the host.
		if (getParentActivity() == null)
			return;

		getParentActivity().callParentHandleUi(msgObj);
	}

	// Creates and attaches the adapter on first use. Afterwards, a remembered row is redrawn alone
	// and then forgotten; with no row, the adapter gets the current list, the footer is turned off
	// for an empty list or when footerDisabled, search and loading states are cleared, and
	// everything redraws. Does nothing once _instance is cleared.
	protected void buildFeedsList(boolean checkFeedId) {
		Log.d(LOG_TAG, "buildFeedsList() - begin");

		if (_instance != null && _instance.get() != null) {
			if (feedsAdapter == null) {
				// The fragment fills every listener slot of the adapter, and the host's handler is
				// passed along with the list and recycler.
				feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler, _instance.get(), _instance.get(), _instance.get(), feedRecyclerView, _instance.get());
				UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
				feedsAdapter.setIsSearchView(false);
				feedRecyclerView.setAdapter(feedsAdapter);
				feedsAdapter.setChartValueSelectedListener(_instance.get());
			} else {
				// E.g. after a like on row 5 only row 5 is rebound, and the next call redraws the
				// whole list.
				if (selectedPosition != -1) {
					feedsAdapter.notifyItemChanged(selectedPosition);
					CommonHelpers.logAppendInt(new StringBuilder("buildFeedsList() - selPosition "), selectedPosition, "FeedsList");
					selectedPosition = -1;
				} else {
					feedsAdapter.setFeedList(feedsList);

					if (feedsList.size() == 0 || footerDisabled) {

						feedsAdapter.setFooter(false);
					} else
						feedsAdapter.setFooter(true);
					feedsAdapter.setIsSearchView(false);
					feedsAdapter.setIsLoading(false);

					feedsAdapter.notifyDataSetChanged();
				}
				Log.d("FeedsList", "buildFeedsList() - refreshing adapter");

			}

			feedRecyclerView.setVisibility(View.VISIBLE);
			feedRecyclerView.requestFocus();
		}
		Log.d(LOG_TAG, "buildFeedsList() - end");
	}

	// Turns push data into a what 2, -129 message: arg2 is the push type (-1 when absent), obj the
	// feed id as text, or null when absent.
	protected void update(@NonNull HashMap pushData) {
		if (pushData != null) {
			if (pushData.size() > 0) {

				int msgType = pushData.get("pushType") != null ? (int) pushData.get("pushType") : -1;
				String notifyFeedId = pushData.get("feedId") != null ? CommonHelpers.appendMapValue(pushData, "feedId", CommonHelpers.newBuilderFromString("")) : null;

				Message msgDone = parentActivity.mHandler.obtainMessage(2, -129, msgType, notifyFeedId);
				parentActivity.mHandler.sendMessage(msgDone);

			}
		}
	}

	protected void updateUI() {
		buildFeedsList(false);
	}

	// Reads data.FEED_LIST from a list response and hands it to setFooterString; a missing data
	// map gives null, which counts as an empty page.
	protected void setFooterText(@NonNull HashMap<String, Object> params) {

		ArrayList<Object> feeds = null;
		try {
			HashMap feedMap = (HashMap) params.get("data");

			if (feedMap != null) {
				feeds = (ArrayList<Object>) feedMap.get("FEED_LIST");
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		setFooterString(feeds);
	}

	// Replaces the contents in place; a null argument leaves the current list untouched.
	protected void setFeedsList(@NonNull ArrayList<Feed> feeds) {
		if (feedsList == null) {
			feedsList = new ArrayList<Feed>();
		}
		if (feeds != null) {
			feedsList.clear();
			feedsList.addAll(feeds);
		}

	}

	// An empty or null page posts -131, which turns off the footer and toasts no-more-feeds. The
	// parameter shadows the field, so callers pass either a response page or feedsList itself.
	public void setFooterString(@NonNull ArrayList feedsList) {

		if ((feedsList == null) || (feedsList.size() == 0)) {

			Message msgDone = parentActivity.mHandler.obtainMessage(2, -131, -131);
			parentActivity.mHandler.sendMessage(msgDone);

		}
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {

	}


	// Builds the long-press menu for selectedFeed; it needs a positive id, a selected view and a
	// heading, which onLongRecyclerItem or the more-action branch set first. Item ids and orders
	// match what onContextItemSelected switches on.
	@Override
	public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
									@NonNull ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(LOG_TAG, "onCreateContextMenu() - begin");
		if (selectedFeed != null && Integer.parseInt(selectedFeed.id) > 0 && selectedViewId != -1 && menuHeading != null) {
			menu.setHeaderTitle(menuHeading);

			String text = null;
			// The details item is left out for LST feeds and for categories that are blank, O, QZ
			// or SU; its label is join for subcategory H, answer for category Q, and comment
			// otherwise.
			if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty()
					&& !selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {

				if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H")) {
					text = getString(R.string.str_join);
				} else {
					text = getString(R.string.str_comment_like);
					if (selectedFeed.category.equalsIgnoreCase("Q")) {
						text = getString(R.string.str_answer_like);
					}
				}
				menu.add(0, 1, 0, text);
			}
			// Delete, hide, add task and flag depend on Utility checks; view link needs at least
			// one link and get link a non-empty mLink.
			if (feedLinks != null && feedLinks.size() > 0)
				menu.add(0, 2, 1, getString(R.string.str_view_link));

			if (Utility.canHideFeed(selectedFeed)) {
				menu.add(0, 15, 2, getString(R.string.str_hide_feed));
			}
			if (Utility.canDeleteFeed(selectedFeed)) {
				menu.add(0, 4, 2, getString(R.string.str_delete));
			}
			if (Utility.shouldAddAsTask(selectedFeed)) {
				menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
			}
			if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0) {
				menu.add(0, 6, 4, getString(R.string.str_get_link));
			}
			// A watched feed gets an unwatch label, the server-dependent one on newer servers;
			// other feeds get watch. Both use id 7, which toggles or opens the picker.
			if (selectedFeed.isWatched) {
				int stringId = R.string.unwatch;
				if (Utility.isServerVersionLatest(parentActivity)) {
					stringId = R.string.str_dm_unwatch_it;
				}
				menu.add(0, 7, 5, stringId);
			} else {
				menu.add(0, 7, 5, getString(R.string.str_watch));
			}
			// The view-content label follows the category W, P, G, I, S or C; other categories get
			// no item 10.
			text = "";
			if (selectedFeed.category != null) {
				if (selectedFeed.category.equals("W"))
					text = getString(R.string.view_wiki);
				if (selectedFeed.category.equals("P"))
					text = getString(R.string.view_post);
				if (selectedFeed.category.equals("G"))
					text = getString(R.string.view_blog);
				if (selectedFeed.category.equals("I"))
					text = getString(R.string.view_idea);
				if (selectedFeed.category.equals("S"))
					text = getString(R.string.view_idea_camp);
				if (selectedFeed.category.equals("C"))
					text = getString(R.string.view_page);
				if (text.length() != 0) {
					menu.add(0, 10, 10, text);
				}

			}


			if ("T".equals(selectedFeed.category)) {
				menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));

			}
			if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
				menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
			}
			// Mark as read uses order 0 so it appears near the top of the menu.
			if (selectedFeed.isUnseen) {
				menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
			}
		}
		Log.d(LOG_TAG, "onCreateContextMenu() - end");
	}

	// Servers for which isLatestServer returns 1 get the native idea screen by feed id; others
	// fall back to a web view of the feed's details URL.
	void openIdeaDetails(Feed feed) {
		if (Utility.isLatestServer(parentActivity) == 1) {
			Intent task = new Intent(getParentActivity(), IdeaDetailView.class);
			task.putExtra("id", feed.id);
			parentActivity.makeActivityPerfromed();
			startActivity(task);
			isFromOnActivityResult = true;
		} else if (feed != null) {
			openWebView(feed);
		}
	}

	// The task id is the last path segment of feedAdditionalInfoUrl, cut before the last "?" when
	// one exists: "/tasks/55?ref=a" and "/tasks/55" both give "55". A null URL sends an empty id.
	void openTaskDetails(@NonNull Feed feed) {
		String taskId = "";
		if (feed.feedAdditionalInfoUrl != null) {
			taskId = feed.feedAdditionalInfoUrl.substring((feed.feedAdditionalInfoUrl.contains("?")) ? feed.feedAdditionalInfoUrl.lastIndexOf('/') + 1 : feed.feedAdditionalInfoUrl.lastIndexOf('/') + 1, (feed.feedAdditionalInfoUrl.contains("?")) ? feed.feedAdditionalInfoUrl.lastIndexOf('?') : feed.feedAdditionalInfoUrl.length());
		}

		Intent intentAdvTask = new Intent(parentActivity, AdvancedTaskDetails.class);
		intentAdvTask.putExtra("task_id", "" + taskId);
		intentAdvTask.putExtra("FROM_LINK", true);
		parentActivity.makeActivityPerfromed();
		startActivity(intentAdvTask);
		isFromOnActivityResult = true;
	}

	// Inflates the list layout, creates the weak self-reference, stores the host activity, starts
	// with an empty list, and registers this fragment as the global feeds listener. The adapter is
	// created later by buildFeedsList.
	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
		Log.w(LOG_TAG, "onCreateView() - begin" + this);
		_instance = new WeakReference<BaseProjectWallFeedsListFragment>(this);
		mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
		parentActivity = (ProjectWallScreen) getActivity();
		feedsList = new ArrayList<>();

		mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
		Cache.feedsListner = _instance.get();

		Log.d(LOG_TAG, "onCreate() - end");

		return mainLayout;
	}

	// Recreates the self-reference when cleared, registers for pushes, colleague data and IM when
	// the push service runs, and honours a pending Cache.forceLoadFeeds by reloading once and
	// clearing the flag.
	@Override
	public void onStart() {
		Log.d(LOG_TAG, "onStart() - begin");
		if (_instance == null || _instance.get() == null) {
			_instance = new WeakReference<BaseProjectWallFeedsListFragment>(this);
		}
		super.onStart();
		if (PushService.isRunning) {
			PushService pushService = PushService.getPushService();
			if (pushService != null) {
				pushService.registerPushNotifier(_instance.get());
				pushService.registerGotColleagueDataNotifier(_instance.get());
				pushService.setGotIMListener(parentActivity);

			}
		}
		if (Cache.forceLoadFeeds) {
			Cache.forceLoadFeeds = false;
			setFeedListForChild();
			buildFeedsList(false);
		}
		Log.d(LOG_TAG, "onStart() - end");
	}

	// Undoes the push and colleague registrations from onStart, clears the global feeds listener
	// and closes a showing reaction popup.
	@Override
	public void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "onStop() - begin");
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier(_instance.get());
			pushService.unRegisterGotColleagueDataNotifier(_instance.get());
		}

		Cache.feedsListner = null;

		if (reactionPopup != null &&  reactionPopup.isShowing()) {
			reactionPopup.dismiss();
		}
	}

	// Builds a fresh layout and empty list as onCreateView does, and also wires the send and
	// attachment buttons and the recycler decoration. For a host launched with a VIEW intent, the
	// whole data string is used as the feed id for the details screen and the host is finished.
	// When online, the empty label and refresh layout are hidden and the large progress shown.
	public void onServiceStartCompleted() {
		if (_instance == null || _instance.get() == null) {
			_instance = new WeakReference<>(this);
		}
		parentActivity = (ProjectWallScreen) getActivity();
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
		feedsList = new ArrayList<>();

		mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
		UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, getParentActivity(), mSwipeRefreshLayout);
		mainLayout.findViewById(R.id.send_btn).setOnClickListener(_instance.get());
		mainLayout.findViewById(R.id.attachment_btn).setOnClickListener(_instance.get());

		Cache.feedsListner = _instance.get();


		Intent launchIntent = parentActivity.getIntent();

		if (Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
			String launchURI = launchIntent.getDataString();
			String feedId = launchURI;

			Intent detailIntent = new Intent(parentActivity, FeedDetailsView.class);
			detailIntent.putExtra("feedId", feedId);
			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(detailIntent, 123);

			parentActivity.finish();
		}
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(_instance.get());
		}

		if (Utility.isNetworkAvailable(parentActivity)) {
			mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);

		}

	}

	// Posts -132 for a full redraw once an adapter exists; errors are printed.
	@Override
	public void gotColleagueDetails() {
		try {
			if (feedsAdapter != null) {
				Message msgDone = parentActivity.mHandler.obtainMessage(2, -132, -132);
				parentActivity.mHandler.sendMessage(msgDone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Forwards a list result as what 2 with arg1 set to responseType and arg2 to requestType, so
	// handleUI's what 2 branches key on the response type.
	@Override
	public void gotFeedsList(int requestType, int responseType) {

		ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
		Message msgDone = parentActivity.mHandler.obtainMessage(2, responseType, requestType);
		parentActivity.mHandler.sendMessage(msgDone);

	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume() - begin");
		super.onResume();

		parentActivity = getParentActivity();

		boolean isServiceRunning = PushService.isRunning;
		Log.d(LOG_TAG, "onResume() - end");
	}

	// Sends a mark-read request for selectedFeed with from 9 and not-a-direct-message params,
	// clears isUnseen locally, calls the markFeedAsRead hook, redraws position (-1 meaning all),
	// and records the feed in FeedsCache.unreadFeedsList under its id.
	private void markSelectedFeedAsRead(int position) {

		Hashtable tempParams = new Hashtable();
		tempParams.put("from", 9);
		tempParams.put("isDirectMessage", false);
		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, tempParams);
		selectedFeed.isUnseen = false;
		markFeedAsRead(selectedFeed.id);
		notifyPosition(position);
		Object val = null;
		val = selectedFeed;
		FeedsCache.unreadFeedsList.put(selectedFeed.id, val == null ? "" : val);
	}

	public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {

	}

	// Prepares the context menu before it opens: stores the view id, row and feed, sets the
	// heading, and collects links from the row's feed_txt spans. Links containing "http" are kept
	// whole; tel and mailto links keep the text after the first colon, e.g. "tel:123" gives "123";
	// other schemes are skipped. Exceptions are printed.
	public void onLongRecyclerItem(@NonNull View view, int position) {
		Log.w("FeedsList", "ItemLongClick :: " + view.getId());
		selectedViewId = view.getId();
		feedLinks = null;
		try {
			selectedPosition = position;
			Log.w("FeedsList", "ItemLongClick :: position " + position);
			selectedFeed = feedsList.get(position);
			Log.w("FeedsList", "ItemLongClick :: feed " + selectedFeed);
			prepareContextFeed();
			TextView message_text = view.findViewById(R.id.feed_txt);
			if (message_text != null) {
				URLSpan[] links = message_text.getUrls();
				if (links.length > 0) {
					feedLinks = new ArrayList<String>();
					for (URLSpan link : links) {
						String url = link.getURL();
						if (!url.contains("http")) {
							if (!url.contains("tel") && !url.contains("mailto")) {
								continue;
							}
							url = url.substring(url.indexOf(":") + 1);
						}

						feedLinks.add(url);
					}
				}
			}
			Log.w("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	// Maps the picked label to its handler; labels match exactly, including "Super\nLike" with a
	// line break and "HaHa". The emoticon's action map becomes the tag the handler reads. Unknown
	// labels send nothing, and the popup is dismissed afterwards in every case.
	@Override
	public void onSelectReaction(@NonNull String reaction, @NonNull ReactionView.Emoticon emoji) {
		int switch_option;
		View v = new View(parentActivity);
		switch (reaction) {
			case "Like":
				switch_option = 0;
				break;
			case "Super\nLike":
				switch_option = 1;
				break;
			case "HaHa":
				switch_option = 2;
				break;
			case "Wow":
				switch_option = 3;
				break;
			case "Yay":
				switch_option = 4;
				break;
			case "Sad":
				switch_option = 5;
				break;
			default:
				switch_option = -1;
				break;
		}

		switch (switch_option) {
			case 0:
				v.setTag(emoji.getActionMap());
				likeFeed(v);
				break;
			case 1:
				v.setTag(emoji.getActionMap());
				superLikeReaction(v);
				break;
			case 2:
				v.setTag(emoji.getActionMap());
				hahaReaction(v);
				break;
			case 3:
				v.setTag(emoji.getActionMap());
				wowReaction(v);
				break;
			case 4:
				v.setTag(emoji.getActionMap());
				yayReaction(v);
				break;
			case 5:
				v.setTag(emoji.getActionMap());
				sadReaction(v);
				break;
		}
		reactionPopup.dismiss();

	}

	@Override
	public void onLowMemory() {
		Log.d(LOG_TAG, "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d(LOG_TAG, "onLowMemory : END");
	}

	// Refreshes only when online and the recycler reports scrollY 0; otherwise the spinner is
	// stopped at once.
	@Override
	public void onRefresh() {
		boolean enable = feedRecyclerView.getScrollY() == 0;
		if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext()) && enable) {
			refreshFeeds(true);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	// Requests the next older page without the MAX_FEEDS_LIST_SIZE check that
	// handleOlderFeedsClick makes.
	@Override
	public void onLoadMore() {
		sendOldFeedsRequest();
	}

	// Deselecting a slice reopens the comments list for the last picked option, if any.
	@Override
	public void onNothingSelected() {
		Log.d("BaseFeedListFragment", "onNothingSelected");
		if (selectedPollEntry != null) {
			Intent result = new Intent(getParentActivity(), PollCommentsList.class);
			result.putExtra("feedId", selectedPollEntry.feedId);
			result.putExtra("optionId", "" + selectedPollEntry.getID());
			result.putExtra("percentage", "" + selectedPollEntry.getValue());
			parentActivity.makeActivityPerfromed();
			startActivityForResult(result, 13);
		}
	}

	// Remembers the tapped slice and opens its comments list with option id and percentage, with
	// request 13.
	@Override
	public void onValueSelected(@NonNull Entry entry, @NonNull Highlight highlight) {
		selectedPollEntry = (PieEntry) entry;
		Intent result = new Intent(getParentActivity(), PollCommentsList.class);
		result.putExtra("feedId", selectedPollEntry.feedId);
		result.putExtra("optionId", "" + selectedPollEntry.getID());
		result.putExtra("percentage", "" + selectedPollEntry.getValue());
		parentActivity.makeActivityPerfromed();
		startActivityForResult(result, 13);
	}

	// Optimistic vote. A local comment is inserted first, the count is increased, and each
	// selected option's tally goes up by one. optionId may list several ids separated by commas,
	// as in "3,5", and each must parse as an integer; one not yet in pollOptionsValuesMap starts from zero.
	protected void sendVoteRequest(@NonNull String optionId, @NonNull String enteredString, @NonNull Feed feed) {
		if (feed != null) {
			// Params go in the order comment text, option ids, session id, feed id.
			String[] params = new String[4];
			params[0] = enteredString;
			params[1] = CommonHelpers.concatTwo("", optionId);
			params[2] = Engage.sessionId;
			params[3] = feed.id;

			Comment comment = new Comment("", enteredString, Engage.myName, "Android", CommonHelpers.appendTimeAndText(new StringBuilder(),""), Engage.felixId);

			if (Engage.myUser != null) {
				if (Engage.myUser.imageUrl != null)
					comment.senderImgURL = Engage.myUser.imageUrl;
			}

			comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);

			comment.optionID = optionId;
			// createdAt is copied from updatedAt so both timestamps of the local comment match.
			comment.createdAt = comment.updatedAt;
			feed.comments.insertElementAt(comment, 0);
			feed.commentCount++;
			feed.yourVote = optionId;

			// E.g. optionId "3,5" with tallies {3: 2} becomes {3: 3, 5: 1}.
			Vector<String> toUserIDs = Utility.decodeString(optionId, ",");
			for (int idx = 0; idx < toUserIDs.size(); idx++) {
				int optionID = Integer.parseInt(CommonHelpers.newBuilderFromString("").append((Object) toUserIDs.get(idx)).toString());
				Integer votes = feed.pollOptionsValuesMap.get(optionID);
				feed.pollOptionsValuesMap.put(optionID, votes == null ? 1 : votes + 1);
			}

			String tmpurlString = CommonHelpers.appendTwoAndString(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/"), feed.id, "/comment.json");
			// Request type 129 carries the local comment as extra; a failure of 129 makes
			// cacheModified rebuild the list.
			Transaction voteTransaction = new Transaction(1, "POST", tmpurlString, Utility.getCookie(), 129, params, Cache.responseHandler, parentActivity, comment, 1);
			TransactionQManager.getInstance().addRoRToQueue(voteTransaction);

			// Only the vote's row redraws, then the row is forgotten.
			notifyPosition(selectedPosition);
			selectedPosition = -1;
		}

	}

	void openIdeaCampaignDetails(Feed feed) {
		if (Utility.isLatestServer(parentActivity) == 1) {
			String url;

			if (feed.detailsURL != null && feed.detailsURL.length() > 0 && (feed.detailsURL).contains("https://"))
				url = feed.detailsURL;
			else
				url = "https://" + feed.detailsURL;

			Intent task = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, task, "id");
			parentActivity.makeActivityPerfromed();
			startActivity(task);
			isFromOnActivityResult = true;

			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		} else if (feed != null) {
			openWebView(feed);
		}
	}

	void openPostDetails() {
		if (selectedFeed != null) {
			Intent task = null;

			if (selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15)
				task = new Intent(parentActivity, PageDetailActivity.class);
			else
				task = new Intent(parentActivity, NewReaderPostDetailActivity.class);


			String url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://") ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
			if (selectedFeed.detailsURL == null) {
				url = selectedFeed.mLink;
			}
			task.putExtra("url", url);
			task.putExtra("feed_id", selectedFeed.id);
			CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, task, "id");
			task.putExtra("projectID", selectedFeed.convId);
			task.putExtra("post_type", selectedFeed.category);

			task.putExtra("headertitle", selectedFeed.companyNewsHeader != null ? selectedFeed.companyNewsHeader : "");
			task.putExtra("showHeaderBar", true);
			parentActivity.makeActivityPerfromed();
			startActivity(task);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}

	}

	// Reopens the share screen to resend a feed, choosing the mode by feedType: FAV as a plain
	// update, WAL as a wall post to toUserId, GRP by category, and any other type as a direct
	// message, which requires the feed to be a DirectMessage.
	protected void retryFeedRequest(@NonNull Feed feedMsg) {
		CommonHelpers.logWarnBuilder(CommonHelpers.newBuilderFromString("reTryFeedRequest() - feed message = ").append(feedMsg.feedMessage).append("    tempFeedId = "), feedMsg.id, LOG_TAG);
		Intent in = null;
		if (feedMsg.feedType.equalsIgnoreCase("FAV")) {
			in = new Intent(parentActivity, ShareScreen.class);
			in.putExtra("FILTER_STRING", getString(R.string.share_an_update));
			in.putExtra("feedId", feedMsg.id);
		} else if (feedMsg.feedType.equalsIgnoreCase("WAL")) {
			in = new Intent(parentActivity, ShareScreen.class);
			in.putExtra("shareValue", 203);
			in.putExtra("feedId", feedMsg.id);
			in.putExtra("felixId", feedMsg.toUserId);
		} else if (feedMsg.feedType.equalsIgnoreCase("GRP")) {
			//Group Feed
			if (feedMsg.category != null && feedMsg.category.equalsIgnoreCase("")) {
				// Empty-category group updates launch here and return, so nothing opens when the
				// team is not in the cache.
				MModel project = MATeamsCache.getProject(feedMsg.convId);
				if (project != null) {

					in = new Intent(parentActivity, ShareScreen.class);
					in.putExtra("FILTER_STRING", getString(R.string.share_an_update));
					in.putExtra("feedId", feedMsg.id);
					in.putExtra("projectId", project.id);
					parentActivity.makeActivityPerfromed();
					startActivity(in);
				}

				return;
			} else if (feedMsg.category != null && feedMsg.category.equalsIgnoreCase("Q")) {
				//This case is for feed of type Question
				in = new Intent(parentActivity, ShareScreen.class);
				in.putExtra("FILTER_STRING", this.getString(R.string.str_ask_a_question));
				in.putExtra("feedId", feedMsg.id);
				if (feedMsg.convId == null || feedMsg.convId.equalsIgnoreCase("")) {
					//Question with followers
					int tagForFeedCategory = R.string.to_all_my_followers;
					Log.i(LOG_TAG, "reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value" + tagForFeedCategory);
				} else {
					Log.i(LOG_TAG, "reTryFeedRequest() - Inside group or projects");
					MModel project = MATeamsCache.getProject(feedMsg.convId);
					// Question within Group or Team
					int tagForFeedCategory = R.string.share_with_team;
					if (project != null) {
						Log.i(LOG_TAG, "reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value" + tagForFeedCategory + "    projectId = " + project.id);
						in.putExtra("projectId", project.id);
					}
				}

			} else if (feedMsg.category != null && feedMsg.category.equalsIgnoreCase("I")) {
				in = new Intent(parentActivity, ShareScreen.class);
				in.putExtra("FILTER_STRING", this.getString(R.string.post_an_idea));
				in.putExtra("feedId", feedMsg.id);
			} else {
				return;
			}
		} else {
			// Direct Message
			DirectMessage dm = (DirectMessage) feedMsg;
			in = new Intent(parentActivity, ShareScreen.class);
			in.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
			in.putExtra("feedId", dm.id);
			in.putExtra("isDirectMessage", true);
			in.putStringArrayListExtra("userIDList", dm.toUserIDList);
		}
		parentActivity.makeActivityPerfromed();
		startActivity(in);
	}

	private void openWebView(Feed data) {
		Intent task = new Intent(parentActivity, BaseWebView.class);
		String url = data != null && data.detailsURL != null ? data.detailsURL : "";
		task.putExtra("url", !url.startsWith("https://") ? CommonHelpers.concatTwo("https://", url) : url);
		task.putExtra("feed_id", data.id);
		task.putExtra("headertitle", data.companyNewsHeader != null ? data.companyNewsHeader : "");
		task.putExtra("showHeaderBar", true);
		parentActivity.makeActivityPerfromed();
		startActivity(task);
		isFromOnActivityResult = true;
		parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	// Guests get a not-authorized toast. Others open task creation seeded with selectedFeed's
	// message and id, linked to its team when convId is not blank.
	void openAddTask() {
		if (Engage.isGuestUser) {
			MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
			return;
		}
		Intent intentAdvTask = new Intent(parentActivity, AdvancedTaskDetails.class);
		intentAdvTask.putExtra("feed_to_task", true);
		intentAdvTask.putExtra("feed_title", selectedFeed.feedMessage);
		intentAdvTask.putExtra("feed_id", selectedFeed.id);

		if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0)
			intentAdvTask.putExtra("createTaskForProjectID", selectedFeed.convId);

		parentActivity.makeActivityPerfromed();
		startActivity(intentAdvTask);
	}

	// Asks for confirmation; OK calls deleteFeed, No or a tap outside only closes.
	void handleDeleteFeed() {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		alert_box.setTitle(R.string.str_delete);
		alert_box.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
		alert_box.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			dialog.dismiss();
			deleteFeed();
		});
		alert_box.setNegativeButton(getString(android.R.string.no),
				(dialog, which) -> dialog.dismiss());
		alert_box.setCancelable(true);
		Dialog dlg = alert_box.create();
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	// Redraw helper: -1 redraws all rows, any other value that one row; nothing happens without an
	// adapter.
	protected void notifyPosition(int AdapterPosition) {
		if (feedsAdapter != null) {
			if (AdapterPosition != -1)
				feedsAdapter.notifyItemChanged(AdapterPosition);
			else
				feedsAdapter.notifyDataSetChanged();
		}
	}

	// Converts the listed request types into success messages (what 1, arg2 3), so handleUI reacts
	// as if fresh data arrived. 103 only clears AdvancedTaskDetails.isChanged, 343 is posted even
	// without a host check, 403 posts a what 2 redraw, and other types are ignored.
	public void UIStale(int requestType) {

		Log.w(LOG_TAG, "UIStale: " + requestType);
		Message msgNetwork = null;
		switch (requestType) {
			case 200:
			case 203:
			case 8:
			case 202:
			case 201:
			case 209:
			case 221:
			case 68:
			case 473:
			case 514:
			case 60:
			case 216:
			case 44:
			case 9:
			case 129:
			case 331:
			case 332:
			case 323:
			case 135:
				if (getParentActivity() == null) {
					return;
				}
				msgNetwork = parentActivity.mHandler.obtainMessage(1, requestType, 3);
				break;
			case 103:
				AdvancedTaskDetails.isChanged = false;
				return;
			case 343:
				msgNetwork = parentActivity.mHandler.obtainMessage(1, requestType, 3);
				break;
			case 403:
				msgNetwork = parentActivity.mHandler.obtainMessage(2, 403, 403);
				break;
			default:
				return;
		}
		parentActivity.mHandler.sendMessage(msgNetwork);
	}

	// VIEW intents whose browser application id is this app's package are offered to the link
	// helper first; only unhandled intents are launched normally. Launches through
	// parentActivity.startActivityForResult do not pass through here.
	@Override
	public void startActivity(@NonNull Intent intent) {
		boolean handledInApp = false;
		// links opened from this app's own text may be handled in-app
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String applicationId = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(parentActivity.getApplicationContext().getPackageName(), applicationId)) {
				handledInApp = new LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText();
				if (handledInApp) {
					parentActivity.makeActivityPerfromed();
				}
			}
		}
		if (!handledInApp) {
			super.startActivity(intent);
		}
	}

	protected void handleMarkAsReadRequest() {


	}

	// Handles picks in the more-action dialog: each row's tag is the string resource id of its
	// label, which selects the action, and every recognised pick closes the dialog first.
	// Unrecognised tags leave it open.
	class OptionItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			int type = (int) view.getTag();
			if (type == R.string.str_join || type == R.string.str_answer_like || type == R.string.str_comment_like) {
				muteDialog.dismiss();
				openDetailsView();
			} else if (type == R.string.str_view_link) {
				muteDialog.dismiss();
				showLinkChooser();
			} else if (type == R.string.str_delete) {
				muteDialog.dismiss();
				handleDeleteFeed();
			} else if (type == R.string.str_add_a_task) {
				muteDialog.dismiss();
				openAddTask();
			} else if (type == R.string.view_wiki || type == R.string.view_post || type == R.string.view_blog || type == R.string.view_page) {
				muteDialog.dismiss();
				openPostDetails();
			} else if (type == R.string.view_task) {
				muteDialog.dismiss();
				openTaskDetails(selectedFeed);
			} else if (type == R.string.view_idea) {
				muteDialog.dismiss();
				openIdeaDetails(selectedFeed);
			} else if (type == R.string.view_idea_camp) {
				muteDialog.dismiss();
				openIdeaCampaignDetails(selectedFeed);
			} else if (type == R.string.str_flag_this_feed) {
				muteDialog.dismiss();
				UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
			} else if (type == R.string.str_hide_feed) {
				muteDialog.dismiss();
				hideFeed();
			}

		}
	}

}
