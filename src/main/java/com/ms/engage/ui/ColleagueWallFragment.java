/*
 * Shows one colleague's wall of feeds inside a ColleagueProfileView host, as a swipe-to-refresh
 * recycler over the shared list FeedsCache.colleaguesFeedsList. Taps, long presses, context and
 * more-options menus, reactions, polls, RSVPs and watch categories go through onClick and private
 * helpers. Each helper either opens another screen or queues a server request (through
 * RequestUtility or TransactionQManager) and then redraws with refreshFeedList. Server replies
 * reach cacheModified, which posts Messages to the host's mHandler with what 1, the request type
 * in arg1 and 3 for success or 4 for failure in arg2; handleUI reads Messages of that shape to
 * update progress views and the list. A click or long press must set selectedFeed, selectedFeedId
 * and menuHeading before a menu action reads them, and olderFeedsLoading/olderFeedsFailed gate the
 * paging requests.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Implements many listener interfaces so that one instance can be handed to the adapter, popups
 * and dialogs as the receiver of clicks, long clicks, scrolling, refresh, load-more, pie-chart
 * selection and reaction picks.
 */
public class ColleagueWallFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {

    public static final String TAG = ColleagueWallFragment.class.getSimpleName();
    /**
     * Taken from the host's colleague field when the view is created and again in onStart if still
     * null. Its id goes into every wall request; requestColleagueWall sends "" when it is null,
     * but handleOlderFeedsRequest and sendOldFeedsRequest read its id directly and so need it set.
     */
    private EngageUser colleagueUser;
    /**
     * Title for the context menu and the more-options dialog, copied from the selected feed's name
     * on a long press or more-action tap; onCreateContextMenu adds no items while it is null.
     */
    private String menuHeading;
    private String selectedFeedId;
    /**
     * Snapshot of the selected feed's isUpdating flag, taken when a feed is selected. While it is
     * true, onCreateContextMenu builds no menu and openFeedDetails opens nothing.
     */
    private boolean selectedFeedUpdating = false;
    /**
     * View id or adapter row id of the last long-pressed item; the value -1 marks the footer row
     * and suppresses the context menu.
     */
    private long contextItemId;
    private Feed selectedFeed;

    /**
     * True while an older-feeds page is in flight, and left true after a failed or empty page;
     * handleOlderFeedsRequest sends nothing while it is set, so scrolling to the end cannot stack
     * requests.
     */
    private boolean olderFeedsLoading;
    /**
     * Set together with olderFeedsLoading after a failed or empty page; a tap on the footer row
     * (onItemClick with id -1) may then retry even though olderFeedsLoading is still true.
     */
    private boolean olderFeedsFailed;
    private Dialog watchCategoryDialog;
    /**
     * One-letter watch code chosen by the toggle or the category dialog: "I", "U", "F", "R" or "N"
     * for unwatch. updateWatchStatus compares it with the feed's current subcategory.
     */
    private String watchCategory;
    private Dialog deleteFeedDialog;
    private LinearLayout wallView;
    /**
     * Cached host activity; getParentActivity and onAttach fill it lazily from getActivity().
     */
    private ColleagueProfileView hostActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView feedListRecycler;
    /**
     * Set when the "no more feeds" notice (what 2, arg1 -131) arrives; refreshFeedList then hides
     * the load-more footer.
     */
    private boolean noMoreFeeds;
    private Dialog moreOptionsDialog;
    private Dialog rsvpDialog;
    private RelativePopupWindow reactionPopup;
    private FeedsListRecyclerAdapter feedsAdapter;
    /**
     * Weak reference to this fragment, passed to the adapter, dialogs and popups as their
     * listener.
     */
    private WeakReference<ColleagueWallFragment> fragmentRef;
    private Dialog voteDialog;
    /**
     * Copied from ColleagueProfileView.felixId when the view is created. Wall replies carry this
     * id as the last request parameter, and cacheModified acts only on replies whose id matches
     * it, so replies for another colleague's wall are ignored.
     */
    private String currentFelixId = "";
    /**
     * Links harvested from the long-pressed feed's text, or supplied by the more-action tag. http
     * links are kept whole; tel and mailto links lose everything up to the first ':'.
     */
    private List<String> feedLinks = null;
    /**
     * Set by onActivityResult when the user returns from a detail screen; onStart then keeps the
     * cached list and skips the reload, so the scroll position and local edits survive the round
     * trip.
     */
    public boolean isFromDetails = false;
    /**
     * Query suffix built by requestColleagueWall from the host's wallFilterPosition. Older-feed
     * requests reuse it so that later pages keep the same filter as the first one.
     */
    String filterQuery = "";

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ColleagueWallScreen", "onCreate() - ");

        // Created first so the reference exists before anything hands this fragment out as a
        // listener.
        fragmentRef = new WeakReference<>(this);
        wallView = (LinearLayout) inflater.inflate(R.layout.colleague_wall_layout, null, false);
        hostActivity = getParentActivity();

        colleagueUser = hostActivity.colleague;

        // A snapshot of the static field; a later change to ColleagueProfileView.felixId is not
        // seen by this fragment until its view is recreated.
        currentFelixId = ColleagueProfileView.felixId;

