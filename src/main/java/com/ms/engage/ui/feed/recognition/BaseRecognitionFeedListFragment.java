/*
 * Shows a list of feed posts in a swipe-to-refresh recycler view and turns taps, long presses and
 * menu choices on its rows into reactions, votes, RSVPs, watch changes, read marks, deletes and
 * screen launches. Row views carry their Feed, position or option map in view tags, and onClick
 * dispatches on the view id to the matching action. Requests go out through RequestUtility or the
 * transaction queue. cacheModified turns results into Messages on the host activity's handler, and
 * handleUI reads their what, arg1 and arg2 codes to rebuild rows. selectedFeed, selectedPosition
 * and feedID carry the chosen row from a click, dialog or menu to the later action or result.
 */
package com.ms.engage.ui.feed.recognition;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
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
import com.ms.engage.Cache.ConfigurationCache;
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
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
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

/**
 * Abstract base for the recognition feed screen. The fragment is itself the listener for refresh,
 * paging, push, colleague-data, click, long-click, chart and reaction callbacks, and it is handed
 * as such to the adapter, the push service and Cache. Subclasses supply the rows through
 * setFeedsList and the hooks sendOldFeedsRequest, setFeedListByFilter, forceRefresh and
 * markFeedAsRead, which do nothing here. The host must be a RecognitionListView, because its
 * handler, flags and header bar are used throughout.
 */
