/*
 * Shows a scrollable, alphabetically indexed list of people in one of three modes held in
 * listFilter: people the user follows (0), the user's followers (1) or everyone (2). It shows a
 * document's followers instead when a docId is passed, and a server-filtered everyone list when
 * filter_users is passed. Results reach it through cacheModified, gotColleaguesData, gotPush and
 * UIStale, which post Messages to mHandler whose what/arg codes handleUI switches on to rebuild
 * the list. All modes share one ColleaguesRecyclerAdapter whose data is swapped and whose sticky
 * header decoration is rebuilt after each change. The chosen mode and the office location
 * selection are saved in preferences and restored in onCreate.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * One activity object serves as the listener for push, colleague data, header, refresh, decoration
 * and load-more callbacks; most registrations pass activityRef.get().
 */
public class ColleaguesListViewOld extends EngageBaseActivity implements IPushListener, IPushNotifier, IGotColleaguesListener, View.OnClickListener, IUpdateFeedCountListener, OnHeaderItemClickListener, SwipeRefreshLayout.OnRefreshListener, DecorationCallBack,OnLoadMoreListener {

    /**
     * The followers mode has no constant and is compared as the literal 1 throughout. Because
     * setFilterListActions passes a row index straight in as the mode, the colleague_list_filters
     * array positions 0, 1 and 2 line up with these values.
     */
    public static final int COLLEAGUES = 0;

    public static final int EVERYONE = 2;
    /**
     * Static list shown by the colleagues and document modes; setSharedColleagues refills it in
     * place with clear and addAll, so the same Vector instance is kept between refreshes.
     */
    private static Vector<EngageUser> sharedColleagues;
    public static String query;
    private ColleaguesRecyclerAdapter colleaguesAdapter;
    private WeakReference<ColleaguesListViewOld> activityRef;
    /**
     * Server search hits from request type 38, deduplicated by user id; showDetailsView hands them
     * to Cache.searchColleagues when non-empty, and handleUI case 290 replaces them with the
     * cache's search list.
     */
    private Vector<EngageUser> searchResults;
    private MAToolBar toolBar;
    /**
     * When false, the build methods sort their list by name and register this activity as the
     * adapter's cache listener; onCreate and onServiceStartCompleted set it to false.
     */
    private boolean sortSuppressed;
    private ArrayList<String> shareActions;
    private SwipeRefreshLayout swipeRefresh;
    private IndexFastScrollRecyclerView recyclerView;
    /**
     * Outside guest mode, chooses colleaguesList (true) or followers (false) in openGalleryPicker
     * and gotColleaguesData, and is forwarded to profile screens as the "following" extra.
     */
    private boolean followingFlag = true;
    /**
     * Intent flag that forces the everyone mode in onCreate, overriding the saved filter.
     */
    private boolean toHeaderEveryone = false;
    /**
     * Incremented after every successful type 38 response.
     */
    private int searchPage = 1;
    private StickyHeadersItemDecoration headerDecoration;
    /**
     * Non-empty only when the intent carries "docId"; onResume and onServiceStartCompleted then
     * show that document's followers instead of any filter mode.
     */
    private String docId = "";
    /**
     * Current mode, either COLLEAGUES, 1 for followers, or EVERYONE; handleListFilterActions saves
     * it under "colleague_filter" and onCreate reads it back.
     */
    private int listFilter = EVERYONE;
    private EditText filterEditText;
    /**
     * Non-empty when the intent passes "filter_users". In that mode the search box is hidden, the
     * toolbar shows the filter title, and everyone data comes from locationBaseEveryone through
     * sendEveryoneFilterUserRequest.
     */
    private String filterUsers = "";
    /**
     * Comma-joined location selection from before the last location picker result;
     * onActivityResult compares it with the new selection to tell whether anything changed.
     */
    String previousLocations ="";

    /**
     * Resets the quick-find box to currentFilter and wires its filtering; it is called with "" on
     * every resume and after each mode change.
     */
    private void setSearchText(String currentFilter) {

        // setFilterUI is what assigns filterEditText, so it must run before the next line
        // dereferences the field.
        if(null==filterEditText) setFilterUI();

        filterEditText.setText(currentFilter);

        // Hides the cursor and makes the box unfocusable, so setting the text does not give it
        // focus when the screen opens.
        if (filterEditText != null) {
            filterEditText.setCursorVisible(false);
            filterEditText.setFocusable(false);
            filterEditText.setFocusableInTouchMode(false);
        }

        // Restores focusability on touch; returning false lets the EditText still handle the touch
        // itself and place the cursor.
        filterEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterEditText != null) {
                    filterEditText.setCursorVisible(true);
                    filterEditText.setFocusable(true);
                    filterEditText.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        // For each text the EditTextDebounce callback delivers, resets the adapter to the full
        // source list of the current mode and then filters it. A shorter query is therefore
        // matched against all users, not the last filtered subset.
        new EditTextDebounce(filterEditText, filter -> {
            if(filter!=null && colleaguesAdapter!=null) {
                MModelVector<EngageUser> data;
                // In everyone mode the locationBaseEveryone list is used when a location is
                // selected in office location mode or filterUsers is set; otherwise the plain
                // everyone list is used.
                if (listFilter == EVERYONE)
                    data = launchCameraCapture() || !filterUsers.isEmpty() ? MAColleaguesCache.locationBaseEveryone : MAColleaguesCache.everyone;
                else if (listFilter == 1)
                    data = MAColleaguesCache.followers;
                else
                    data = MAColleaguesCache.colleaguesList;

                colleaguesAdapter.setData(data);
                TextView emptyTV = findViewById(R.id.empty_list_label1);
                String str = getString(R.string.searching_on_server);
                emptyTV.setText(str);
                // Surrounding whitespace is dropped, so "  ann " filters as "ann".
                colleaguesAdapter.getFilter().filter(filter.trim());
                // A non-empty query hides the load-more footer. Clearing the query restores it
                // only in everyone mode with at least 1000 cached users in the active source: 1000
                // gives a footer, 999 does not.
                if(!(filter.length()==0))
                    colleaguesAdapter.setFooter(false);
                else {
                    boolean isShowFooter = listFilter == EVERYONE && (launchCameraCapture() || !filterUsers.isEmpty() ? MAColleaguesCache.locationBaseEveryone.size() >= Integer.parseInt("1000") : MAColleaguesCache.everyone.size() >= Integer.parseInt("1000"));
                    colleaguesAdapter.setFooter(isShowFooter);
                    colleaguesAdapter.notifyData();
                }
            }
        }).init();
    }

    /**
     * Shows the followers mode. With no cached followers it shows the spinner, requests them and
     * returns. The type 110 success path then posts -186 with arg2 3, and handleUI calls this
     * method again to build the list.
     */
    private void buildFollowersListView() {
        if (MAColleaguesCache.getInstance().followers == null || MAColleaguesCache.getInstance().followers.size() == 0 || MAColleaguesCache.getInstance().followers == null || MAColleaguesCache.getInstance().followers.size() <= 0) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            RequestUtility.sendMyFollowersRequest(activityRef.get(), null, null, false);
            return;
        }

        findViewById(R.id.progress_large).setVisibility(View.GONE);