        {
            swipeRefreshLayout = wallView.findViewById(R.id.feed_list_swipe_to_refresh);
            swipeRefreshLayout.setOnRefreshListener(this);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, hostActivity);
        }

        {
            feedListRecycler = wallView.findViewById(R.id.feed_list_recycler);
            // The decoration is given the empty-list label id and the swipe layout, so the empty
            // state can be tied to this recycler.
            UiUtility.setRecyclerDecoration(feedListRecycler, R.id.empty_list_label, hostActivity, swipeRefreshLayout);
        }

        return wallView;
    }

    @Override
    public void startActivity(Intent intent) {
        boolean didLinkify = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String referrer = intent.getStringExtra("com.android.browser.application_id");

            if (TextUtils.equals(getParentActivity().getApplicationContext().getPackageName(), referrer)) {
                didLinkify = new LinkifyWithMangoApps(getParentActivity(), intent).handleLinkifyText();
                if (didLinkify) {
                    markActivityPerformed();
                }
            }
        }

        if (!didLinkify) {
            super.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("ColleagueWallScreen", "onDestroy() - ");
        feedsAdapter = null;
        feedsAdapter = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy() - " + Runtime.getRuntime().freeMemory());
    }

    @Override
    public void onClick(View aView) {
        int id = aView.getId();

        Intent intent;
        // Opens FeedDetailsView ready for a new comment. Request code 13 makes onActivityResult
        // set isFromDetails, so onStart keeps the list instead of reloading it.
        if (id == R.id.comment_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;
            Feed feed = (Feed) aView.getTag();
            intent = new Intent(getParentActivity(), FeedDetailsView.class);
            intent.putExtra("feedId", feed.id);
            intent.putExtra("forCommentEntry", true);
            markActivityPerformed();
            getParentActivity().startActivityForResult(intent, 13);
        } else if (id == R.id.like_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // intCategory 6 opens details with comments focused; 3 sends an "ALL" like and marks
            // the feed liked locally before redrawing; 4, or any acknowledged feed, is marked read
            // if unseen and liked once; every other category toggles a Like reaction.
            if (feed.intCategory == 6) {
                openFeedDetails(feed.id, true);
            } else if (feed.intCategory == 3) {
                likeFeed(feed, "ALL");
                feed.isLiked = true;
                refreshFeedList();
            } else if (feed.intCategory == 4 || feed.isAcked) {
                if (feed.isUnseen) {
                    selectedFeed = feed;
                    markFeedAsRead(-1);
                }
                if (!feed.isLiked) {
                    likeFeed(feed, "ALL");
                }
            } else {
                // A throwaway View carries the same tag map shape (feed plus "do" or "undo") that
                // reaction action views carry, so handleLikeReaction can be reused unchanged.
                View view = new View(hostActivity);
                Feed mFeed = (Feed) aView.getTag();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("feed", mFeed);
                map.put("type", feed.isLiked ? "undo" : "do");
                view.setTag(map);
                handleLikeReaction(view);
            }
        } else if (id == R.id.edit_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // Opens ShareScreen with share value 217 and the current message text so the feed can
            // be edited; the result returns with request code 13.
            intent = new Intent(getParentActivity(), ShareScreen.class);
            intent.putExtra("shareValue", 217);
            intent.putExtra("feedId", feed.id);
            intent.putExtra("data", feed.feedMessage);
            intent.putExtra("isDirectMessage", false);
            intent.putExtra("isProject", false);
            intent.putExtra("isColleague", true);
            markActivityPerformed();
            getParentActivity().startActivityForResult(intent, 13);
        } else if (id == R.id.feed_txt || id == R.id.feed_status_outer_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;
            // Opens by feedId; other branches open by feed.id.
            String feedId = ((Feed) aView.getTag()).feedId;
            openFeedDetails(feedId, false);
        } else if (id == R.id.view_post_btn || id == R.id.badge_img || id == R.id.postPreviewImage) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();

            // Feeds whose feedId is zero or negative do nothing here. The id is parsed with
            // Integer.parseInt outside any try block, so a non-numeric feedId throws
            // NumberFormatException.
            if (Integer.parseInt(feed.feedId) > 0) {
                // These categories get a dedicated viewer in the switch below; any other category,
                // or a null one, opens plain feed details.
                if (feed.category != null && (feed.category.equals("P") || feed.category.equals("C") || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S") || feed.category.equals("TR") || feed.category.equals("T"))) {
                    if (fragmentRef == null || fragmentRef.get() == null)
                        return;

                    String postUrl;
                    if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                        postUrl = feed.detailsURL;
                    } else {
                        postUrl = "https://" + feed.detailsURL;
                    }

                    // With no network the feed is neither selected nor marked read, but the viewer
                    // below still opens.
                    if (Utility.isNetworkAvailable(getContext())) {
                        selectedFeed = feed;
                        if (feed.isUnseen) {
                            markFeedAsRead(-1);
                        }
                    }

                    switch (feed.category) {
                        case "TR":
                            String detailsUrl;
                            // Tracker feeds prefer the additional-info URL and fall back to
                            // postUrl when it is null or empty.
                            if (feed.feedAdditionalInfoUrl == null || feed.feedAdditionalInfoUrl.isEmpty()) {
                                detailsUrl = postUrl;
                            } else {
                                detailsUrl = feed.feedAdditionalInfoUrl;
                            }
                            UiUtility.openTrackerView(detailsUrl, hostActivity);
                            break;
                        case "T":
                            showTaskDetails(feed);
                            break;
                        case "I":
                            openIdeaDetail(feed);
                            break;
                        case "S":
                            openIdeaCampaign(feed);
                            break;
                        default:
                            Log.e(TAG, feed.isAckRequired + " " + !feed.isAcknowledge);
                            // A feed that requires acknowledgement and is not yet acknowledged
                            // gets an acknowledgement request instead of opening. The listener is
                            // removed after sending so a second tap cannot send a second request;
                            // with no network nothing happens.
                            if (feed.isAckRequired && !feed.isAcknowledge) {
                                if (Utility.isNetworkAvailable(getParentActivity())) {
                                    RequestUtility.sendAckPostRequest(getParentActivity(), getParentActivity(), CommonHelpers.afterLastSeparator(postUrl, "/", 1), Engage.felixId);
                                    aView.setOnClickListener(null);
                                }
                            } else {
                                // intCategory 15 opens PageDetailActivity; every other category
                                // opens NewReaderPostDetailActivity.
                                intent = new Intent(hostActivity, feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                                if (feed.detailsURL == null)
                                    postUrl = feed.mLink;
                                intent.putExtra("url", postUrl);
                                intent.putExtra("feed_id", feed.id);
                                intent.putExtra("isFromLink", true);
                                intent.putExtra("id", postUrl.substring(postUrl.lastIndexOf("/") + 1));
                                intent.putExtra("projectID", feed.convId);
                                intent.putExtra("post_type", feed.category);
                                String header;
                                if (feed.companyNewsHeader == null)
                                    header = "";
                                else
                                    header = feed.companyNewsHeader;
                                intent.putExtra("headertitle", header);
                                intent.putExtra("showHeaderBar", true);

                                markActivityPerformed();
                                // Goes through the overridden startActivity; the intent is not
                                // ACTION_VIEW, so it is launched directly.
                                startActivity(intent);
                                getParentActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                            }
                            break;
                    }
                } else
                    openFeedDetails(feed.feedId, false);
            }
        } else if (id == R.id.comment_count_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // Categories accepted by Utility.canShowCommentListView open the post comment screen;
            // the rest open feed details with comments focused.
            if (feed.category != null && Utility.canShowCommentListView(feed.category)) {
                showPostComment(feed);
            } else {
                openFeedDetails(feed.id, true);
            }
        } else if (id == R.id.signout_yes_btn_id) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            final Feed feed = (Feed) aView.getTag();
            FeedsCache.getInstance().deleteFeed(feed.id);
            deleteFeedDialog.cancel();
            refreshFeedList();
        } else if (id == R.id.like_img) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // The shared like lists are cleared so the member list screen starts empty; request
            // code 4 makes onActivityResult clear them again on return.
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            intent = new Intent(hostActivity, LikeMembersListView.class);
            intent.putExtra("feedId", feed.id);
            hostActivity.isActivityPerformed = true;
            hostActivity.startActivityForResult(intent, 4);
        } else if (aView.getId() == R.id.voteBtn) {
            // The tag map holds "feed", "optionID" and "optionString". Multiple-vote polls send at
            // once with an empty message; single-vote polls that allow comments open a dialog to
            // collect text; the rest send the option text as the message.
            if (Utility.isNetworkAvailable(getParentActivity()) && aView.getTag() != null && aView.getTag() instanceof HashMap) {
                HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
                final Feed feed = (Feed) map.get("feed");
                final String optionID = (String) map.get("optionID");
                if (feed != null) {
                    if (feed.pollMultiplVoteAllowed)
                        sendVoteRequest(optionID, "", feed);
                    else {
                        final String optionString = (String) map.get("optionString");
                        if (feed.pollCommentAllowed) {
                            // The task-title edit layout is reused: notes are hidden, and the
                            // description and title field are shown to hold the vote comment.
                            voteDialog = new AppCompatDialog(getParentActivity(), R.style.AppCompatAlertDialogStyle);
                            String t = getString(R.string.str_submit_vote_title);
                            voteDialog.setContentView(R.layout.edit_task_title_dialog);
                            voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                            voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                            voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);

                            voteDialog.setTitle(t);
                            final EditText et = voteDialog.findViewById(R.id.edit_task_title);
                            et.setHint(getString(R.string.str_submit_vote_hint));
                            TextView description = voteDialog.findViewById(R.id.description);
                            CommonHelpers.setFormattedText(getString(R.string.str_vote_response_value), new Object[]{optionString}, description, et, true);

                            // The soft keyboard shows when the dialog opens, with
                            // unspecified adjust behaviour.
                            voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                            Button ok = voteDialog.findViewById(R.id.edit_title_btn_ok);
                            ok.setText(R.string.str_submit);
                            Button cancel = voteDialog.findViewById(R.id.edit_title_btn_cancel);

                            // Sends the typed text as the vote message, then hides the keyboard
                            // before dismissing so it does not stay open over the wall.
                            ok.setOnClickListener(v -> {
                                String value = et.getText().toString();
                                sendVoteRequest(optionID, value, feed);
                                InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                voteDialog.dismiss();
                            });

                            cancel.setOnClickListener(button -> {
                                InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                voteDialog.dismiss();
                            });
                            voteDialog.show();
                        } else
                            sendVoteRequest(CommonHelpers.concat("", optionID), optionString, feed);
                    }
                }
            }
        } else if (aView.getId() == R.id.poll_result_item_layout) {
            // Poll result rows carry a ready-made Intent as their tag; it is launched with request
            // code 13.
            if (aView.getTag() != null && aView.getTag() instanceof Intent) {
                intent = (Intent) aView.getTag();
                markActivityPerformed();
                getParentActivity().startActivityForResult(intent, 13);
            }
        } else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total) {
            // Reaction count views carry the Feed directly; each image opens the member list
            // filtered on its own reaction type, and the total count opens it on "Like".
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "Like");
        } else if (id == R.id.reaction_superlike_img) {
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "SuperLike");
        } else if (id == R.id.reaction_haha_img) {
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "Haha");
        } else if (id == R.id.reaction_yay_img) {
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "Yay");
        } else if (id == R.id.reaction_wow_img) {
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "Wow");
        } else if (id == R.id.reaction_sad_img) {
            Feed mFeed = (Feed) aView.getTag();
            showReactionList(mFeed, mFeed.id, "Sad");
        } else if (id == R.id.reaction_like_action) {
            // Reaction action views carry a map tag with "feed" and "type"; each handler likes or
            // unlikes with its own reaction name.
            handleLikeReaction(aView);
        } else if (id == R.id.reaction_superlike_action) {
            handleSuperLikeReaction(aView);
        } else if (id == R.id.reaction_haha_action) {
            handleHahaReaction(aView);
        } else if (id == R.id.reaction_yay_action) {
            handleYayReaction(aView);
        } else if (id == R.id.reaction_wow_action) {
            handleWowReaction(aView);
        } else if (id == R.id.reaction_sad_action) {
            handleSadReaction(aView);
        } else if (id == R.id.feed_delete_icon) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;
            Feed feed = (Feed) aView.getTag();
            // The returned dialog is kept so the signout_yes_btn_id branch can cancel it after
            // deleting.
            deleteFeedDialog = Utility.showDeleteFeedDialog(feed, getParentActivity(), fragmentRef.get());
        } else if (id == R.id.comment_view_layout) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            if (feed.category != null && Utility.canShowCommentListView(feed.category)) {
                showPostComment(feed);
            } else {
                openFeedDetails(feed.id, true);
            }
        } else if (id == R.id.smContentView) {
            // The tag is the adapter position used directly as an index into colleaguesFeedsList,
            // with no offset (onItemClick subtracts one). Positive feed ids open details; a
            // negative id with feedRequestResponse 3 is reshared when online, otherwise a network
            // toast shows.
            int pos = (int) aView.getTag();
            if (aView.getId() == -1)
                return;
            // A bad index or a non-numeric feed id throws inside this block; the exception is
            // printed and the tap does nothing.
            try {
                selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
                selectedFeedId = selectedFeed.feedId;
                selectedFeed.isUpdating = false;

                if (Integer.parseInt(selectedFeedId) > 0) {
                    openFeedDetails(selectedFeedId, false);
                } else if (Integer.parseInt(selectedFeedId) < 0 && selectedFeed.feedRequestResponse == 3) {
                    if (Utility.isNetworkAvailable(getParentActivity())) {
                        refreshFeedList();
                        reshareWallFeed(selectedFeed);
                    } else {
                        MAToast.makeText(getParentActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (id == R.id.mark_as_read) {
            // Toggles read state: an unseen feed is marked read and only its row is redrawn; a
            // read feed is flagged unseen locally first, the unread request is sent, and the whole
            // list is redrawn.
            int pos = (int) aView.getTag();
            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            if (selectedFeed.isUnseen) {
                markFeedAsRead(pos);
            } else {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(hostActivity, hostActivity, selectedFeedId, null);
                refreshFeedList();
            }
        } else if (id == R.id.copy_link) {
            int pos = (int) aView.getTag();
            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            copyFeedLink();
        } else if (id == R.id.pin_it || id == R.id.pin_it_btn_parent) {
            // Newer servers toggle directly between unwatch "N" and "U"; older servers show the
            // category dialog so the user picks a code.
            int pos = (int) aView.getTag();
            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            if (Utility.isServerVersionLatest(hostActivity)) {
                watchCategory = selectedFeed.isWatched ? "N" : "U";
                updateWatchStatus();
            } else {
                showWatchCategoryDialog();
            }
        } else if (id == R.id.more_action) {
            // The tag map holds "pos", "optionList" (string resource ids) and "feedLink".
            // contextItemId takes this view's id, which is never -1.
            HashMap<String, Object> tagMap = (HashMap<String, Object>) aView.getTag();
            int pos = (int) tagMap.get("pos");
            ArrayList<Integer> optionList = (ArrayList<Integer>) tagMap.get("optionList");
            feedLinks = (List<String>) tagMap.get("feedLink");
            contextItemId = id;
            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            // saveFeedState fills menuHeading only for feeds with a positive id; for other feeds
            // the dialog title keeps the heading of the previous selection.
            saveFeedState();

            // An empty option list shows no dialog. Otherwise the options are copied into an int
            // array, and the dialog is shown only while the host activity is alive.
            if (!optionList.isEmpty()) {
                int[] options = new int[optionList.size()];
                for (int i = 0; i < optionList.size(); i++) {
                    options[i] = optionList.get(i);
                }
                moreOptionsDialog = UiUtility.showMoreOptions(options, hostActivity, new MoreOptionsClickListener(), R.color.list_item_text_selector);

                // 20 is converted with Utility.convertPixelsToDP; the title gets half of it on the
                // sides and all of it above and below.
                int padding = Utility.convertPixelsToDP(20, hostActivity);
                moreOptionsDialog.findViewById(R.id.title).setPadding(padding / 2, padding, padding / 2, padding);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setText(menuHeading);
                if (UiUtility.isActivityAlive(hostActivity)) {
                    moreOptionsDialog.show();
                }
            }
        } else if (id == R.id.milestone_status_layout) {
            int pos = (int) aView.getTag();
            // Opens the idea campaign screen with the ideaCampId of the feed at the tagged
            // position.
            Intent milestoneIntent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            milestoneIntent.putExtra("id", FeedsCache.colleaguesFeedsList.get(pos).ideaCampId);
            hostActivity.isActivityPerformed = true;
            startActivity(milestoneIntent);
            hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (id == R.id.add_to_calendar) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // An ACTION_EDIT intent with the calendar event item type asks a calendar app to
            // create an event prefilled from the feed.
            intent = CommonHelpers.newIntentWithType(Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
            intent.putExtra("title", feed.feedEventTitle);
            intent.putExtra("eventLocation", feed.feedEventLocation);
            String desc = feed.feedMessage;
            intent.putExtra("description", desc);
            // Start and end are stored as strings of epoch milliseconds and parsed with
            // Long.parseLong; a null value falls back to the current time and a non-numeric one
            // throws NumberFormatException.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
            hostActivity.isActivityPerformed = true;
            startActivity(intent);
        } else if (id == R.id.rsvp_now) {
            if (aView.getTag() == null || !(aView.getTag() instanceof Feed))
                return;

            Feed feed = (Feed) aView.getTag();
            // The RSVP dialog is kept so the submit_btn branch can read its radio group and
            // comment field.
            rsvpDialog = UiUtility.showRSVPDialog(hostActivity, fragmentRef.get(), feed);
            rsvpDialog.show();
        } else if (aView.getId() == R.id.submit_btn) {
            // Submit from the RSVP dialog: opt1 sends a yes (0), opt3 a no (1); with neither
            // checked a toast asks for a choice and the dialog stays open.
            if (rsvpDialog == null)
                return;

            Feed feed = (Feed) aView.getTag();
            RadioGroup rg = rsvpDialog.findViewById(R.id.rsvp_radio);
            if (rg.getCheckedRadioButtonId() == R.id.opt1) {
                rsvpDialog.dismiss();
                updateEventRsvp(feed, 0);
            } else if (rg.getCheckedRadioButtonId() == R.id.opt3) {
                rsvpDialog.dismiss();
                updateEventRsvp(feed, 1);
            } else {
                MAToast.makeText(fragmentRef.get().getContext(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Casts getActivity() once and caches it; before the fragment is attached this returns null,
     * and a host that is not a ColleagueProfileView throws ClassCastException.
     */
    private ColleagueProfileView getParentActivity() {
        if (hostActivity == null) {
            hostActivity = (ColleagueProfileView) getActivity();
        }
        return hostActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13 || requestCode == 300 || requestCode == 4000) {
            isFromDetails = true;
        } else if (requestCode == 4) {
            isFromDetails = true;
            Cache.allLikeList.clear();
            Cache.likeList.clear();
        } else {
            isFromDetails = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "onContextItemSelected() - begin");
        switch (item.getItemId()) {
            case 10: {
                // Id 10 is shared by several categories, so the item title decides whether an
                // idea, an idea campaign or a post page opens.
                if (item.getTitle().equals(getString(R.string.view_idea))) {
                    openIdeaDetail(selectedFeed);
                } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                    openIdeaCampaign(selectedFeed);

                } else {
                    openPostDetail();
                }
                break;
            }
            case 11: {
                showTaskDetails(selectedFeed);
                break;
            }
            case 2: {
                showFeedLinks();
                break;
            }
            case 1: {
                openDetailsView();
                break;
            }
            case 13: {
                markFeedAsRead(-1);
                break;
            }
            case 4: {
                Log.d(TAG, "onContextItemSelected() - Delete");
                handleDeleteFeed();
                break;
            }
            case 5: {
                createTaskFromFeed();
                break;
            }
            case 6: {
                copyFeedLink();
                break;
            }
            case 7: {
                if (Utility.isServerVersionLatest(hostActivity)) {
                    watchCategory = selectedFeed.isWatched ? "N" : "U";
                    updateWatchStatus();
                } else {
                    showWatchCategoryDialog();
                }
                break;
            }
            case 12: {
                String documentURL = selectedFeed.feedAdditionalInfoUrl;
                if (documentURL != null && documentURL.length() != 0) {
                    markActivityPerformed();
                    Utility.launchRequestInBrowser(getParentActivity(), documentURL);
                } else {
                    MAToast.makeText(getParentActivity().getApplicationContext(), "Page not available!", Toast.LENGTH_SHORT);
                }
                break;
            }
            case 14: {
                UiUtility.handleFlagThisFeed(hostActivity, "5", selectedFeed.feedId, hostActivity, selectedFeed.convId);
                break;
            }
            case 9: {
                Intent intent = new Intent(hostActivity, AttachmentDownloadView.class);
                intent.putExtra("doc_id", selectedFeed.documentID);
                intent.putExtra("FROM_LINK", true);
                markActivityPerformed();
                startActivity(intent);
                break;
            }
        }
        Log.d(TAG, "onContextItemSelected() - end");
        // The super result is returned rather than true, so the menu event is not marked consumed
        // here.
        return super.onContextItemSelected(item);
    }

    /**
     * Asks for confirmation first. OK shows a progress dialog keyed "5", flags the feed as
     * updating so openFeedDetails refuses to open it meanwhile, and sends the delete request;
     * Cancel only dismisses.
     */
    private void handleDeleteFeed() {
        androidx.appcompat.app.AlertDialog.Builder deleteAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        deleteAlertDialog.setTitle(R.string.str_delete);
        deleteAlertDialog.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        deleteAlertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "5");
            FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
            RequestUtility.sendDeleteFeedRequest(selectedFeed, getParentActivity());
        });

        deleteAlertDialog.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
        deleteAlertDialog.setCancelable(true);
        Dialog dailog = deleteAlertDialog.create();
        dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailog.setCanceledOnTouchOutside(true);
        dailog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG, "onCreateContextMenu() - begin");

        if (!selectedFeedUpdating)
            if (isAdded() && selectedFeed != null && contextItemId != -1 && menuHeading != null) {
                menu.setHeaderTitle(menuHeading);

                // The details item is left out for a blank category, feed type "LST", and
                // categories "O" (any case), "QZ" and "SU". feedType is read without a null check,
                // so it must be set whenever the category is non-blank.
                if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty() && !selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {
                    String title;
                    // Subcategory "H" offers "join"; category "Q" offers answer/like; anything
                    // else offers comment/like.
                    if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H")) {
                        title = getString(R.string.str_join);
                    } else {
                        title = getString(R.string.str_comment_like);
                        if (selectedFeed.category.equalsIgnoreCase("Q")) {
                            title = getString(R.string.str_answer_like);
                        }

                    }
                    menu.add(0, 1, 0, title);
                }

                if (feedLinks != null && feedLinks.size() > 0) {
                    menu.add(0, 2, 1, getString(R.string.str_view_link));
                }

                if (Utility.canDeleteFeed(selectedFeed)) {
                    menu.add(0, 4, 2, getString(R.string.str_delete));
                }

                if (Utility.shouldAddAsTask(selectedFeed))
                    menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));

                if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0) {
                    menu.add(0, 6, 4, getString(R.string.str_get_link));
                }
                // App type 7 gets no watch item. A watched feed gets the unwatch label that
                // matches the server version; an unwatched feed gets watch.
                if (EngageApp.getAppType() != 7) {
                    if (selectedFeed.isWatched) {
                        menu.add(0, 7, 5, Utility.isServerVersionLatest(hostActivity) ? R.string.str_dm_unwatch_it : R.string.unwatch);
                    } else {
                        menu.add(0, 7, 5, getString(R.string.str_watch));
                    }
                }
                if (selectedFeed.documentID != null && selectedFeed.documentID.trim().length() != 0) {
                    menu.add(0, 9, 9, getString(R.string.str_view_document));
                }

                String title;
                if (selectedFeed.category != null) {
                    if (selectedFeed.category.equals("W")) {
                        title = getString(R.string.view_wiki);
                    } else
                        title = "";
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

                    if (title.length() != 0) {
                        menu.add(0, 10, 10, title);
                    }
                }
                if (selectedFeed.category != null && selectedFeed.category.equals("T")) {
                    menu.add(0, 11, 11, "View " + TaskCache.taskNameSingular);
                }
                if (selectedFeed.isUnseen) {
                    menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
                }
                if (Utility.canAddAsFlagFeed(selectedFeed, hostActivity))
                    menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
            }

        Log.d(TAG, "onCreateContextMenu() - end");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        feedsAdapter = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "ItemLongClick :: " + id);
        contextItemId = id;
        feedLinks = null;
        if (id == -1)
            return false;

        try {
            // Adapter position 0 holds no feed, so data index is position - 1; a bad index is
            // caught below and leaves the selection unchanged.
            selectedFeed = FeedsCache.colleaguesFeedsList.get(position - 1);
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            selectedFeedUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;

            view.findViewById(R.id.push_img).setVisibility(View.GONE);

            TextView feedText = view.findViewById(R.id.feed_txt);
            URLSpan[] urls = feedText.getUrls();

            if (urls.length > 0) {
                feedLinks = new ArrayList<String>();

                for (URLSpan u : urls) {
                    String url = u.getURL();

                    if (url.contains("http")) {
                        feedLinks.add(url);
                    } else if (url.contains("tel") || url.contains("mailto")) {
                        url = url.substring(url.indexOf(":") + 1);
                        feedLinks.add(url);
                    }
                }
            }
            Log.d(TAG, "ItemLongClick :: menuHeading :: " + menuHeading + " feedLink :: " + feedLinks);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int lastItem = firstVisibleItem + visibleItemCount;

        if ((totalItemCount > 0)
                && (visibleItemCount != totalItemCount)
                && (lastItem == totalItemCount)) {
            handleOlderFeedsRequest();
            CommonHelpers.logInt("onScroll : lastItem :: ", lastItem, TAG);
            CommonHelpers.logInt("onScroll : totalItemCount :: ", totalItemCount, TAG);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int aScrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View aView, int pos, long id) {
        if (id == -1L) {
            Log.d(TAG, "old feeds onClick()");
            if (FeedsCache.colleaguesFeedsList != null) {
                int feedSize = FeedsCache.colleaguesFeedsList.size();

                if (feedSize <= 0)
                    feedSize = 0;

                if (feedSize < 200) {
                    // A new page is sent when nothing is loading, or when the last page failed so
                    // the tap acts as a retry.
                    if ((!olderFeedsLoading) || (olderFeedsFailed)) {
                        olderFeedsLoading = true;
                        String syncTime = "";
                        // An empty list sends an empty sync time, so the server starts from the
                        // newest feeds.
                        if (feedSize != 0) {
                            syncTime = FeedsCache.colleaguesFeedsList.get(feedSize - 1).updatedAt;
                        }
                        sendOldFeedsRequest(feedSize, syncTime);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, CommonHelpers.appendAndParseUri(CommonHelpers.newBuilder("https://").append(Engage.domain).append("."), Engage.url));
                    markActivityPerformed();
                    startActivity(intent);
                }
            }
        } else {
            try {
                // Same routing as the smContentView branch of onClick, but with position - 1
                // because row 0 holds no feed.
                selectedFeed = FeedsCache.colleaguesFeedsList.get(pos - 1);
                selectedFeedId = selectedFeed.feedId;
                selectedFeed.isUpdating = false;

                if (Integer.parseInt(selectedFeedId) > 0) {
                    openFeedDetails(selectedFeedId, false);
                } else if (Integer.parseInt(selectedFeedId) < 0 && selectedFeed.feedRequestResponse == 3) {
                    if (Utility.isNetworkAvailable(getParentActivity())) {
                        refreshFeedList();
                        reshareWallFeed(selectedFeed);
                    } else {
                        MAToast.makeText(getParentActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(hostActivity.getApplicationContext())) {
            if (feedListRecycler.getScrollY() == 0) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                requestColleagueWall();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        Log.d("ColleagueWallScreen", "onStart() - ");
        super.onStart();

        CommonHelpers.logListSize(FeedsCache.colleaguesFeedsList, CommonHelpers.newBuilder("getColleagueFeeds FeedsCache.colleaguesFeedsList.size() :: "), TAG);

        if (!isFromDetails) {
            FeedsCache.colleaguesFeedsList.clear();
        }

        if (FeedsCache.colleaguesFeedsList == null || FeedsCache.colleaguesFeedsList.size() == 0) {
            wallView.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            if (!isFromDetails) {
                if (colleagueUser == null) {
                    colleagueUser = getParentActivity().colleague;
                }
                requestColleagueWall();
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        selectedPollEntry = (PieEntry) e;
        Intent intent = new Intent(getParentActivity(), PollCommentsList.class);
        intent.putExtra("feedId", selectedPollEntry.feedId);
        intent.putExtra("optionId", "" + selectedPollEntry.getID());
        intent.putExtra("percentage", "" + selectedPollEntry.getValue());
        hostActivity.isActivityPerformed = true;
        startActivityForResult(intent, 13);
    }

    @Override
    public void onNothingSelected() {
        if (selectedPollEntry != null) {
            Intent intent = new Intent(getParentActivity(), PollCommentsList.class);
            intent.putExtra("feedId", selectedPollEntry.feedId);
            intent.putExtra("optionId", "" + selectedPollEntry.getID());
            intent.putExtra("percentage", "" + selectedPollEntry.getValue());
            hostActivity.isActivityPerformed = true;
            startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Maps the host's filter position to a query suffix: 0 all, 1 pinned, 2 mentions, 3 a date
     * range with start and end dates formatted by TimeUtility. Any other position keeps the
     * previous filterQuery.
     */
    private void requestColleagueWall() {
        switch (getParentActivity().wallFilterPosition) {
            case 0: // All
                filterQuery = "";
                break;
            case 1:
                filterQuery = "&filter_by=pinned";
                break;
            case 2: // Mentions
                filterQuery = "&filter_by=mentions";
                break;
            case 3: // Date range
                StringBuilder sb = CommonHelpers.newBuilder("&filter_by=date_range&start_date=");
                sb.append(TimeUtility.formatTimeForColleagueDateFilter(getParentActivity().fromDateMillis));
                sb.append("&end_date=");
                sb.append(TimeUtility.formatTimeForColleagueDateFilter(getParentActivity().toDateMillis));
                filterQuery = sb.toString();
                break;
        }
        String id = colleagueUser != null ? colleagueUser.id : "";
        RequestUtility.sendColleagueWallRequest(currentFelixId, id, getParentActivity(), filterQuery);
    }

    private void showWatchCategoryDialog() {
        // watchCategory starts as the feed's current subcategory, so a label that matches none of
        // the cases below leaves it equal to the current value and updateWatchStatus then does
        // nothing.
        watchCategory = selectedFeed.watchedSubCategory;
        String watchCatTitle = getString(R.string.str_watch);
        List<String> watchCatList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        // The first entry of the category array is dropped; a watched feed also gets an unwatch
        // entry and an "unwatch" title.
        watchCatList.remove(0);
        if (selectedFeed.isWatched) {
            watchCatList.add(getString(R.string.str_unwatch));
            watchCatTitle = getString(R.string.unwatch);
        }
        String[] bookmarkCategoryArr = watchCatList.toArray(new String[0]);
        // The current category's index is passed to the adapter and to setSelection so the current
        // choice is highlighted and scrolled into view.
        final int bookmarkCategoryIndex = Utility.getBookmarkedCategoryIndex(watchCategory);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter bcAdapter = new BookmarkCategoryAdapter(hostActivity, R.layout.bookmark_category_item_layout, bookmarkCategoryArr, bookmarkCategoryIndex);
        ListView catListview = new ListView(hostActivity);
        catListview.setAdapter(bcAdapter);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(bookmarkCategoryIndex);

        catListview.setOnItemClickListener((av, av1, pos, id) -> {
            String item = bookmarkCategoryArr[pos];
            CommonHelpers.logConcat("type:", item, "catListview onItemClick");

            if (item.equalsIgnoreCase(getString(R.string.str_important))) {
                watchCategory = "I";
            } else if (item.equalsIgnoreCase(getString(R.string.str_urgent))) {
                watchCategory = "U";
            } else if (item.equalsIgnoreCase(getString(R.string.str_follow_up))) {
                watchCategory = "F";
            } else if (item.equalsIgnoreCase(getString(R.string.str_remember))) {
                watchCategory = "R";
            } else if (item.equalsIgnoreCase(getString(R.string.str_unwatch))) {
                watchCategory = "N";
            }
            updateWatchStatus();
            watchCategoryDialog.dismiss();
        });
        catListview.setDivider(null);
        catListview.setPadding(0, Utility.convertPixelsToDP(10, hostActivity), 0, 0);
        builder.setView(catListview);
        watchCategoryDialog = builder.create();
        watchCategoryDialog.setTitle(watchCatTitle);
        watchCategoryDialog.show();
    }

    private void openDetailsView() {
        // Opens FeedDetailsView for selectedFeedId with request code 13, so returning keeps the
        // cached list.
        Intent intent;
        intent = new Intent(getParentActivity(), FeedDetailsView.class);
        intent.putExtra("feedId", selectedFeedId);
        markActivityPerformed();
        getParentActivity().startActivityForResult(intent, 13);
    }

    private void updateWatchStatus() {
        // Does nothing when no code was chosen or it equals the current one ignoring case.
        if ((watchCategory == null) || (watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory))) {
            return;
        }

        // A missing old value is sent as "N". For example an unwatched feed moved to "U" sends old
        // "N" and new "U", and curr becomes "Y".
        String old = selectedFeed.watchedSubCategory;
        if ((old == null) || (old.length() == 0)) {
            old = "N";
        }
        String curr = watchCategory.equalsIgnoreCase("N") ? "N" : "Y";
        // Watching removes the feed from any filtered list, then, only when the watched lists have
        // been loaded, inserts it at the top of its category list and of the watched list. An
        // unseen feed is also marked read.
        if (curr.equalsIgnoreCase("Y")) {
            FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
            selectedFeed.isWatched = true;
            selectedFeed.watchedSubCategory = watchCategory;

            if (Cache.watchedFeedRequestResponse) {
                ArrayList<Feed> list = FeedsCache.filterWatchedFeedsList.get(watchCategory);
                // A category with no cached list yet gets a fresh empty list to insert into.
                if (list == null) {
                    list = new ArrayList<Feed>();
                }
                FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, list, 0);
                FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
            }
            if (selectedFeed.isUnseen) {
                markFeedAsRead(-1);
            }
        } else {
            // Unwatching removes the feed from the watched cache only when that cache was loaded,
            // then clears both watch fields on the feed.
            if (Cache.watchedFeedRequestResponse) {
                FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
            }
            selectedFeed.isWatched = false;
            selectedFeed.watchedSubCategory = null;
        }
        // The list is redrawn before the request is sent, so the new state shows without waiting
        // for the server.
        refreshFeedList();
        RequestUtility.sendRequestForWatchUnwatchFeed(old, watchCategory, selectedFeed, getParentActivity());
    }

    private void markActivityPerformed() {
        // Tells the host an activity is being launched from this screen; most screen launches here
        // set it first.
        getParentActivity().isActivityPerformed = true;
    }

    private void showFeedLinks() {
        // More than one link shows a picker; a single link opens directly. openLinkAt(0) needs at
        // least one entry, and onCreateContextMenu offers this item only when there is one.
        if (feedLinks != null) {
            if (feedLinks.size() > 1) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParentActivity());
                alertBuilder.setTitle(getString(R.string.select_str))
                        .setItems(feedLinks.toArray(new CharSequence[0]), (dialog, which) -> openLinkAt(which))
                        .create()
                        .show();
            } else {
                openLinkAt(0);
            }
        }
    }

    private void openLinkAt(int index) {
        // Opens LinkShare with the chosen link text.
        Intent intent = new Intent(getParentActivity(), LinkShare.class);
        intent.putExtra("link", feedLinks.get(index));
        markActivityPerformed();
        startActivity(intent);
    }

    private void saveFeedState() {
        // Only feeds with a positive id update the heading and selection snapshot; a non-numeric
        // id throws NumberFormatException, which onLongRecyclerItem catches.
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            selectedFeedUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    private void showPostComment(final Feed feed) {
        // Categories 15, 8, 11 and 9 open through openPostDetail; the rest open the reader post
        // screen with the comment settings and count of the feed.
        selectedFeed = feed;
        if (feed.intCategory == 15 || feed.intCategory == 8 || feed.intCategory == 11 || feed.intCategory == 9) {
            openPostDetail();
        } else {
            Intent intent = new Intent(getParentActivity(), NewReaderPostDetailActivity.class);
            intent.putExtra("feedId", feed.id);
            intent.putExtra("title", feed.name);
            intent.putExtra("canComment", feed.areCommentsEnabled);
            intent.putExtra("isPostRefreshed", true);
            intent.putExtra("projectId", feed.convId);
            intent.putExtra("commentCount", feed.commentCount);
            getParentActivity().isActivityPerformed = true;
            startActivity(intent);
        }
    }

    private void showTaskDetails(Feed feed) {
        // A null URL sends an empty task id. The substring expects any '?' to follow the last '/'.
        String infoUrl = feed.feedAdditionalInfoUrl;
        // the task id is the last path segment, without any query string
        String taskId = infoUrl != null
                ? infoUrl.contains("?")
                ? infoUrl.substring(infoUrl.lastIndexOf('/') + 1, infoUrl.lastIndexOf('?'))
                : infoUrl.substring(infoUrl.lastIndexOf('/') + 1) : "";
        Intent intent = new Intent(getParentActivity(), AdvancedTaskDetails.class);
        intent.putExtra("task_id", "" + taskId);
        intent.putExtra("FROM_LINK", true);
        markActivityPerformed();
        startActivity(intent);
    }

    private void openIdeaCampaign(Feed feed) {
        // Newer servers open the native campaign screen with the last path segment of the details
        // URL as its id; older servers show the feed URL in a web view.
        if (Utility.isLatestServer(hostActivity) == 1) {
            String postUrl;
            if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                postUrl = feed.detailsURL;
            } else {
                postUrl = "https://" + feed.detailsURL;
            }
            Intent milestoneIntent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            milestoneIntent.putExtra("id", postUrl.substring(postUrl.lastIndexOf("/") + 1));
            markActivityPerformed();
            startActivity(milestoneIntent);
            hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (feed != null) {
            openFeedUrl(feed);
        }
    }

    private void openIdeaDetail(Feed feed) {
        // Newer servers open the native idea screen by feed id; older servers show the feed URL in
        // a web view.
        if (Utility.isLatestServer(hostActivity) == 1) {
            Intent ideaIntent = new Intent(getParentActivity(), IdeaDetailView.class);
            ideaIntent.putExtra("id", feed.id);
            markActivityPerformed();
            startActivity(ideaIntent);
        } else if (feed != null) {
            openFeedUrl(feed);
        }
    }

    private void openFeedUrl(Feed feed) {
        Intent openLinkIntent = new Intent(hostActivity, BaseWebView.class);
        String postUrl = feed != null && feed.detailsURL != null ? feed.detailsURL : "";
        if (!postUrl.startsWith("https://")) {
            postUrl = CommonHelpers.concat("https://", postUrl);
        }

        openLinkIntent.putExtra("url", postUrl);
        openLinkIntent.putExtra("feed_id", feed != null ? feed.id : "");
        String header = feed != null ? feed.companyNewsHeader : null;
        openLinkIntent.putExtra("headertitle", header == null ? "" : header);
        openLinkIntent.putExtra("showHeaderBar", true);
        hostActivity.isActivityPerformed = true;
        startActivity(openLinkIntent);
        hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    private void reshareWallFeed(Feed feed) {
        // Only wall feeds (type "WAL", any case) are reshared, through ShareScreen with share
        // value 203 and the recipient id; other types do nothing.
        if (feed.feedType.equalsIgnoreCase("WAL")) {
            Intent intent = new Intent(getParentActivity(), ShareScreen.class);
            intent.putExtra("shareValue", 203);
            intent.putExtra("feedId", feed.id);
            intent.putExtra("felixId", feed.toUserId);
            markActivityPerformed();
            startActivity(intent);
        }
    }

    private void openPostDetail() {
        if (selectedFeed != null) {
            Intent intent = new Intent(hostActivity, selectedFeed.intCategory != 15 ? NewReaderPostDetailActivity.class : PageDetailActivity.class);
            String postUrl = selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://") ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null)
                postUrl = selectedFeed.mLink;
            intent.putExtra("url", postUrl);
            intent.putExtra("isFromLink", true);
            intent.putExtra("feed_id", selectedFeed.id);
            intent.putExtra("id", postUrl.substring(postUrl.lastIndexOf("/") + 1));
            intent.putExtra("projectID", selectedFeed.convId);
            intent.putExtra("post_type", selectedFeed.category);
            String header;
            if (selectedFeed.companyNewsHeader == null)
                header = "";
            else
                header = selectedFeed.companyNewsHeader;
            intent.putExtra("headertitle", header);
            intent.putExtra("showHeaderBar", true);
            markActivityPerformed();
            startActivity(intent);
            getParentActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    private void createTaskFromFeed() {
        // Guest users get a "not authorized" toast and no screen.
        if (Engage.isGuestUser) {
            MAToast.makeText(getParentActivity(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(getParentActivity(), AdvancedTaskDetails.class);
        intent.putExtra("feed_to_task", true);
        intent.putExtra("feed_title", selectedFeed.feedMessage);
        intent.putExtra("feed_id", selectedFeed.id);
        String projectId;
        // The project id is passed only when convId is non-blank, so the task screen can create
        // the task inside that project.
        if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
            projectId = selectedFeed.convId;
            intent.putExtra("createTaskForProjectID", projectId);
        }
        markActivityPerformed();
        startActivity(intent);
    }

    private void updateEventRsvp(Feed currentFeed, int eventRSVP) {
        // 0 means yes ("Y") and any other value no ("N"). The comment is read from rsvpDialog, so
        // this must run while that dialog exists.
        String response;
        if (eventRSVP == 0) {
            response = "Y";
        } else {
            response = "N";
        }
        EditText comment = rsvpDialog.findViewById(R.id.ed_comment);
        String s = comment.getText().toString();

        // Nothing is sent when the answer equals the current RSVP, ignoring case. Otherwise a POST
        // of request type 130 is queued with the previous status in the extra info, and the local
        // value is updated before the reply arrives.
        if (!response.equalsIgnoreCase(currentFeed.feedEventRSVPValue)) {
            String params[] = new String[]{CommonHelpers.newBuilder("").append(Engage.felixId).toString(), response, s, currentFeed.id};
            HashMap<String, Object> additionInfo = new HashMap<String, Object>();
            additionInfo.put("feed_event_status", currentFeed.feedEventRSVPValue);
            String url = CommonHelpers.appendPair(new StringBuilder().append("https://").append(Engage.domain).append(".").append(Engage.url).append("/api/events/"), currentFeed.feedEventID, "/rsvp.json");
            Transaction t = new Transaction(1, "POST", url, Utility.getCookie(), 130, params, Cache.responseHandler, hostActivity, additionInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(t);
            currentFeed.feedEventRSVPValue = Utility.decodeUnicode(response);
            refreshFeedList();
        }
    }

    private void sendOldFeedsRequest(int feedSize, String syncTime) {
        // Same older-page request as handleOlderFeedsRequest, sent from a footer tap;
        // colleagueUser must be set.
        RequestUtility.colleaguesOlderMessagesRequest(currentFelixId, feedSize, syncTime, colleagueUser.id, getParentActivity(), filterQuery);
    }

    private void copyFeedLink() {
        // Posts a what -1 message with the "copied" text to the host handler only when copying
        // succeeded.
        if (Utility.copytext(selectedFeed.mLink, getParentActivity())) {
            Message msg = getParentActivity().mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            getParentActivity().mHandler.sendMessage(msg);
        }
    }

    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {
        /**
         * Rows are tagged with the string resource id of their label, so the handler switches on
         * it; every branch dismisses the dialog before acting on selectedFeed.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View aV, int aPos, long id) {

            int strId = (Integer) aV.getTag();

            if (strId == R.string.str_join || strId == R.string.str_answer_like || strId == R.string.str_comment_like) {
                moreOptionsDialog.dismiss();
                openDetailsView();
            } else if (strId == R.string.str_view_link) {
                moreOptionsDialog.dismiss();
                showFeedLinks();
            } else if (strId == R.string.str_delete) {
                moreOptionsDialog.dismiss();
                handleDeleteFeed();
            } else if (strId == R.string.str_add_a_task) {
                moreOptionsDialog.dismiss();
                createTaskFromFeed();
            } else if (strId == R.string.view_wiki || strId == R.string.view_post || strId == R.string.view_blog || strId == R.string.view_page) {
                moreOptionsDialog.dismiss();
                openPostDetail();
            } else if (strId == R.string.view_task) {
                moreOptionsDialog.dismiss();
                showTaskDetails(selectedFeed);
            } else if (strId == R.string.view_idea) {
                moreOptionsDialog.dismiss();
                openIdeaDetail(selectedFeed);
            } else if (strId == R.string.view_idea_camp) {
                moreOptionsDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            } else if (strId == R.string.str_flag_this_feed) {
                moreOptionsDialog.dismiss();
                UiUtility.handleFlagThisFeed(hostActivity, "5", selectedFeed.feedId, hostActivity, selectedFeed.convId);
            } else if (strId == R.string.str_hide_feed) {
                // Hiding a feed shows progress keyed "5" and flags the feed updating before the
                // request, like deleting.
                moreOptionsDialog.dismiss();
                ProgressDialogHandler.show(hostActivity, getString(R.string.processing_str), true, false, "5");
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
                RequestUtility.sendHideFeedReedRequest(selectedFeed, hostActivity);
            }
        }
    }

    /**
     * Receives each finished transaction. Progress keyed "5" is dismissed first, and nothing else
     * happens when another handler already marked the response handled. Errors post per-type
     * failure messages (arg2 4) and then a general error message; successes post per-type results
     * (arg2 3).
     */
    public MResponse cacheModified(MTransaction transaction, MResponse response) {
        ProgressDialogHandler.dismiss(getParentActivity(), "5");

        HashMap<String, Object> responseMap = transaction.mResponse.response;
        if (!response.isHandled) {
            if (response.isError) {
                int requestType = transaction.requestType;
                if (response.code != null && response.code.trim().length() > 0) {
                    // "Not Specified" clears the error text, so the general error message below is
                    // skipped.
                    if (response.code.equalsIgnoreCase("Not Specified")) {
                        response.errorString = null;
                    }
                }

                Message msgFail;
                if (requestType == 6) {
                    msgFail = getParentActivity().mHandler.obtainMessage(1, requestType, 4, response.errorString);
                    getParentActivity().mHandler.sendMessage(msgFail);
                } else if (requestType == 129) {
                    // A failed vote (129) only redraws; the vote, comment and counts already added
                    // locally by sendVoteRequest stay in place.
                    refreshFeedList();
                } else if (requestType == 58) {
                    // A failed older page sets both flags, so scrolling stops requesting and a
                    // footer tap can retry.
                    olderFeedsLoading = true;
                    olderFeedsFailed = true;
                    String urlParams[] = transaction.requestParam;
                    // The last request parameter is the wall owner's id; only failures for the
                    // wall currently shown are reported.
                    String fID = urlParams[urlParams.length - 1];
                    if ((fID != null) && (fID.equals(currentFelixId))) {
                        Message msg = getParentActivity().mHandler.obtainMessage(1, requestType, 4);
                        getParentActivity().mHandler.sendMessage(msg);
                    }
                } else if (requestType == 20) {
                    String urlParams[] = transaction.requestParam;
                    String fID = urlParams[urlParams.length - 1];
                    if ((fID != null) && (fID.equals(currentFelixId))) {
                        Message msg = getParentActivity().mHandler.obtainMessage(1, requestType, 4);
                        getParentActivity().mHandler.sendMessage(msg);
                    }
                } else if (requestType == 88) {
                    msgFail = hostActivity.mHandler.obtainMessage(1, requestType, 4, response.errorString);
                    hostActivity.mHandler.sendMessage(msgFail);
                } else if (requestType == 367) {
                    ProgressDialogHandler.dismiss(hostActivity, "5");
                    String str = response.errorString;
                    if (str == null || str.length() <= 0) {
                        str = getString(R.string.feed_details_unavailable);
                    }
                    Message msg = hostActivity.mHandler.obtainMessage(-1, 1, 1, str);
                    hostActivity.mHandler.sendMessage(msg);
                    // A flag request refused with status "FEED_FLAGGED" also posts a
                    // success-shaped message after the error text.
                    if (response.response.get("status") != null && response.response.get("status").equals("FEED_FLAGGED")) {
                        msg = hostActivity.mHandler.obtainMessage(1, requestType, 3);
                        hostActivity.mHandler.sendMessage(msg);
                    }
                } else if (requestType == 84) {
                    msgFail = getParentActivity().mHandler.obtainMessage(1, requestType, 4, response.errorString);
                    getParentActivity().mHandler.sendMessage(msgFail);
                } else if (requestType == 342) {
                    msgFail = getParentActivity().mHandler.obtainMessage(1, requestType, 4, response.errorString);
                    getParentActivity().mHandler.sendMessage(msgFail);
                } else if (requestType == 343) {
                    // For 343 the raw "error" value of the response map is passed, which handleUI
                    // reads as a map with "message" and "status".
                    msgFail = getParentActivity().mHandler.obtainMessage(1, requestType, 4, responseMap.get("error"));
                    getParentActivity().mHandler.sendMessage(msgFail);
                }

                // Sent for every error type with non-blank text, including types that already
                // posted their own message above.
                String str = response.errorString;
                if (str != null && str.trim().length() > 0) {
                    msgFail = getParentActivity().mHandler.obtainMessage(-1, 0, 0, str);
                    getParentActivity().mHandler.sendMessage(msgFail);
                }
            } else {
                int requestType = transaction.requestType;
                Message msgOkay;
                // 20 is a fresh wall and 58 an older page. Loading is cleared; for an older page
                // an empty or missing feed list sets both flags again and posts the "no more
                // feeds" notice (what 2, -131).
                if (requestType == 20 || requestType == 58) {
                    CommonHelpers.logMap("1. COLLEAGUES_WALL HashMap :: ", responseMap, TAG);
                    if (fragmentRef != null) {
                        olderFeedsLoading = false;
                        if (responseMap.get("data") != null) {
                            if (requestType != 20) {
                                HashMap<String, Object> feedMap = (HashMap<String, Object>) responseMap.get("data");
                                ArrayList<Feed> feedsList = (ArrayList) feedMap.get("FEED_LIST");
                                olderFeedsFailed = false;
                                if (feedsList == null || feedsList.size() == 0) {
                                    olderFeedsLoading = true;
                                    olderFeedsFailed = true;

                                    Message msg = getParentActivity().mHandler.obtainMessage(2, -131, -131);
                                    getParentActivity().mHandler.sendMessage(msg);
                                }
                            }
                        }

                        String[] urlParams = transaction.requestParam;
                        String fID = urlParams[urlParams.length - 1];
                        // Only replies for the wall currently shown are forwarded, carrying the
                        // "data" map.
                        if ((fID != null) && (fID.equals(currentFelixId))) {
                            msgOkay = getParentActivity().mHandler.obtainMessage(1, requestType, 3, responseMap.get("data"));
                            getParentActivity().mHandler.sendMessage(msgOkay);
                        }
                    }

                    Log.d(TAG, "2. COLLEAGUES_WALL HashMap :: ");
                } else if (requestType == 88 || requestType == 99) {
                    // Marked handled so other listeners skip it; the full response map travels to
                    // handleUI.
                    response.isHandled = true;
                    msgOkay = hostActivity.mHandler.obtainMessage(1, requestType, 3, transaction.mResponse.response);
                    getParentActivity().mHandler.sendMessage(msgOkay);
                } else if (requestType == 7) {
                    ProgressDialogHandler.dismiss(getParentActivity(), "5");
                    // Once the adapter is gone the view is torn down, so no message is posted.
                    if (feedsAdapter == null)
                        return response;

                    msgOkay = getParentActivity().mHandler.obtainMessage(1, requestType, 3);
                    getParentActivity().mHandler.sendMessage(msgOkay);
                } else if (requestType == 107) {
                    ProgressDialogHandler.dismiss(getParentActivity(), "5");
                    // Opens the created task's details, reading the id from selectedFeed's
                    // additional-info URL, which must be non-null.
                    Intent feedIntent = new Intent(getParentActivity(), AdvancedTaskDetails.class);
                    feedIntent.putExtra("feed_id", selectedFeed.id);
                    String urlStr = selectedFeed.feedAdditionalInfoUrl;
                    // The task id is the text between the last '/' and the first '?'. A url
                    // without '?' takes everything after the last '/'. For example
                    // ".../tasks/42?x=1" gives "42".
                    String taskId = urlStr.contains("?")
                            ? urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.indexOf("?"))
                            : urlStr.substring(urlStr.lastIndexOf("/") + 1);
                    feedIntent.putExtra("task_id", "" + taskId);
                    markActivityPerformed();
                    startActivity(feedIntent);
                } else if (requestType == 367) {
                    ProgressDialogHandler.dismiss(hostActivity, "5");
                    // Result code 101 is set on the host; the message text comes from
                    // data.success.message when present, else stays "".
                    hostActivity.setResult(101);
                    String successMsg = "";
                    HashMap<String, Object> dataHashMap = (HashMap<String, Object>) responseMap.get("data");
                    if (dataHashMap != null) {
                        if (dataHashMap.containsKey("success")) {
                            HashMap<String, Object> subDataHashMap = (HashMap<String, Object>) dataHashMap.get("success");
                            successMsg = CommonHelpers.appendMapValue(subDataHashMap, "message", CommonHelpers.newBuilder(""));
                        }
                    }

                    Message msg = hostActivity.mHandler.obtainMessage(1, requestType, 3, successMsg);
                    hostActivity.mHandler.sendMessage(msg);
                } else if (requestType == 343) {
                    Message msg = getParentActivity().mHandler.obtainMessage(1, requestType, 3);
                    getParentActivity().mHandler.sendMessage(msg);
                }
            }
        }
        return response;
    }

    public void handleUI(Message msg) {
        // what 1 carries request results (type in arg1, 3 or 4 in arg2); a break falls through to
        // refreshFeedList, while a return skips it. what 2 carries local notices.
        if (msg.what == 1) {
            switch (msg.arg1) {
                case 6:
                case 342:
                case 84:
                    // For these types only failures redraw the list.
                    if (msg.arg2 != 4) {
                        return;
                    }
                    break;

                case 20:
                case 58:
                    // On a wall reply the progress view hides. An empty list is redrawn to show
                    // its empty state; otherwise the views are shown and redrawn. The spinner
                    // stops for a fresh load (20); an older page (58) leaves it alone.
                    if (msg.arg2 == 3) {
                        int _ownerClass = msg.arg1;
                        wallView.findViewById(R.id.progress_large).setVisibility(View.GONE);
                        if (FeedsCache.colleaguesFeedsList.size() == 0) {
                            refreshFeedList();
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                feedListRecycler.setVisibility(View.VISIBLE);
                                refreshFeedList();

                                if (_ownerClass == 20) {
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        }
                        UiUtility.cleanUpMediaInline();
                        return;
                    }
                    // Only a failed fresh load continues: with feeds cached the spinner stops and
                    // the list stays; with none the list is redrawn to show the empty state. A
                    // failed older page returns.
                    if (msg.arg2 != 4 || msg.arg1 != 20) {
                        return;
                    }
                    wallView.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    if (FeedsCache.colleaguesFeedsList.size() != 0) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return;
                    }
                    break;

                case 7:
                case 44:
                case 1:
                case 5:
                case 3:
                case 4:
                case 2:
                case 367:
                    // Only successes continue: non-empty text is toasted, and for type 3 the text
                    // is a feed id whose comments are re-sorted.
                    if (msg.arg2 != 3) {
                        return;
                    }
                    if (msg.obj != null && !("" + msg.obj).isEmpty() && getParentActivity() != null) {
                        MAToast.makeText(getParentActivity(), "" + msg.obj, Toast.LENGTH_SHORT);
                    }
                    if (msg.arg1 == 3 && msg.obj != null) {
                        Feed feed = FeedsCache.getInstance().getFeed((String) msg.obj);
                        if (feed != null) {
                            Cache.sortFeedComments(feed.comments);
                        }
                    }
                    if (getParentActivity() == null) {
                        return;
                    }
                    break;

                // UIStale posts these with arg2 equal to the code; they only redraw.
                case 203:
                case 8:
                case 216:
                    break;

                case 343:
                    // Failures are toasted unless the post was already acknowledged; any 343
                    // message then redraws.
                    if (msg.arg2 == 4 && msg.obj != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        String message = (String) map.get("message");
                        String status = (String) map.get("status");
                        if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && message != null && !message.isEmpty()) {
                            MAToast.makeText(getParentActivity(), message, Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                case 88: {
                    // The progress dialog is dismissed and the updating flag cleared whatever the
                    // outcome. On success with a true "success" and a "message", a dialog shows
                    // it; its OK marks the feed read if unseen, deletes it locally and redraws.
                    ProgressDialogHandler.dismiss(hostActivity, "5");
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                    if ((msg.obj != null) && msg.arg2 == 3) {
                        ProgressDialogHandler.dismiss(hostActivity, "5");
                        HashMap<String, Object> obj = (HashMap) msg.obj;
                        if (obj.containsKey("success") && obj.containsKey("message") && (Boolean) obj.get("success")) {
                            DialogInterface.OnClickListener okClicked = (arg0, arg1) -> {
                                try {
                                    if (selectedFeed.isUnseen) {
                                        markFeedAsRead(-1);
                                    }
                                    FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                    refreshFeedList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                arg0.dismiss();
                            };

                            UiUtility.showHideFeedDialog(hostActivity, okClicked, (String) obj.get("message"), selectedFeed.feedId, "5");
                        }
                    }
                    return;
                }

                // Only dismisses the progress dialog; the list is not redrawn.
                case 99:
                    ProgressDialogHandler.dismiss(hostActivity, "5");
                    return;

                default:
                    return;
            }
            refreshFeedList();
        } else if (msg.what == 2) {
            // -131 toasts "no more feeds" and stops the footer; -203 and 403 redraw through the
            // adapter only while it exists.
            switch (msg.arg1) {
                case -131:
                    MAToast.makeText(getParentActivity().getApplicationContext(), getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                    noMoreFeeds = true;
                    break;

                case -203:
                    if (feedsAdapter == null)
                        return;
                    feedsAdapter.notifyDataSetChanged();
                    break;

                case 403:
                    if (feedsAdapter == null)
                        return;
                    feedsAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }

    public void UIStale(int requestCode) {
        // Turns a stale-data code into a handler message: 203, 8 and 216 with arg2 equal to the
        // code, 44 and 343 as successes, 403 as a what 2 notice. Other codes and a missing host or
        // handler post nothing.
        if ((getParentActivity() == null) || (getParentActivity().mHandler == null))
            return;

        Message msg = null;
        if (requestCode == 203 || requestCode == 8 || requestCode == 216) {
            msg = getParentActivity().mHandler.obtainMessage(1, requestCode, requestCode);

        } else if (requestCode == 44 || requestCode == 343) {
            msg = getParentActivity().mHandler.obtainMessage(1, requestCode, 3);

        } else if (requestCode == 403) {
            msg = getParentActivity().mHandler.obtainMessage(2, 403, 403);
        } else {
            return;
        }
        getParentActivity().mHandler.sendMessage(msg);
    }

    protected void notifyPosition(int position) {
        // -1 redraws the whole list; any other position redraws that row only.
        if (feedsAdapter != null) {
            if (position != -1) {
                feedsAdapter.notifyItemChanged(position);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Fills the cached host as soon as the fragment is attached, before onCreateView runs.
        super.onAttach(context);
        if (hostActivity == null) {
            hostActivity = (ColleagueProfileView) getActivity();
        }
    }

    private void markFeedAsRead(int position) {
        // Acts on selectedFeed, so callers set it first. The request goes out with extras (from 9,
        // not a direct message), the feed is flipped to seen locally, the row redrawn, and the
        // feed recorded in unreadFeedsList under its id.
        Hashtable extras = new Hashtable();
        extras.put("from", 9);
        extras.put("isDirectMessage", false);
        extras.put("fromTab", "");
        RequestUtility.sendMarkFeedAsReadRequest(getParentActivity(), getParentActivity(), selectedFeed.id, extras);
        selectedFeed.isUnseen = false;
        notifyPosition(position);
        FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed);
    }

    private void likeFeed(Feed feed, String likeType) {
        Log.d("OLD FEED", feed.id);
        // A feed not contained in the colleague list sends nothing and does not redraw.
        if (FeedsCache.colleaguesFeedsList.contains(feed)) {
            Log.d("NEW FEED FROM LIST", feed.id);
            RequestUtility.sendLikeFeedRequest(feed, getParentActivity(), likeType);
            refreshFeedList();
        }
    }

    private void undoLikeFeed(Feed feed, String likeType) {
        Log.d("OLD FEED", feed.id);
        // Same containment rule as likeFeed, for removing a reaction.
        if (FeedsCache.colleaguesFeedsList.contains(feed)) {
            Log.d("NEW FEED FROM LIST", feed.id);
            RequestUtility.sendUndoLikeFeedRequest(feed, getParentActivity(), likeType);
            refreshFeedList();
        }
    }

    private void handleLikeReaction(View aView) {
        // The popup is closed only if one exists, since this is also reached from onClick without
        // a popup. The other reaction handlers dismiss it without a null check and so need it
        // shown first.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        if (reactionPopup != null) {
            reactionPopup.dismiss();
        }
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "Like");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "Like");
            }
        }
    }

    private void handleHahaReaction(View aView) {
        // Sends or removes a "Haha" reaction according to the map's "type"; any other type value
        // sends nothing.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "Haha");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "Haha");
            }
        }

    }

    private void handleYayReaction(View aView) {
        // Sends or removes a "Yay" reaction according to the map's "type".
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "Yay");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "Yay");
            }
        }
    }

    private void handleWowReaction(View aView) {
        // Sends or removes a "Wow" reaction according to the map's "type".
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "Wow");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "Wow");
            }
        }
    }

    private void handleSadReaction(View aView) {
        // Sends or removes a "Sad" reaction according to the map's "type".
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "Sad");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "Sad");
            }
        }
    }

    private void handleSuperLikeReaction(View aView) {
        // Sends or removes a "SuperLike" reaction according to the map's "type".
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) aView.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();
        if ((feed != null) && (type != null)) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(feed, "SuperLike");
            } else if (type.equalsIgnoreCase("undo")) {
                undoLikeFeed(feed, "SuperLike");
            }
        }
    }

    @Override
    public void onStop() {
        Log.d("ColleagueWallScreen", "onStop() - ");
        super.onStop();
        if (reactionPopup != null && reactionPopup.isShowing()) {
            reactionPopup.dismiss();
        }
    }

    private void showReactionList(Feed feed, String feedId, String type) {
        // Clears the shared like lists, then passes six counts in the order like, superlike, haha,
        // yay, wow, sad (the last added by the helper). The initial type key is spelled
        // "inital_reaction_type" and must match the receiving screen.
        Cache.likeList.clear();
        Cache.allLikeList.clear();

        Intent intent = new Intent(getParentActivity(), ListMemberReactionListView.class);
        intent.putExtra("feedId", feedId);

        ArrayList reactionList = CommonHelpers.putExtrasAndNewList(intent, "type", type, "from", 1);
        reactionList.add(String.valueOf(feed.likeCount));
        reactionList.add(String.valueOf(feed.superlikeCount));
        reactionList.add(String.valueOf(feed.hahaCount));
        reactionList.add(String.valueOf(feed.yayCount));
        reactionList.add(String.valueOf(feed.wowCount));
        CommonHelpers.addCountAndPutList(feed.sadCount, reactionList, intent, "reactionCount", reactionList);
        intent.putExtra("inital_reaction_type", type);
        markActivityPerformed();
        getParentActivity().startActivityForResult(intent, 13);
    }

    private void openFeedDetails(String feedId, boolean handleComment) {
        // A feed flagged as updating (deleting or hiding) does not open; otherwise details open
        // with request code 13, and the updating flag is written back as false.
        selectedFeedUpdating = FeedsCache.getInstance().isUpdating(feedId);
        if (!selectedFeedUpdating) {
            Intent intent = new Intent(getParentActivity(), FeedDetailsView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("focusComments", handleComment);
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, selectedFeedUpdating);
            markActivityPerformed();
            getParentActivity().startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onResume() {
        Log.d("ColleagueWallScreen", "onResume() - ");
        super.onResume();
        refreshColleagueWall();
    }

    public void refreshColleagueWall() {
        if ((FeedsCache.colleaguesFeedsList != null)) {
            refreshFeedList();
        }
    }

    private void handleOlderFeedsRequest() {
        // The flag is set before the request and cleared when the reply arrives in cacheModified.
        // At 200 or more feeds it is set but nothing is sent, so later scrolls stay quiet. For
        // example 40 cached feeds ask for offset 40 keyed on the 40th feed's updatedAt.
        if (!olderFeedsLoading) { // load more
            olderFeedsLoading = true;
            ArrayList<Feed> feedsList = FeedsCache.colleaguesFeedsList;
            if (feedsList != null) {
                int feedSize = feedsList.size();
                if (feedSize <= 0) {
                    feedSize = 0;
                }
                if (feedSize < 200) {
                    String syncTime = "";
                    if (feedSize != 0) {
                        syncTime = FeedsCache.colleaguesFeedsList.get(feedSize - 1).updatedAt;
                    }
                    RequestUtility.colleaguesOlderMessagesRequest(currentFelixId, feedSize, syncTime, colleagueUser.id, getParentActivity(), filterQuery);
                }
            }
        }
    }

    /**
     * Last pie slice chosen, kept for onNothingSelected.
     */
    PieEntry selectedPollEntry = null;

    @Override
    public void onLoadMore() {
        handleOlderFeedsRequest();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() == null || !(v.getTag() instanceof Feed)) return false;
        Feed feed = (Feed) v.getTag();

        reactionPopup = UiUtility.showAddaReactionDialog(feed, hostActivity, this);
        if (reactionPopup.isShowing()) {
            reactionPopup.dismiss();
        } else {
            reactionPopup.showOnAnchor(v, 1, 3, false);
        }
        return true;
    }

    @Override
    public void onSelectReaction(final String name, ReactionView.Emoticon emoticon) {
        View view = new View(hostActivity);
        switch (name) {
            case "Like":
                view.setTag(emoticon.getActionMap());
                handleLikeReaction(view);
                break;
            case "Super\nLike":
                view.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(view);
                break;
            case "HaHa":
                view.setTag(emoticon.getActionMap());
                handleHahaReaction(view);
                break;
            case "Yay":
                view.setTag(emoticon.getActionMap());
                handleYayReaction(view);
                break;
            case "Wow":
                view.setTag(emoticon.getActionMap());
                handleWowReaction(view);
                break;
            case "Sad":
                view.setTag(emoticon.getActionMap());
                handleSadReaction(view);
                break;
        }
        reactionPopup.dismiss();
    }

    public void onLongRecyclerItem(View aView, int mGroupPosition) {
        // Same link harvesting as onItemLongClick, but the recycler position indexes the list
        // directly and contextItemId takes the view id.
        Log.d("FeedsList", "ItemLongClick :: " + aView.getId());
        contextItemId = aView.getId();
        feedLinks = null;

        try {
            Log.d("FeedsList", "ItemLongClick :: position " + mGroupPosition);
            selectedFeed = FeedsCache.colleaguesFeedsList.get(mGroupPosition);
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            saveFeedState();
            TextView feedText = aView.findViewById(R.id.feed_txt);

            if (feedText != null) {
                URLSpan[] urls = feedText.getUrls();

                if (urls.length > 0) {
                    feedLinks = new ArrayList<String>();

                    for (URLSpan u : urls) {
                        String url = u.getURL();

                        if (url.contains("http")) {
                            feedLinks.add(url);
                        } else if (url.contains("tel") || url.contains("mailto")) {
                            url = url.substring(url.indexOf(":") + 1);
                            feedLinks.add(url);
                        }
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void refreshFeedList() {
        // The first call builds the adapter with this fragment as several of its listeners. Later
        // calls rebind the shared list, show the load-more footer only when the list is non-empty
        // and more feeds may exist, clear the loading state and redraw everything. The recycler
        // and swipe layout are made visible in both cases.
        Log.d(TAG, "buildFeedsList() - begin");

        if (feedsAdapter == null) {
            feedsAdapter = new FeedsListRecyclerAdapter(getParentActivity(), getParentActivity(), FeedsCache.colleaguesFeedsList, getParentActivity().mHandler, fragmentRef.get(), fragmentRef.get(), fragmentRef.get(), feedListRecycler, fragmentRef.get());
            UiUtility.setRecyclerDecoration(feedListRecycler, R.id.empty_list_label, hostActivity, swipeRefreshLayout);
            feedsAdapter.setIsSearchView(false);
            feedListRecycler.setAdapter(feedsAdapter);
            feedsAdapter.setChartValueSelectedListener(fragmentRef.get());
        } else {
            feedsAdapter.setFeedList(FeedsCache.colleaguesFeedsList);
            if (FeedsCache.colleaguesFeedsList.size() == 0 || noMoreFeeds) {
                feedsAdapter.setFooter(false);
            } else {
                feedsAdapter.setFooter(true);
            }
            feedsAdapter.setIsSearchView(false);
            feedsAdapter.setIsLoading(false);
            feedsAdapter.notifyDataSetChanged();
            Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
        }

        feedListRecycler.setVisibility(View.VISIBLE);
        feedListRecycler.requestFocus();
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        Log.d(TAG, "buildFeedsList() - end");
    }

    /**
     * Applies the vote locally before the server answers: a new comment goes to the top, the
     * comment count rises, yourVote is set, and each option's tally grows by one. The POST (type
     * 129) carries message, option ids, session id and feed id.
     */
    private void sendVoteRequest(final String optionID, String msg, Feed feed) {
        if (feed != null) {
            String message = msg;
            String[] msgParams = new String[4];
            msgParams[0] = message;
            msgParams[1] = CommonHelpers.concat("", optionID);
            msgParams[2] = Engage.sessionId;
            msgParams[3] = feed.id;

            Comment comment = new Comment("", message, Engage.myName, "Android", CommonHelpers.buildWith(new StringBuilder(), ""), Engage.felixId);
            if ((Engage.myUser != null) && (Engage.myUser.imageUrl != null)) {
                comment.senderImgURL = Engage.myUser.imageUrl;
            }
            comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
            comment.optionID = optionID;
            comment.createdAt = comment.updatedAt;
            feed.comments.insertElementAt(comment, 0);
            feed.commentCount++;
            feed.yourVote = optionID;

            // The ids are decoded with "," as separator. For example optionID "3,5" with tallies
            // {3=2} gives {3=3, 5=1}.
            Vector<String> optionIDVector = Utility.decodeString(optionID, ",");

            for (int i = 0; i < optionIDVector.size(); i++) {
                // An option id with no entry in pollOptionsValuesMap starts from zero.
                Integer counts = feed.pollOptionsValuesMap.get(Integer.parseInt("" + optionIDVector.get(i)));
                feed.pollOptionsValuesMap.put(Integer.parseInt("" + optionIDVector.get(i)), counts == null ? 1 : counts + 1);
            }

            String url = CommonHelpers.appendPair(new StringBuilder().append(Constants.JSON_GET_URL).append("feeds/"), feed.id, "/comment.json");

            Transaction pollUpdateTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 129, msgParams, Cache.responseHandler, getParentActivity(), comment, 1);
            TransactionQManager.getInstance().addRoRToQueue(pollUpdateTransaction);

            refreshFeedList();
        }
    }
}