public abstract class BaseRecognitionFeedListFragment extends Fragment implements IGotFeedsList,
        SwipeRefreshLayout.OnRefreshListener, IPushNotifier, IGotColleagueDetailsNotifier, View.OnClickListener,
        OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener,
        View.OnLongClickListener {

    /**
     * Paging cap. Once feedsList holds this many rows, handleOlderFeedsRequest sends nothing more
     * and handleOlderFeedsClick opens the site in a browser instead. With 399 rows another page is
     * still requested; with 400 it is not.
     */
    protected static final int MAX_FEEDS_LIST_SIZE = 400;
    /**
     * Created lazily by the first buildFeedsList call and set back to null in onCreateView, so
     * each new view hierarchy binds a fresh adapter to its own recycler view. Until the adapter
     * exists, notifyPosition does nothing.
     */
    private FeedsListRecyclerAdapter feedsAdapter;
    protected SwipeMenuRecyclerView feedRecyclerView;
    /**
     * Weak handle on this fragment, passed to Cache, the push service and the adapter as their
     * listener. buildFeedsList returns at once while it is null or cleared, and onStart recreates
     * it when needed.
     */
    public WeakReference<BaseRecognitionFeedListFragment> _instance;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows shown by the adapter. The adapter is built over this very object, and setFeedsList
     * refills it in place rather than replacing it, so the adapter's reference stays current.
     */
    protected ArrayList<Feed> feedsList = new ArrayList<>();
    /**
     * Set when an empty page of older feeds is reported through event -131; buildFeedsList then
     * hides the loading footer. refreshFeeds and teamChangeRefresh clear it so paging can start
     * again.
     */
    protected boolean isFooterRemoved;
    /**
     * Guards against a second older-feeds request while one is pending. onResume,
     * teamChangeRefresh and cacheModified clear it for the request types cacheModified handles. A
     * failed request or an empty page sets it again.
     */
    protected boolean isOlderFeedsRequested;
    protected LinearLayout mainLayout;
    /**
     * Host activity, cached in onAttach and onCreateView and refilled lazily by getParentActivity.
     * Most handlers dereference it without a null check, so they assume the fragment is attached.
     */
    protected RecognitionListView parentActivity;
    /**
     * Id of the feed last acted on. openDetailsView reads it, so saveSelectedFeedState or
     * openFeedDetails must already have set it for the current selectedFeed.
     */
    protected String feedID;
    public ArrayList readFeedIDList;
    /**
     * String form of Cache.selectedFilterTeam at the last team-driven refresh. teamChangeRefresh
     * skips the reload while the filter still matches it.
     */
    public String lastRefresh = "";
    private Dialog muteOptionsDialog;
    private String menuHeading;
    /**
     * Feed targeted by the current menu, dialog or toggle. Click handlers set it before the
     * more-options dialog or context menu opens. The chosen action, markFeedRead and the hide-feed
     * result in handleUI all act on it later.
     */
    private Feed selectedFeed;
    /**
     * Id of the view that opened the last menu. onCreateContextMenu adds the main items only when
     * it is not -1 and a heading was saved.
     */
    private long selectedViewId;
    /**
     * Set when a page request fails or returns no rows. While it is set, handleOlderFeedsClick
     * still sends a request even if one is marked as pending. setFooterString clears it before
     * checking each page.
     */
    private boolean noMoreOlderFeeds;
    /**
     * Links offered by the view-link option. They are collected from the long-pressed row's text
     * in onLongRecyclerItem or taken from the more-action tag, and showLinkChooser and openLink
     * index into them.
     */
    private List<String> feedLinks = null;
    /**
     * Last error text from cacheModified, sent as the message object so that handleUI can show it
     * as a toast. For error code 1003 it is set to null when text is present.
     */
    private String errorMessage;
    private Dialog rsvpDialog;
    private Dialog exitDialog;
    Dialog voteDialog;
    /**
     * Watch category letter the user picked: I, U, F or R, or N to unwatch. toggleWatchFeed
     * compares it with the feed's current watchedSubCategory and acts only when the two differ.
     */
    private String watchCategory;
    private AlertDialog watchCategoryDialog;
    /**
     * Reaction picker created by onLongClick. handleLikeAction tolerates it being null, while the
     * other reaction handlers and onSelectReaction dismiss it without checking.
     */
    private RelativePopupWindow reactionPopup;
    /**
     * Adapter position of the row to redraw after an action, or -1 for none. notifyPosition
     * redraws just this row, or the whole list when it is -1, and buildFeedsList clears it after
     * redrawing that row.
     */
    private int selectedPosition = -1;
    /**
     * Set to true after this class starts the web view, idea, idea campaign or advanced task
     * screen.
     */
    protected boolean isFromOnActivityResult = false;

    /**
     * Keeps the host only when it is a RecognitionListView. onCreateView later casts getActivity
     * without this check, so any other host fails there with a ClassCastException.
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof RecognitionListView) {
            parentActivity = (RecognitionListView) activity;
        }
    }

    /**
     * Builds the view and resets list state: a new empty feedsList and a null adapter, so
     * buildFeedsList creates an adapter for this recycler view. The weak reference is created
     * first because it is also what gets registered as Cache.feedsListner.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _instance = new WeakReference<>(this);
        // Inflated with no parent and not attached; the fragment manager adds the returned view to
        // the container itself.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        parentActivity = (RecognitionListView) getActivity();
        feedsList = new ArrayList<>();
        feedsAdapter = null;
        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout,getParentActivity());
        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        // From here on, Cache calls back into this fragment through the weak reference, so a
        // collected fragment is not kept alive by the cache.
        Cache.feedsListner = _instance.get();
        return mainLayout;
    }


    /**
     * Hook that subclasses fill in to fetch a page older than the given row count and timestamp;
     * it does nothing here.
     */
    protected void sendOldFeedsRequest(int listSize, final String lastUpdated_at) {

    }

    /**
     * Loads the next page when the older-feeds row is tapped. Under the cap, the request is keyed
     * on the updatedAt of the last row, for example the 25th row's timestamp when 25 rows are
     * shown, or an empty string when the list is empty. At the cap, the site opens in a browser
     * instead.
     */
    protected void handleOlderFeedsClick() {

        if (this.feedsList == null)
            return;

        int listSize = this.feedsList.size();
        listSize = listSize > 0 ? listSize : 0;

        if (listSize < MAX_FEEDS_LIST_SIZE) {
            // Sends when nothing is pending, and also after a failed or empty page has set
            // noMoreOlderFeeds. A tap can therefore retry in cases where onLoadMore would stay
            // blocked.
            if (!isOlderFeedsRequested || noMoreOlderFeeds) {
                isOlderFeedsRequested = true;
                final String lastUpdated_at = (listSize != 0) ? this.feedsList.get
                        (listSize - 1).updatedAt : "";
                sendOldFeedsRequest(listSize, lastUpdated_at);
            }
        } else {
            // Builds an https view intent from Engage.domain and Engage.url and hands it to the
            // system. As with every launch in this class, isActivityPerformed is set on the host
            // before leaving.
            Intent intent = new Intent("android.intent.action.VIEW",
                    CommonHelpers.appendAsUri(CommonHelpers.newBuilder("https://").append(Engage.domain).append("."),
                            Engage.url));
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * Runs only while the push service is running. It settles the refresh spinner, clears the
     * pending-page flag so paging works after returning, and re-registers the host's feed count
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PushService.isRunning) {
            setFeedsListState();
            isOlderFeedsRequested = false;
            parentActivity.registerFeedCountListener(parentActivity);
        }
    }

    /**
     * Restores the weak self-reference if it was lost, then registers this fragment for push
     * messages and colleague data while the push service runs. updateCounts on the host runs every
     * time, with or without the service.
     */
    @Override
    public void onStart() {
        if (_instance == null || _instance.get() == null)
            _instance = new WeakReference<>(this);
        super.onStart();
        /* Keep receiving the push notification */
        if (PushService.isRunning) {
            PushService mPushService = PushService.getPushService();
            if (mPushService != null) {
                mPushService.registerPushNotifier(_instance.get());
                mPushService.registerGotColleagueDataNotifier(_instance.get());
            }
        }
        parentActivity.updateCounts();
    }

    /**
     * Chart selections are ignored, although buildFeedsList registers this fragment as the
     * adapter's chart listener.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Single click dispatcher, keyed on view id, for the host's header, the exit and RSVP dialogs
     * and every row control. Row controls carry their Feed or an option map in the plain tag, and
     * the row position under a keyed tag with the same id. Any id not listed goes to the host's
     * onClick.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Exit and go offline. When the saved presence is not already Offline, colleagues are
        // marked offline, Offline is stored, the push listener stops, and the pushed feed and
        // message id tables are emptied before the app exits.
        if (viewId == R.id.exit_yes_btn_id) {
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            String lastpresence;
            byte lastPrsc = 2;
            lastpresence = preferences.getString("self_presence", "Offline");
            if (!lastpresence.equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
                // commit writes the preference synchronously, so the Offline state is stored
                // before exitApp runs.
                editor.commit();
                if (Engage.myUser != null) {
                    Engage.myUser.presence = lastPrsc;
                    Engage.myUser.presenceStr = "Offline";
                    final PushService mPushService = PushService.getPushService();
                    if (mPushService != null)
                        mPushService.stopPushListener();
                }
                FeedsCache.pushFeedsIdTable.clear();
                Cache.pushMsgIdTable.clear();
                Cache.pushAckMsgIdTable.clear();
            }
            parentActivity.exitApp();
            parentActivity.isActivityPerformed = true;

        } else if (viewId == R.id.exit_no_btn_id) {
            exitDialog.dismiss();

        } else if (viewId == R.id.remain_online_btn_id) {
            // Exits without touching the stored presence or the push listener.
            parentActivity.exitApp();

        } else if (viewId == R.id.skip_checkbox) {
            // Stores the checkbox state under skip_dialog as soon as it is toggled.
            boolean isChecked = ((CheckBox) exitDialog
                    .findViewById(R.id.skip_checkbox)).isChecked();
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("skip_dialog", isChecked);
            editor.commit();

        } else if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo) {
            if (parentActivity.mMenuDrawer != null) parentActivity.mMenuDrawer.toggleMenu();

        } else if (viewId == R.id.comment_layout) {
            // Opens the details screen ready for comment entry and keeps the row position so the
            // row can be redrawn. Request code 13 is shared with the other detail and edit
            // launches.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                final Feed selectedFeed = (Feed) view.getTag();
                if (view.getTag(R.id.comment_layout) != null)
                    selectedPosition = (int) view.getTag(R.id.comment_layout);
                Intent feedDetailsIntent = new Intent(parentActivity, FeedDetailsView.class);
                feedDetailsIntent.putExtra("feedId", selectedFeed.id);
                feedDetailsIntent.putExtra("forCommentEntry", true);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(feedDetailsIntent, 13);
            }

        } else if (viewId == R.id.like_layout) {
            // Like tap, chosen by feed category. Category 6 opens the details with comments in
            // focus. Category 3 sends an ALL reaction and marks the feed liked locally. Category
            // 4, or an acknowledged feed, is marked read if unseen and sends ALL only if not yet
            // liked. Any other feed toggles a Like reaction.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                selectedPosition = view.getTag(R.id.like_layout) != null ? (int) view.getTag(R.id.like_layout) : -1;
                if (feed.intCategory != -1 && feed.intCategory == 6) {
                    openFeedDetails(feed, true);
                } else if (feed.intCategory != -1 && feed.intCategory == 3) {
                    sendLikeFeed(feed, "ALL");
                    feed.isLiked = true;
                    notifyPosition(selectedPosition);
                } else if (feed.intCategory == 4 || feed.isAcked) {
                    if (feed.isUnseen){
                        selectedFeed = feed;
                        markFeedRead(selectedPosition);
                    }
                    if (!feed.isLiked) {
                        sendLikeFeed(feed, "ALL");
                    }
                } else {
                    // A throwaway view only carries the feed and action map that handleLikeAction
                    // reads. That handler checks reactionPopup for null, so this path works even
                    // when no popup was ever opened.
                    View feedView = new View(parentActivity);
                    final Feed taggedFeed = (Feed) view.getTag();
                    final HashMap<String, Object> params = new HashMap<>();
                    params.put("feed", taggedFeed);
                    // An already liked feed gets undo, so the tap removes the Like; otherwise do
                    // adds it.
                    params.put("type", feed.isLiked ? "undo" : "do");
                    feedView.setTag(params);
                    handleLikeAction(feedView);
                }
            }

        } else if (viewId == R.id.old_feeds_list_layout_id) {
            handleOlderFeedsClick();

        } else if (viewId == R.id.click_to_reload) {
            // Passing true bypasses the Cache.refreshFeedsRequestNotSent gate in refreshFeeds, so
            // a manual reload always sends.
            if (Utility.isNetworkAvailable(parentActivity)) {
                refreshFeeds(true);
            } else
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);

        } else if (viewId == R.id.view_all) {
            return;

        } else if (viewId == R.id.edit_layout) {
            // Opens ShareScreen with the feed's id and current message text, keeping the row
            // position for the redraw after return.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                final Feed feed = (Feed) view.getTag();
                if (view.getTag(R.id.edit_layout) != null)
                    selectedPosition = (int) view.getTag(R.id.edit_layout);
                Intent intent = new Intent(parentActivity, ShareScreen.class);
                intent.putExtra("shareValue", 217);
                intent.putExtra("feedId", feed.id);
                intent.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }

        } else if (viewId == R.id.add_to_calendar) {
            // Hands the event to a calendar app through an ACTION_EDIT intent. Start and end dates
            // are strings of epoch milliseconds parsed with Long.parseLong, so a non-numeric value
            // throws. A null date falls back to the current time.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                final Feed feed = (Feed) view.getTag();
                Intent goCal = CommonHelpers.newIntentWithType(Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
                goCal.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
                goCal.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
                goCal.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);
                goCal.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis()));
                goCal.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis()));
                parentActivity.isActivityPerformed = true;
                startActivity(goCal);
            }

        } else if (viewId == R.id.rsvp_now) {
            // Shows the RSVP dialog built by UiUtility with this fragment as its listener, so its
            // submit and cancel buttons come back here as submit_btn and rsvp_btn_cancel.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                final Feed feed = (Feed) view.getTag();
                if (view.getTag(R.id.rsvp_now) != null)
                    selectedPosition = (int) view.getTag(R.id.rsvp_now);
                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
                rsvpDialog.show();
            }

        } else if (viewId == R.id.rsvp_btn_cancel) {
            rsvpDialog.dismiss();

        } else if (viewId == R.id.view_post_btn || viewId == R.id.badge_img || viewId == R.id.postPreviewImage) {
            // The post button, badge and preview image all open the plain details screen without
            // comment focus.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                openFeedDetails(feed, false);
            }

        } else if (viewId == R.id.like_img) {
            // Empties the cached like lists before opening the like members screen, so that screen
            // does not start with another feed's members.
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                final Feed feed = (Feed) view.getTag();
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent likemembers = new Intent(parentActivity, LikeMembersListView.class);
                likemembers.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(likemembers, 4);
            }

        } else if (viewId == R.id.comment_count_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                openFeedDetails(feed, true);
            }

        } else if (viewId == R.id.voteBtn) {
            // Poll vote, sent only when online. The tag map holds the feed, optionID and the
            // option's display text. Multiple-choice polls send at once with no comment.
            // Single-choice polls that allow comments ask for one in a dialog first, and the rest
            // send at once.
            if (Utility.isNetworkAvailable(parentActivity)) {
                if (view.getTag() != null && view.getTag() instanceof HashMap) {
                    final HashMap<String, Object> hmap = (HashMap) view.getTag();
                    final Feed feed = (Feed) hmap.get("feed");
                    if (view.getTag(R.id.voteBtn) != null)
                        selectedPosition = (int) view.getTag(R.id.voteBtn);
                    String optionID = (String) hmap.get("optionID");

                    if (feed.pollMultiplVoteAllowed) {
                        sendVoteRequest(optionID, "", feed);
                    } else {
                        // let's append the comment and send the request
                        final String optionString = (String) hmap.get("optionString");
                        if (feed.pollCommentAllowed) {
                            // Reuses the task title edit dialog: notes are hidden, and the
                            // description and title fields are shown, with the title field acting
                            // as the vote comment box.
                            voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
                            String title = getString(R.string.str_submit_vote_title);
                            voteDialog.setContentView(R.layout.edit_task_title_dialog);
                            voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                            voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                            voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                            voteDialog.setTitle(title);

                            final EditText editText = (EditText) voteDialog.findViewById(R.id.edit_task_title);
                            editText.setHint(getString(R.string.str_submit_vote_hint));

                            final TextView mTextView = (TextView) voteDialog.findViewById(R.id.description);
                            final String header = getString(R.string.str_vote_response_value);
                            Object[] params = new Object[]{optionString};
                            CommonHelpers.setFormattedText(header, params, mTextView, editText, true);

                            // Opens the keyboard together with the dialog so the comment can be
                            // typed straight away.
                            voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                            final Button mOKButton = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
                            mOKButton.setText(R.string.str_submit);
                            final Button mCancelButton = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);

                            // ok & cancel buttons
                            final String optionIDForRequest = optionID;
                            // The OK listener receives the field, option id and feed; Cancel
                            // receives only the field. Neither button is handled by onClick here.
                            mOKButton.setOnClickListener(new VoteSubmitListener(this, editText, optionIDForRequest, feed));
                            mCancelButton.setOnClickListener(new CancelClickListener(this, editText));

                            voteDialog.show();
                        } else {
                            optionID = CommonHelpers.concat("", optionID);
                            sendVoteRequest(optionID, "", feed);
                        }
                    }
                }
            }

        } else if (viewId == R.id.poll_result_item_layout) {
            // The poll result row's tag already holds the Intent to launch, so it is started
            // unchanged.
            if (view.getTag() != null && view.getTag() instanceof Intent) {
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult((Intent) view.getTag(), 13);
            }

        } else if (viewId == R.id.reaction_like_img || viewId == R.id.reaction_count_total) {
            // Each reaction icon opens the reaction member list on its own tab; the total count
            // opens it on Like.
            final Feed feed = (Feed) view.getTag();

            openReactionList(feed, feed.id, "Like");

        } else if (viewId == R.id.reaction_superlike_img) {
            openReactionList((Feed) view.getTag(), ((Feed) view.getTag()).id, "SuperLike");

        } else if (viewId == R.id.reaction_haha_img) {
            openReactionList((Feed) view.getTag(), ((Feed) view.getTag()).id, "Haha");

        } else if (viewId == R.id.reaction_yay_img) {
            openReactionList((Feed) view.getTag(), ((Feed) view.getTag()).id, "Yay");

        } else if (viewId == R.id.reaction_wow_img) {
            openReactionList((Feed) view.getTag(), ((Feed) view.getTag()).id, "Wow");

        } else if (viewId == R.id.reaction_sad_img) {
            openReactionList((Feed) view.getTag(), ((Feed) view.getTag()).id, "Sad");

        } else if (viewId == R.id.reaction_like_action) {
            // Reaction buttons in the popup pass their view on, and its tag is the feed and type
            // map read by the matching handle method.
            handleLikeAction(view);

        } else if (viewId == R.id.reaction_superlike_action) {
            handleSuperLikeAction(view);

        } else if (viewId == R.id.reaction_haha_action) {
            handleHahaAction(view);

        } else if (viewId == R.id.reaction_yay_action) {
            handleYayAction(view);

        } else if (viewId == R.id.reaction_wow_action) {
            handleWowAction(view);

        } else if (viewId == R.id.reaction_sad_action) {
            handleSadAction(view);

        } else if (viewId == R.id.smContentView) {
            // Whole-row tap; playing videos are released first. A positive id opens the details. A
            // negative id is only retried, and only when feedRequestResponse is 3, which the
            // inline note marks as failed; retryFeedRequest then reopens ShareScreen. For example,
            // id -4 with response 3 redraws the row and retries, while id -4 with any other
            // response does nothing. A non-numeric id makes parseInt throw.
            final int position = (int) view.getTag();
            final int clickedViewId = view.getId();
            selectedPosition = position;

            if (clickedViewId == -1)
                return;

            releasePlayers();

            if (feedsList != null && position >= 0 && feedsList.size() != 0 && feedsList.size() > position && feedsList.get(position) != null) {
                final Feed feedInfo = feedsList.get(position);
                if (Integer.parseInt(feedInfo.id) > 0) {
                    openFeedDetails(feedInfo, false);
                } else if (Integer.parseInt(feedInfo.id) < 0) {
                    // 3: the feed request failed
                    if (feedInfo.feedRequestResponse == 3) {
                        notifyPosition(selectedPosition);
                        selectedPosition = -1;
                        retryFeedRequest(feedInfo);
                    }
                }
            } else {
                // For a position outside the list, the host's handler gets a what -1 message
                // carrying the unavailable-details text.
                final Message message = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                parentActivity.mHandler.sendMessage(message);
            }

        } else if (viewId == R.id.mark_as_read) {
            // Toggles read state. isUnseen false means read, so a read feed is flagged unseen
            // locally and a mark-unread request is sent. An unread feed goes through markFeedRead.
            int position = (int) view.getTag();
            selectedFeed = feedsList.get(position);
            feedID = selectedFeed.id;
            if (selectedFeed.isUnseen == false) {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feedID, null);
                notifyPosition(position);
            } else {
                markFeedRead(position);
            }

        } else if (viewId == R.id.copy_link) {
            // Selects the row's feed and copies its link.
            int position2 = (int) view.getTag();
            selectedFeed = feedsList.get(position2);
            feedID = selectedFeed.id;
            copyFeedLink();

        } else if (viewId == R.id.pin_it || viewId == R.id.pin_it_btn_parent) {
            // Watch toggle. On a latest-version server, a watched feed goes to N and an unwatched
            // one to U with no dialog. Otherwise the user picks a category in
            // showWatchCategoryDialog.
            int position3 = (int) view.getTag();
            selectedPosition = position3;
            selectedFeed = feedsList.get(position3);
            feedID = selectedFeed.id;
            if (Utility.isServerVersionLatest(parentActivity)) {
                watchCategory = (selectedFeed.isWatched ? "N" : "U");
                toggleWatchFeed();
            } else {
                showWatchCategoryDialog();
            }

        } else if (viewId == R.id.more_action) {
            // More-options button. The tag map holds the row position as pos, the options as
            // optionList and the row's links as feedLink. The options are copied into an int array
            // for the dialog, and MoreOptionClickListener compares each picked item's tag with
            // string resource ids. Nothing opens for an empty list, and the dialog shows only
            // while the host is alive.
            final HashMap<String, Object> params = (HashMap) view.getTag();
            final int pos = (int) params.get("pos");
            final ArrayList<Integer> actions = (ArrayList<Integer>) params.get("optionList");
            feedLinks = (List<String>) params.get("feedLink");
            selectedViewId = viewId;

            // Taken from the adapter by position rather than from feedsList. saveSelectedFeedState
            // then copies its heading, id and updating flag for the chosen action.
            selectedFeed = feedsAdapter.getItemByPosition(pos);

            saveSelectedFeedState();

            if (!actions.isEmpty()) {
                int []opt=new int[actions.size()];
                for(int i=0;i<actions.size();i++){
                    opt[i]=actions.get(i);
                }
                muteOptionsDialog = UiUtility.showMuteDialog(opt, parentActivity, new MoreOptionClickListener());
                if (UiUtility.isActivityAlive(parentActivity))
                    muteOptionsDialog.show();
            }

        } else if (viewId == R.id.milestone_status_layout) {
            // Opens the idea campaign for the row at the tagged position, using that feed's
            // ideaCampId.
            int position = (int) view.getTag();
            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", feedsList.get(position).ideaCampId);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);

        } else if (view.getId() == R.id.submit_btn) {
            // RSVP submit. The dialog is dismissed first, but its views stay readable afterwards.
            // opt1 sends response 0, which is Y, and opt3 sends 1, which is N. Any other checked
            // button, or none, sends nothing. The tag holds the feed.
            if (rsvpDialog!=null) {
                rsvpDialog.dismiss();
                final Feed mFeed = (Feed) view.getTag();
                RadioGroup radioGroup = rsvpDialog.findViewById(R.id.rsvp_radio);
                if (radioGroup.getCheckedRadioButtonId() == R.id.opt1) {
                    sendEventRsvp(mFeed, 0);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.opt3) {
                    sendEventRsvp(mFeed, 1);
                }
            }

        } else {
            parentActivity.onClick(view);
        }
    }

    /**
     * Copies the feed's link. The confirmation text is posted through the host handler only when
     * the copy succeeded.
     */
    private void copyFeedLink(){
        if (Utility.copytext(selectedFeed.mLink, parentActivity)) {
            Message message = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(message);
        }
    }

    /**
     * For a feed with a positive id, saves its heading and id and moves its isUpdating flag onto
     * the host, clearing it on the feed. onCreateContextMenu offers no menu while the host flag is
     * set. Feeds with id 0 or below leave all of this untouched, and a non-numeric id makes
     * parseInt throw.
     */
    private void saveSelectedFeedState() {
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            feedID = selectedFeed.id;
            parentActivity.isUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    private void openReaderPostDetail() {
        if (selectedFeed != null) {
            final Intent intentHelper = new Intent(parentActivity, NewReaderPostDetailActivity.class);
            String url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://") ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null) {
                url = selectedFeed.mLink;
            }
            intentHelper.putExtra("url", url);
            intentHelper.putExtra("feed_id", selectedFeed.id);
            CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, intentHelper, "id");
            intentHelper.putExtra("projectID", selectedFeed.convId);
            intentHelper.putExtra("post_type", selectedFeed.category);
            String headerTitle = selectedFeed.companyNewsHeader;
            if (headerTitle == null)
                headerTitle = "";
            intentHelper.putExtra("headertitle", headerTitle);
            intentHelper.putExtra("showHeaderBar", true);
            parentActivity.isActivityPerformed = true;
            startActivity(intentHelper);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    /**
     * Applies watchCategory to selectedFeed, doing nothing when it is null or equals the current
     * category, ignoring case. Any letter other than N watches. The feed leaves the filtered
     * watched lists and takes the new category. If the watched list has been loaded, the feed is
     * also put first in its category list and in the watched list, and marked read if unseen. N
     * unwatches and clears the category. Either way the row is redrawn and the request is sent.
     */
    private void toggleWatchFeed() {


        if (watchCategory != null && !watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {

            String oldSubCatType = selectedFeed.watchedSubCategory;

            if (oldSubCatType == null || oldSubCatType.length() == 0)
                oldSubCatType = "N";

            String watchOp = watchCategory.equalsIgnoreCase("N") ? "N" : "Y";

            if (watchOp.equalsIgnoreCase("Y")) {
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                Feed feed = selectedFeed;
                feed.isWatched = true;
                feed.watchedSubCategory = watchCategory;

                if (Cache.watchedFeedRequestResponse) {
                    // The list for the new category may not exist yet, in which case a new empty
                    // list is passed in its place.
                    ArrayList<Feed> list = FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, list, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                    if (selectedFeed.isUnseen)
                        markFeedRead(selectedPosition);
                }

            } else {
                if (Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                Feed feed = selectedFeed;
                feed.isWatched = false;
                feed.watchedSubCategory = null;
            }

            notifyPosition(selectedPosition);
            selectedPosition = -1;

            RequestUtility.sendRequestForWatchUnwatchFeed(oldSubCatType, watchCategory, selectedFeed, parentActivity);
        }
    }

    /**
     * With several links the user picks one from a dialog; with a single link it opens directly.
     * Nothing happens while feedLinks is null.
     */
    private void showLinkChooser() {
        if (feedLinks != null) {

            if (feedLinks.size() > 1) {
                new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str)).setItems(feedLinks.toArray(new CharSequence[feedLinks.size()]), (dialogInterface, i) -> openLink(i)).create().show();
            } else {
                openLink(0);
            }
        }
    }

    /**
     * Shows the watch categories for older servers. The resource array's first entry is dropped,
     * an unwatch entry is added for watched feeds, and the current category's index is
     * preselected. watchCategory starts as the current category, so an item whose text matches
     * none of the known labels leaves it unchanged and toggleWatchFeed does nothing.
     */
    private void showWatchCategoryDialog() {


        watchCategory = selectedFeed.watchedSubCategory;

        String dialogTitleUnwatch = getString(R.string.str_watch);

        final List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));

        list.remove(0);

        if (selectedFeed.isWatched) {
            list.add(getString(R.string.str_unwatch));
            dialogTitleUnwatch = getString(R.string.unwatch);
        }

        final String[] items = list.toArray(new String[0]);

        int index = Utility.getBookmarkedCategoryIndex(watchCategory);

        // Creating and Building the Dialog
        AlertDialog.Builder adb = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);

        final BookmarkCategoryAdapter bca = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, items, index);
        final ListView catListview = new ListView(parentActivity);

        catListview.setAdapter(bca);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(index);
        catListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // Maps the tapped label back to its letter by comparing it with the localized
                // strings, then applies the letter and closes the dialog.
                String type = items[position];
                CommonHelpers.logDebug("type:", type, "catListview onItemClick");
                if (type.equalsIgnoreCase(getString(R.string.str_important))) {
                    watchCategory = "I";
                } else if (type.equalsIgnoreCase(getString(R.string.str_urgent))) {
                    watchCategory = "U";
                } else if (type.equalsIgnoreCase(getString(R.string.str_follow_up))) {
                    watchCategory = "F";
                } else if (type.equalsIgnoreCase(getString(R.string.str_remember))) {
                    watchCategory = "R";
                } else if (type.equalsIgnoreCase(getString(R.string.str_unwatch))) {
                    watchCategory = "N";
                }
                toggleWatchFeed();
                watchCategoryDialog.dismiss();
            }
        });

        catListview.setDivider(null);
        catListview.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);

        adb.setView(catListview);

        watchCategoryDialog = adb.create();
        watchCategoryDialog.setTitle(dialogTitleUnwatch);
        watchCategoryDialog.show();
    }

    private void openFeedInWebView(Feed feed){

        final Intent intent = new Intent(parentActivity, BaseWebView.class);
        String url = "";
        if (feed != null && feed.detailsURL != null) {
            url = feed.detailsURL;
        }

        if (!url.startsWith("https://")) {
            url = CommonHelpers.concat("https://", url);
        }
        intent.putExtra("url", url);

        intent.putExtra("feed_id", feed.id);
        String headerTitle = feed.companyNewsHeader;
        if (headerTitle == null)
            headerTitle = "";
        intent.putExtra("headertitle", headerTitle);
        intent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;

        startActivity(intent);
        isFromOnActivityResult = true;
        parentActivity.overridePendingTransition(
                R.anim.slide_in_to_top_fast, 0);
    }

    /**
     * Sends a reaction for the list element equal to the passed feed, so the request acts on the
     * displayed object. A feed not in feedsList is silently ignored. The row at selectedPosition
     * is redrawn. When offline, the user gets a network error toast instead.
     */
    private void sendLikeFeed(Feed feed, String reactionType) {
        Log.d("OLD FEED", feed.id);
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(feed)) {
                feed = feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feed.id);
                RequestUtility.sendLikeFeedRequest(feed, parentActivity, reactionType);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the reaction member list for one feed. The counts go in as strings in the order like,
     * super like, haha, yay, wow. The sad count is passed separately to addCountAndPutExtra under
     * reactionCount. The row position is looked up by id so the row is redrawn on return from
     * request 13.
     */
    private void openReactionList(Feed feed,String feedId,String type){
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        final Intent likemembers = new Intent(parentActivity, ListMemberReactionListView.class);
        likemembers.putExtra("feedId", feedId);

        final ArrayList<String> reactionList = CommonHelpers.putExtrasToList(likemembers, "type", type, "from", 1);

        reactionList.add(String.valueOf(feed.likeCount));
        reactionList.add(String.valueOf(feed.superlikeCount));
        reactionList.add(String.valueOf(feed.hahaCount));
        reactionList.add(String.valueOf(feed.yayCount));
        reactionList.add(String.valueOf(feed.wowCount));
        CommonHelpers.addCountAndPutExtra(feed.sadCount, reactionList, likemembers, "reactionCount", reactionList);
        likemembers.putExtra("inital_reaction_type", type);

        parentActivity.isActivityPerformed = true;

        selectedPosition = feedsAdapter.getPositionByID(feedId);
        parentActivity.startActivityForResult(likemembers, 13);
    }

    /**
     * Opens details by feed.feedId rather than feed.id, and does nothing while the cache marks
     * that feed as updating. Before launch, the updating flag is cleared and the markFeedAsRead
     * hook is called with feed.id. isQuestion asks the details screen to focus on comments.
     */
    private void openFeedDetails(Feed feed, boolean isQuestion) {
        final String feedId = feed.feedId;
        feedID = feedId;
        if (!FeedsCache.getInstance().isUpdating(feedID)) {
            final Intent feedDetailsIntent = new Intent(parentActivity,  FeedDetailsView.class);
            feedDetailsIntent.putExtra("feedId", feedID);
            feedDetailsIntent.putExtra("focusComments", isQuestion);
            feedDetailsIntent.putExtra("fromTab", "");
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
            markFeedAsRead(feed.id);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(feedDetailsIntent, 13);
        }
    }
    /**
     * Haha reaction from the popup. A type of do adds the reaction and undo removes it; any other
     * type only closes the popup. reactionPopup must be non-null here.
     */
    private void handleHahaAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "Haha");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "Haha");
        }
    }
    /**
     * Opens the native idea screen when isLatestServer returns 1, and otherwise falls back to the
     * web view.
     */
    private void buttonClickForIdea(Feed feed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            final Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
            intent.putExtra("id", feed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            isFromOnActivityResult = true;
        } else {
            if (feed != null) {
                openFeedInWebView(feed);
            }
        }
    }


    /**
     * Counterpart of sendLikeFeed that removes a reaction of the given type, with the same list
     * lookup, redraw and offline toast.
     */
    private void sendUnlikeFeed(Feed feed, String reactionType) {
        Log.d("OLD FEED", feed.id);
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(feed)) {
                feed = feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feed.id);
                RequestUtility.sendUndoLikeFeedRequest(feed, parentActivity, reactionType);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }
    /**
     * Like action. Unlike the other reaction handlers, it checks the popup for null, so the row's
     * like button can call it too.
     */
    private void handleLikeAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        if(reactionPopup!=null)
            reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "Like");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "Like");
        }
    }
    private void buttonClickForIdeaCampaign(Feed feed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            String url;
            Intent intent;

            if (feed.detailsURL != null
                    && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                url = feed.detailsURL;
            } else
                url = CommonHelpers.newBuilder("https://").append(feed.detailsURL).toString();
            intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            CommonHelpers.putSubstringExtra(url, url.lastIndexOf("/") + 1, intent, "id");
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            isFromOnActivityResult = true;

        } else {
            if (feed != null) {
                openFeedInWebView(feed);
            }
        }
    }

    /**
     * Maps the picker's labels, which include Super Like split by a line break and HaHa, to the
     * handlers. Each handler gets a throwaway view tagged with the emoticon's action map. An
     * unknown label does nothing, and the popup is dismissed in every case.
     */
    @Override
    public void onSelectReaction(String reactionType, ReactionView.Emoticon emoticon) {
        View view = new View(parentActivity);
        switch (reactionType) {
            case "Like":
                view.setTag(emoticon.getActionMap());
                handleLikeAction(view);
                break;
            case "Super\nLike":
                view.setTag(emoticon.getActionMap());
                handleSuperLikeAction(view);
                break;
            case "HaHa":
                view.setTag(emoticon.getActionMap());
                handleHahaAction(view);
                break;
            case "Yay":
                view.setTag(emoticon.getActionMap());
                handleYayAction(view);
                break;
            case "Wow":
                view.setTag(emoticon.getActionMap());
                handleWowAction(view);
                break;
            case "Sad":
                view.setTag(emoticon.getActionMap());
                handleSadAction(view);
                break;

        }

        reactionPopup.dismiss();
    }

    /**
     * Yay reaction, with the same do and undo rule and the same need for a non-null popup as the
     * Haha handler.
     */
    private void handleYayAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "Yay");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "Yay");
        }
    }
    private void handleSuperLikeAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "SuperLike");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "SuperLike");
        }
    }
    private void handleWowAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "Wow");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "Wow");
        }
    }
    private void handleSadAction(View view) {
        HashMap<String, Object> params = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) params.get("feed");
        String actionType = (String) params.get("type");

        reactionPopup.dismiss();
        if (actionType.equalsIgnoreCase("do")) {
            sendLikeFeed(feed, "Sad");
        } else if (actionType.equalsIgnoreCase("undo")) {
            sendUnlikeFeed(feed, "Sad");
        }
    }

    /**
     * Opens the link at the given index in LinkShare; the index must lie within feedLinks.
     */
    private void openLink(int position) {
        final Intent intent = new Intent(parentActivity, LinkShare.class);
        intent.putExtra("link", feedLinks.get(position));
        parentActivity.isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Refreshes the Feeds
     */
    @Override
    public void onRefresh() {

        // Swipe refresh. When online, the request goes out only if the list's scroll offset is 0;
        // otherwise the spinner just stops. When offline, the spinner stops and the current list
        // is redrawn.
        if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {

            if (feedRecyclerView.getScrollY() == 0)
                refreshFeeds(false);
            else
                this.mSwipeRefreshLayout.setRefreshing(false);
        } else {
            this.mSwipeRefreshLayout.setRefreshing(false);
            buildFeedsList(false);
        }
    }


    /**
     * Sends a refresh when Cache.refreshFeedsRequestNotSent is set or the user asked for one. A
     * what 2, arg1 -130 message first shows the loading state through handleUI. isFooterRemoved is
     * cleared so older pages can load again. Returns quietly when detached.
     */
    protected void refreshFeeds(boolean userRefreshed) {
        if (Cache.refreshFeedsRequestNotSent || userRefreshed) {
            parentActivity = getParentActivity();
            if (parentActivity == null)
                return;
            {
                Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
                parentActivity.mHandler.sendMessage(message);
                RequestUtility.refreshFeeds(parentActivity,parentActivity.getApplicationContext());
            }
            isFooterRemoved = false;//to check if more older feeds can be requested
        }
    }

    /**
     * Returns the cached host, filling it from getActivity on first use; it can still be null when
     * detached.
     */
    private RecognitionListView getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (RecognitionListView) getActivity();
        }
        return parentActivity;
    }

    @Override
    public void gotFeedsList(int count, int status) {

    }

    /**
     * Redraws the list without the load-more error flag.
     */
    protected void updateUI() {
        buildFeedsList(false);
    }

    /**
     * Transaction result callback. It dismisses the progress dialog keyed 3. For request types
     * outside the handled set, it only posts the menu event, which is what 2 with arg1 -135 and
     * arg2 2. For handled types, it posts what 1 with the request type in arg1 and arg2 set to 3
     * on success or 4 on failure, then the menu event. The response is returned with isHandled set
     * where this class consumed it.
     */
    public MResponse cacheModified(MTransaction mTransaction) {

        ProgressDialogHandler.dismiss(parentActivity, "3");
        MResponse mResponse = mTransaction.mResponse;
        HashMap<String, Object> responseMap = mResponse.response;
        int requestType = mTransaction.requestType;


        if (parentActivity == null) {
            parentActivity = (RecognitionListView) getActivity();
        }

        // Request types 6, 7, 44, 84, 88, 99, 342, 367, 479 and 480 are handled below; any other
        // type is returned with isHandled untouched.
        if (requestType != 6 && requestType != 7 && requestType != 44 && requestType != 84 && requestType != 88
                && requestType != 99 && requestType != 342 && requestType != 367 && requestType != 479
                && requestType != 480) {
            if (parentActivity != null) {
                Handler handler = parentActivity.mHandler;
                if (handler != null) {
                    Message message = handler.obtainMessage(2, -135, 2);
                    parentActivity.mHandler.sendMessage(message);
                }
            }
            return (mResponse);
        }

        // Any handled result ends the pending page request, so paging can be tried again; the
        // error branch sets the flag back.
        isOlderFeedsRequested = false;

        if (!mResponse.isHandled) {
            Message message;
            if (!mResponse.isError) {
                // Type 480 gets a bare success message here and then, falling through, also the
                // general message carrying the response map built below.
                if (requestType == 480) {
                    Message responseMessage = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                    parentActivity.mHandler.sendMessage(responseMessage);
                }
                // Like type 480, these types also receive the general message built further down.
                if (requestType == 6 || requestType == 342) {
                    // A success result carries no error text.
                    Message responseMessage = parentActivity.mHandler.obtainMessage(1, requestType, 3, null);
                    parentActivity.mHandler.sendMessage(responseMessage);
                }

                // Type 367 sets result code 101 on the host and sends the success message text, if
                // the data map has one, as the message object. It returns without the final menu
                // event.
                if (requestType == 367) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    parentActivity.setResult(101);
                    String processType = "";
                    HashMap<String, Object> data = (HashMap<String, Object>) responseMap.get("data");
                    if (data != null && data.containsKey("success")) {
                        StringBuilder builder = CommonHelpers.newBuilder("");
                        processType = CommonHelpers.appendValue((HashMap) data.get("success"), "message", builder);
                    }
                    Message responseMessage = parentActivity.mHandler.obtainMessage(1, requestType, 3, processType);
                    parentActivity.mHandler.sendMessage(responseMessage);
                    return (mResponse);
                }
                // Types 88 and 99 pass the raw response map to handleUI, which for 88 shows the
                // hide dialog, and return early.
                if (requestType == 88 || requestType == 99) {
                    mResponse.isHandled = true;
                    Message responseMessage = parentActivity.mHandler.obtainMessage(1, requestType, 3, mTransaction.mResponse.response);
                    parentActivity.mHandler.sendMessage(responseMessage);
                    return (mResponse);
                }
                mResponse.isHandled = true;
                Handler handler = parentActivity.mHandler;
                // Type 7 sends success with no payload; every other success type falls through to
                // a message carrying the response map.
                if (requestType == 7) {
                    Message responseMessage = handler.obtainMessage(1, requestType, 3);
                    parentActivity.mHandler.sendMessage(responseMessage);
                    return (mResponse);
                }
                message = handler.obtainMessage(1, requestType, 3, responseMap);
            } else {
                // Failure path. Error code 1003 with error text suppresses the text, so handleUI
                // shows no toast for it. Paging is then blocked by marking the page as requested
                // and exhausted, and the Cache flags are reset so the next refresh may be sent.
                errorMessage = mResponse.errorString;
                String code = mResponse.code;
                if (code != null && code.trim().length() > 0 && mResponse.code.equalsIgnoreCase("1003")) {
                    if (mResponse.errorString != null) {
                        errorMessage = null;
                    }
                }

                code = mResponse.code;
                if (code != null && code.trim().length() > 0 && mResponse.code.equalsIgnoreCase("1003")) {
                    if (mResponse.errorString != null) {
                        errorMessage = null;
                    }
                }

                isOlderFeedsRequested = true;
                noMoreOlderFeeds = true;
                // Types 479 and 480 are consumed even on failure.
                if (requestType == 479 || requestType == 480) {
                    mResponse.isHandled = true;
                }
                if (requestType == 6 || requestType == 342) {
                    Message responseMessage = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
                    parentActivity.mHandler.sendMessage(responseMessage);
                }
                // Type 367 always shows an error, using the unavailable-details text when the
                // server gave none. A FEED_FLAGGED status additionally sends a success-style
                // message, so handleUI refilters the list.
                if (requestType == 367) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        errorMessage = getString(R.string.feed_details_unavailable);
                    }
                    Message responseMessage = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                    parentActivity.mHandler.sendMessage(responseMessage);
                    //Check for deleted post
                    if (mResponse.response.get("status") != null && mResponse.response.get("status").equals("FEED_FLAGGED")) {
                        Message flaggedMessage = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        parentActivity.mHandler.sendMessage(flaggedMessage);
                    }
                }
                // Types 7 and 88 are consumed, and the selected feed's updating flag is cleared so
                // that openFeedDetails will open it again.
                if (requestType == 7 || requestType == 88) {
                    mResponse.isHandled = true;
                    if (selectedFeed != null)
                        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                }
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;

                message = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
            }
            parentActivity.mHandler.sendMessage(message);
        }


        // Every handled type that did not return early ends with the options-menu refresh event.
        if (parentActivity != null) {
            Handler handler = parentActivity.mHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(2, -135, 2);
                parentActivity.mHandler.sendMessage(message);
            }
        }
        return (mResponse);
    }

    /**
     * Builds the Feeds List on UI
     */
    protected void buildFeedsList(boolean isErrorInLoadingMoreItems) {

        // Binds feedsList to the recycler. The first call creates the adapter with this fragment
        // in every listener slot, sets the empty-view text with the plural recognition name, and
        // attaches it. Later calls redraw any pending row, hand over the list again, set the
        // footer and refresh the whole adapter.
        if (_instance == null || _instance.get() == null)
            return;

        if (feedsAdapter == null) {
            feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler,_instance.get(),_instance.get(),_instance.get(),feedRecyclerView,_instance.get());
            UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout,parentActivity,null);
            feedsAdapter.setIsSearchView(false);
            feedRecyclerView.setAdapter(feedsAdapter);
            feedsAdapter.setChartValueSelectedListener(_instance.get());
            feedRecyclerView.setCacheManager(feedsAdapter);
            TextView textView = mainLayout.findViewById(R.id.empty_list_label);
            textView.setText(String.format(getString(R.string
                            .str_format_no_available),
                    ConfigurationCache.RecognitionPluralName));
        }
        else {
            // A pending single-row change is redrawn and cleared, and the full list is still
            // applied below, so rows added or removed meanwhile are not lost.
            if (selectedPosition != -1) {
                feedsAdapter.notifyItemChanged(selectedPosition);
                CommonHelpers.logWithValue(new StringBuilder().append("buildFeedsList() - selPosition "), selectedPosition, "FeedsList");
                selectedPosition = -1;
            }
            // The footer loading row is shown only when rows exist and paging has not been
            // reported finished.
            feedsAdapter.setFeedList(feedsList);
            if (feedsList.size() == 0 || isFooterRemoved) {
                feedsAdapter.setFooter(false);
            } else
                feedsAdapter.setFooter(true);
            feedsAdapter.setIsSearchView(false);
            feedsAdapter.setIsLoading(false);
            feedsAdapter.notifyDataSetChanged();
            Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
        }
        feedRecyclerView.setVisibility(View.VISIBLE);
        feedRecyclerView.requestFocus();
    }

    /**
     * Interprets messages posted to the host handler. what 1 carries a request result, with the
     * type in arg1 and the status in arg2, 3 for success and 4 for failure. what 2 carries a UI
     * event code in arg1. Anything not consumed here goes to the host's handleUIinParent,
     * including unknown events and a successful type 84 result; other what values are dropped.
     */
    public void handleUI(Message message) {

        int messageType = message.what;

        if (messageType == 1) {
            int requestType = message.arg1;
            // Types other than 479, 480 and 84 are handled in this block and never reach the
            // parent.
            if (requestType != 479 && requestType != 480 && requestType != 84) {
                // For type 44, a failure keeps the selected row so buildFeedsList redraws just
                // that row, while any other status clears it.
                if (requestType == 44) {
                    if (message.arg2 != 4)
                        selectedPosition = -1;
                } else if (requestType == 7 || requestType == 367) {
                    // Types 7 and 367 react only to success. Any text in the message is shown as a
                    // toast, the list is refiltered, and then it is rebuilt below.
                    if (message.arg2 != 3)
                        return;
                    if (message.obj != null && !CommonHelpers.newBuilder("").append(message.obj).toString().isEmpty()) {
                        MAToast.makeText(parentActivity, CommonHelpers.newBuilder("").append(message.obj).toString(), Toast.LENGTH_SHORT);
                    }
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                } else if (requestType == 88) {
                    // For type 88, the selected feed's updating flag is cleared. When the response
                    // reports success with a message, a dialog shows that message. Its button
                    // marks the feed read if unseen, deletes it from the cache, refilters and
                    // rebuilds the list.
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                    if (message.arg2 == 3 && message.obj != null) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        HashMap<String, Object> payload = (HashMap<String, Object>) message.obj;
                        if (payload.containsKey("success") && payload.containsKey("message")
                                && (Boolean) payload.get("success")) {

                            DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
                                try {
                                    if (selectedFeed.isUnseen)
                                        markFeedRead(selectedPosition);
                                    FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                    if (getParentActivity() != null) {
                                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                                    }
                                    buildFeedsList(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialogInterface.dismiss();
                            };

                            UiUtility.showHideFeedDialog(parentActivity, onClickListener, (String) payload.get("message"), selectedFeed.feedId, "3");
                        }
                    }
                    return;
                } else if (requestType == 99) {
                    // Type 99 only dismisses the progress dialog on success.
                    if (message.arg2 == 3 && message.obj != null) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        HashMap<String, Object> payload = (HashMap<String, Object>) message.obj;
                        if (payload.containsKey("success") && payload.containsKey("message")) {
                            boolean isSuccess = (Boolean) payload.get("success");
                        }
                    }
                    return;
                } else if (requestType == 6 || requestType == 342) {
                    // Types 6 and 342 always refilter. A failure rebuilds with the error flag, and
                    // a success with text shows it as a toast.
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    int arg2 = message.arg2;
                    if (arg2 == 4) {
                        buildFeedsList(true);
                    } else if (arg2 == 3 && message.obj instanceof String) {
                        String toastText = (String) message.obj;
                        if (toastText != null && toastText.trim().length() > 0 && (getParentActivity() != null)) {
                            MAToast.makeText(parentActivity, toastText, Toast.LENGTH_SHORT);
                        }
                    }
                    return;
                } else {
                    return;
                }
                buildFeedsList(false);
                return;
            }

            // From here on only types 479, 480 and 84 remain. A failure stops the loaders and
            // shows the text if there is any; without text, type 84 rebuilds with the error flag.
            int arg2 = message.arg2;
            if (arg2 == 4) {
                if (getParentActivity() != null && parentActivity.headerBar != null)
                    parentActivity.headerBar.hideProgressLoaderInUI();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                if (message.obj != null && message.obj instanceof String) {
                    String toastText = (String) message.obj;
                    if (toastText != null && toastText.trim().length() > 0 && (getParentActivity() != null)) {
                        MAToast.makeText(parentActivity, toastText, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                if (message.arg1 == 84)
                    buildFeedsList(true);
                return;
            }
            if (arg2 != 3)
                return;
            if (getParentActivity() != null && parentActivity.headerBar != null)
                parentActivity.headerBar.hideProgressLoaderInUI();
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            // A type 479 success rebuilds and checks the returned page's FEED_LIST for emptiness,
            // or the full list when no payload came; a type 480 success always checks the full
            // list.
            if (message.arg1 == 479) {
                buildFeedsList(false);
                if (message.obj != null)
                    setFooterText((HashMap<String, Object>) message.obj);
                else
                    setFooterString(feedsList);
                return;
            }
            if (message.arg1 == 480) {
                buildFeedsList(false);
                setFooterString(feedsList);
                return;
            }
            if (getParentActivity() == null)
                return;
        } else if (messageType == 2) {
            int eventType = message.arg1;
            // Event -168 stops the loaders, refilters and rebuilds with the error flag; nothing
            // happens without a header bar.
            if (eventType == -168) {
                if (getParentActivity() == null || parentActivity.headerBar == null)
                    return;
                parentActivity.headerBar.hideProgressLoaderInUI();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                setFeedListByFilter(parentActivity.selectedFilterPosition);
                buildFeedsList(true);
            } else if (eventType == -128) {
                // Event -128 scrolls to the position in the message object; a missing or wrongly
                // typed object is ignored.
                try {
                    feedRecyclerView.smoothScrollToPosition((Integer) message.obj);
                } catch (Exception e) {
                }
                return;
            } else if (eventType == -129) {
                // Event -129 is posted by update for pushes. When arg2 is 3, the pushed feed's
                // comments are sorted; then the list is refiltered and rebuilt. For example,
                // pushType 3 with feed id 12 sorts feed 12's comments, while pushType 1 only
                // rebuilds.
                if (_instance == null || _instance.get() == null)
                    return;
                if (message.arg2 == 3 && message.obj != null) {
                    String feedId = (String) message.obj;
                    Feed feed = FeedsCache.getInstance().getFeed(feedId);
                    if (feed != null)
                        Cache.sortFeedComments(feed.comments);
                }
                if (getParentActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                buildFeedsList(false);
                return;
            } else if (eventType == -130) {
                // Event -130, posted by refreshFeeds, shows the loading state. With the reload
                // prompt visible, it hides the empty view and, if rows exist, shows them with the
                // spinner running. Otherwise, existing rows are shown, or the recycler is hidden
                // and the large progress shown, unless the empty view is already visible, in which
                // case the large progress is hidden.
                if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                    if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null
                            && mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                        if (!feedsList.isEmpty()) {
                            feedRecyclerView.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(true);
                            return;
                        }
                    } else {
                        if (feedsList != null && !feedsList.isEmpty()) {
                            feedRecyclerView.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        feedRecyclerView.setVisibility(View.GONE);
                        if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
                                && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            return;
                        }
                    }
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                }
                return;
            } else if (eventType == -131) {
                // Event -131 comes from setFooterString. When the empty view is not showing, a
                // no-more-feeds toast appears and isFooterRemoved is set, so the footer goes away
                // on the next build.
                if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
                        && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
                    if (getParentActivity() != null)
                        MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                    isFooterRemoved = true;
                }
                return;
            } else if (eventType == -132 && feedsAdapter != null) {
                feedsAdapter.notifyDataSetChanged();
                return;
            } else if (eventType == -133) {
                // Event -133 updates the header's what's-new icon with the unread counts and
                // refreshes the bottom menu when it exists.
                if (getParentActivity() == null)
                    return;
                if (parentActivity.headerBar != null)
                    parentActivity.headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount,
                            MAConversationCache.convUnreadCount);
                if (getParentActivity().bottomMenuAdapter == null)
                    return;
                getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
                return;
            } else if (eventType == -134) {
                // Event -134 dismisses the login progress dialogs on success, and any exception
                // while dismissing is only logged.
                if (message.arg2 == 3) {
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
            } else if (eventType == -135) {
                // Event -135, sent after every handled result, refreshes the options menu.
                if (message.arg2 == 2 && getParentActivity() != null)
                    GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                return;
            } else if (eventType == -203) {
                if (feedsAdapter != null)
                    feedsAdapter.notifyDataSetChanged();
                return;
            } else if (eventType == -167) {
                // Event -167 is posted by gotPush for a type 8 push from the current user. It
                // rebuilds the menu drawer with true when the landing page is D and with false
                // otherwise.
                if (getParentActivity() != null) {
                    if (parentActivity.landingPage.equalsIgnoreCase("D"))
                        parentActivity.updateMenuDrawer(true);
                    else
                        parentActivity.updateMenuDrawer(false);
                }
                return;
            } else if (eventType == 403) {
                // Event 403 stops playing videos before redrawing all rows.
                if (getParentActivity() == null || feedsAdapter == null)
                    return;
                releasePlayers();
                feedsAdapter.notifyDataSetChanged();
                return;
            } else {
                if (getParentActivity() == null)
                    return;
            }
        } else {
            return;
        }
        parentActivity.handleUIinParent(message);
    }

    /**
     * Reopens ShareScreen for a row to be retried, chosen by feedType. FAV passes the
     * share-an-update filter, and WAL passes the target user id. Any type other than GRP is cast
     * to DirectMessage, so such a feed must be one. GRP is chosen by category: empty, RC or I. An
     * unknown GRP category, or a missing team for the empty category, returns without setting
     * isActivityPerformed.
     */
    protected void retryFeedRequest(Feed feed) {
        if (feed.feedType.equalsIgnoreCase("FAV")) {
            // share an update.
            Intent feedIntent = new Intent(parentActivity, ShareScreen.class);
            feedIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
            feedIntent.putExtra("feedId", feed.id);
            startActivity(feedIntent);

        } else if (feed.feedType.equalsIgnoreCase("WAL")) {
            Intent wallIntent = new Intent(parentActivity, ShareScreen.class);
            wallIntent.putExtra("shareValue", 203);
            wallIntent.putExtra("feedId", feed.id);
            wallIntent.putExtra("felixId", feed.toUserId);
            startActivity(wallIntent);

        } else if (!feed.feedType.equalsIgnoreCase("GRP")) {
            // dm
            DirectMessage dm = (DirectMessage) feed;

            Intent dmIntent = new Intent(parentActivity, ShareScreen.class);
            dmIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
            dmIntent.putExtra("feedId", dm.id);
            dmIntent.putExtra("isDirectMessage", true);
            dmIntent.putStringArrayListExtra("userIDList", dm.toUserIDList);
            startActivity(dmIntent);

        } else {
            // team share an update
            if (feed.category != null && feed.category.equalsIgnoreCase("")) {

                // The team must still be cached, and its id goes to the form as projectId.
                MModel team = MATeamsCache.getProject(feed.convId);

                if (team == null)
                    return;

                Intent teamIntent = new Intent(parentActivity, ShareScreen.class);
                teamIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                teamIntent.putExtra("feedId", feed.id);
                teamIntent.putExtra("projectId", team.id);
                startActivity(teamIntent);
            } else if (feed.category != null && feed.category.equalsIgnoreCase("RC")) {
                Intent rcIntent = new Intent(parentActivity, ShareScreen.class);
                rcIntent.putExtra("FILTER_STRING", getString(R.string.str_give_recognition));
                rcIntent.putExtra("feedId", feed.id);

                // Check if projectID exists or not
                if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
                    MModel project = MATeamsCache.getProject(feed.convId);
                    if (project != null) {
                        rcIntent.putExtra("projectId", project.id);
                    }
                }
                startActivity(rcIntent);
            } else if (feed.category != null && feed.category.equalsIgnoreCase("I")) {
                Intent createIdeaIntent = new Intent(parentActivity, ShareScreen.class);
                createIdeaIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                createIdeaIntent.putExtra("feedId", feed.id);
                startActivity(createIdeaIntent);
            } else {
                return;
            }

        }
        parentActivity.isActivityPerformed = true;
    }

    /**
     * Records the vote locally before the server answers. A comment row from the current user goes
     * first in feed.comments, the comment count rises, yourVote is set and each chosen option's
     * count is raised. The POST to feeds/id/comment.json uses request type 129 and carries
     * comment, option ids, session id and feed id in that order. The row is redrawn. A null feed
     * does nothing.
     */
    protected void sendVoteRequest(String optionID, String comment, Feed feed) {
        if (feed != null) {
            final String[] params = new String[4];
            params[0] = comment;
            params[1] = CommonHelpers.concat("", optionID);
            params[2] = Engage.sessionId;
            params[3] = feed.id;
            final Comment rowObj = new Comment("", comment, Engage.myName, "Android",
                    CommonHelpers.appendString(new StringBuilder(), ""), Engage.felixId);
            if (Engage.myUser != null) {
                String imageURL = Engage.myUser.imageUrl;
                if (imageURL != null)
                    rowObj.senderImgURL = imageURL;
            }
            rowObj.senderImgURL = Utility.convertToHDImage(rowObj.senderImgURL);
            rowObj.optionID = optionID;
            rowObj.createdAt = rowObj.updatedAt;
            feed.comments.insertElementAt(rowObj, 0);
            feed.commentCount++;

            // increment the vote count
            feed.yourVote = optionID;
            // The comma-separated IDs each add one vote locally. For example, "2,5" raises options
            // 2 and 5 by one. An ID missing from the map starts from zero.
            Vector<String> optionsList = Utility.decodeString(optionID, ",");

            for (int i = 0; i < optionsList.size(); i++) {
                // Each id must be numeric or parseInt throws; the counts map is keyed by the
                // parsed Integer.
                int optionValue = Integer.parseInt(CommonHelpers.newBuilder("").append((Object) optionsList.get(i)).toString());

                // The votes vs indexes are stored in this map
                // So, auto increment the voteValue in the UI
                Integer votes = feed.pollOptionsValuesMap.get(optionValue);
                feed.pollOptionsValuesMap
                        .put(optionValue, votes == null ? 1 : votes + 1);
            }

            String url = CommonHelpers.appendAndBuild(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/"), feed.id, "/comment.json");
            final Transaction newTransaction = new Transaction(1,
                    "POST", url, Utility.getCookie(),
                    129, params, Cache.responseHandler,
                    parentActivity, rowObj, 1);
            TransactionQManager.getInstance().addRoRToQueue(newTransaction);

            notifyPosition(selectedPosition);
            selectedPosition = -1;

        }
    }

    /**
     * Reloads when the team filter differs from the one last refreshed. It does nothing without a
     * view or when lastRefresh is null. Otherwise it starts the spinner, forces the refresh,
     * reopens paging and records the new filter.
     */
    public void teamChangeRefresh() {
        String strCheck = Cache.selectedFilterTeam.toString();
        if (lastRefresh == null || strCheck.equalsIgnoreCase(lastRefresh) || getView() == null)
            return;
        mSwipeRefreshLayout.setRefreshing(true);

        refreshFeeds(true);
        isOlderFeedsRequested = false;
        isFooterRemoved = false;
        lastRefresh = strCheck;
    }

    /**
     * Opens details for feedID when selectedFeed has a positive feedId; feedID must already have
     * been set for that feed, as saveSelectedFeedState does.
     */
    protected void openDetailsView() {
        if (Integer.parseInt(selectedFeed.feedId) > 0) {
            final Intent feedDetailsIntent = new Intent(parentActivity,  FeedDetailsView.class);
            feedDetailsIntent.putExtra("feedId", feedID);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(feedDetailsIntent, 13);
        }
    }

    /**
     * Asks before deleting selectedFeed. On OK, the feed is marked updating, a progress dialog
     * keyed 3 is shown, which cacheModified dismisses, and the delete request is sent. Choosing No
     * just closes the dialog.
     */
    private void handleDeleteFeed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectedPosition = -1;
                ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
                RequestUtility.sendDeleteFeedRequest(selectedFeed, parentActivity);
            }
        });

        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Reads the returned page under data.FEED_LIST. A missing map or key leaves null, which
     * setFooterString treats as an empty page.
     */
    protected void setFooterText(final HashMap<String, Object> eventMap) {
        ArrayList feedsList = null;
        try {
            HashMap<String, Object> data = (HashMap<String, Object>) eventMap.get("data");
            if (data != null)
                feedsList = (ArrayList) data.get("FEED_LIST");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        setFooterString(feedsList);
    }

    /**
     * Resets noMoreOlderFeeds. For a null or empty page it then blocks further paging and posts
     * event -131 so handleUI can drop the footer. A page with rows leaves the pending flag as it
     * was.
     */
    public void setFooterString(final ArrayList feedsList) {
        noMoreOlderFeeds = false;
        if (feedsList == null || feedsList.size() == 0) {
            isOlderFeedsRequested = true;
            noMoreOlderFeeds = true;
            Message message = parentActivity.mHandler.obtainMessage(2, -131, -131);
            parentActivity.mHandler.sendMessage(message);
        }
    }

    /**
     * Push callback. Maps that are empty or lack pushType are ignored, and any typed push resets
     * the auto-login counter. Types 1 to 5, 13 and 14 post a -129 refresh event and update the
     * host's notification list. Type 8 posts -167 only when its from field equals the current
     * user's id.
     */
    @Override
    public void gotPush(HashMap pushDataMap) {

        if (pushDataMap == null || pushDataMap.size() <= 0)
            return;

        if (!pushDataMap.containsKey("pushType"))
            return;

        Engage.autoLoginCounter = 0;

        final int pushType = (Integer) pushDataMap.get("pushType");
        switch (pushType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 13:
            case 14:
                update(pushDataMap);
                parentActivity.updateNotificationList(pushType);
                break;
            case 8:
                if (pushDataMap.get("from") != null
                        && CommonHelpers.appendValue(pushDataMap, "from", CommonHelpers.newBuilder("")).equals(Engage.felixId)) {
                    Message message = parentActivity.mHandler.obtainMessage(2, -167, -167);
                    parentActivity.mHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts event -129 with the push type in arg2 and the feed id, or null, as the object;
     * handleUI sorts comments only when arg2 is 3. A missing pushType becomes -1.
     */
    protected void update(HashMap pushDataMap) {
        if (pushDataMap == null || pushDataMap.size() <= 0)
            return;
        int pushType = pushDataMap.get("pushType") != null ? (Integer) pushDataMap.get("pushType") : -1;
        String feedId = pushDataMap.get("feedId") != null ? CommonHelpers.appendValue(pushDataMap, "feedId", CommonHelpers.newBuilder("")) : null;

        Message message = parentActivity.mHandler.obtainMessage(2, -129, pushType, feedId);

        parentActivity.mHandler.sendMessage(message);


    }

    /**
     * Forces for the Refresh of the Feeds
     */
    protected void forceRefresh() {
    }

    /**
     * Hook with no behaviour in this class.
     */
    protected void handleMarkAsReadRequest() {
    }

    /**
     * Marks selectedFeed read, not the feed at position; position is only the row to redraw. It
     * sends the read request with from 9, clears isUnseen, calls the markFeedAsRead hook and
     * records the feed in FeedsCache.unreadFeedsList. When filter 0 is active, it also calls
     * forceRefresh. selectedFeed must be set.
     */
    private void markFeedRead(int position) {
        final Hashtable<String, Object> mOtherParams = new Hashtable<>();
        mOtherParams.put("from", 9);
        mOtherParams.put("isDirectMessage", false);
        mOtherParams.put("fromTab", "");

        RequestUtility.sendMarkFeedAsReadRequest(parentActivity,parentActivity,selectedFeed.id,mOtherParams);
        selectedFeed.isUnseen = false;
        markFeedAsRead(selectedFeed.id);
        notifyPosition(position);

        FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed == null ? "" : selectedFeed);
        if (parentActivity.selectedFilterPosition == 0)
            forceRefresh();
    }
    /**
     * Hook called with a feed id after a feed is marked read or opened; it is empty here.
     */
    public void markFeedAsRead(String feedID){

    }
    /**
     * Redraws one row, or every row for -1, and does nothing before the adapter exists.
     */
    protected void notifyPosition(final int position) {
        if (feedsAdapter != null) {
            if (position != -1) {
                feedsAdapter.notifyItemChanged(position);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Load-more callback from the recycler; it applies the same pending-request guard as
     * handleOlderFeedsRequest.
     */
    @Override
    public void onLoadMore() {
        handleOlderFeedsRequest();
    }

    /**
     * Requests the next page unless one is pending. The flag is set before anything else, so with
     * a null list or one at the cap nothing is sent and later calls stay blocked until something
     * clears the flag. Otherwise the last row's updatedAt keys the request, or an empty string for
     * an empty list.
     */
    protected void handleOlderFeedsRequest() {

        if (isOlderFeedsRequested)
            return;

        isOlderFeedsRequested = true;

        if (feedsList == null)
            return;

        int listSize = feedsList.size();
        listSize = listSize > 0 ? listSize : 0;

        if (listSize < MAX_FEEDS_LIST_SIZE) {

            final String lastUpdated_at = (listSize != 0) ? this.feedsList.get(listSize - 1).updatedAt : "";
            sendOldFeedsRequest(listSize, lastUpdated_at);
        }
    }

    /**
     * Hook called with the host's selected filter position before rebuilds; it is empty here.
     */
    protected void setFeedListByFilter(int selectedFilterPosition){}

    /**
     * Replaces the contents of feedsList in place; a null list leaves the current rows.
     */
    protected void setFeedsList(ArrayList<Feed> list) {
        if (feedsList == null) {
            feedsList = new ArrayList<>();
        }
        if (list != null) {
            feedsList.clear();
            feedsList.addAll(list);
        }
    }

    /**
     * Stops the spinner only when the reload prompt exists but is hidden, data is available and a
     * refresh may be sent. The header loader is hidden every time, so headerBar must exist.
     */
    protected void setFeedsListState() {
        if (mainLayout.findViewById(R.id.click_to_reload) != null
                && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE && Cache.isDataAvailable()
                && (mSwipeRefreshLayout == null || Cache.refreshFeedsRequestNotSent) && mSwipeRefreshLayout != null
                && Cache.refreshFeedsRequestNotSent
                && _instance.get() instanceof BaseRecognitionFeedListFragment) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        parentActivity.headerBar.hideProgressLoaderInUI();
    }

    /**
     * Long press on a row. It selects the row's feed and position, saves the menu state and
     * collects the links in the row's text for the view-link item. http links are kept whole,
     * while tel and mailto links lose everything up to the first colon, so tel:100 becomes 100.
     * Any failure is logged and may leave the selection partly set.
     */
    public void onLongRecyclerItem(View view , int position) {
        Log.d("FeedsList", "ItemLongClick :: " + view.getId());
        selectedViewId = view.getId();
        feedLinks = null;

        try {
            Log.d("FeedsList", "ItemLongClick :: position " + position);
            selectedFeed = feedsList.get(position);
            selectedPosition = position;
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);

            saveSelectedFeedState();

            TextView feedTextView = view.findViewById(R.id.feed_txt);
            if (feedTextView != null) {
                URLSpan[] linksSpans = feedTextView.getUrls();
                if (linksSpans.length > 0) {
                    feedLinks = new ArrayList<>();
                    for (URLSpan urlSpan : linksSpans) {
                        String urlStr = urlSpan.getURL();
                        if (urlStr.contains("http")) {
                            feedLinks.add(urlStr);
                        } else if (urlStr.contains("tel") || urlStr.contains("mailto")) {
                            feedLinks.add(urlStr.substring(urlStr.indexOf(":") + 1));
                        }
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the menu for selectedFeed once onLongRecyclerItem has set it. Nothing is added for
     * non-positive ids or while the host is updating. With a saved heading and view id, it adds
     * these item ids: 1 comment or join, 2 view link, 4 delete, 5 add as task, 6 copy link, 7
     * watch or unwatch, 10 view by category, 11 view task and 14 flag. Item 13, mark as read, is
     * added for unseen feeds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (selectedFeed == null)
            return;

        if (Integer.parseInt(selectedFeed.id) <= 0 || parentActivity.isUpdating)
            return;

        if (selectedViewId != -1 && menuHeading != null) {

            menu.setHeaderTitle(menuHeading);

            // The comment item is skipped for LST feeds and for blank, O, QZ or SU categories.
            // Subcategory H gets the join label, and category RC gets the answer label.
            if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty() &&
                    !selectedFeed.feedType.equals("LST") &&
                    !selectedFeed.category.equalsIgnoreCase("O") &&
                    !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {

                int menuName;
                String strMenuName;
                if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H")) {
                    menuName = R.string.str_join;
                    strMenuName = getString(menuName);
                } else {
                    menuName = R.string.str_comment_like;
                    strMenuName = getString(menuName);
                    if (selectedFeed.category.equalsIgnoreCase("RC")) {
                        menuName = R.string.str_answer_like;
                        strMenuName = getString(menuName);
                    }
                }
                menu.add(0, 1, 0, strMenuName);
            }

            if (feedLinks != null && feedLinks.size() > 0)
                menu.add(0, 2, 1, getString(R.string.str_view_link));

            if (Utility.canDeleteFeed(selectedFeed)) {
                menu.add(0, 4, 2, getString(R.string.str_delete));
            }

            if(Utility.shouldAddAsTask(selectedFeed))
                menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));

            if (selectedFeed.mLink !=null && selectedFeed.mLink.length() != 0)
                menu.add(0, 6, 4, getString(R.string.str_get_link));

            // Newer servers get the unwatch-it label and older ones the plain unwatch label.
            if(selectedFeed.isWatched)
                menu.add(0, 7, 5, (Utility.isServerVersionLatest(parentActivity) ? R.string.str_dm_unwatch_it : R.string.unwatch));
            else
                menu.add(0, 7, 5, getString(R.string.str_watch));

            {
                String title = "";

                // Category letters W, P, G, I, S and C map to a view label under item 10, and
                // onContextItemSelected tells them apart by title.
                if (selectedFeed.category != null) {
                    if (selectedFeed.category.equals("W"))
                        title = getString(R.string.view_wiki);
                    if (selectedFeed.category.equals("P"))
                        title = getString(R.string.view_post);
                    if (selectedFeed.category.equals("G"))
                        title = getString(R.string.view_blog);
                    if (selectedFeed.category.equals("I"))
                        title = getString(R.string.view_idea);
                    if (selectedFeed.category.equals("S"))
                        title = getString(R.string.view_idea_camp);
                    if (selectedFeed.category.equals("C"))
                        title = getString(R.string.view_page);

                    if (title.length() != 0)
                        menu.add(0, 10, 10, title);
                }
            }

            if (selectedFeed.category != null && selectedFeed.category.equals("T"))
                menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));

            if (Utility.canAddAsFlagFeed(selectedFeed,parentActivity))
                menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
        }

        if (selectedFeed.isUnseen)
            menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
    }

    /**
     * Runs the picked item for selectedFeed. A null feed or a non-positive feedId goes straight to
     * the default handling. Item 10 checks the title to choose between idea, idea campaign and the
     * reader view.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (selectedFeed == null || Integer.parseInt(selectedFeed.feedId) <= 0)
            return super.onContextItemSelected(item);

        switch (item.getItemId()) {

            case 1:
                openDetailsView();
                break;

            case 2:
                showLinkChooser();
                break;

            case 4:
                handleDeleteFeed();
                break;
            case 5:
                openCreateTask();
                break;
            case 6:
                copyFeedLink();
                break;
            case 7:
                if (Utility.isServerVersionLatest(parentActivity)) {
                    watchCategory = (selectedFeed.isWatched ? "N" : "U");
                    toggleWatchFeed();
                } else {
                    showWatchCategoryDialog();
                }
                break;

            case 10:
                if (item.getTitle().equals(getString(R.string.view_idea))) {
                    buttonClickForIdea(selectedFeed);
                } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                    buttonClickForIdeaCampaign(selectedFeed);
                } else {
                    openReaderPostDetail();
                }
                break;
            case 11:
                openAdvancedTaskDetails(selectedFeed);
                break;

            // Opens feedAdditionalInfoUrl in a browser, or shows a page-not-available toast when
            // it is empty.
            case 12:
                String additionLink = selectedFeed.feedAdditionalInfoUrl;
                if (additionLink != null && additionLink.length() != 0) {
                    parentActivity.isActivityPerformed = true;
                    Utility.launchRequestInBrowser(parentActivity,additionLink);
                } else
                    MAToast.makeText(parentActivity.getApplicationContext(), this.getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
                break;
            case 13:
                markFeedRead(selectedPosition);
                break;
            case 14:
                UiUtility.handleFlagThisFeed(parentActivity,"3",selectedFeed.feedId,parentActivity,selectedFeed.convId);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Takes the task id from the last path segment of feedAdditionalInfoUrl, stopping at the last
     * question mark. For example, .../tasks/55?tab=2 and .../tasks/55 both give 55, and a null URL
     * gives an empty id.
     */
    private void openAdvancedTaskDetails(Feed feed) {

        String additionalInfoUrl = feed.feedAdditionalInfoUrl;
        String urlTaskId = "";
        if (additionalInfoUrl != null) {
            int startIndex;
            int endIndex;
            if (additionalInfoUrl.contains("?")) {
                int index1 = additionalInfoUrl.lastIndexOf('/') + 1;
                int index2 = additionalInfoUrl.lastIndexOf('?');
                startIndex = index1;
                endIndex = index2;
            } else {
                startIndex = additionalInfoUrl.lastIndexOf('/') + 1;
                endIndex = additionalInfoUrl.length();
            }

            urlTaskId = additionalInfoUrl.substring(startIndex, endIndex);

        }
        final Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
        intent.putExtra("task_id", "" + urlTaskId);
        intent.putExtra("FROM_LINK", true);
        parentActivity.isActivityPerformed = true;
        startActivity(intent);
        isFromOnActivityResult=true;
    }

    /**
     * Handles items of the more-options dialog. Each item's tag is the string resource id of its
     * option, and it is compared with the known ids. The dialog closes before the action runs, and
     * an unknown id does nothing.
     */
    private class MoreOptionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            final int selectedOption = (int) view.getTag();
            if (selectedOption == R.string.str_join || selectedOption == R.string.str_answer_like
                    || selectedOption == R.string.str_comment_like) {
                muteOptionsDialog.dismiss();
                openDetailsView();
            } else if (selectedOption == R.string.str_view_link) {
                muteOptionsDialog.dismiss();
                showLinkChooser();
            } else if (selectedOption == R.string.str_delete) {
                muteOptionsDialog.dismiss();
                handleDeleteFeed();
            } else if (selectedOption == R.string.str_add_a_task) {
                muteOptionsDialog.dismiss();
                openCreateTask();
            } else if (selectedOption == R.string.view_wiki || selectedOption == R.string.view_post
                    || selectedOption == R.string.view_blog || selectedOption == R.string.view_page) {
                muteOptionsDialog.dismiss();
                openReaderPostDetail();
            } else if (selectedOption == R.string.view_task) {
                muteOptionsDialog.dismiss();
                openAdvancedTaskDetails(selectedFeed);
            } else if (selectedOption == R.string.view_idea) {
                muteOptionsDialog.dismiss();
                buttonClickForIdea(selectedFeed);
            } else if (selectedOption == R.string.view_idea_camp) {
                muteOptionsDialog.dismiss();
                buttonClickForIdeaCampaign(selectedFeed);
            } else if (selectedOption == R.string.str_flag_this_feed) {
                muteOptionsDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity,"3",selectedFeed.feedId,parentActivity,selectedFeed.convId);
            } else if (selectedOption == R.string.str_hide_feed) {
                // Hide feed: clears the selected row, marks the feed updating, shows a progress
                // dialog keyed 3 and sends the hide request for selectedFeed.
                muteOptionsDialog.dismiss();
                selectedPosition=-1;
                ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
                RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
            }
        }

    }

    /**
     * When colleague data arrives, this posts event -132 so the rows redraw through the host
     * handler. Nothing is posted before the adapter exists.
     */
    @Override
    public void gotColleagueDetails() {
        try {
            if (feedsAdapter != null) {
                Message message = parentActivity.mHandler.obtainMessage(2, -132, -132);
                parentActivity.mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on a control tagged with a Feed opens the reaction picker for that feed,
     * anchored to the view, and consumes the press. Views without a Feed tag return false so the
     * press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof Feed) {
            reactionPopup = UiUtility.showAddaReactionDialog((Feed) v.getTag(), parentActivity, this);
            if (reactionPopup != null  && reactionPopup.isShowing()) {
                reactionPopup.dismiss();
            } else {
                reactionPopup.showOnAnchor(v, 1, 3, true);
            }
            return true;
        } else return false;
    }
    /**
     * Turns selectedFeed into a new task, using its message as the title and its conversation id
     * as the project when present. Guest users get a not-authorized toast instead.
     */
    private void openCreateTask() {
        if (Engage.isGuestUser) {
            MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            return;
        } else {
            final Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
            intent.putExtra("feed_to_task", true);
            intent.putExtra("feed_title", selectedFeed.feedMessage);
            intent.putExtra("feed_id", selectedFeed.id);
            if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0)
                intent.putExtra("createTaskForProjectID", selectedFeed.convId);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * Sends an RSVP for the event with the dialog's comment; response 0 is Y and any other value
     * is N. Nothing is sent when the answer equals the current feedEventRSVPValue. The previous
     * value travels in the transaction's map, and the POST goes to the event's rsvp endpoint as
     * request type 130. The feed and its row update at once.
     */
    private void sendEventRsvp(Feed feed, int response) {

        String responseValue = "Y";
        if (response != 0) {
            responseValue = "N";
        }
        String comment = ((EditText) rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();

        if (!responseValue.equalsIgnoreCase(feed.feedEventRSVPValue)) {

            final String[] params = new String[4];
            params[0] = CommonHelpers.newBuilder("").append(Engage.felixId).toString();
            params[1] = responseValue;
            params[2] = comment;
            params[3] = feed.id;
            HashMap<String, Object> valueMap = new HashMap<>();
            valueMap.put("feed_event_status", feed.feedEventRSVPValue);
            final StringBuilder builder = new StringBuilder();
            builder.append("https://").append(Engage.domain).append(".").append(Engage.url).append("/api/events/");
            String strURL = CommonHelpers.appendAndBuild(builder, feed.feedEventID, "/rsvp.json");
            final Transaction transaction = new Transaction(1, "POST", strURL, Utility.getCookie(),
                    130, params, Cache.responseHandler, parentActivity, valueMap, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            feed.feedEventRSVPValue = Utility.decodeUnicode(responseValue);
            notifyPosition(selectedPosition);
        }

    }
    /**
     * Releases every player that the recycler container reports as playing.
     */
    private  void releasePlayers() {
        for (ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
            player.release();
        }
    }
}
