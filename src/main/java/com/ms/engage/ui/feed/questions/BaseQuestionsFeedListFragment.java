/*
 * Shows a list of question feeds inside QuestionsActivity and handles taps, long presses, context
 * and more-action menus, reactions, poll votes, RSVP replies and watch changes on its items.
 * Network results reach cacheModified, which turns each result into a Message on the host's
 * mHandler. handleUI reads such messages: what 1 carries a request type in arg1 and a status in
 * arg2 (3 for success and 4 for error, as cacheModified posts them), and what 2 carries negative
 * UI command codes; most paths end in buildFeedsList, which creates or refreshes the shared
 * adapter. Push and colleague callbacks also post to the handler instead of touching views.
 * Subclasses fill feedsList by overriding sendOldFeedsRequest and setFeedListByFilter. The
 * selected-feed fields are shared state that each click path must set before it calls an action
 * method.
 */
package com.ms.engage.ui.feed.questions;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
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

public abstract class BaseQuestionsFeedListFragment extends Fragment implements IGotFeedsList,
        SwipeRefreshLayout.OnRefreshListener, IPushNotifier, IGotColleagueDetailsNotifier,
        View.OnClickListener, OnLoadMoreListener, OnChartValueSelectedListener,

        ReactionView.SelectedReactionListener, View.OnLongClickListener {

    /**
     * Weak self-reference handed to the adapter, the RSVP dialog and the push service as listener;
     * onStart re-creates it if it was never set or has been cleared.
     */
    public WeakReference<BaseQuestionsFeedListFragment> _instance;
    /**
     * Backing list that is passed by reference into the adapter; setFeedsList replaces its
     * contents in place so the adapter keeps reading the same object.
     */
    protected ArrayList<Feed> feedsList = new ArrayList<>();

    protected SwipeMenuRecyclerView feedRecyclerView;
    protected LinearLayout mainLayout;
    protected QuestionsActivity parentActivity;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Paging guard: true while a page of older feeds is requested, so onLoadMore and the load-more
     * button do not send a second request; cacheModified clears it when a feed-list response
     * arrives, and onResume and teamChangeRefresh clear it as well.
     */
    private boolean isLoadingMore;
    /**
     * Set when a request fails or an empty page arrives; together with isLoadingMore it tells the
     * load-more button whether a click may go through.
     */
    private boolean isEndReached;
    /**
     * Error text of the last failed response; it becomes null for response code 1003, so the error
     * message posted to handleUI then carries no text to toast.
     */
    private String errorMessage;
    /**
     * One-letter watch category the next updateWatchStatus call applies: I, U, F or R for a
     * watched category, N for unwatch.
     */
    private String watchCategory;
    /**
     * Once true, buildFeedsList stops showing the load-more footer; refreshFeeds and
     * teamChangeRefresh reset it.
     */
    protected boolean isFooterRemoved;
    public ArrayList<Object> readFeedIDList;
    /**
     * Context menu header, taken from the feed name in prepareFeedMenu; while it is null only the
     * mark-as-read item can be added.
     */
    private String menuHeading;
    /**
     * Feed that menu, watch, delete, hide, vote-dialog and mark-as-read actions work on; each
     * entry path sets it before calling those actions.
     */
    private Feed selectedFeed;
    private Dialog exitDialog, moreActionDialog, voteDialog;
    private RelativePopupWindow reactionPopup;
    private Dialog rsvpDialog;

    private AlertDialog bookmarkDialog;
    /**
     * Links offered by the view-link action, gathered from the long-pressed text or read from the
     * more-action tag; null means the view-link menu item is not added.
     */
    private List<String> feedLinks = null;
    /**
     * Adapter row to refresh after the current action; -1 means refresh the whole list, as
     * notifyPosition and buildFeedsList both treat it.
     */
    private int selectedPosition = -1;
    /**
     * Id of the view that started the menu; onCreateContextMenu adds items beyond mark-as-read
     * only while it is not -1.
     */
    private long selectedViewId;
    /**
     * Team filter text at the last team-driven refresh; starts empty, so the first non-empty team
     * selection triggers a refresh.
     */
    public String lastRefresh = "";
    private String selectedFeedId;

    /**
     * Created lazily by the first buildFeedsList call and reused after that.
     */
    private FeedsListRecyclerAdapter feedsAdapter;

    /**
     * Keeps a typed reference to the host when it is a QuestionsActivity; other hosts leave
     * parentActivity null here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuestionsActivity) {
            parentActivity = (QuestionsActivity) context;
        }
    }

    /**
     * Builds the long-press menu for selectedFeed; the item ids 1 to 14 are the same ids
     * onContextItemSelected switches on. The feed id must parse as an int, and the menu stays
     * empty for non-positive ids or while the host reports the feed as updating, a state
     * prepareFeedMenu copies over.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (selectedFeed != null
                && Integer.parseInt(selectedFeed.id) > 0
                && !parentActivity.isUpdating) {

            // Most items need both a heading and a known source view, which prepareFeedMenu and
            // onLongRecyclerItem set up before the menu opens.
            if (selectedViewId != -1 && menuHeading != null) {

                menu.setHeaderTitle(menuHeading);

                // The comment/answer/join action is left out for list-type feeds (LST), for
                // categories O, QZ and SU, and for a blank category.
                if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty()
                        && !selectedFeed.feedType.equals("LST")
                        && !selectedFeed.category.equalsIgnoreCase("O")
                        && !selectedFeed.category.equals("QZ")
                        && !selectedFeed.category.equals("SU")) {

                    String menuTitle = getString(R.string.str_comment_like);
                    // The label follows the feed kind: subCategory H gives join, category Q gives
                    // answer, anything else keeps comment; for example category Q with a null
                    // subCategory gets the answer label.
                    if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H"))
                        menuTitle = getString(R.string.str_join);
                    else if (selectedFeed.category.equalsIgnoreCase("Q"))
                        menuTitle = getString(R.string.str_answer_like);

                    // Item 1 opens the feed details through openDetailsView.
                    menu.add(0, 1, 0, menuTitle);
                }

                // Item 2 lets the user pick one of feedLinks through showLinkChooser.
                if (feedLinks != null && feedLinks.size() > 0)
                    menu.add(0, 2, 1, getString(R.string.str_view_link));

                // Item 4 asks for confirmation and then deletes the feed.
                if (Utility.canDeleteFeed(selectedFeed))
                    menu.add(0, 4, 2, getString(R.string.str_delete));

                // Item 5 creates a task from the feed, named with the singular task name from
                // TaskCache.
                if (Utility.shouldAddAsTask(selectedFeed))
                    menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));

                // Item 6 copies mLink to the clipboard, so it is offered only when mLink has text.
                if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0)
                    menu.add(0, 6, 4, getString(R.string.str_get_link));

                // Item 7 toggles watching; only the label depends on the server version check, and
                // onContextItemSelected repeats that check to choose between a direct toggle and
                // the category dialog.
                if (selectedFeed.isWatched) {
                    if (Utility.isServerVersionLatest(parentActivity))
                        menu.add(0, 7, 5, R.string.str_dm_unwatch_it);
                    else
                        menu.add(0, 7, 5, R.string.unwatch);
                } else
                    menu.add(0, 7, 5, getString(R.string.str_watch));

                // At most one view item, id 10, is added; onContextItemSelected compares its title
                // to tell idea and idea-campaign items from the generic page opener. For example,
                // category W gets the view-wiki label and ends in openFeedPage.
                if (selectedFeed.category != null) {
                    String linkTitle = "";
                    if (selectedFeed.category.equals("W"))
                        linkTitle = getString(R.string.view_wiki);
                    if (selectedFeed.category.equals("P"))
                        linkTitle = getString(R.string.view_post);
                    if (selectedFeed.category.equals("G"))
                        linkTitle = getString(R.string.view_blog);
                    if (selectedFeed.category.equals("I"))
                        linkTitle = getString(R.string.view_idea);
                    if (selectedFeed.category.equals("S"))
                        linkTitle = getString(R.string.view_idea_camp);
                    if (selectedFeed.category.equals("C"))
                        linkTitle = getString(R.string.view_page);
                    if (linkTitle.length() != 0)
                        menu.add(0, 10, 10, linkTitle);
                }

                // This reads category null-safely, so a feed with a null category gets no task
                // item.
                if ("T".equals(selectedFeed.category))
                    menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));

                // Item 14 flags the feed when Utility allows it for this feed and host.
                if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity))
                    menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
            }

            // Mark-as-read uses order 0 so it sorts first, and it is added even when the heading
            // checks above failed.
            if (selectedFeed.isUnseen)
                menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
        }
    }

    /**
     * Inflates the list layout, wires pull-to-refresh and registers this fragment as
     * Cache.feedsListner; the adapter is not built here but on the first buildFeedsList call.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        _instance = new WeakReference<>(this);
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        parentActivity = (QuestionsActivity) getActivity();
        // Each new view gets a fresh list, which subclasses later fill through setFeedsList.
        feedsList = new ArrayList<>();
        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        Cache.feedsListner = _instance.get();
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        // Cleared only when this fragment is still the registered listener, so a newer fragment's
        // registration is left in place.
        if (Cache.feedsListner == this)
            Cache.feedsListner = null;
        super.onDestroyView();
    }

    /**
     * Falls back to casting getActivity when onAttach did not store the host, and caches the
     * result.
     */
    private QuestionsActivity getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) getActivity();
        }
        return parentActivity;
    }

    /**
     * Turns a choice in the reaction popup into a like or undo-like request. A bare View is made
     * only to carry the emoticon's action map as its tag, because each handle*Reaction method
     * reads the feed and the do/undo flag from a view tag. The type strings must match exactly,
     * including the newline in "Super\nLike"; an unknown type sends nothing but still closes the
     * popup, which onLongClick must have created.
     */
    @Override
    public void onSelectReaction(String type, ReactionView.Emoticon emoticon) {
        View v = new View(parentActivity);
        switch (type) {
            case "Like":

                v.setTag(emoticon.getActionMap());
                handleLikeReaction(v);
                break;
            case "Super\nLike":

                v.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(v);
                break;
            case "HaHa":

                v.setTag(emoticon.getActionMap());
                handleHahaReaction(v);
                break;
            case "Yay":

                v.setTag(emoticon.getActionMap());
                handleYayReaction(v);
                break;
            case "Wow":

                v.setTag(emoticon.getActionMap());
                handleWowReaction(v);
                break;
            case "Sad":

                v.setTag(emoticon.getActionMap());
                handleSadReaction(v);
                break;
        }
        reactionPopup.dismiss();

    }

    /**
     * Long press on a feed row opens the reaction popup and consumes the event; views whose tag is
     * not a Feed return false so other long-click handling can run.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof Feed) {

            reactionPopup = UiUtility.showAddaReactionDialog((Feed) v.getTag(), parentActivity, this);
            // If the popup returned is already showing, this press closes it instead, so a second
            // long press acts as a toggle.
            if (reactionPopup != null && reactionPopup.isShowing()) {
                reactionPopup.dismiss();
            } else {

                reactionPopup.showOnAnchor(v, 1, 3, true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Copies selectedFeed.mLink and, only when the copy succeeds, posts a what -1 message carrying
     * the confirmation text to the host handler.
     */
    private void copyFeedLink() {
        boolean isCopied = Utility.copytext(selectedFeed.mLink, parentActivity);
        if (isCopied) {
            Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    /**
     * Prepares menu state for selectedFeed when its id is positive: the heading, the id used by
     * openDetailsView, and the feed's updating flag, which moves to the host and is then cleared
     * on the feed. onCreateContextMenu checks the host flag, so a feed that was mid-update
     * suppresses the next menu once.
     */
    private void prepareFeedMenu() {
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            parentActivity.isUpdating = selectedFeed.isUpdating;

            selectedFeed.isUpdating = false;
        }
    }

    private void openFeedPage() {

        if (selectedFeed == null) return;

        Intent ccIntent = new Intent(parentActivity,
                (selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15) ? PageDetailActivity.class : NewReaderPostDetailActivity.class);

        String url = selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://") ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;

        if (selectedFeed.detailsURL == null) {
            url = selectedFeed.mLink;
        }

        ccIntent.putExtra("url", url);
        ccIntent.putExtra("feed_id", selectedFeed.id);

        int index = url.lastIndexOf("/");
        String id = url.substring(index + 1);
        ccIntent.putExtra("id", id);
        ccIntent.putExtra("projectID", selectedFeed.convId);
        ccIntent.putExtra("post_type", selectedFeed.category);

        String title = selectedFeed.companyNewsHeader;
        if (title == null)
            title = "";

        ccIntent.putExtra("headertitle", title);
        ccIntent.putExtra("showHeaderBar", true);
        // The host's isActivityPerformed flag is set before each launch from this fragment.
        parentActivity.isActivityPerformed = true;
        startActivity(ccIntent);
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    /**
     * Colleague data changed: posts (2, -132) so handleUI redraws the rows through the handler,
     * and only once an adapter exists; any exception is logged.
     */
    @Override
    public void gotColleagueDetails() {
        try {
            if (feedsAdapter != null) {
                Message msg = parentActivity.mHandler.obtainMessage(2, -132, -132);
                parentActivity.mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; list results reach this fragment through cacheModified instead.
     */
    @Override
    public void gotFeedsList(int feedCount, int requestType) {
    }

    /**
     * Restores the weak self-reference before registering it, because a cleared reference would
     * register null with the push service; registration happens only while PushService reports it
     * is running. The host's counts are refreshed last.
     */
    @Override
    public void onStart() {

        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference<>(this);
        }

        super.onStart();
        if (PushService.isRunning) {
            PushService _pushService = PushService.getPushService();
            if (_pushService != null) {
                _pushService.registerPushNotifier(_instance.get());
                _pushService.registerGotColleagueDataNotifier(_instance.get());
            }
        }

        parentActivity.updateCounts();
    }

    /**
     * Handles a push only when the map has a pushType, which must be an Integer. Feed-related
     * types 1 to 5, 13 and 14 post (2, -129) with the pushType in arg2 and the feed id in obj,
     * then update the host's notification list; type 8 refreshes the menu drawer only when the
     * sender is the current user. Any such push resets Engage.autoLoginCounter.
     */
    @Override
    public void gotPush(HashMap push) {
        if (push != null && push.size() > 0 && push.containsKey("pushType")) {
            Engage.autoLoginCounter = 0;
            int type = (Integer) push.get("pushType");
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:

                    if (push.size() > 0) {
                        int pushType = -1;

                        // Reads the same pushType again; it equals type, and handleUI uses it as
                        // arg2.
                        if (push.get("pushType") != null) {
                            pushType = (Integer) push.get("pushType");
                        }

                        String feedId = null;
                        if (push.get("feedId") != null) {
                            feedId = CommonHelpers.appendMapValue(push, "feedId", CommonHelpers.newBuilderFromString(""));
                        }
                        // In handleUI, -129 with arg2 3 and a feed id re-sorts that cached feed's
                        // comments before refiltering and rebuilding; other push types only
                        // refilter and rebuild.
                        Message msg = parentActivity.mHandler.obtainMessage(2, -129, pushType, feedId);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    parentActivity.updateNotificationList(type);
                    break;

                case 8:
                    // The sender id is compared with Engage.felixId, so only the user's own type-8
                    // pushes lead to the -167 drawer update.
                    if (push.get("from") != null) {
                        String senderId = CommonHelpers.appendMapValue(push, "from", CommonHelpers.newBuilderFromString(""));
                        String myFelixId = Engage.felixId;
                        if (senderId.equals(myFelixId)) {
                            Message msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
                            parentActivity.mHandler.sendMessage(msg);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Applies one handler message to the UI. For what 1, arg1 is the request type and arg2 the
     * status cacheModified used (3 success, 4 error); for what 2, arg1 is a command code. Branches
     * that return are fully handled here, while those that break fall through to
     * parentActivity.handleUIinParent. Messages with any other what are dropped.
     */
    public void handleUI(Message msg) {

        int what = msg.what;
        int from = msg.arg1;
        int style = msg.arg2;
        if (what == 1) {
            switch (from) {
                case 73:
                case 74:
                case 75:
                case 76:
                case 79:
                case 80:
                case 81:
                case 82:
                case 84: {
                    // Error for a feed-list request: stop both loaders, toast the error text if
                    // there is one and stop; code 84 without text rebuilds and passes true for
                    // scroll.
                    if (style == 4) {
                        if (getParentActivity() != null) {
                            MAToolBar headerBar = parentActivity.headerBar;
                            if (headerBar != null) {
                                headerBar.hideProgressLoaderInUI();
                            }
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (msg.obj instanceof String) {
                            String message = (String) msg.obj;
                            if (message.trim().length() > 0 && getParentActivity() != null)
                                MAToast.makeText(parentActivity, message, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (from == 84) {
                            buildFeedsList(true);
                        }
                        return;
                    }
                    // From here on only success messages are handled; other statuses are dropped.
                    if (style != 3) {
                        return;
                    }
                    if (getParentActivity() != null) {
                        MAToolBar headerBar = parentActivity.headerBar;
                        if (headerBar != null) {
                            headerBar.hideProgressLoaderInUI();
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // These four types carry the response map in obj. The page's data.FEED_LIST
                    // decides whether the end of the list was reached; for example, an empty
                    // FEED_LIST makes setFooterString post -131, which removes the footer.
                    if (from == 73 || from == 75 || from == 79 || from == 81) {
                        buildFeedsList(false);
                        if (msg.obj != null) {
                            HashMap responseMap = (HashMap) msg.obj;
                            ArrayList list;
                            try {
                                HashMap data = (HashMap) responseMap.get("data");
                                if (data != null) {
                                    list = (ArrayList) data.get("FEED_LIST");
                                } else {
                                    list = null;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                list = null;
                            }
                            setFooterString(list);
                        } else {
                            // Without a payload, the end-of-list check uses the whole current list
                            // instead.
                            setFooterString(feedsList);
                        }
                        return;
                    }
                    // cacheModified posts these four types without a payload first, so the
                    // end-of-list check uses the whole current list.
                    if (from == 74 || from == 76 || from == 80 || from == 82) {
                        buildFeedsList(false);
                        setFooterString(feedsList);
                        return;
                    }
                    // Any other success in this group, such as 84, goes on to the host's handler.
                    if (getParentActivity() == null) return;
                    break;
                }

                // A success clears selectedPosition so the whole list is rebuilt; an error keeps
                // it, so buildFeedsList refreshes only that one row.
                case 44:
                case 68:
                    if (style != 4) {
                        selectedPosition = -1;
                    }
                    buildFeedsList(false);
                    return;

                // Only success is acted on: any text in obj is toasted, then the list is
                // refiltered before it is rebuilt.
                case 7:
                case 367:
                    if (style != 3) {
                        return;
                    }
                    if (msg.obj != null && !CommonHelpers.newBuilderFromString("").append(msg.obj).toString().isEmpty())
                        MAToast.makeText(parentActivity, CommonHelpers.newBuilderFromString("").append(msg.obj).toString(), Toast.LENGTH_SHORT);

                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    buildFeedsList(false);
                    return;

                // Clears the updating flag on selectedFeed, so this relies on selectedFeed still
                // being the feed the request was sent for. When the server answers success true
                // with a message, a dialog shows that message and its confirm button removes the
                // feed locally.
                case 88:
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                    if (style == 3 && msg.obj != null) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        HashMap responseMap = (HashMap) msg.obj;
                        if (responseMap.containsKey("success") && responseMap.containsKey("message")
                                && (Boolean) responseMap.get("success")) {
                            // The feed is marked read before it is deleted from the cache, so the
                            // read request and unread bookkeeping still find it; any exception is
                            // logged and the dialog closes anyway.
                            DialogInterface.OnClickListener positiveBtnClick = (dialog, which) -> {

                                try {
                                    if (selectedFeed.isUnseen) {
                                        markFeedAsRead(selectedPosition);
                                    }
                                    FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                    if (getParentActivity() != null) {
                                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                                    }
                                    buildFeedsList(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            };
                            UiUtility.showHideFeedDialog(parentActivity, positiveBtnClick,
                                    (String) responseMap.get("message"), selectedFeed.feedId, "3");
                        }
                    }
                    return;

                // On a success with a payload this closes the progress dialog tagged "3" and
                // nothing else is done.
                case 99:
                    if (style == 3 && msg.obj != null) {
                        ProgressDialogHandler.dismiss(parentActivity, "3");
                        HashMap responseMap = (HashMap) msg.obj;
                        if (responseMap.containsKey("success") && responseMap.containsKey("message")) {
                            ((Boolean) responseMap.get("success")).booleanValue();
                        }
                    }
                    return;

                // The list is always refiltered first. An error rebuilds with scroll true; a
                // success only toasts obj when it is a String, and the success messages
                // cacheModified sends for these types carry either nothing or the response map.
                case 6:
                case 342:
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    if (style == 4) {
                        buildFeedsList(true);
                        return;
                    }
                    if (style == 3 && msg.obj instanceof String) {
                        String message = (String) msg.obj;
                        if (message.trim().length() > 0 && getParentActivity() != null)
                            MAToast.makeText(parentActivity, message, Toast.LENGTH_SHORT);
                    }
                    return;

                default:
                    return;
            }
        } else if (what == 2) {
            switch (from) {
                // Needs the host header bar and returns when it is missing; otherwise it stops
                // both loaders, refilters and rebuilds, and then forwards the message to the host
                // as well.
                case -168: {
                    MAToolBar headerBar;
                    if (getParentActivity() == null || (headerBar = parentActivity.headerBar) == null) {
                        return;
                    }
                    headerBar.hideProgressLoaderInUI();
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                    buildFeedsList(true);
                    break;
                }

                // Scrolls to the position carried in obj; a wrong payload or a missing view is
                // ignored.
                case -128:
                    try {
                        feedRecyclerView.smoothScrollToPosition((Integer) msg.obj);
                    } catch (Exception e) {
                        // scrolling is best effort
                    }
                    return;

                // Dropped when the weak self-reference is gone, so a detached fragment does not
                // rebuild.
                case -129: {
                    WeakReference<BaseQuestionsFeedListFragment> _self = _instance;
                    if (_self == null || _self.get() == null) {
                        return;
                    }
                    if (style == 3 && msg.obj != null) {
                        String feedId = (String) msg.obj;
                        Feed feed = FeedsCache.getInstance().getFeed(feedId);
                        if (feed != null) {
                            Cache.sortFeedComments(feed.comments);
                        }
                    }
                    if (getParentActivity() != null) {
                        setFeedListByFilter(parentActivity.selectedFilterPosition);
                    }
                    buildFeedsList(false);
                    return;
                }

                // Shows the loading state before a refresh. With the reload button visible, the
                // empty view is hidden and existing data shows with a spinning swipe layout; with
                // no data it falls through to the large progress bar. Without the reload button,
                // existing data simply stays visible, and an empty list hides the recycler and
                // shows the large progress bar unless the empty view is already on screen.
                case -130: {
                    if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                        LinearLayout mainLay = mainLayout;
                        if (mainLay != null && mainLay.findViewById(R.id.click_to_reload) != null
                                && mainLay.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {

                            mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                            if (!feedsList.isEmpty()) {

                                feedRecyclerView.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setRefreshing(true);
                                return;
                            }
                        } else {
                            ArrayList<Feed> list = feedsList;
                            if (list != null && !list.isEmpty()) {
                                feedRecyclerView.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            feedRecyclerView.setVisibility(View.GONE);
                            if (mainLay != null && mainLay.findViewById(R.id.empty_data_layout) != null
                                    && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                                return;
                            }
                        }
                        mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Reached when a page comes back empty. The toast and footer removal happen only
                // while the empty-data view is hidden, so a list that is already empty shows no
                // extra message.
                case -131: {
                    LinearLayout layout = mainLayout;
                    if (layout != null && layout.findViewById(R.id.empty_data_layout) != null && mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
                        if (getParentActivity() != null)
                            MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                        isFooterRemoved = true;
                    }
                    return;
                }

                // Redraws all rows; without an adapter the message goes on to the host.
                case -132:
                    if (feedsAdapter != null) {
                        feedsAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (getParentActivity() == null) return;
                    break;

                // Updates the header's what's-new badge from the cached unread counts and redraws
                // the bottom menu.
                case -133: {
                    if (getParentActivity() == null) return;
                    MAToolBar headerBar = parentActivity.headerBar;
                    if (headerBar != null) {
                        headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                    }

                    if (getParentActivity().bottomMenuAdapter != null)
                        getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
                    return;
                }

                // On arg2 3 it closes the host's login progress dialogs by their tags; failures
                // are logged.
                case -134:
                    if (style == 3) {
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

                // Posted by cacheModified after each response it handles in full, so the options
                // menu is rebuilt; only arg2 2 acts.
                case -135:
                    if (style == 2 && getParentActivity() != null) {
                        GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                    }
                    return;

                case -203:
                    if (feedsAdapter == null) {
                        return;
                    }
                    feedsAdapter.notifyDataSetChanged();
                    return;

                // Redraws the menu drawer, passing true only when the host's landing page is D.
                case -167:
                    if (getParentActivity() != null) {
                        if (parentActivity.landingPage.equalsIgnoreCase("D"))
                            parentActivity.updateMenuDrawer(true);
                        else
                            parentActivity.updateMenuDrawer(false);
                    }
                    return;

                // Playing videos are released before the redraw so rebound rows do not keep
                // running players.
                case 403:
                    if (getParentActivity() == null || feedsAdapter == null) {
                        return;
                    }
                    releaseVideoPlayers();
                    feedsAdapter.notifyDataSetChanged();
                    return;

                default:
                    if (getParentActivity() == null) return;
                    break;
            }
        } else {
            return;
        }
        parentActivity.handleUIinParent(msg);
    }

    /**
     * Receives each transaction response. Only feed-list types (6, 7, 44, 84, 88, 342, 367, 73 to
     * 76, 79 to 82) are turned into UI messages; every other type only triggers an options-menu
     * refresh. The "3" progress dialog is closed first for any type. A response that another
     * listener already marked as handled posts nothing but the menu refresh. The same rsp is
     * returned, with isHandled set for the types this method consumes.
     */
    public MResponse cacheModified(MTransaction modTransaction) {
        ProgressDialogHandler.dismiss(parentActivity, "3");
        MResponse rsp = modTransaction.mResponse;
        HashMap<String, Object> respHash = rsp.response;
        int messageType = modTransaction.requestType;

        // The host is looked up again here because this callback can arrive before onAttach has
        // stored it.
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) getActivity();
        }

        // Only feed list related responses are processed here.
        if (messageType != 6 && messageType != 7 && messageType != 44 && messageType != 84
                && messageType != 88 && messageType != 342 && messageType != 367
                && (messageType < 73 || messageType > 76)
                && (messageType < 79 || messageType > 82)) {
            if (parentActivity != null && parentActivity.mHandler != null) {
                Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
                parentActivity.mHandler.sendMessage(msg);
            }
            return rsp;
        }

        // Any feed-list response ends the current page load, which lets onLoadMore send again.
        isLoadingMore = false;
        if (!rsp.isHandled) {
            Message msg;
            if (!rsp.isError) {
                // These paging types get a payload-free success message first; the generic message
                // with the response map follows at the end.
                if (messageType == 74 || messageType == 76 || messageType == 80 || messageType == 82) {
                    Message completedMsg = parentActivity.mHandler.obtainMessage(1, messageType, 3);
                    parentActivity.mHandler.sendMessage(completedMsg);
                }
                // Types 6 and 342 also reach the generic message at the end, so handleUI sees them
                // twice: once with no payload and once with the response map.
                if (messageType == 6 || messageType == 342) {
                    // No error text is carried with a success message.
                    Message completedMsg = parentActivity.mHandler.obtainMessage(1, messageType, 3);
                    parentActivity.mHandler.sendMessage(completedMsg);
                }

                // Request 367 sets result 101 on the host and passes on the data.success.message
                // text, which becomes a toast; it returns early and leaves isHandled unset.
                if (messageType == 367) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    parentActivity.setResult(101);
                    HashMap<String, Object> resp = (HashMap<String, Object>) respHash.get("data");

                    String message = "";
                    if (resp != null && resp.containsKey("success")) {
                        message = CommonHelpers.appendMapValue((HashMap<String, Object>) resp.get("success"), "message", CommonHelpers.newBuilderFromString(""));
                    }

                    msg = parentActivity.mHandler.obtainMessage(1, messageType, 3, message);
                    parentActivity.mHandler.sendMessage(msg);
                    return rsp;
                }

                // 88 and 99 pass the raw response map, which handleUI reads for success and
                // message.
                if (messageType == 88 || messageType == 99) {
                    rsp.isHandled = true;
                    msg = parentActivity.mHandler.obtainMessage(1, messageType, 3,
                            modTransaction.mResponse.response);
                    parentActivity.mHandler.sendMessage(msg);
                    return rsp;
                }

                rsp.isHandled = true;
                Handler hndlr = parentActivity.mHandler;
                // Request 7 needs no payload; handleUI only refilters and rebuilds for it.
                if (messageType == 7) {
                    msg = hndlr.obtainMessage(1, messageType, 3);
                    parentActivity.mHandler.sendMessage(msg);
                    return rsp;
                }
                // Generic success: the response map goes in obj, and for the paging types handleUI
                // reads data.FEED_LIST from it.
                msg = hndlr.obtainMessage(1, messageType, 3, respHash);
            } else {
                // Error path. With code 1003 the text is set to null, so the error message carries
                // no String and handleUI shows no toast for it.
                errorMessage = rsp.errorString;
                if (rsp.code != null && rsp.code.trim().length() > 0 && rsp.code.equalsIgnoreCase("1003") && rsp.errorString != null)
                    errorMessage = null;

                if (rsp.code != null && rsp.code.trim().length() > 0 && rsp.code.equalsIgnoreCase("1003") && rsp.errorString != null) {
                    errorMessage = null;
                }

                // Both flags set means onLoadMore stays blocked until the next feed-list response
                // clears isLoadingMore, while the load-more button may be used again.
                isLoadingMore = true;
                isEndReached = true;
                if (messageType == 73 || messageType == 74 || messageType == 75 || messageType == 76
                        || messageType == 79 || messageType == 80 || messageType == 81 || messageType == 82) {
                    rsp.isHandled = true;
                }

                // Types 6 and 342 get this error message and the generic error message at the end,
                // so handleUI rebuilds twice.
                if (messageType == 6 || messageType == 342) {
                    Message failedMsg = parentActivity.mHandler.obtainMessage(1, messageType, 4, errorMessage);
                    parentActivity.mHandler.sendMessage(failedMsg);
                }

                // Request 367 always shows a toast, falling back to the unavailable-details text.
                // A FEED_FLAGGED status also posts a success-style 367 message so the list is
                // refiltered and rebuilt.
                if (messageType == 367) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        errorMessage = getString(R.string.feed_details_unavailable);
                    }
                    Message toastMsg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                    parentActivity.mHandler.sendMessage(toastMsg);
                    if (rsp.response.get("status") != null
                            && rsp.response.get("status").equals("FEED_FLAGGED")) {
                        Message flaggedMsg = parentActivity.mHandler.obtainMessage(1, messageType, 3);
                        parentActivity.mHandler.sendMessage(flaggedMsg);
                    }
                }

                // The updating flag is cleared on selectedFeed, so these errors assume
                // selectedFeed is still the feed the request was sent for.
                if (messageType == 7) {
                    rsp.isHandled = true;
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                }

                if (messageType == 88) {
                    rsp.isHandled = true;
                    FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                }

                // Clearing these cache flags lets the next refreshFeeds call send a new request.
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;
                msg = parentActivity.mHandler.obtainMessage(1, messageType, 4, errorMessage);
            }
            parentActivity.mHandler.sendMessage(msg);
        }

        // The menu refresh is reached on every path except the early returns for 367, 88, 99 and 7
        // on success.
        if (parentActivity != null && parentActivity.mHandler != null) {
            Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
            parentActivity.mHandler.sendMessage(msg);
        }
        return rsp;
    }

    /**
     * Sends each tapped view to its action by view id. Row views carry the Feed as their tag and,
     * for some ids, the adapter position under the view's own id as a second tag; those positions
     * are stored in selectedPosition so only that row is redrawn later.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Confirmed exit: if the stored presence is not Offline, colleagues are marked offline,
        // Offline is saved, the user's presence becomes 2, the push listener stops and the push id
        // tables are cleared, and then the app exits.
        if (id == R.id.exit_yes_btn_id) {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            String userPresence = prefs.getString("self_presence", "Offline");
            if (!userPresence.equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
                SharedPreferences.Editor edt = prefs.edit();
                edt.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(edt, "Offline");
                edt.commit();

                if (Engage.myUser != null) {
                    Engage.myUser.presence = 2;
                    Engage.myUser.presenceStr = "Offline";
                    PushService push = PushService.getPushService();
                    if (push != null)
                        push.stopPushListener();
                }
                FeedsCache.pushFeedsIdTable.clear();
                Cache.pushMsgIdTable.clear();
                Cache.pushAckMsgIdTable.clear();
            }

            parentActivity.exitApp();
            parentActivity.isActivityPerformed = true;
        } else if (id == R.id.exit_no_btn_id) {
            exitDialog.dismiss();
        } else if (v.getId() == R.id.remain_online_btn_id) {
            parentActivity.exitApp();
            return;
        } else if (id == R.id.skip_checkbox) {
            // Saves the skip-dialog choice as soon as the checkbox changes.
            boolean isSkip = ((CheckBox) exitDialog.findViewById(R.id.skip_checkbox)).isChecked();

            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            SharedPreferences.Editor editor = prefs.edit();
            // Storing the value of skip checkbox for the use at
            // time of exit app popup.
            editor.putBoolean("skip_dialog", isSkip);
            editor.commit();
        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {

            if (parentActivity.mMenuDrawer != null)
                parentActivity.mMenuDrawer.toggleMenu();
            return;
        } else if (id == R.id.comment_layout) {
            // Opens the details screen with comment entry focused, using request code 13.
            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed feed = (Feed) v.getTag();
                if (v.getTag(R.id.comment_layout) != null)
                    selectedPosition = (int) v.getTag(R.id.comment_layout);

                Intent detailsView = new Intent(parentActivity, FeedDetailsView.class);
                detailsView.putExtra("feedId", feed.id);
                detailsView.putExtra("forCommentEntry", true);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(detailsView, 13);
            }
            return;
        } else if (id == R.id.like_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed f = (Feed) v.getTag();

                // The like area acts by category: 6 opens details with comments, 3 likes and marks
                // the feed liked at once, and 4 or acknowledged feeds are marked read and liked if
                // not yet liked. Other feeds toggle through handleLikeReaction; for example, an
                // already liked feed gets type undo and ends in undoLikeFeed with "Like".
                selectedPosition = (v.getTag(R.id.like_layout) != null) ? (int) v.getTag(R.id.like_layout) : -1;

                if (f.intCategory == 6) {
                    openFeedDetails(f, true);
                } else if (f.intCategory == 3) {
                    likeFeed(f, "ALL");
                    f.isLiked = true;
                    notifyPosition(selectedPosition);
                } else if (f.intCategory == 4 || f.isAcked) {
                    if (f.isUnseen) {
                        markFeedAsRead(selectedPosition);
                    }
                    if (!f.isLiked) {
                        likeFeed(f, "ALL");
                    }
                } else {
                    View vNew = new View(parentActivity);
                    Feed feed = (Feed) v.getTag();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("feed", feed);
                    map.put("type", f.isLiked ? "undo" : "do");
                    vNew.setTag(map);
                    handleLikeReaction(vNew);
                }
            }
            return;
        } else if (id == R.id.old_feeds_list_layout_id) {
            // Below 400 loaded feeds this requests the next page, using the last feed's updatedAt
            // as the cursor; for example, 20 feeds give sendOldFeedsRequest(20, updatedAt of item
            // 19). From 400 on, the web site opens in a browser instead. A click is ignored only
            // while a load is running and the end has not been reached.
            if (feedsList != null) {
                int count = feedsList.size() > 0 ? feedsList.size() : 0;
                if (count < 400) {
                    if (isLoadingMore && !isEndReached)
                        return;
                    isLoadingMore = true;
                    String creationDate = "";
                    if (count != 0) {
                        creationDate = this.feedsList.get(feedsList.size() - 1).updatedAt;
                    }
                    sendOldFeedsRequest(count, creationDate);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url));
                    parentActivity.isActivityPerformed = true;
                    startActivity(i);
                }
            }
            return;
        } else if (id == R.id.click_to_reload) {

            // Offline, only a toast is shown; otherwise the refresh is forced with cacheLoad true.
            if (Utility.isNetworkAvailable(parentActivity))
                refreshFeeds(true);
            else
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
            return;
        } else if (id == R.id.view_all) {

            parentActivity.handleListFilterActions(1);
            return;
        } else if (id == R.id.edit_layout) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed feed = (Feed) v.getTag();

                if (v.getTag(R.id.edit_layout) != null)
                    selectedPosition = (int) v.getTag(R.id.edit_layout);

                Intent detailsView = new Intent(parentActivity, ShareScreen.class);
                detailsView.putExtra("shareValue", 217);
                detailsView.putExtra("feedId", feed.id);
                detailsView.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(detailsView, 13);
            }
            return;
        } else if (id == R.id.add_to_calendar) {
            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed feed = (Feed) v.getTag();

                // Opens the calendar editor for the event. Start and end dates must be numeric
                // millisecond strings; a missing date falls back to the current time.
                Intent intent = CommonHelpers.buildTypedIntent(Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
                intent.putExtra("title", feed.feedEventTitle);
                intent.putExtra("eventLocation", feed.feedEventLocation);
                intent.putExtra("description", feed.feedMessage);
                intent.putExtra("beginTime", (feed.feedEventStartDate != null) ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
                intent.putExtra("endTime", (feed.feedEventEndDate != null) ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
                parentActivity.isActivityPerformed = true;

                startActivity(intent);
            }
            return;
        } else if (id == R.id.rsvp_now) {

            // Opens the RSVP dialog; its submit button comes back to the submit_btn branch, which
            // reads the chosen option.
            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed feed = (Feed) v.getTag();

                if (v.getTag(R.id.rsvp_now) != null)
                    selectedPosition = (int) v.getTag(R.id.rsvp_now);

                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
                rsvpDialog.show();
            }
        } else if (id == R.id.rsvp_btn_cancel) {
            rsvpDialog.dismiss();
        } else if (id == R.id.view_post_btn
                || id == R.id.badge_img
                || id == R.id.postPreviewImage) {

            if (v.getTag() != null && v.getTag() instanceof Feed) {
                Feed feed = (Feed) v.getTag();

                if (Integer.parseInt(feed.feedId) > 0) {
                    if (feed.category != null &&
                            (feed.category.equals("P") || feed.category.equals("C")
                                    || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S")
                                    || feed.category.equals("TR") || feed.category.equals("T"))) {

                        WeakReference<BaseQuestionsFeedListFragment> tempRef = _instance;
                        if (tempRef != null && tempRef.get() != null) {
                            String url = "";
                            if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                                url = feed.detailsURL;
                            } else url = "https://" + feed.detailsURL;

                            if (Utility.isNetworkAvailable(getContext())) {
                                selectedFeed = feed;
                                if (feed.isUnseen)
                                    markFeedAsRead(-1);
                            }

                            // Trackers open feedAdditionalInfoUrl when it has text and the
                            // normalized URL otherwise; ideas, idea campaigns and tasks go to
                            // their own openers.
                            if (feed.category.equals("TR")) {
                                // open tracker details view
                                UiUtility.openTrackerView((feed.feedAdditionalInfoUrl == null || feed.feedAdditionalInfoUrl.isEmpty()) ? url : feed.feedAdditionalInfoUrl, parentActivity);
                            } else if (feed.category.equals("I")) {
                                openIdeaDetails(feed);
                            } else if (feed.category.equals("S")) {
                                openIdeaCampaignDetails(feed);
                            } else if (feed.category.equals("T")) {
                                openTaskDetails(feed);
                            } else {
                                // A post that still needs acknowledgment sends the ack request
                                // with the id after the last slash, and only when online; the
                                // click listener is removed so the same view cannot send it twice,
                                // and the header loader runs meanwhile.
                                if (feed.isAckRequired && !feed.isAcknowledge) {
                                    if (Utility.isNetworkAvailable(_instance.get().parentActivity)) {
                                        RequestUtility.sendAckPostRequest(parentActivity, parentActivity,
                                                url.substring(url.lastIndexOf("/") + 1, url.length()), Engage.felixId);
                                        v.setOnClickListener(null);
                                        MAToolBar headerBar = parentActivity.headerBar;
                                        if (headerBar != null)
                                            headerBar.showProgressLoaderInUI();
                                    }

                                } else {

                                    // Otherwise the post opens like openFeedPage does, with isTemp
                                    // set as well; a null detailsURL falls back to mLink.
                                    Intent ccIntent = new Intent(parentActivity,
                                            feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);

                                    if (feed.detailsURL == null) {
                                        url = feed.mLink;
                                    }
                                    ccIntent.putExtra("url", url);
                                    ccIntent.putExtra("feed_id", feed.id);

                                    int index = url.lastIndexOf("/");
                                    String postId = url.substring(index + 1);
                                    ccIntent.putExtra("id", postId);
                                    ccIntent.putExtra("projectID", feed.convId);
                                    ccIntent.putExtra("isTemp", true);
                                    ccIntent.putExtra("post_type", feed.category);

                                    String title = feed.companyNewsHeader;
                                    if (title == null)
                                        title = "";

                                    ccIntent.putExtra("headertitle", title);
                                    ccIntent.putExtra("showHeaderBar", true);
                                    parentActivity.isActivityPerformed = true;
                                    startActivity(ccIntent);
                                    parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                                }
                            }
                        }
                    } else {
                        // Any other category opens the standard feed details screen.
                        openFeedDetails(feed, false);
                    }
                }
            }
            return;
        } else if (id == R.id.like_img) {

            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed feed = (Feed) v.getTag();
                // The shared like lists are cleared before the members screen opens, using request
                // code 4.
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent showLikesIntent = new Intent(parentActivity, LikeMembersListView.class);
                showLikesIntent.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(showLikesIntent, 4);
            }
            return;
        } else if (id == R.id.comment_count_layout) {

            if (v.getTag() != null && v.getTag() instanceof Feed) {

                Feed f = (Feed) v.getTag();
                openFeedDetails(f, true);
            }
            return;
        } else if (v.getId() == R.id.voteBtn) {
            // Offline taps are ignored without a message. The tag is a map with feed, optionID and
            // optionString. A single-choice poll that allows comments asks for a comment first;
            // other votes go out at once, and multi-choice IDs may be comma-separated, which
            // sendVoteRequest splits.
            if (!Utility.isNetworkAvailable(parentActivity)) {
                return;
            }

            if (v.getTag() != null && v.getTag() instanceof HashMap) {
                HashMap<String, Object> voteMapObject = (HashMap<String, Object>) v.getTag();
                Feed f = (Feed) voteMapObject.get("feed");

                if (v.getTag(R.id.voteBtn) != null)
                    selectedPosition = (int) v.getTag(R.id.voteBtn);

                String optionID = (String) voteMapObject.get("optionID");

                if (!f.pollMultiplVoteAllowed) {
                    String optionName = (String) voteMapObject.get("optionString");

                    if (f.pollCommentAllowed) {
                        voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
                        String title = getString(R.string.str_submit_vote_title);
                        voteDialog.setContentView(R.layout.edit_task_title_dialog);
                        voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                        voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                        voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                        voteDialog.setTitle(title);
                        final EditText task_name = voteDialog.findViewById(R.id.edit_task_title);
                        task_name.setHint(getString(R.string.str_submit_vote_hint));
                        TextView des = voteDialog.findViewById(R.id.description);
                        CommonHelpers.setFormattedTextAndFocus(getString(R.string.str_vote_response_value), new Object[]{optionName}, des, task_name, true);
                        // The soft keyboard is forced visible so the comment can be typed straight
                        // away.
                        voteDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        Button mark_button = voteDialog.findViewById(R.id.edit_title_btn_ok);
                        mark_button.setText(R.string.str_submit);
                        Button cancel = voteDialog.findViewById(R.id.edit_title_btn_cancel);

                        final String selectedOptionID = optionID;
                        // Submit sends the vote with the typed comment, then hides the keyboard
                        // and closes the dialog.
                        mark_button.setOnClickListener(view -> {
                            String strComment = task_name.getText().toString();
                            sendVoteRequest(selectedOptionID, strComment, f);
                            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(task_name.getWindowToken(), 0);
                            voteDialog.dismiss();
                        });

                        cancel.setOnClickListener(view -> {
                            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(task_name.getWindowToken(), 0);
                            voteDialog.dismiss();
                        });
                        voteDialog.show();
                        return;
                    } else optionID = "" + optionID;
                }

                sendVoteRequest(optionID, "", f);
            }
            return;
        } else if (v.getId() == R.id.poll_result_item_layout) {
            // The adapter stores a ready-made Intent in the tag, which is launched with request
            // code 13.
            if (v.getTag() != null && v.getTag() instanceof Intent) {
                Intent intent = (Intent) v.getTag();
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }

        } else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total) {

            // Each reaction icon opens the reaction list on its own tab; the total count opens it
            // on the Like tab. The tag must be a Feed.
            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "Like");
            return;
        } else if (id == R.id.reaction_superlike_img) {

            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "SuperLike");
            return;
        } else if (id == R.id.reaction_haha_img) {

            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "Haha");
            return;
        } else if (id == R.id.reaction_yay_img) {

            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "Yay");
            return;
        } else if (id == R.id.reaction_wow_img) {

            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "Wow");
            return;
        } else if (id == R.id.reaction_sad_img) {

            Feed feed = ((Feed) v.getTag());
            openReactionList(feed, feed.id, "Sad");
            return;
        } else if (id == R.id.reaction_like_action) {

            // Action views carry the map of feed and do/undo that the reaction handlers read.
            handleLikeReaction(v);
            return;
        } else if (id == R.id.reaction_superlike_action) {

            handleSuperLikeReaction(v);
            return;
        } else if (id == R.id.reaction_haha_action) {

            handleHahaReaction(v);
            return;
        } else if (id == R.id.reaction_yay_action) {

            handleYayReaction(v);
            return;
        } else if (id == R.id.reaction_wow_action) {

            handleWowReaction(v);
            return;
        } else if (id == R.id.reaction_sad_action) {

            handleSadReaction(v);
            return;
        } else if (v.getId() == R.id.smContentView) {

            // Row body tap; the tag must be the Integer position. Video players are released
            // before anything opens.
            int position = (int) v.getTag();
            int id2 = v.getId();
            selectedPosition = position;
            if (id2 != -1) {

                releaseVideoPlayers();

                // An empty list, or a position outside the list, shows the unavailable toast.
                if (feedsList == null || position < 0 || feedsList.size() == 0 ||
                        feedsList.size() <= position || feedsList.get(position) == null) {

                    Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                    parentActivity.mHandler.sendMessage(msg);
                } else {
                    Feed feed = feedsList.get(position);
                    if (Integer.parseInt(feed.id) > 0) {
                        // A positive id opens the details screen.
                        openFeedDetails(feed, false);
                    } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {

                        notifyPosition(selectedPosition);
                        selectedPosition = -1;

                        // A feed with a negative id and feedRequestResponse 3 opens the matching
                        // composer again with its id, chosen by feedType: FAV and WAL, where WAL
                        // adds the recipient, then anything that is not GRP, which must be a
                        // DirectMessage for the cast.
                        if (feed.feedType.equalsIgnoreCase("FAV")) {
                            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                            shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                            shareIntent.putExtra("feedId", feed.id);
                            startActivity(shareIntent);
                        } else if (feed.feedType.equalsIgnoreCase("WAL")) {
                            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                            shareIntent.putExtra("shareValue", 203);
                            shareIntent.putExtra("feedId", feed.id);
                            shareIntent.putExtra("felixId", feed.toUserId);
                            startActivity(shareIntent);
                        } else if (!feed.feedType.equalsIgnoreCase("GRP")) {
                            DirectMessage directChatMsg = (DirectMessage) feed;
                            Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                            shareIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
                            shareIntent.putExtra("feedId", directChatMsg.id);
                            shareIntent.putExtra("isDirectMessage", true);
                            shareIntent.putStringArrayListExtra("userIDList", directChatMsg.toUserIDList);
                            startActivity(shareIntent);
                        } else {
                            if (feed.category != null && feed.category.equalsIgnoreCase("")) {
                                MModel team = MATeamsCache.getProject(feed.convId);
                                if (team == null) return;

                                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                                shareIntent.putExtra("feedId", feed.id);
                                shareIntent.putExtra("projectId", team.id);
                                startActivity(shareIntent);
                            } else if (feed.category != null && feed.category.equalsIgnoreCase("Q")) {
                                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
                                shareIntent.putExtra("feedId", feed.id);
                                if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
                                    MModel team = MATeamsCache.getProject(feed.convId);
                                    if (team != null)
                                        shareIntent.putExtra("projectId", team.id);
                                }
                                startActivity(shareIntent);
                            } else if (feed.category != null && feed.category.equalsIgnoreCase("I")) {
                                Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                                shareIntent.putExtra("feedId", feed.id);
                                startActivity(shareIntent);
                            } else {
                                return;
                            }
                        }
                        parentActivity.isActivityPerformed = true;
                    }
                }
            }
        } else if (id == R.id.mark_as_read) {
            // Toggles read state for the row at the tagged position: unseen feeds are marked read,
            // while read feeds are flagged unseen locally, sent an unread request and redrawn.
            int position = (int) v.getTag();
            selectedFeed = feedsList.get(position);
            selectedFeedId = selectedFeed.id;
            if (selectedFeed.isUnseen) {
                markFeedAsRead(position);
            } else {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity,
                        selectedFeedId, null);
                notifyPosition(position);
            }
            return;
        } else if (id == R.id.copy_link) {
            int position = (int) v.getTag();
            selectedFeed = feedsList.get(position);
            selectedFeedId = selectedFeed.id;
            copyFeedLink();
            return;
        } else {

            // Newer servers toggle directly between urgent (U) and unwatch (N); older ones ask for
            // a category in showWatchDialog.
            if (id == R.id.pin_it || id == R.id.pin_it_btn_parent) {
                int pos = (int) v.getTag();
                selectedPosition = pos;
                selectedFeed = feedsList.get(pos);
                selectedFeedId = selectedFeed.id;
                if (Utility.isServerVersionLatest(parentActivity)) {
                    watchCategory = !selectedFeed.isWatched ? "U" : "N";
                    updateWatchStatus();
                } else {
                    showWatchDialog();
                }
            } else if (id == R.id.more_action) {
                // The tag map supplies the row position, the option list as string resource ids
                // and the feed links. The ids become the dialog item tags that
                // MoreActionItemClickListener switches on.
                HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
                int position = (int) map.get("pos");
                ArrayList<Integer> actionList = (ArrayList<Integer>) map.get("optionList");
                feedLinks = (List<String>) map.get("feedLink");
                selectedViewId = id;
                selectedFeed = feedsAdapter.getItemByPosition(position);
                prepareFeedMenu();
                if (!actionList.isEmpty()) {
                    int[] tempArr = new int[actionList.size()];
                    for (int i = 0; i < actionList.size(); i++) {
                        tempArr[i] = actionList.get(i);
                    }
                    // The dialog is shown only while the host activity is still alive.
                    moreActionDialog = UiUtility.showMuteDialog(tempArr, parentActivity, new MoreActionItemClickListener());
                    if (UiUtility.isActivityAlive(parentActivity))
                        moreActionDialog.show();
                }
            } else if (id == R.id.milestone_status_layout) {
                int position = (int) v.getTag();
                Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
                intent.putExtra("id", feedsList.get(position).ideaCampId);
                parentActivity.isActivityPerformed = true;
                startActivity(intent);
                parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                return;
            } else if (v.getId() == R.id.submit_btn) {

                // The dialog is closed first, but its views can still be read. opt1 sends Y, opt3
                // sends N, and any other choice sends nothing.
                if (rsvpDialog != null) {
                    rsvpDialog.dismiss();
                    Feed feed = (Feed) v.getTag();
                    RadioGroup rgp = rsvpDialog.findViewById(R.id.rsvp_radio);
                    if (rgp.getCheckedRadioButtonId() == R.id.opt1)
                        sendRsvpResponse(feed, 0);
                    else if (rgp.getCheckedRadioButtonId() == R.id.opt3)
                        sendRsvpResponse(feed, 1);
                }
            } else {
                // Unknown ids go on to the host activity.
                parentActivity.onClick(v);
            }
        }
    }

    /**
     * Runs the chosen long-press menu item; feedId must parse as an int and be positive, or
     * nothing happens. Item 10 is told apart by its title; item 12 opens feedAdditionalInfoUrl in
     * a browser or shows a page-unavailable toast. The superclass result is always returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (selectedFeed != null
                && Integer.parseInt(selectedFeed.feedId) > 0) {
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
                    createTaskFromFeed();
                    break;
                case 6:
                    copyFeedLink();
                    break;
                case 7:
                    if (Utility.isServerVersionLatest(parentActivity)) {
                        watchCategory = !selectedFeed.isWatched ? "U" : "N";
                        updateWatchStatus();
                    } else {
                        showWatchDialog();
                    }
                    break;

                case 10:
                    if (item.getTitle().equals(getString(R.string.view_idea))) {
                        openIdeaDetails(selectedFeed);
                    } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                        openIdeaCampaignDetails(selectedFeed);
                    } else
                        openFeedPage();
                    break;
                case 11:
                    openTaskDetails(selectedFeed);
                    break;
                case 12:
                    String link = selectedFeed.feedAdditionalInfoUrl;
                    if (link != null && link.length() != 0) {
                        parentActivity.isActivityPerformed = true;
                        Utility.launchRequestInBrowser(parentActivity, link);
                    } else
                        MAToast.makeText(parentActivity.getApplicationContext(),
                                getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
                    break;
                case 13:
                    markFeedAsRead(selectedPosition);
                    break;
                case 14:
                    UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
                    break;

            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Scroll-triggered paging. The guard flag is set even when 400 or more feeds are loaded and no
     * request goes out, so further calls stay blocked until a response, onResume or a team change
     * clears it.
     */
    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            if (feedsList != null) {
                int count = feedsList.size() > 0 ? feedsList.size() : 0;
                if (count < 400) {
                    String creationDate = "";
                    if (count != 0) {
                        creationDate = this.feedsList.get(feedsList.size() - 1).updatedAt;
                    }
                    sendOldFeedsRequest(count, creationDate);
                }
            }
        }
    }

    /**
     * Records the long-pressed row as the selection and prepares the menu. Links in feed_txt are
     * collected: those containing http are kept whole, tel and mailto links lose their scheme (for
     * example "tel:123" becomes "123"), and any others are dropped. Any exception is logged and
     * leaves the selection as far as it got.
     */
    public void onLongRecyclerItem(View view, int position) {
        Log.d("FeedsList", "ItemLongClick :: " + view.getId());
        selectedViewId = view.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList", "ItemLongClick :: position " + position);
            selectedFeed = feedsList.get(position);
            selectedPosition = position;
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            prepareFeedMenu();
            TextView feedText = view.findViewById(R.id.feed_txt);
            if (feedText != null) {
                URLSpan[] urls = feedText.getUrls();
                if (urls.length > 0) {
                    feedLinks = new ArrayList<>();
                    for (URLSpan span : urls) {
                        String url = span.getURL();
                        if (!url.contains("http")) {
                            if (!url.contains("tel") && !url.contains("mailto")) {
                                continue;
                            }
                            // strip the scheme of phone and mail links
                            url = url.substring(url.indexOf(":") + 1);
                        }
                        feedLinks.add(url);
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Offline, the spinner stops and the list is rebuilt from what is cached; online, a refresh is
     * sent only when the list reports a scroll offset of 0.
     */
    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {
            if (feedRecyclerView.getScrollY() == 0)
                refreshFeeds(false);
            else
                mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);

            buildFeedsList(false);
        }
    }

    /**
     * State is restored and paging unblocked only while the push service runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PushService.isRunning) {
            setFeedsListState();
            isLoadingMore = false;
            parentActivity.registerFeedCountListener(parentActivity);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    /**
     * Sends a refresh unless one is already outstanding, which cacheLoad true overrides. The
     * loading state (-130) is posted before the request so the spinner shows while it is pending,
     * and the footer is allowed again.
     */
    protected void refreshFeeds(boolean cacheLoad) {
        if (Cache.refreshFeedsRequestNotSent || cacheLoad) {
            parentActivity = getParentActivity();
            if (parentActivity == null)
                return;
            Message msg = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(msg);
            RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
            isFooterRemoved = false;
        }
    }

    /**
     * Does nothing here; subclasses override it to send the paging request.
     */
    protected void sendOldFeedsRequest(int feedCount, String creationDate) {
        // To be override
    }

    /**
     * Does nothing here; subclasses override it to refill feedsList for a filter.
     */
    protected void setFeedListByFilter(int selectedFilterPosition) {
        // TO BE OVERRIDE
    }

    /**
     * Copies into the existing list so the adapter's reference stays valid; a null argument leaves
     * the current contents as they are.
     */
    protected void setFeedsList(ArrayList<Feed> feedsList) {
        if (this.feedsList == null)
            this.feedsList = new ArrayList<>();

        if (feedsList != null) {
            this.feedsList.clear();
            this.feedsList.addAll(feedsList);
        }
    }

    protected void setFeedsListState() {
        if (mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE && Cache.isDataAvailable() && (mSwipeRefreshLayout == null || Cache.refreshFeedsRequestNotSent)
                && mSwipeRefreshLayout != null && Cache.refreshFeedsRequestNotSent && _instance.get().getClass() == BaseQuestionsFeedListFragment.class) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The header loader is hidden whatever the test above decides.
        parentActivity.headerBar.hideProgressLoaderInUI();
    }

    /**
     * Runs a forced refresh and resets paging only when the selected team differs from the one of
     * the last refresh and the view exists; for example, lastRefresh "" and team "5" refresh once
     * and store "5".
     */
    public void teamChangeRefresh() {
        String selectedTeam = Cache.selectedFilterTeam.toString();

        if (lastRefresh != null && !selectedTeam.equalsIgnoreCase(lastRefresh) && getView() != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshFeeds(true);
            isLoadingMore = false;
            isFooterRemoved = false;
            lastRefresh = selectedTeam;
        }
    }

    protected void handleMarkAsReadRequest() {

    }

    protected void updateUI() {
        buildFeedsList(false);
    }

    /**
     * Marks selectedFeed, not the row at selPosition, as read: it sends the request, clears the
     * local unseen flag, redraws the given row (or everything for -1) and records the feed in
     * unreadFeedsList under its id. Callers must set selectedFeed first.
     */
    private void markFeedAsRead(int selPosition) {

        Hashtable<String, Object> reqUrls = new Hashtable<>();
        reqUrls.put("from", 9);
        reqUrls.put("isDirectMessage", false);
        reqUrls.put("fromTab", "");
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, reqUrls);
        selectedFeed.isUnseen = false;

        String newFeedId = selectedFeed.id;

        notifyPosition(selPosition);
        FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed);
        int selectedFilterPosition = parentActivity.selectedFilterPosition;
    }

    /**
     * Option 0 answers Y and any other value answers N. The request is sent only when that differs
     * from the current answer, and the previous answer travels with the transaction in the extra
     * map. The local value is updated and the row redrawn right away.
     */
    private void sendRsvpResponse(Feed feed, int option) {
        String rsvpOption = (option == 0) ? "Y" : "N";

        EditText ed = rsvpDialog.findViewById(R.id.ed_comment);
        String commentMsg = ed.getText().toString();

        // Check if already submitted answer
        if (!rsvpOption.equalsIgnoreCase(feed.feedEventRSVPValue)) {
            String[] reqParam = new String[]{CommonHelpers.newBuilderFromString("").append(Engage.felixId).toString(),
                    rsvpOption, commentMsg, feed.id};
            HashMap<String, Object> tempHashMap = new HashMap<>();
            tempHashMap.put("feed_event_status", feed.feedEventRSVPValue);

            String postURL = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID
                    + "/rsvp.json";
            Transaction commentsTransaction = new Transaction(
                    1, "POST", postURL, Utility.getCookie(),
                    130, reqParam,
                    Cache.responseHandler, parentActivity, tempHashMap, 1);
            TransactionQManager.getInstance().addRoRToQueue(commentsTransaction);

            feed.feedEventRSVPValue = Utility.decodeUnicode(rsvpOption);
            notifyPosition(selectedPosition);
        }
    }

    /**
     * The task id is the part of feedAdditionalInfoUrl after the last slash and before any '?';
     * for example ".../tasks/77?x=1" gives "77". A null link gives an empty id.
     */
    private void openTaskDetails(Feed selectedFeed) {
        String feedId = "";
        String link = selectedFeed.feedAdditionalInfoUrl;
        if (link != null) {
            if (link.contains("?"))
                feedId = link.substring(link.lastIndexOf('/') + 1, link.lastIndexOf('?'));
            else
                feedId = link.substring(link.lastIndexOf('/') + 1);
        }

        Intent ccIntent = new Intent(parentActivity, AdvancedTaskDetails.class);
        ccIntent.putExtra("task_id", "" + feedId);
        ccIntent.putExtra("FROM_LINK", true);
        parentActivity.isActivityPerformed = true;
        startActivity(ccIntent);
    }

    /**
     * Newer servers open the native campaign screen with the id after the last slash of the
     * normalized URL; others show the web page.
     */
    private void openIdeaCampaignDetails(Feed selectedFeed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            String linkUrl = "";
            if (selectedFeed.detailsURL != null && selectedFeed.detailsURL.length() > 0 && selectedFeed.detailsURL.contains("https://")) {
                linkUrl = selectedFeed.detailsURL;
            } else {
                linkUrl = "https://" + selectedFeed.detailsURL;
            }

            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", linkUrl.substring(linkUrl.lastIndexOf("/") + 1));
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else {
            if (selectedFeed != null) {
                openWebPage(selectedFeed);
            }
        }
    }

    /**
     * Opens the reaction member list on the given tab. The six counts are passed in a fixed order
     * (like, superlike, haha, yay, wow, sad), and the row position is recorded so it is redrawn
     * when the screen returns.
     */
    private void openReactionList(Feed f, String feedId, String type) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent showLikesIntent = new Intent(parentActivity, ListMemberReactionListView.class);
        showLikesIntent.putExtra("feedId", feedId);
        showLikesIntent.putExtra("type", type);
        showLikesIntent.putExtra("from", 1);


        //Reactions count

        ArrayList<String> elements = new ArrayList<>();
        elements.add(String.valueOf(f.likeCount));
        elements.add(String.valueOf(f.superlikeCount));
        elements.add(String.valueOf(f.hahaCount));
        elements.add(String.valueOf(f.yayCount));
        elements.add(String.valueOf(f.wowCount));
        elements.add(String.valueOf(f.sadCount));

        showLikesIntent.putExtra("reactionCount", elements);
        showLikesIntent.putExtra("inital_reaction_type", type);

        parentActivity.isActivityPerformed = true;
        selectedPosition = feedsAdapter.getPositionByID(feedId);
        parentActivity.startActivityForResult(showLikesIntent, 13);

    }

    private void openWebPage(Feed selectedFeed) {
        Intent ccIntent = new Intent(parentActivity, BaseWebView.class);

        String url = (selectedFeed != null && selectedFeed.detailsURL != null) ? selectedFeed.detailsURL : "";
        url = (!url.startsWith("https://")) ? "https://" + url : url;
        ccIntent.putExtra("url", url);
        ccIntent.putExtra("feed_id", selectedFeed.id);

        String title = selectedFeed.companyNewsHeader;
        if (title == null)
            title = "";

        ccIntent.putExtra("headertitle", title);
        ccIntent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(ccIntent);
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    private void openIdeaDetails(Feed selectedFeed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
            intent.putExtra("id", selectedFeed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
        } else {
            if (selectedFeed != null) {
                openWebPage(selectedFeed);
            }
        }
    }

    /**
     * Does nothing while the feed is flagged as updating, which handleDeleteFeed and the hide
     * action set; it keys on feedId rather than id.
     */
    private void openFeedDetails(Feed f, boolean focusComments) {
        selectedFeedId = f.feedId;
        // if feed is being updated then do not open feed details view.
        if (!FeedsCache.getInstance().isUpdating(selectedFeedId)) {
            Intent intent = new Intent(parentActivity, FeedDetailsView.class);
            intent.putExtra("feedId", selectedFeedId);
            intent.putExtra("focusComments", focusComments);
            intent.putExtra("fromTab", "");
            FeedsCache.getInstance().updateIsUpdatingFlag(selectedFeedId, false);
            String feedId = f.id;
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(intent, 13);
        }
    }

    /**
     * Sends the like for the list's own entry equal to f, so the request goes for the object the
     * adapter shows. If f is not in feedsList nothing is sent and no message appears.
     */
    private void likeFeed(Feed f, String type) {
        Feed selFeed;
        Log.d("OLD FEED", f.id);

        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(f)) {
                selFeed = feedsList.get(feedsList.indexOf(f));
                Log.d("NEW FEED FROM LIST", selFeed.id);
                RequestUtility.sendLikeFeedRequest(selFeed, parentActivity, type);
                notifyPosition(selectedPosition);
            }
        } else
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
    }

    /**
     * Same lookup as likeFeed, for removing a reaction.
     */
    private void undoLikeFeed(Feed f, String type) {
        Feed selFeed;
        Log.d("OLD FEED", f.id);
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(f)) {
                selFeed = feedsList.get(feedsList.indexOf(f));
                Log.d("NEW FEED FROM LIST", selFeed.id);
                RequestUtility.sendUndoLikeFeedRequest(selFeed, parentActivity, type);
                notifyPosition(selectedPosition);
            }
        } else
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
    }

    /**
     * Uses selectedFeedId, which prepareFeedMenu sets.
     */
    private void openDetailsView() {
        if (Integer.parseInt(selectedFeed.feedId) > 0) {
            Intent detailsView = new Intent(parentActivity, FeedDetailsView.class);
            detailsView.putExtra("feedId", selectedFeedId);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(detailsView, 13);
        }
    }

    private void openLinkShare(int pos) {
        Intent linkShareIntent = new Intent(parentActivity, LinkShare.class);
        linkShareIntent.putExtra("link", feedLinks.get(pos));
        parentActivity.isActivityPerformed = true;
        startActivity(linkShareIntent);
    }

    /**
     * Records a vote locally before it is sent: a comment carrying the option id is put at the
     * top, the comment count and yourVote are updated, and each comma-separated option is tallied.
     * For example "3,5" adds one to the counts of options 3 and 5. The comment travels with the
     * queued transaction, and then the row is redrawn and the selection reset.
     */
    private void sendVoteRequest(String value, String comment, Feed f) {
        if (f != null) {
            String[] reqParam = new String[]{
                    comment, "" + value,
                    Engage.sessionId, f.id
            };
            Comment cmt = new Comment("", comment, Engage.myName, "Android",
                    CommonHelpers.appendTimeAndText(new StringBuilder(), ""), Engage.felixId);

            EngageUser myUser = Engage.myUser;
            if (myUser != null) {
                String temp = myUser.imageUrl;
                if (temp != null) {
                    cmt.senderImgURL = temp;
                }

            }
            // The HD conversion also runs when no image URL was set.
            cmt.senderImgURL = Utility.convertToHDImage(cmt.senderImgURL);
            // Append in message info.
            cmt.optionID = value;
            cmt.createdAt = cmt.updatedAt;
            f.comments.add(0, cmt);
            f.commentCount++;
            f.yourVote = value;
            Vector<String> vec = Utility.decodeString(value, ",");
            int val;
            for (int i = 0; i < vec.size(); i++) {
                val = Integer.parseInt(CommonHelpers.newBuilderFromString("").append(vec.get(i)).toString());
                // Each comma-separated option must parse as an int; one not yet in
                // pollOptionsValuesMap starts from zero.
                Integer votes = f.pollOptionsValuesMap.get(val);
                f.pollOptionsValuesMap.put(val, votes == null ? 1 : votes.intValue() + 1);
            }
            String postURL = Constants.JSON_GET_URL
                    + "feeds/"
                    + f.id
                    + "/comment.json";
            Transaction commentsTransaction = new Transaction(1,
                    "POST", postURL, Utility.getCookie(), 129,
                    reqParam, Cache.responseHandler, parentActivity, cmt, 1);
            TransactionQManager.getInstance().addRoRToQueue(commentsTransaction);
            notifyPosition(selectedPosition);
            selectedPosition = -1;
        }
    }

    /**
     * The reaction handlers share one shape: read feed and do/undo from the tag map, close the
     * popup, then like or undo with their reaction name; a type other than do or undo sends
     * nothing. This one and its siblings assume the popup exists.
     */
    private void handleSadReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        reactionPopup.dismiss();
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "Sad");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "Sad");

        }
    }

    private void handleHahaReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        reactionPopup.dismiss();
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "Haha");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "Haha");

        }
    }

    private void handleSuperLikeReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        reactionPopup.dismiss();
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "SuperLike");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "SuperLike");

        }
    }

    private void handleWowReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        reactionPopup.dismiss();
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "Wow");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "Wow");

        }
    }

    private void handleYayReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        reactionPopup.dismiss();
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "Yay");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "Yay");

        }
    }

    /**
     * Only the Like handler checks for a missing popup, because the like_layout tap reaches it
     * without the popup ever being opened.
     */
    private void handleLikeReaction(View v) {
        HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
        Feed f = (Feed) map.get("feed");
        String status = (String) map.get("type");
        if (reactionPopup != null) {
            reactionPopup.dismiss();
        }
        if (status.equalsIgnoreCase("do")) {
            likeFeed(f, "Like");

        } else if (status.equalsIgnoreCase("undo")) {
            undoLikeFeed(f, "Like");

        }
    }

    /**
     * Asks for confirmation; on OK it shows the "3" progress dialog, marks the feed as updating so
     * its details cannot open meanwhile, and sends the delete request.
     */
    private void handleDeleteFeed() {
        // Show Delete message
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);

        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            selectedPosition = -1;
            ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
            FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
            RequestUtility.sendDeleteFeedRequest(selectedFeed, parentActivity);
        });

        builder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());

        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // The buttons are looked up after show because an AlertDialog creates them only then.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));

        MAThemeUtil.INSTANCE.setDialogTitleColor(alertDialog, getString(R.string.str_delete));
    }

    /**
     * Redraws one row, or all rows for -1; does nothing before the adapter exists.
     */
    private void notifyPosition(int selectedPosition) {
        if (feedsAdapter != null) {
            if (selectedPosition != -1) {
                feedsAdapter.notifyItemChanged(selectedPosition);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Guest users get a not-authorized toast; others open the task editor with the feed text, id
     * and, when present, its project.
     */
    private void createTaskFromFeed() {
        if (Engage.isGuestUser)
            MAToast.makeText(parentActivity, getString(R.string.not_authorized),
                    Toast.LENGTH_SHORT);
        else {
            Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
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
     * A null or empty page marks the end of the list and posts -131, which removes the footer; a
     * non-empty page only clears isEndReached.
     */
    private void setFooterString(ArrayList<Feed> feedsList) {
        isEndReached = false;

        if (feedsList == null || feedsList.size() == 0) {
            isLoadingMore = true;
            isEndReached = true;
            Message msg = parentActivity.mHandler.obtainMessage(2, -131, -131);
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    /**
     * The first call builds the adapter with this fragment as its listeners, then its decoration,
     * cache manager and empty-list label. Later calls redraw only the pending selectedPosition row
     * and clear it, or else hand over the list, show the footer only for a non-empty list whose
     * footer was not removed, and redraw everything. An empty list expands the host's tab layout.
     */
    protected void buildFeedsList(boolean scroll) {
        if (_instance != null && _instance.get() != null) {
            if (feedsAdapter == null) {
                feedsAdapter = new FeedsListRecyclerAdapter(
                        parentActivity,
                        parentActivity,
                        feedsList,
                        parentActivity.mHandler,
                        _instance.get(),
                        _instance.get(),
                        _instance.get(),
                        feedRecyclerView, _instance.get());

                UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
                feedsAdapter.setIsSearchView(false);
                feedRecyclerView.setAdapter(feedsAdapter);
                feedsAdapter.setChartValueSelectedListener(_instance.get());
                feedRecyclerView.setCacheManager(feedsAdapter);
                ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));

            } else {

                if (selectedPosition != -1) {
                    feedsAdapter.notifyItemChanged(selectedPosition);
                    Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
                    selectedPosition = -1;
                } else {

                    feedsAdapter.setFeedList(feedsList);
                    if (feedsList.size() != 0 && !isFooterRemoved) {
                        feedsAdapter.setFooter(true);
                    } else {
                        feedsAdapter.setFooter(false);
                    }

                    feedsAdapter.setIsSearchView(false);
                    feedsAdapter.setIsLoading(false);
                    feedsAdapter.notifyDataSetChanged();
                }
                Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
            }

            feedRecyclerView.setVisibility(View.VISIBLE);
            feedRecyclerView.requestFocus();
        }

        if (feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }

    /**
     * Releases each player the recycler reports as playing.
     */
    private void releaseVideoPlayers() {
        for (ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
            player.release();
        }
    }

    /**
     * Offers the watch categories from the resource array with its first entry removed, plus an
     * unwatch entry for watched feeds. A tapped label maps to I, U, F, R or N; a label that
     * matches none keeps the feed's current category, so updateWatchStatus then does nothing.
     */
    private void showWatchDialog() {
        watchCategory = selectedFeed.watchedSubCategory;
        String title = getString(R.string.str_watch);
        List<String> items = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.bookmark_category_types)));
        items.remove(0);

        if (selectedFeed.isWatched) {
            items.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }

        String[] resItems = items.toArray(new String[0]);
        int selectedItemIndex = Utility.getBookmarkedCategoryIndex(watchCategory);
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter bookmarkCategoryAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout,
                resItems, selectedItemIndex);

        ListView catListview = new ListView(parentActivity);
        catListview.setAdapter(bookmarkCategoryAdapter);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(selectedItemIndex);
        catListview.setOnItemClickListener((adapter, view, itemIndex, id) -> {
            String type = resItems[itemIndex];
            CommonHelpers.logConcat("type:", type, "catListview onItemClick");

            if (type.equalsIgnoreCase(getString(R.string.str_important)))
                watchCategory = "I";
            else if (type.equalsIgnoreCase(getString(R.string.str_urgent)))
                watchCategory = "U";
            else if (type.equalsIgnoreCase(getString(R.string.str_follow_up)))
                watchCategory = "F";
            else if (type.equalsIgnoreCase(getString(R.string.str_remember)))
                watchCategory = "R";
            else if (type.equalsIgnoreCase(getString(R.string.str_unwatch)))
                watchCategory = "N";

            updateWatchStatus();
            bookmarkDialog.dismiss();
        });

        catListview.setDivider(null);
        catListview.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
        builder.setView(catListview);

        bookmarkDialog = builder.create();
        bookmarkDialog.setTitle(title);
        bookmarkDialog.show();
    }

    /**
     * Acts only when the new category differs from the current one; an empty old category is sent
     * as N. Watching removes the feed from its filtered list and, once the watched list has
     * loaded, inserts it at the top of the new category and the overall watched list, and marks it
     * read. Unwatching drops it from the watched cache. For example old null to U sends N to U.
     */
    private void updateWatchStatus() {
        if (watchCategory != null && !watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            String oldWatchCategory = selectedFeed.watchedSubCategory;
            if (oldWatchCategory == null || oldWatchCategory.length() == 0)
                oldWatchCategory = "N";

            String action = "Y";
            if (watchCategory.equalsIgnoreCase("N"))
                action = "N";

            if (action.equalsIgnoreCase("Y")) {
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = true;
                selectedFeed.watchedSubCategory = watchCategory;
                boolean alreadyInCache = Cache.watchedFeedRequestResponse;
                if (alreadyInCache) {
                    ArrayList<Feed> filterWatchedFeedsList = FeedsCache.filterWatchedFeedsList.get(watchCategory);
                    if (filterWatchedFeedsList == null) {
                        filterWatchedFeedsList = new ArrayList<>();
                    }
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, filterWatchedFeedsList, 0);


                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                }

                if (selectedFeed.isUnseen)
                    markFeedAsRead(selectedPosition);
            } else {
                if (Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                selectedFeed.isWatched = false;
                selectedFeed.watchedSubCategory = null;
            }
            notifyPosition(selectedPosition);
            selectedPosition = -1;
            RequestUtility.sendRequestForWatchUnwatchFeed(oldWatchCategory, watchCategory, selectedFeed, parentActivity);
        }
    }

    /**
     * More than one link shows a chooser; exactly one link opens it directly in openLinkShare.
     */
    private void showLinkChooser() {
        if (feedLinks != null) {
            if (feedLinks.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle).
                        setTitle(getString(R.string.select_str));
                builder.setItems(feedLinks.toArray(new CharSequence[feedLinks.size()]), (dialog, which) -> {
                    openLinkShare(which);
                }).create().show();
            } else {
                openLinkShare(0);
            }
        }
    }


    /**
     * Handles the more-action dialog. Each item's tag is the string resource id of its label,
     * which selects the action against selectedFeed; every branch closes the dialog first. Hide
     * feed works like delete: it clears the selection, shows the "3" progress dialog, flags the
     * feed as updating and sends the hide request.
     */
    private class MoreActionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            int viewID = (int) view.getTag();

            if (viewID == R.string.str_join || viewID == R.string.str_answer_like || viewID == R.string.str_comment_like) {
                moreActionDialog.dismiss();
                openDetailsView();
            } else if ((viewID == R.string.str_view_link)) {
                moreActionDialog.dismiss();
                showLinkChooser();
            } else if (viewID == R.string.str_delete) {
                moreActionDialog.dismiss();
                handleDeleteFeed();
            } else if (viewID == R.string.str_add_a_task) {
                moreActionDialog.dismiss();
                createTaskFromFeed();
            } else if (viewID == R.string.view_wiki || viewID == R.string.view_post
                    || viewID == R.string.view_blog || viewID == R.string.view_page) {
                moreActionDialog.dismiss();
                openFeedPage();
            } else if (viewID == R.string.view_task) {
                moreActionDialog.dismiss();
                openTaskDetails(selectedFeed);
            } else if (viewID == R.string.view_idea) {
                moreActionDialog.dismiss();
                openIdeaDetails(selectedFeed);
            } else if (viewID == R.string.view_idea_camp) {
                moreActionDialog.dismiss();
                openIdeaCampaignDetails(selectedFeed);
            } else if (viewID == R.string.str_flag_this_feed) {
                moreActionDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity, "3",
                        selectedFeed.feedId, parentActivity, selectedFeed.convId);
            } else if (viewID == R.string.str_hide_feed) {
                moreActionDialog.dismiss();
                selectedPosition = -1;
                ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
                RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
            }
        }
    }

}