        MModelVector<EngageUser> followers = MAColleaguesCache.getInstance().followers;
        boolean sortSuppressed = this.sortSuppressed;
        Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - begin");
        try {
            // Sorts the cache's followers vector in place, because the local variable refers to
            // the same object.
            if (!sortSuppressed) {
                Cache.sortColleaguesByName(followers);
            }
            // The first build creates the adapter and attaches it to the recycler; later builds
            // reuse it, swap its data and notify, so one adapter serves every mode.
            if (colleaguesAdapter == null) {
                colleaguesAdapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, followers, true, activityRef.get(), activityRef.get(), recyclerView);
                colleaguesAdapter.setItemClick(activityRef.get());
                if (sortSuppressed) {
                    recyclerView.setAdapter(colleaguesAdapter);
                } else {
                    colleaguesAdapter.setCacheModifiedListener(activityRef.get());
                    // Location filtering in the adapter is on only with office locations enabled
                    // and the mode set to EVERYONE; the reuse branch reapplies the same expression
                    // because the adapter is shared across modes.
                    colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                    colleaguesAdapter.setFooter(false);
                    recyclerView.setAdapter(colleaguesAdapter);
                }
                // Headers are rebuilt after every data change, since the decoration is built from
                // the adapter's data at that moment.
                setHeaderDecorator();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                colleaguesAdapter.setData(followers);
                colleaguesAdapter.setFooter(false);
                colleaguesAdapter.setItemClick(activityRef.get());
                colleaguesAdapter.setDecorationCallBack(activityRef.get());
                colleaguesAdapter.notifyData();
                setHeaderDecorator();
            }
        } catch (final Exception e) {
            // Any exception during the build is printed and swallowed, so the method still logs
            // its end and returns normally.
            e.printStackTrace();
        }
        Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - end");
    }

    /**
     * Routes each finished request by requestType. Errors and successes become what-1 Messages for
     * handleUI with arg2 4 or 3, together with loader, refresh and follow-up actions. Every call
     * ends by posting -135.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap<String, Object> response = transaction.mResponse.response;
        Message message;

        Cache.requestInProgress = false;
        MResponse res = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // When the base class already handled the result, only an error needs action here: hide
        // the toolbar loader and stop the pull-to-refresh spinner.
        if (res.isHandled) {
            if (res.isError) {
                message = this.mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(message);
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }

        } else {
            // Errors for the colleagues request (14) and types 54, 38 and 110 post arg2 4 so
            // handleUI can stop their progress indicators. Type 14 also records state 3, which
            // openGalleryPicker treats as finished and hides the spinner for.
            if (res.isError) {
                if (requestType == 14) {
                    Cache.colleaguesRequestResponse = 3;
                    Message msg = mHandler.obtainMessage(1, requestType, 4);
                    mHandler.sendMessage(msg);
                } else if (requestType == 54 || requestType == 38 || requestType == 110) {
                    Message msg = mHandler.obtainMessage(1, requestType, 4);
                    mHandler.sendMessage(msg);
                }

                String errorMsg = res.errorString;
                // Any non-blank server error text is also sent as what -1 with the text as obj.
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    message = this.mHandler.obtainMessage(-1, 0, 0, errorMsg);
                    mHandler.sendMessage(message);
                }
            } else {
                // The progress dialog keyed "1" is dismissed on every unhandled successful
                // response, before the type-specific handling.
                ProgressDialogHandler.dismiss(activityRef.get(),"1");
                if (requestType == 14) {
                    message = this.mHandler.obtainMessage(2, -149, -149);
                    mHandler.sendMessage(message);
                    // "last_logged_in" defaults to true, so the list is built here only when the
                    // preference was stored as false; isHandled is then set on the returned
                    // response.
                    boolean isLastLoggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
                    if (!isLastLoggedIn) {
                        res.isHandled = true;
                        openGalleryPicker();
                    }

                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);

                } else if (requestType == 17) {
                    message = this.mHandler.obtainMessage(-1, 0, 0, getString(R.string.invitation_successful));
                    mHandler.sendMessage(message);
                } else if (requestType == 54) {
                    message = this.mHandler.obtainMessage(2, -149, -149);
                    mHandler.sendMessage(message);
                    boolean isLastLoggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
                    if (!isLastLoggedIn) {
                        res.isHandled = true;
                        openGalleryPicker();
                    }
                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);
                } else if (requestType == 38) {
                    // Merges the page of search hits into searchResults, skipping any id already
                    // present: with a,b stored and a,c received, only c is added. sharedColleagues
                    // is then refilled from the merged results.
                    ArrayList<EngageUser> userList = (ArrayList<EngageUser>) response.get("COLLEAGUE_LIST");
                    String searchPageStr = (String) response.get("PE");
                    try {
                        if (searchResults == null)
                            searchResults = new Vector<>();
                        for (int index = 0; index < userList.size(); index++) {
                            EngageUser usr = userList.get(index);
                            if (MAColleaguesCache.getInstance().getUserFromList(searchResults, usr.id) == null) {
                                searchResults.add(usr);
                            }
                        }
                        setSharedColleagues(searchResults);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    searchPage++;
                    message = this.mHandler.obtainMessage(1, requestType, 3, new HashMap<String, Object>() {{
                        put("colleagueList", userList);
                        put("searchPageStr", searchPageStr);
                    }});
                    mHandler.sendMessage(message);
                } else if (requestType == 110) {
                    message = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(message);
                    // The followers result is checked only while the followers mode is shown; the
                    // check is the same one handleFollowerResponse performs.
                    if (listFilter == 1) {
                        CommonHelpers.logBuilderMap(CommonHelpers.newBuilderFromString("gotResponse() - response :: "), transaction.mResponse.response, "MyFollowerListView");
                        if (transaction.mResponse.response.containsKey("error_code") && transaction.mResponse.response.get("error_code").equals("200")) {
                            ArrayList<EngageUser> userList = null;
                            if (transaction.mResponse.response.get("data") != null) {
                                userList = (ArrayList<EngageUser>) ((HashMap) transaction.mResponse.response.get("data")).get("users");
                            }
                            if (userList != null && userList.size() > 0) {
                                message = this.mHandler.obtainMessage(2, -186, 3);
                                mHandler.sendMessage(message);
                            } else {
                                restoreRecentModels();
                            }
                        } else {
                            restoreRecentModels();
                        }
                    }
                } else if (requestType == 290) {
                    // extraInfo must be a HashMap holding the "searchString" the request was sent
                    // with.
                    String searchString = (String) ((HashMap) transaction.extraInfo).get("searchString");
                    // Only refresh when the response belongs to the text currently typed
                    if (filterEditText != null && filterEditText.getText().toString().length() > 0
                            && filterEditText.getText().toString().equalsIgnoreCase(searchString)) {
                        message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                    }
                } else if (requestType == 515) {
                    message = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(message);
                    // The 515 followers response is checked in any mode, whereas type 354 below is
                    // checked only in everyone mode.
                    handleFollowerResponse(transaction);
                } else if (requestType == 516) {
                    // The response "data" map travels as the message obj; handleUI reads its
                    // "users" list to decide between reloading and reporting an empty result.
                    message = mHandler.obtainMessage(1, requestType, 3, response.get("data"));
                    mHandler.sendMessage(message);
                } else if (requestType == 354) {
                    message = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(message);
                    if (listFilter == EVERYONE)
                        handleFollowerResponse(transaction);
                } else if (requestType == 355) {
                    message = mHandler.obtainMessage(1, requestType, 3, response.get("data"));
                    mHandler.sendMessage(message);
                } else if (requestType == 356) {

                    // Type 356 follows the 14 and 54 success paths but rebuilds the followers list
                    // instead.
                    message = this.mHandler.obtainMessage(2, -149, -149);
                    mHandler.sendMessage(message);

                    boolean isLastLoggedIn = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true);
                    if (!isLastLoggedIn) {
                        res.isHandled = true;
                        buildFollowersListView();
                    }

                    if (swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);
                }
            }

        }
        // Posted after every outcome, handled or not; handleUI maps -135 with arg2 2 to
        // invalidating the options menu.
        message = this.mHandler.obtainMessage(2, -135, 2);
        mHandler.sendMessage(message);
        return res;
    }

    /**
     * Sets up the list only when a PushService instance already exists; otherwise it only opens
     * any pending-intent screen, and onServiceStartCompleted repeats most of this setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ColleaguesListView", "onCreate() - start ");
        super.setMenuDrawer(R.layout.colleagues_list_layout_new);
        // Listeners and callbacks below are registered through this weak reference; onStart
        // recreates it if it has been cleared.
        activityRef = new WeakReference<>(this);
        View composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(),composeBtn);
        // Touches on the compose button go to onTouch, which animates the button and opens the
        // compose dialog on release.
        composeBtn.setOnTouchListener(activityRef.get());

        if (PushService.getPushService() != null) {
            sharedColleagues = new Vector<>();
            swipeRefresh = findViewById(R.id.colleague_swipeRefreshLayout);
            swipeRefresh.setOnRefreshListener(this);

            swipeRefresh.setVisibility(View.VISIBLE);

            recyclerView = findViewById(R.id.colleagues_list);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setItemAnimator(null);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, activityRef.get());

            // To add alphabetical indexing to the recycler
            UiUtility.addAlphabetIndexToRecycler(recyclerView);

            // Pull-to-refresh is disabled while scrolling down or whenever the first item is not
            // fully visible. It is re-enabled 500 ms after the list is back at the top, so a
            // downward swipe refreshes only from the top.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) ColleaguesListViewOld.this.recyclerView.getLayoutManager());

                    // An empty list, with no children, also takes the re-enable branch, so it can
                    // always be refreshed.
                    if((dy>0 || linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) && ColleaguesListViewOld.this.recyclerView.getChildCount() != 0) {
                        swipeRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setEnabled(false);
                            }
                        });
                    }else{
                        swipeRefresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setEnabled(true);
                            }
                        }, 500);
                    }
                }
            });

            // Enables refresh once through the view's queue, before any scroll event has arrived.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setEnabled(true);
                }
            });

            UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label1, activityRef.get(), null);
            // Makes this activity the target of Cache callbacks; onStop and onDestroy reset this
            // to null.
            Cache.listener = activityRef.get();
            final Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            // Restore the last chosen filter. Without a saved value the filter is EVERYONE.
            listFilter = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("colleague_filter", EVERYONE);

            if (bundle != null) {
                openScreenFromPendingIntent(intent);
                if (bundle.containsKey("following")) {
                    followingFlag = bundle.getBoolean("following");
                } else {
                    followingFlag = true;
                }

                if (bundle.containsKey("toHeaderEveryone"))
                    toHeaderEveryone = bundle.getBoolean("toHeaderEveryone");
                // A passed location list replaces the global selection and is saved as JSON at
                // once through canShowPrompts.
                if (bundle.containsKey("locationList")) {
                    Cache.selectedLocations = bundle.getStringArrayList("locationList");
                    canShowPrompts();
                }
                if (bundle.containsKey("filter_users"))
                    filterUsers = bundle.getString("filter_users");
                // toHeaderEveryone overrides the filter restored from preferences.
                if(toHeaderEveryone)
                    listFilter = EVERYONE;

                Log.d("ColleaguesListView", CommonHelpers.newBuilderFromString("onCreate() - followingColleaguesFlag :: ").append(followingFlag).toString());

                docId = bundle.getString("docId");
                if (docId == null)
                    docId = "";
            } else {
                isActivityPerformed = true;
                finish();
            }

            Log.d("ColleaguesListView", CommonHelpers.newBuilderFromString("onCreate() - intent.getAction() :: ").append(intent.getAction()).toString());
            Toolbar topView = findViewById(R.id.headerBar);
            toolBar = new MAToolBar(activityRef.get(), topView);

            sortSuppressed = false;
            // For ACTION_VIEW, the intent data string is taken as a user id; launchActionView
            // opens that profile and finishes this activity.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) { // search result
                // of click
                setupToolbar(false, getString(listFilter == COLLEAGUES ? R.string.str_i_am_following
                        : listFilter == 1 ? R.string.my_followers : R.string.everyone));
                launchActionView(intent.getDataString());
            } else {
                // In filter-users mode the toolbar is replaced by the filter title and the
                // filtered list is requested at once; setupToolbar itself does nothing while
                // filterUsers is non-empty.
                if(!this.filterUsers.isEmpty())
                    showFilterUserList();
                else {
                    setupToolbar(false, getString(listFilter == COLLEAGUES ? R.string.str_i_am_following
                            : listFilter == 1 ? R.string.my_followers : R.string.everyone));
                }
                // Requests colleagues only when no request is marked running (state 1) and none
                // are cached yet.
                if (Cache.colleaguesRequestResponse != 1 && !Cache.colleaguesCached) {
                    RequestUtility.sendColleaguesRequest(activityRef.get(), getApplicationContext());
                }

                setFilterUI();
            }
        } else {
            Intent intent = getIntent();
            openScreenFromPendingIntent(intent);
        }
        String[] shareActionArray = Utility.getAppsRelatedShareActions(activityRef.get());
        shareActions = new ArrayList<>(Arrays.asList(shareActionArray));
        // Hides the compose button when there are no share actions to offer.
        if(shareActions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);

        // With office locations on, an empty selection is restored from the JSON under
        // "colleague_location_filter", and showFilterLocationList may then request the everyone
        // list. Without office locations the location bar is hidden.
        if(Engage.isOfficeLocation) {
            if (Cache.selectedLocations.isEmpty()) {
                String colleagueLocationFilter = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("colleague_location_filter", "");
                if (!colleagueLocationFilter.isEmpty()) {
                    Type listOfStringObject = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    Cache.selectedLocations = Utility.gson.fromJson(colleagueLocationFilter, listOfStringObject);
                }
            }
            // Passes true only when location-based everyone data is already cached.
            showFilterLocationList(!MAColleaguesCache.getInstance().locationBaseEveryone.isEmpty());
        }else findViewById(R.id.location_layout).setVisibility(View.GONE);

        Log.d("ColleaguesListView", "onCreate() - end :: ");
    }

    /**
     * Pull-to-refresh re-requests the current mode's data, or stops the spinner at once when
     * offline; responses come back through cacheModified.
     */
    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            if(!filterUsers.isEmpty()) {
                RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", filterUsers);
            }else{
                int listFilter = this.listFilter;
                if (listFilter == EVERYONE) {
                    // Re-requests as many users as are cached, or 20 when the cache is empty: 350
                    // cached users send "350" and none sends "20". Both everyone caches are
                    // cleared first, so the response rebuilds them.
                    int totalPeople = MAColleaguesCache.getInstance().everyone.size();
                    totalPeople = totalPeople == 0 ? 20 : totalPeople;
                    MAColleaguesCache.getInstance().everyone.clear();
                    MAColleaguesCache.getInstance().locationBaseEveryone.clear();
                    RequestUtility.sendEveryoneRequest(activityRef.get(), CommonHelpers.concatStringInt("", totalPeople), "0", Cache.selectedLocations);

                } else if (listFilter == 1) {
                    RequestUtility.sendMyFollowersRequest(activityRef.get(), null, null, true);
                } else {
                    RequestUtility.refreshColleaguesRequest(activityRef.get());
                }
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Copies the given users into the static vector without replacing it, creating the vector
     * first if it is null.
     */
    private void setSharedColleagues(Vector<EngageUser> colleagues) {
        if (null != sharedColleagues) {
            sharedColleagues.clear();
        } else {
            sharedColleagues = new Vector<>();
        }
        sharedColleagues.addAll(colleagues);
    }

    /**
     * Builds the everyone list from the given vector; heavyTransitions turns on the load-more
     * footer. Unlike the other builders, it sorts whenever the list is non-null, whatever
     * sortSuppressed holds.
     */
    private void buildEveryoneListView(Vector<EngageUser> allColleagues, boolean sortSuppressed, boolean heavyTransitions) {
        Log.d("ColleaguesListView", "buildEveryoneColleaguesListView() - begin");
        try {
            if (allColleagues != null)
                Cache.sortColleaguesByName(allColleagues);

            if (colleaguesAdapter == null) {
                colleaguesAdapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, allColleagues, true, activityRef.get(), activityRef.get(), recyclerView);
                colleaguesAdapter.setItemClick(activityRef.get());

                if (sortSuppressed) {
                    recyclerView.setAdapter(colleaguesAdapter);

                } else {
                    colleaguesAdapter.setCacheModifiedListener(activityRef.get());
                    colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                    colleaguesAdapter.setFooter(heavyTransitions);
                    recyclerView.setAdapter(colleaguesAdapter);
                }
                setHeaderDecorator();

                recyclerView.setVisibility(View.VISIBLE);
            } else {
                colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                colleaguesAdapter.setData(allColleagues);
                colleaguesAdapter.setItemClick(activityRef.get());
                colleaguesAdapter.setDecorationCallBack(activityRef.get());
                colleaguesAdapter.setFooter(heavyTransitions);
                colleaguesAdapter.notifyData();
                setHeaderDecorator();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Log.d("ColleaguesListView", "buildFollowerColleaguesListView() - end");
    }

    /**
     * Posts -186 with arg2 3 when "error_code" is "200" and data.users is non-empty, so handleUI
     * rebuilds followers or reloads everyone. Any other outcome posts -186 with arg2 4 through
     * restoreRecentModels.
     */
    private void handleFollowerResponse(MTransaction transaction) {
        CommonHelpers.logBuilderMap(CommonHelpers.newBuilderFromString("gotResponse() - response :: "), transaction.mResponse.response, "MyFollowerListView");
        // "error_code" is compared as the string "200"; a missing key or any other value takes the
        // arg2 4 path.
        if (transaction.mResponse.response.containsKey("error_code") && transaction.mResponse.response.get("error_code").equals("200")) {
            ArrayList<EngageUser> userList = null;
            if (transaction.mResponse.response.get("data") != null) {
                userList = (ArrayList<EngageUser>) ((HashMap) transaction.mResponse.response.get("data")).get("users");
            }
            if (userList != null && userList.size() > 0) {
                Message message = this.mHandler.obtainMessage(2, -186, 3);
                mHandler.sendMessage(message);
            } else {
                restoreRecentModels();
            }
        } else {
            restoreRecentModels();
        }
    }

    /**
     * Builds the colleagues or document list from the static sharedColleagues, which callers fill
     * through setSharedColleagues before calling.
     */
    private void buildColleaguesListView(boolean sortSuppressed) {
        Log.d("ColleaguesListView", "buildColleaguesListView() - begin");
        try {
            if (!sortSuppressed) {
                Cache.sortColleaguesByName(sharedColleagues);
            }
            if (colleaguesAdapter == null) {

                colleaguesAdapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(), R.layout.colleague_item_basic, sharedColleagues, true, activityRef.get(), activityRef.get(), recyclerView);
                colleaguesAdapter.setItemClick(activityRef.get());
                colleaguesAdapter.setDecorationCallBack(activityRef.get());

                if (sortSuppressed) {
                    recyclerView.setAdapter(colleaguesAdapter);

                } else {
                    colleaguesAdapter.setCacheModifiedListener(activityRef.get());
                    colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                    colleaguesAdapter.setFooter(false);
                    recyclerView.setAdapter(colleaguesAdapter);

                }
                setHeaderDecorator();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                colleaguesAdapter.isFilterLocationEnable(Engage.isOfficeLocation && listFilter == EVERYONE);
                colleaguesAdapter.setData(sharedColleagues);
                colleaguesAdapter.setItemClick(activityRef.get());
                colleaguesAdapter.setDecorationCallBack(activityRef.get());

                colleaguesAdapter.setFooter(false);
                colleaguesAdapter.notifyData();
                setHeaderDecorator();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Log.d("ColleaguesListView", "buildColleaguesListView() - end");
    }


    /**
     * Rebuilds toolbar actions for list or search mode; it does nothing in filter-users mode,
     * where showFilterUserList owns the toolbar.
     */
    private void setupToolbar(boolean isSearch, String label) {
        if(filterUsers.isEmpty()) {
            toolBar.removeAllActionViews();
            if (!isSearch) {
                // App type 7 shows the configured plural colleague name instead of the filter
                // drop-down.
                if (EngageApp.getAppType() != 7) {
                    toolBar.setActivityName("", activityRef.get());
                    toolBar.setDropDownButtonAction(activityRef.get().getResources().getStringArray(R.array.colleague_list_filters), label, activityRef.get());
                } else {
                    toolBar.setActivityName(ConfigurationCache.ColleaguePluralName, activityRef.get());
                }
                toolBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
            } else {
                toolBar.setActivityName(activityRef.get().getString(R.string.str_search_results), activityRef.get());
            }

            // The location filter button appears only in everyone mode with office locations on;
            // updateFilterIconColor then tints it by whether any location is selected.
            if (Engage.isOfficeLocation && listFilter == EVERYONE)
                toolBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());

            // The invite button needs a non-guest user, LDAP not disabled, and invite access other
            // than "D" compared without case.
            if (!Engage.isGuestUser && !Engage.isDomainLDAPDisabled && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D")) {
                toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_plus_circle, activityRef.get());
            }
            updateFilterIconColor();
        }
    }

    /**
     * Opens the profile of the adapter item at position. The user's own profile opens when the id
     * equals Engage.felixId; otherwise the colleague profile opens with the current following
     * flag.
     */
    private void showDetailsView(int position) {
        Cache.getInstance().buildColleaguesActionList(activityRef.get());

        String felixId = ((MModel) colleaguesAdapter.getItemAt(position)).id;
        CommonHelpers.logDConcatTwo("showDetailsView() - felixId :: ", felixId, "ColleaguesListView");
        Intent intent;
        if (felixId.equals(Engage.felixId)) {
            intent = new Intent(activityRef.get(), SelfProfileView.class);
        } else {
            intent = new Intent(activityRef.get(), ColleagueProfileView.class);
        }
        intent.putExtra("felixId", felixId);
        intent.putExtra("following", followingFlag);
        intent.putExtra("currentTabNumber", 1);
        // Non-empty search results are handed over through the static Cache.searchColleagues
        // rather than as an intent extra.
        if (searchResults != null && !searchResults.isEmpty()) {
            Cache.searchColleagues = searchResults;
        }
        isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Opens the profile for a user id from an ACTION_VIEW intent, always with following set to
     * true, then finishes this activity.
     */
    private void launchActionView(String felixId) {
        Cache.getInstance().buildColleaguesActionList(getApplicationContext());
        Intent intent = felixId.equals(Engage.felixId) ? new Intent(activityRef.get(), SelfProfileView.class) : new Intent(activityRef.get(), ColleagueProfileView.class);
        intent.putExtra("felixId", felixId);
        intent.putExtra("following", true);
        intent.putExtra("currentTabNumber", 1);
        Log.d("launchCollActionView", "Vector passed via intent" + searchResults);
        if (searchResults != null && searchResults.isEmpty()) {
            Cache.searchColleagues = searchResults;
        }
        startActivity(intent);
        isActivityPerformed = true;
        finish();
    }

    /**
     * Posts -186 with arg2 4; handleUI then hides the spinner and shows whatever everyone data it
     * has.
     */
    private void restoreRecentModels() {
        Message message;
        message = this.mHandler.obtainMessage(2, -186, 4);
        mHandler.sendMessage(message);
    }

    /**
     * Only hides the soft keyboard for the filter box. filterEditText must already be set, which
     * is why handleListFilterActions calls setFilterUI before this.
     */
    private void storeRecentModels() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
    }

    /**
     * True only when office locations are on and at least one location is selected; this decides
     * whether everyone mode uses locationBaseEveryone.
     */
    private boolean launchCameraCapture() {
        return Engage.isOfficeLocation && Cache.selectedLocations.size() > 0;
    }

    /**
     * Saves the current location selection as JSON under "colleague_location_filter", the key
     * onCreate restores it from.
     */
    private void canShowPrompts() {
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("colleague_location_filter",Utility.gson.toJson(Cache.selectedLocations));
        editor.apply();
    }

    /**
     * Shows the following/colleagues mode. When both the followers and colleagues caches are
     * empty, it first loads the users table from the database under Cache.lock. If that load
     * throws, the table is dropped and recreated.
     */
    private void openGalleryPicker() {

        if (MAColleaguesCache.getInstance().followers.size() == 0 && MAColleaguesCache.getInstance().colleaguesList.size() == 0) {

            SQLiteDatabase db = null;
            synchronized (Cache.lock) {
                try {
                    final DBManager dbMgr = new DBManager(activityRef.get());
                    db = dbMgr.getReadableDatabase();
                    UsersTable.loadToCache(db);

                } catch (final Exception e) {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS users_table");
                        new DBManager(BaseActivity.baseIntsance.get()).createUsersTable(db);
                    } catch (final Exception ex) {
                    }
                } finally {
                    // The database is closed on every path, including after a failed load.
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }

        // Guests always see allColleagues; other users see colleaguesList or followers, depending
        // on followingFlag.
        MModelVector<EngageUser> colleagues = (Engage.isGuestUser) ? MAColleaguesCache.getInstance().allColleagues : (followingFlag) ? MAColleaguesCache.getInstance().colleaguesList : MAColleaguesCache.getInstance().followers;
        setSharedColleagues(colleagues);
        // State 1 with nothing to show keeps the spinner visible, and states 2 and 3 hide it. The
        // list is built only once Cache.colleaguesCached is set.
        if ((sharedColleagues == null || sharedColleagues.size() == 0) && Cache.colleaguesRequestResponse == 1) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        } else {
            if (Cache.colleaguesRequestResponse == 2 || Cache.colleaguesRequestResponse == 3) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }
        if (Cache.colleaguesCached) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildColleaguesListView(sortSuppressed);
        }
    }

    /**
     * Shows the followers of the document whose id is docId in DocsCache.masterDocsList; an
     * unknown id leaves the list unbuilt with the spinner hidden.
     */
    private void loadDocsColleagues() {
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        MFile file = (MFile) DocsCache.masterDocsList.get(docId);
        if (file != null) {
            Log.d("ColleaguesListView", "showDocsColleagues :: " + file);
            setSharedColleagues(file.followers);
            buildColleaguesListView(sortSuppressed);
        }
    }

    /**
     * Shows everyone mode from cache when it can, otherwise requests it with the spinner shown;
     * filter-users mode sends its own request and returns early.
     */
    private void loadEveryoneList() {

        // With locations selected and location data cached, the cached data is shown. With
        // locations selected but nothing cached, control falls through to the everyone request
        // with the selected locations.
        if (launchCameraCapture()) {
            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("old List: "), previousLocations, "");
            Vector<EngageUser> locationBaseEveryone = MAColleaguesCache.getInstance().locationBaseEveryone;
            if (locationBaseEveryone == null || !locationBaseEveryone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                applyEveryoneList();
                return;
            }
        } else if (!filterUsers.isEmpty()) {
            Vector<EngageUser> locationBaseEveryone = MAColleaguesCache.getInstance().locationBaseEveryone;
            if (locationBaseEveryone == null || locationBaseEveryone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", filterUsers);
                return;
            }
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            applyEveryoneList();
            return;
        } else if (MAColleaguesCache.getInstance().everyone != null && !MAColleaguesCache.getInstance().everyone.isEmpty()) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            applyEveryoneList();
            return;
        }
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        // Sends "1000", "0" and the selected locations; the response arrives through
        // cacheModified.
        RequestUtility.sendEveryoneRequest(activityRef.get(), "1000", "0", Cache.selectedLocations);
    }

    /**
     * Uses locationBaseEveryone when locations are selected or filter users are set, and everyone
     * otherwise. The load-more footer is shown when that source holds at least 1000 users: 1200
     * gives a footer, 40 does not.
     */
    private void applyEveryoneList() {

        boolean isHeavyTransitions = launchCameraCapture() ?
                MAColleaguesCache.getInstance().locationBaseEveryone.size() >= Integer.parseInt("1000")
                : filterUsers.isEmpty() ? MAColleaguesCache.getInstance().everyone.size() >= Integer.parseInt("1000")
                : MAColleaguesCache.getInstance().locationBaseEveryone.size() >= Integer.parseInt("1000");

        MModelVector<EngageUser> everyone = launchCameraCapture() ? MAColleaguesCache.getInstance().locationBaseEveryone : filterUsers.isEmpty() ? MAColleaguesCache.getInstance().everyone : MAColleaguesCache.getInstance().locationBaseEveryone;
        buildEveryoneListView(everyone, sortSuppressed, isHeavyTransitions);
    }

    private void hideProgressBar() {
        findViewById(R.id.progress_large).setVisibility(View.GONE);
    }

    /**
     * The filter button, looked up by its drawable tag, takes unreadCountColor when any location
     * is selected and the normal header colour otherwise; a toolbar without that button is left as
     * it is.
     */
    private void updateFilterIconColor(){
        TextView filterButton;
        filterButton = toolBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if(filterButton != null) {
            if (!Cache.selectedLocations.isEmpty())
                filterButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor));
            else
                filterButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_icon_txt_color));
        }
    }

    /**
     * Hides the search box in filter-users mode, binds filterEditText, and sets a hint whose first
     * character is replaced by the search icon.
     */
    private void setFilterUI() {

        findViewById(R.id.search_box_layout).setVisibility(!filterUsers.isEmpty() ? View.GONE : View.VISIBLE);

        if(filterEditText == null) {
            filterEditText = findViewById(R.id.filter_edit_text);
        }

        filterEditText.setHint(getString(R.string.quick_find));

        StringBuilder placeholderBuilder = CommonHelpers.newBuilderFromString("   ");
        String placeholder = CommonHelpers.appendHintText(filterEditText,placeholderBuilder);
        Spannable ss = new SpannableString(placeholder);

        Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
        // The icon side is 1.25 times the text size: 40 px text gives a 50 × 50 icon.
        int imageSize = (int) (filterEditText.getTextSize() * 1.25);
        d.setBounds(0, 0, imageSize, imageSize);
        //Scale the span based on the font size.
        ss.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(ss);

    }

    /**
     * Asks handleUI to redraw the adapter (-129) when the push map is non-empty.
     */
    private void update(HashMap map) {
        Message message;
        if (map != null && map.size() > 0) {
            message = this.mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Stale type 15 is rebuilt through a message (case 15 in handleUI); type 343 rebuilds the
     * colleagues list directly in this call.
     */
    @Override
    public void UIStale(int tranType) {

        Message message;
        if (tranType == 15) {
            message = this.mHandler.obtainMessage(1, tranType, tranType);
            mHandler.sendMessage(message);
        } else if (tranType == 343) {
            buildColleaguesListView(false);
        }
    }

    /**
     * Refreshes sharedColleagues only when the colleagues request state is 2. The current state
     * and list always go to handleUI as -150: case 2 builds the list when it is non-empty, and
     * case 3 hides the spinner.
     */
    @Override
    public void gotColleaguesData() {
        if (Cache.colleaguesRequestResponse == 2) {
            CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("gotColleaguesData() :: followingColleaguesFlag :: "), followingFlag, "ColleaguesList");
            MModelVector<EngageUser> colleagues = (Engage.isGuestUser) ? MAColleaguesCache.getInstance().allColleagues : (followingFlag) ? MAColleaguesCache.getInstance().colleaguesList : MAColleaguesCache.getInstance().followers;
            setSharedColleagues(colleagues);
        }

        Message message = this.mHandler.obtainMessage(2, -150, Cache.colleaguesRequestResponse, sharedColleagues);
        mHandler.sendMessage(message);
    }

    @Override
    public void gotPush(Transaction transaction) {

    }

    /**
     * A "code" entry with one of four values sends its "text" to handleUI as -138; a "pushType"
     * entry selects a list refresh, a re-sort or a notification count update.
     */
    @Override
    public void gotPush(HashMap map) {
        Message message;
        CommonHelpers.logWithMap("gotPush - begin -", map, "ColleaguesListView");
        if (map != null && map.size() > 0) {
            if (map.containsKey("code") == true) {
                String code = (String) map.get("code");
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    String text = (String) map.get("text");
                    message = this.mHandler.obtainMessage(2, -138, -138, text);
                    mHandler.sendMessage(message);
                }

            } else if (map.containsKey("pushType")) {
                // Any typed push resets the counter that case -138 in handleUI uses to decide when
                // to show a toast.
                Engage.autoLoginCounter = 0;
                int pushType = (Integer) map.get("pushType");
                switch (pushType) {
                    case -1: {
                        Log.d("ColleaguesListView", "------------ gotPush - begin -------- ");
                        // Refreshes the colleagues vector only when the stored user's id equals
                        // Engage.felixId, compared without case.
                        if (((MModel) Engage.myUser).id.equalsIgnoreCase(Engage.felixId)) {
                            setSharedColleagues(MAColleaguesCache.getInstance().colleaguesList);
                            update(map);
                        }
                        break;
                    }
                    case 7: {
                        update(map);
                        break;
                    }
                    // Type 8 asks handleUI to re-sort the caches and redraw (-139).
                    case 8: {
                        message = this.mHandler.obtainMessage(2, -139, -139);
                        mHandler.sendMessage(message);
                        break;
                    }
                    case 1:
                        updateNotificationList(pushType);
                        break;
                    case 3:
                        updateNotificationList(pushType);
                        break;
                    case 5:
                        updateNotificationList(pushType);
                        break;
                }
            }
        }
        Log.d("ColleaguesListView", "gotPush - end -");
    }

    @Override
    public void gotRawIM(String message) {

    }

    @Override
    public void handleListFilterActions(String label) {

    }

    /**
     * Switches to a mode only when it differs from the current one. It saves the mode first, then
     * rebuilds the toolbar, filter box and list, and clears the query. Values other than 0, 1 and
     * 2 still change and save listFilter, but return before any rebuild.
     */
    @Override
    public void handleListFilterActions(int filter) {
        if (listFilter != filter) {
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            SharedPreferences.Editor editor = preferences.edit();
            listFilter = filter;
            editor.putInt("colleague_filter", listFilter);
            editor.apply();

            if (filter == COLLEAGUES) {
                MAColleaguesCache.getInstance().removeMyFollowers();
                setupToolbar(false, activityRef.get().getString(R.string.str_i_am_following));
                setFilterUI();
                storeRecentModels();

                openGalleryPicker();
            } else if (filter == 1) {
                setupToolbar(false, activityRef.get().getString(R.string.my_followers));
                MAColleaguesCache.getInstance().removeMyFollowers();
                setFilterUI();
                storeRecentModels();

                buildFollowersListView();
            } else if (filter == EVERYONE) {
                setupToolbar(false, activityRef.get().getString(R.string.everyone));
                setFilterUI();
                storeRecentModels();
                loadEveryoneList();
            } else {
                return;
            }
            setSearchText("");
        }
    }

    /**
     * Carries out the UI side of every posted message. what 1 carries a request type in arg1 with
     * arg2 3 for success or 4 for failure; what 2 carries a negative UI code in arg1. Request
     * types not listed fall through to the base class.
     */
    @Override
    public void handleUI(Message message) {
        if (message.what == 1) {
            switch (message.arg1) {
                case 14:
                    // On a failed colleagues request, the colleagues mode is rebuilt from whatever
                    // the cache or database holds.
                    if (message.arg2 == 4) {
                        openGalleryPicker();
                    }
                    break;
                case 54:
                case 38:
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        ProgressDialogHandler.dismiss(activityRef.get(), "1");
                        // A failed search shows the "search on server" prompt and returns before
                        // the refresh spinner is touched.
                        if (message.arg1 == 38) {
                            findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                            return;
                        }

                        if (swipeRefresh == null)
                            return;
                        swipeRefresh.setRefreshing(false);
                    }
                    break;
                case 110:
                    // Follower results are ignored unless the followers mode is still shown, so a
                    // response that arrives after a mode change does not redraw the new mode.
                    if (listFilter != 1) return;
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        // On failure, the spinner is hidden only when there are still no
                        // followers.
                        if (MAColleaguesCache.getInstance().followers.size() == 0) {
                            hideProgressBar();
                        }
                    } else if (message.arg2 == 3) {
                        toolBar.hideProgressLoaderInUI();
                    }
                    break;
                case 515:
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        hideProgressBar();
                    } else if (message.arg2 == 3) {
                        toolBar.hideProgressLoaderInUI();
                    }
                    swipeRefresh.setRefreshing(false);
                    break;

                case 354:
                    // Everyone-mode results are ignored once another mode has been selected.
                    if (listFilter != EVERYONE) return;
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        // On failure, the spinner is hidden when location data is missing in
                        // location mode or the everyone cache is empty.
                        if ((launchCameraCapture() && MAColleaguesCache.getInstance().locationBaseEveryone.isEmpty()) || MAColleaguesCache.getInstance().everyone.size() == 0)
                            hideProgressBar();
                    } else if (message.arg2 == 3)
                        toolBar.hideProgressLoaderInUI();
                    swipeRefresh.setRefreshing(false);
                    break;

                case 355:
                    if (listFilter != EVERYONE) return;
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        if ((launchCameraCapture() && MAColleaguesCache.getInstance().locationBaseEveryone.isEmpty()) || MAColleaguesCache.getInstance().everyone.size() == 0)
                            hideProgressBar();
                    } else if (message.arg2 == 3) {
                        toolBar.hideProgressLoaderInUI();
                        if (message.obj != null) {
                            // obj is the response "data" map. A non-empty "users" list reloads
                            // everyone mode; an empty one shows a "no colleagues" toast and the
                            // current data without a footer.
                            ArrayList<EngageUser> users = ((HashMap<String, ArrayList<EngageUser>>) message.obj).get("users");
                            if (users != null) {
                                if(users.size() != 0)
                                    loadEveryoneList();
                                else {
                                    String msg = activityRef.get().getString(R.string.no_colleagues_available);
                                    MAToast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT);
                                    applyEveryoneList();
                                    if(colleaguesAdapter!=null)
                                        colleaguesAdapter.setFooter(false);
                                }
                            }
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
                // Handled like 355, but without the everyone-mode check.
                case 516:
                    if (message.arg2 == 4) {
                        toolBar.hideProgressLoaderInUI();
                        hideProgressBar();
                    } else if (message.arg2 == 3) {
                        toolBar.hideProgressLoaderInUI();
                        if (message.obj != null) {
                            ArrayList<EngageUser> users = ((HashMap<String, ArrayList<EngageUser>>) message.obj).get("users");
                            if (users != null) {
                                if(users.size() != 0)
                                    loadEveryoneList();
                                else {
                                    String msg = activityRef.get().getString(R.string.no_colleagues_available);
                                    MAToast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT);
                                    applyEveryoneList();
                                    if(colleaguesAdapter!=null)
                                        colleaguesAdapter.setFooter(false);
                                }
                            }
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
                // Posted by UIStale for type 15: refills the vector from colleaguesList and
                // rebuilds the list.
                case 15:
                    setSharedColleagues(MAColleaguesCache.getInstance().colleaguesList);
                    buildColleaguesListView(sortSuppressed);
                    break;
                // Posted only when the response still matches the typed text (see type 290 in
                // cacheModified); the list then shows the cache's search results instead of the
                // local filter.
                case 290:
                    ((TextView) findViewById(R.id.empty_list_label1)).setText(
                            activityRef.get().getString(R.string.empty_colleague_list_msg));

                    searchResults = MAColleaguesCache.getInstance().searchColleaguesList;
                    if (colleaguesAdapter == null) return;
                    colleaguesAdapter.setData(MAColleaguesCache.getInstance().searchColleaguesList);
                    colleaguesAdapter.notifyData();
                    setHeaderDecorator();

                    break;

                default:
                    super.handleUI(message);
            }
        } else if (message.what == 2) {
            // -148 and -149 show and hide the toolbar loader.
            if (message.arg1 == -148) {
                toolBar.showProgressLoaderInUI();

            } else if (message.arg1 == -149) {
                toolBar.hideProgressLoaderInUI();
            } else if (message.arg1 == -129) {
                if (colleaguesAdapter == null)
                    return;
                colleaguesAdapter.notifyDataSetChanged();
                setHeaderDecorator();
            } else if (message.arg1 == -138) {
                // The first push message only raises Engage.autoLoginCounter from 0 to 1; the next
                // one resets it to 0 and shows the text. A toast therefore appears on every second
                // message, unless a typed push resets the counter in between.
                String msg = (String) message.obj;
                try {
                    if (Engage.autoLoginCounter > 0) {
                        Engage.autoLoginCounter = 0;
                        MAToast.makeText(activityRef.get(), msg, Toast.LENGTH_LONG);
                    } else
                        Engage.autoLoginCounter++;
                } catch (final Exception e) {
                }
            } else if (message.arg1 == -139) {
                // Re-sorts followers, colleagues and the shared vector by name before redrawing.
                if (!sortSuppressed) {
                    Cache.sortColleaguesByName(MAColleaguesCache.getInstance().followers);
                    Cache.sortColleaguesByName(MAColleaguesCache.getInstance().colleaguesList);
                    Cache.sortColleaguesByName(sharedColleagues);
                }
                if (colleaguesAdapter == null) return;
                colleaguesAdapter.notifyData();
                setHeaderDecorator();
            } else if (message.arg1 == -150) {
                // Posted by gotColleaguesData, with the colleagues request state in arg2 and
                // sharedColleagues as obj.
                switch (message.arg2) {
                    case 2:
                        Vector<EngageUser> arr = (Vector<EngageUser>) message.obj;
                        findViewById(R.id.progress_large).setVisibility(View.GONE);

                        if (arr == null || arr.size() == 0) {
                            break;
                        }

                        buildColleaguesListView(sortSuppressed);
                        break;

                    case 3:
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        MAColleaguesCache.getInstance();
                        if (MAColleaguesCache.getInstance().followers.size() == 0) {
                            MAColleaguesCache.getInstance();
                            MAColleaguesCache.getInstance().colleaguesList.size();
                        }
                        break;
                }
            } else if (message.arg1 == -135) {
                // Posted at the end of every cacheModified call.
                switch (message.arg2) {
                    case 2:
                        GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
                        break;
                    default:
                        break;
                }
            } else if (message.arg1 == -186) {
                // Follow-up to a follower or everyone check. arg2 3 rebuilds followers in
                // followers mode and reloads everyone otherwise. arg2 4 hides the spinner and
                // shows the current everyone data, with a "no colleagues" toast only when the
                // everyone cache is non-empty.
                if (message.arg2 == 3) {
                    if (listFilter == 1)
                        buildFollowersListView();
                    else {
                        loadEveryoneList();
                    }
                } else if (message.arg2 == 4) {
                    if (MAColleaguesCache.getInstance().everyone.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        applyEveryoneList();
                    } else {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        applyEveryoneList();
                        MAToast.makeText(getApplicationContext(),
                                getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT);
                    }

                }
            } else if (message.arg1 == -133) {
                // Posted by updateCounts to refresh the toolbar unread badges and the bottom menu.
                if (toolBar != null) {
                    toolBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
                    if (bottomMenuAdapter != null) {
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Handles the location picker result. The old selection is joined with commas before it is
     * replaced, and location data is cleared only when the joined strings differ: "A,B" to "A,C"
     * clears it, while the same list in the same order keeps it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.FILTER_LOCATION && data != null) {

            previousLocations = TextUtils.join(",", Cache.selectedLocations);
            // The picker's list replaces the global selection that every everyone request sends.
            Cache.selectedLocations = data.getExtras().getStringArrayList(Constants.SELECTED_LOCATION);

            if(!TextUtils.join(",", Cache.selectedLocations).equals(previousLocations))
                MAColleaguesCache.locationBaseEveryone.clear();

            showFilterLocationList(true);
        }
    }

    /**
     * The image action button serves both the filter and the invite action, told apart by its tag,
     * which holds a drawable id; a colleague row's tag holds its adapter position.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.activity_title_logo) {
            mMenuDrawer.toggleMenu();
        } else if (id == R.id.image_action_btn) {
            if (v.getTag() != null && (int) v.getTag() == R.drawable.feed_filter)
                openLocationFilter();
            else {
                Intent intent = new Intent(activityRef.get(), MAAddInviteColleagueScreen.class);
                intent.putExtra("invite_coll", true);
                isActivityPerformed = true;
                startActivity(intent);
            }
        } else if (id == R.id.colleague_container) {
            onItemClick((int) v.getTag());
        } else {
            super.onClick(v);
        }
    }

    /**
     * Clears the shared search results and cached followers, detaches Cache.listener and the weak
     * reference, and in filter-users mode also drops the filtered data.
     */
    @Override
    protected void onDestroy() {
        Log.d("ColleaguesListView", "onDestroy() - begin");
        super.onDestroy();
        if (Cache.searchColleagues != null) {
            Cache.searchColleagues.clear();
        }
        Cache.searchColleagues = null;
        MAColleaguesCache.getInstance().removeMyFollowers();
        Cache.listener = null;
        activityRef.clear();
        if(!filterUsers.isEmpty())
            MAColleaguesCache.locationBaseEveryone.clear();
        Log.d("ColleaguesListView", "onDestroy() - end");
    }

    /**
     * Click coming from a row tag; -1 means no valid row.
     */
    public void onItemClick(int index) {
        isActivityPerformed = true;
        if (index != -1) {

            boolean sortSuppressed = this.sortSuppressed;
            showDetailsView(index);
        }
        Log.d("ColleaguesListView", "onItemClick() - end");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        isActivityPerformed = true;
        if (id != -1) {

            boolean sortSuppressed = this.sortSuppressed;
            // The AdapterView position is shifted down by one before the lookup.
            showDetailsView(position - 1);
        }
        Log.d("ColleaguesListView", "onItemClick() - end");
    }

    /**
     * Back first closes an open or opening drawer. Otherwise, unless the landing page preference
     * is "PEOPLE" (default "D"), it reselects the stored landing index in the menu and then
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return true;
            }
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            String landingPage = preferences.getString("domain_landing_page", "D");
            if (!landingPage.equalsIgnoreCase("PEOPLE")) {
                int sIndex = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(sIndex);
                Utility.setActiveScreenPosition(activityRef.get(),sIndex);
                isActivityPerformed = true;
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Requests the next batch of everyone users: "200" plus the count already cached, so 1000
     * cached users send "200" and "1000". Location and filter-users modes use locationBaseEveryone
     * and need it non-empty; plain mode returns when everyone is empty.
     */
    @Override
    public void onLoadMore() {
        Log.d("onLoadMore: ","onLoadMore");
        if(launchCameraCapture() && MAColleaguesCache.getInstance().locationBaseEveryone.size() > 0)
            RequestUtility.sendEveryoneRequest(activityRef.get(),"200", CommonHelpers.appendStrInt(new StringBuilder(), "", MAColleaguesCache.getInstance().locationBaseEveryone.size()),Cache.selectedLocations);
        else if(!filterUsers.isEmpty() && MAColleaguesCache.getInstance().locationBaseEveryone.size() > 0) {
            int size = MAColleaguesCache.getInstance().locationBaseEveryone.size();
            RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "200", CommonHelpers.concatStringInt("", size),filterUsers);
        }
        else if(MAColleaguesCache.getInstance().everyone.size() <= 0 ) return;
        else
            RequestUtility.sendEveryoneRequest(activityRef.get(),"200", CommonHelpers.appendStrInt(new StringBuilder(), "", MAColleaguesCache.getInstance().everyone.size()),Cache.selectedLocations);
    }

    @Override
    public void onLowMemory() {
        Log.d("ColleaguesListView", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("ColleaguesListView", "onLowMemory : END");
    }

    /**
     * Stops feed count updates and IM callbacks while paused; onResume registers the feed count
     * listener again, and onStart the IM listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unRegisterFeedCountListener();

        PushService service = PushService.getPushService();
        if (service != null)
            service.setGotIMListener(null);
    }

    /**
     * Reloads the current mode on every resume unless the intent is a view or search action or no
     * PushService instance exists. A docId takes precedence over the mode. Everyone mode with
     * filter users is not loaded here; its data comes from the requests sent in showFilterUserList
     * or onRefresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ColleaguesListView", CommonHelpers.newBuilderFromString("Cache.colleaguesCached :: ").append(Cache.colleaguesCached).toString());
        Intent intent = getIntent();
        if (PushService.getPushService() != null && !Intent.ACTION_VIEW.equals(intent.getAction())
                && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (docId.length() != 0) {
                loadDocsColleagues();
            } else {
                int listFilter = this.listFilter;
                switch (listFilter) {
                    case COLLEAGUES:
                        openGalleryPicker();
                        break;
                    case 1:
                        buildFollowersListView();
                        break;
                    default:
                        if(filterUsers.isEmpty())
                            loadEveryoneList();
                        break;
                }
                setSearchText("");
            }
        }
        registerFeedCountListener(activityRef.get());
    }

    /**
     * Repeats most of onCreate's list setup, then registers for push notifications and shows
     * either the document followers or the colleagues mode. It does not read "colleague_filter" or
     * add the scroll listener.
     */
    @Override
    public void onServiceStartCompleted() {

        super.onServiceStartCompleted();
        sharedColleagues = new Vector<>();
        swipeRefresh = findViewById(R.id.colleague_swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(ColleaguesListViewOld.this);
        recyclerView = findViewById(R.id.colleagues_list);
        UiUtility.addAlphabetIndexToRecycler(recyclerView);

        Cache.listener = activityRef.get();
        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("following")) {
                followingFlag = bundle.getBoolean("following");
            } else {
                followingFlag = true;
            }
        } else {
            followingFlag = true;
        }
        CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("onCreate() - followingColleaguesFlag :: "), followingFlag, "ColleaguesListView");

        // Without extras, docId becomes "", so the colleagues mode is shown below.
        docId = bundle != null ? bundle.getString("docId") : "";
        if (docId == null)
            docId = "";

        Log.d("ColleaguesListView", CommonHelpers.newBuilderFromString("onCreate() - intent.getAction() :: ").append(intent.getAction()).toString());
        Toolbar topView = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), topView);
        sortSuppressed = false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) { // search result
            // of click
            setupToolbar(false, getString(listFilter == COLLEAGUES ? R.string.str_i_am_following
                    : listFilter == 1 ? R.string.my_followers : R.string.everyone));
            launchActionView(intent.getDataString());
        } else {
            setupToolbar(false, getString(listFilter == COLLEAGUES ? R.string.str_i_am_following
                    : listFilter == 1 ? R.string.my_followers : R.string.everyone));
            if (Cache.colleaguesRequestResponse != 1 && !Cache.colleaguesCached) {
                RequestUtility.sendColleaguesRequest(activityRef.get(), getApplicationContext());
            }
        }

        PushService service = PushService.getPushService();
        if (service != null)
            service.registerPushNotifier(activityRef.get());

        if (!Intent.ACTION_VIEW.equals(intent.getAction()) && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (docId.length() != 0)
                loadDocsColleagues();
            else
                openGalleryPicker();
        }
    }

    /**
     * Recreates the weak self-reference if it was cleared, before super.onStart and before any
     * registration that uses it.
     */
    @Override
    protected void onStart() {
        Log.d("ColleaguesListView", "onStart() - begin");

        if (activityRef == null || activityRef.get() == null)
            activityRef = new WeakReference<>(this);

        super.onStart();
        if (PushService.isRunning) {
            PushService service = PushService.getPushService();
            if (service != null) {
                service.registerPushNotifier(activityRef.get());
                service.setGotIMListener(activityRef.get());
            }
            updateCounts();
            // Address book contacts are loaded for users allowed to invite, only while the static
            // list is null or empty.
            if (!Engage.isGuestUser && !Engage.isDomainLDAPDisabled && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D") && (MAColleaguesCache.addressBookcolleaguesList == null || MAColleaguesCache.addressBookcolleaguesList.isEmpty())) {
                MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(activityRef.get().getApplicationContext());
            }
        }
        updateFilterIconColor();
        Log.d("ColleaguesListView", "onStart() - end");
    }

    /**
     * Unregisters push notifications and detaches Cache.listener before stopping; onStart
     * registers again.
     */
    @Override
    protected void onStop() {
        Log.d("ColleaguesListView", "onStop() - begin");
        final PushService service = PushService.getPushService();
        if (service != null) {
            service.unRegisterPushNotifier(activityRef.get());
        }
        Cache.listener = null;
        super.onStop();
        Log.d("ColleaguesListView", "onStop() - end");
    }

    /**
     * The compose button dims on press and restores on cancel. On release it opens the compose
     * dialog with the share actions when animateViewId reports the compose button id. The method
     * always returns true, so the touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if(CommonHelpers.animateViewId(1f, 0.5f,v)== R.id.compose_btn)
                        Utility.openComposeDialog(activityRef.get(),shareActions).show();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f));
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    /**
     * Opens the location picker with the current selection, or an empty list when there is none;
     * the result comes back to onActivityResult with FILTER_LOCATION.
     */
    public void openLocationFilter() {
        Intent intent = new Intent(activityRef.get(), LocationSelection.class);
        if (Cache.selectedLocations == null) {
            Cache.selectedLocations = new ArrayList<>();
        }
        intent.putExtra(Constants.SELECTED_LOCATION, Cache.selectedLocations);

        isActivityPerformed = true;
        startActivityForResult(intent, Constants.FILTER_LOCATION);
    }

    /**
     * Shows the filter modes as a single-choice dialog with label's row checked. Picking a
     * different row passes its index as the new mode; a label not found in the array leaves no row
     * checked, since its index is -1.
     */
    @Override
    public void setFilterListActions(String label) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setIcon(0);
        ArrayList<String> colleagueListFilter = new ArrayList<>(Arrays.asList(activityRef.get().getResources().getStringArray(R.array.colleague_list_filters)));
        int checkedIndex = colleagueListFilter.indexOf(label);
        final int tempCheckIndex = checkedIndex;
        final AlertDialog alertDialog = builder.setSingleChoiceItems(activityRef.get().getResources().getStringArray(R.array.colleague_list_filters), checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != tempCheckIndex) {
                    handleListFilterActions(which);
                }
                dialog.dismiss();
            }
        }).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Replaces the sticky header decoration. The old one is removed first so headers are not drawn
     * twice, and a new one is added only when the adapter has data. colleaguesAdapter must be
     * non-null; every caller checks it or has just created it.
     */
    @Override
    public void setHeaderDecorator() {
        if (null != headerDecoration)
            recyclerView.removeItemDecoration(headerDecoration);

        if (!colleaguesAdapter.getData().isEmpty()) {

            BigramHeaderAdapterColleague bigramHeaderAdapterColleague = new BigramHeaderAdapterColleague(colleaguesAdapter.getData());
            headerDecoration = new StickyHeadersBuilder()
                    .setAdapter(colleaguesAdapter)
                    .setRecyclerView(recyclerView)
                    .setStickyHeadersAdapter(bigramHeaderAdapterColleague)
                    .build();

            // Add the sticky headers decoration
            recyclerView.addItemDecoration(headerDecoration);
        }
    }

    /**
     * Hides the location bar in both branches and tints the toolbar filter icon: theme colour when
     * locations are selected, white otherwise. With nothing selected, it requests everyone when
     * asked to and the everyone cache is empty. The selection is saved at the end either way.
     */
    public void showFilterLocationList(boolean isLoadEveryone) {

        if (Cache.selectedLocations != null && Cache.selectedLocations.size() > 0) {
            findViewById(R.id.location_layout).setVisibility(View.GONE);
            if(toolBar!=null && toolBar.getActionBtnByTag(R.drawable.filter)!=null)
                toolBar.getActionBtnByTag(R.drawable.filter).setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
            TextUtils.join(",", Cache.selectedLocations);
            CommonHelpers.logBuilderText(new StringBuilder().append("old List: "), previousLocations, "");
        } else {
            findViewById(R.id.location_layout).setVisibility(View.GONE);
            if(toolBar!=null && toolBar.getActionBtnByTag(R.drawable.filter)!=null)
                toolBar.getActionBtnByTag(R.drawable.filter).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            if (isLoadEveryone && toolBar != null && MAColleaguesCache.getInstance().everyone.isEmpty()) {
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendEveryoneRequest(activityRef.get(), "1000", "0", Cache.selectedLocations);
            }
        }
        canShowPrompts();
    }

    /**
     * Enters filter-users mode. It clears the filtered cache, then shows the spinner and a titled
     * toolbar whose navigation button finishes the activity, and requests the filtered users; with
     * a null toolBar only the clear happens.
     */
    public void showFilterUserList() {

        MAColleaguesCache.locationBaseEveryone.clear();
        if(toolBar!=null){
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            toolBar.removeAllActionViews();
            toolBar.setActivityName(getString(R.string.filter_lists), activityRef.get(),true);
            toolBar.toolbar.setNavigationOnClickListener(v -> {
                isActivityPerformed = true;
                finish();
            });
            RequestUtility.sendEveryoneFilterUserRequest(activityRef.get(), "1000", "0", filterUsers);
        }

    }

    /**
     * Posts -133 so the badge refresh runs in handleUI.
     */
    @Override
    public void updateCounts() {
        Message message = this.mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(message);
    }

    @Override
    public void updateWhatsNewChats() {

    }
}
