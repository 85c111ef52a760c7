/*
 * Shows a list of teams of one kind, chosen by whichTeam ("GRP", "PRJ", "OPP" or "DEP"), in one of
 * three filter modes held in LIST_FILTER_TYPE, with an optional category filter read through
 * getFilterCatID. List data lives in MATeamsCache. It is filled either from the local database
 * through ProjectsTable.loadToCache or from server requests sent through RequestUtility. Results
 * come back through cacheModified, gotProjectList, gotPush and UIStale, which do not touch views
 * directly. Instead they post Message objects to the inherited mHandler, and handleUI then
 * reselects projectsList and rebuilds the recycler through buildProjectsView and
 * setHeaderDecorator. The project-list and push listeners are registered in onCreate, onStart and
 * onServiceStartCompleted and removed in onStop. Cache.projectsRequestResponse, the static
 * category IDs in Cache and the filter preferences are state shared with other screens.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.BigramHeaderAdapterProject;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Besides its own fields, the activity relies on state inherited from EngageBaseActivity:
 * mHandler, mMenuDrawer, isActivityPerformed and bottomMenuAdapter are used here but not declared.
 * The many interfaces let the cache, the push service, the adapter and the toolbar all call back
 * into this one screen.
 */
@SuppressLint("NewApi")
public class ProjectsListViewOld extends EngageBaseActivity implements View.OnClickListener, IPushListener, IPushNotifier, IGotProjectsList, IUpdateFeedCountListener, SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener, OnLoadMoreListener, HeaderDecorable {
    private static final String TAG = ProjectsListViewOld.class.getSimpleName();
    /**
     * Request code for opening ProjectDetailsView from onItemClick; onActivityResult checks it for
     * result 1015. When an import path is pending, onItemClick uses code 101 instead.
     */
    public static final int PROJECT_DETAIL_VIEW = 40;

    /**
     * Set by loadCachedProjectsList from ProjectsTable.loadToCache. restoreRecentModels treats a
     * list loaded from the database the same as a fully fetched one.
     */
    private boolean loadedFromDatabase;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true only in onServiceStartCompleted when the launching intent action is
     * ACTION_SEARCH; every other path sets it to false.
     */
    private boolean isSearchIntent;

    /**
     * Compose actions offered by the floating compose button. When this list is empty, onCreate
     * hides the button.
     */
    private ArrayList<String> shareActions;
    /**
     * Every context and listener argument in this class goes through this weak reference.
     * onDestroy clears it, and onStart rebuilds it when it is missing or cleared.
     */
    private WeakReference<ProjectsListViewOld> activityRef;
    /**
     * Static, so the last long-pressed item ID is shared by every instance of this screen. It is
     * set to an empty string when the adapter has no item at the pressed position.
     */
    private static String selectedItemId;
    /**
     * Read from the PULSE_PREF preference "temp_import_doc_path" in onResume and
     * onServiceStartCompleted, but only when the intent has extras. While it is non-null, those
     * methods show a fixed list instead of calling restoreRecentModels, and onItemClick uses
     * request code 101.
     */
    private String tempImportDocPath = null;
    /**
     * True when the stored current-version preference (default "0.0") compares at or above
     * "12.93". onCreate uses it to add the filter button, and onStart uses it to colour that
     * button.
     */
    private boolean showFilterButton = false;
    /**
     * True when Utility.isLatestServer returns 1. It selects the drop-down header in
     * updateHeaderTitle and affects the "join" extra in onItemClick.
     */
    private boolean isLatestServer;

    @Override
    public void gotRawIM(String Xmlstring) {
    }

    @Override
    public void gotPush(Transaction transaction) {
    }

    /**
     * Splits push packets by key. A "code" entry is matched against four error codes. A "pushType"
     * entry is routed by its integer value. Empty or null maps are ignored.
     */
    @Override
    public void gotPush(HashMap aHash) {
        CommonHelpers.logWithValue("gotPush - begin -", aHash, TAG);
        if (aHash != null && aHash.size() > 0) {
            if (aHash.containsKey("code")) {
                final String aInfo = (String) aHash.get("code");
                // For the listed codes, errorMessage is stored and -138 is posted. handleUI shows
                // the message only on the second such push in a row: the first one raises
                // Engage.autoLoginCounter from 0 to 1 silently, and the next one resets it and
                // shows the toast.
                if (aInfo.equals("MSSUB_001") || aInfo.equals("MSSUB_002") || aInfo.equals("ERR_001") || aInfo.equals("ERR_002")) {
                    errorMessage = (String) aHash.get("text");
                    Message message = mHandler.obtainMessage(2, -138, -138);
                    mHandler.sendMessage(message);
                }
            } else if (aHash.containsKey("pushType")) {
                // Any pushType packet resets the counter. An error code that arrives after it
                // starts counting from zero again, so its toast is held back once more.
                Engage.autoLoginCounter = 0;
                final int push_type = (Integer) aHash.get("pushType");
                // Types 1, 3 and 5 go to the inherited updateNotificationList. Type 7 posts -129,
                // which only refreshes the existing adapter and its headers. Other types are
                // ignored.
                if (push_type == 1 || push_type == 3 || push_type == 5) {
                    updateNotificationList(push_type);
                } else if (push_type == 7 && aHash.size() > 0) {
                    Message message = mHandler.obtainMessage(2, -129, -129);
                    mHandler.sendMessage(message);
                }
            }
        }
        Log.d(TAG, "gotPush - end -");
    }

    /**
     * Defaults to "PRJ". onCreate and onServiceStartCompleted overwrite it from the intent:
     * "whichTeam" first, then "whichTeam1", so "whichTeam1" wins when both are present. handleUI
     * also forces it to "PRJ" for request type 27.
     */
    public String whichTeam = "PRJ";

    /**
     * Dispatches clicks by view ID and returns for each ID it handles; other IDs fall through to
     * the base activity. For the header action buttons, the view tag holds a drawable ID that
     * tells the filter button from the add button.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.action_btn) {
            Utility.getViewTag(view);
            return;
        } else if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo) {
            mMenuDrawer.toggleMenu();
            return;
        }else if (viewId == R.id.project_main_layout) {
            // The row layout's tag carries the adapter position as an Integer, which onItemClick
            // uses to fetch the model.
            onItemClick(((Integer) view.getTag()));
            return;
        }else if (viewId == R.id.createTeamBtn || viewId == R.id.image_action_btn) {
            if (((Integer) view.getTag()) == R.drawable.feed_filter) {
                // The category chooser returns through onActivityResult with request code 8.
                // Setting isActivityPerformed marks that this screen opened another screen on
                // purpose.
                Intent categoryChooserView = new Intent(activityRef.get(), CategoryChooserView.class);
                categoryChooserView.putExtra("isMultipleSelection", false);
                categoryChooserView.putExtra("fromCompose", false);
                categoryChooserView.putExtra("whichTeam", whichTeam);
                isActivityPerformed = true;
                startActivityForResult(categoryChooserView, 8);
            } else {
                Intent addTeamIntent = new Intent(activityRef.get(), AddEditTeamScreen.class);
                addTeamIntent.putExtra("whichTeam", whichTeam);
                isActivityPerformed = true;
                startActivity(addTeamIntent);
            }
            return;
        }
        super.onClick(view);
    }

    /**
     * Text of the last error from a push packet or a failed request; the -138 branch of handleUI
     * shows it.
     */
    private String errorMessage = "";
    /**
     * The list currently shown. It is reassigned from MATeamsCache getters according to whichTeam
     * and LIST_FILTER_TYPE, or from search results, rather than being edited in place.
     */
    private Vector<Project> projectsList = new Vector<>();
    /**
     * Returns the category stored in Cache for the current kind. "0" means no category filter.
     * "OPP" and any unknown kind always give "0". Callers use a non-"0" result to switch to
     * MATeamsCache.allFilteredProjects and requestProjectList.
     */
    public String getFilterCatID() {
        String selectedCatID = "0";
        if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
            selectedCatID = Cache.selectedGroupCategoryID;
        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
            selectedCatID = Cache.selectedProjectCategoryID;
        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
            selectedCatID = Cache.selectedDepartmentCategoryID;
        }
        return selectedCatID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after setMenuDrawer has been given the layout, and the toolbar
        // wrapper must exist before any header method below runs.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() - onCreate ");
        super.setMenuDrawer(R.layout.projects_list_layout);
        activityRef = new WeakReference<>(this);
        toolbar = findViewById(R.id.header_bar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());
        View composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeBtn);
        // The compose button reports touches to this activity's onTouch, which animates it and
        // opens the compose dialog.
        composeBtn.setOnTouchListener(activityRef.get());

        Intent intent = getIntent();
        // With extras present, the saved filter mode is restored for the kind. For example, GRP
        // reads "group_filter" (default 0). "OPP" has no saved key and keeps mode 0. An "all"
        // extra instead starts an all-teams request right away and sets mode 1 only when the extra
        // is true.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            openScreenFromPendingIntent(intent);
            if (extras.getString("whichTeam") != null) {
                whichTeam = extras.getString("whichTeam");
            }
            if (extras.getString("whichTeam1") != null) {
                whichTeam = extras.getString("whichTeam1");
            }
            if (extras.containsKey("all")) {
                boolean showAll = extras.getBoolean("all", false);
                if (showAll) {
                    LIST_FILTER_TYPE = 1;
                }
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendAllGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
            } else {
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                    LIST_FILTER_TYPE = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("group_filter", 0);
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                    LIST_FILTER_TYPE = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("project_filter", 0);
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                    LIST_FILTER_TYPE = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("dept_filter", 0);
                }
            }
        }

        // Computed before the first updateHeaderTitle call below, which branches on it.
        isLatestServer = ((Utility.isLatestServer(activityRef.get()) == 1));

        recyclerView = findViewById(R.id.projects_list_id);
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label, activityRef.get(), swipeRefreshLayout);
        UiUtility.addAlphabetIndexToRecycler(recyclerView);
        // Registered here and in onStart and removed in onStop, so project-list callbacks only
        // arrive while the screen can handle them.
        Cache.registerGotProjectListener(activityRef.get());
        // Cached data is used only while PushService runs. With a complete list, mode 0 takes the
        // "my" list for the kind. An empty result in mode 0 or 1 then switches to mode 1. For
        // example, no "my" groups leads to mode 1, the header updates, the cached all-groups list
        // is loaded, and if that is empty too, sendAllGroupsRequest is sent with "groups".
        if (PushService.isRunning) {
            if (Cache.isCompleteProjectListFetched) {
                if (LIST_FILTER_TYPE == 0) {
                    if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                        projectsList = MATeamsCache.getMyGroups();
                    } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                        projectsList = MATeamsCache.getMyProjects();
                    } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")) {
                        projectsList = MATeamsCache.getMyOpportunities();
                    } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                        projectsList = MATeamsCache.getMyDepartments();
                    }
                }

                // Pinned mode loads the cached pinned list and asks the server only when that list
                // is empty.
                if (LIST_FILTER_TYPE == 2) {
                    loadCachedProjectsList();
                    if (projectsList != null && projectsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        RequestUtility.sendPinnedGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
                    }
                } else {
                    if (projectsList == null || projectsList.isEmpty()) {
                        LIST_FILTER_TYPE = 1;
                        updateHeaderTitle();
                        loadCachedProjectsList();
                        if (projectsList != null && projectsList.size() == 0) {
                            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                            // With a category filter active, the filtered results are cleared and
                            // requested through requestProjectList, which picks the request from
                            // the current mode (now 1).
                            if (getFilterCatID().equals("0")) {
                                RequestUtility.sendAllGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
                            } else {
                                MATeamsCache.allFilteredProjects.clear();
                                requestProjectList();
                            }
                        }
                    }
                }

                // A VIEW intent carries a project ID as its data string. The screen opens that
                // project's details and finishes, so the list is never shown.
                if (Intent.ACTION_VIEW.equals(intent == null ? null : intent.getAction())) {
                    isSearchIntent = false;
                    String projectID = (intent == null ? "" : intent.getDataString());
                    Project project = MATeamsCache.getProject(projectID);
                    Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
                    Intent projectDetailIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                    projectDetailIntent.putExtra("projectId", projectID);
                    startActivity(projectDetailIntent);
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                // Without a complete list, the database is loaded into the cache while holding
                // Cache.lock. A failed load is swallowed and leaves databaseLoadFini false. A
                // request is sent only if the cache is still empty or the load did not finish, and
                // no request is marked as under way (projectsRequestResponse 1).
                isSearchIntent = false;
                synchronized (Cache.lock) {
                    boolean databaseLoadFini = false;
                    SQLiteDatabase db = null;
                    try {
                        DBManager dbManager = new DBManager(activityRef.get());
                        db = dbManager.getReadableDatabase();
                        databaseLoadFini = ProjectsTable.loadToCache(db);
                    } catch (Exception e) {
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                    if ((MATeamsCache.projects.isEmpty() || !databaseLoadFini) && Cache.projectsRequestResponse != 1) {
                        requestProjectList();
                    }
                }
            }
        }

        // This check runs even when PushService is not running: an active category filter with no
        // filtered results triggers a request.
        if(!getFilterCatID().equals("0")) {
            if(MATeamsCache.allFilteredProjects != null && MATeamsCache.allFilteredProjects.size() == 0){
                requestProjectList();
            }
        }

        updateEmptyListLabel();
        setFilterUI();
        // This value is compared only after setFilterUI. The filter button is added to the header
        // only when the version check passes.
        showFilterButton = CommonHelpers.comparePreference(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.93") > -1;

        headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        if (showFilterButton) {
            headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
        }
        // For non-guest users, the add button appears only for GRP with canCreateGroup or for PRJ
        // with canCreateProject; "DEP" and "OPP" never get it. A null whichTeam falls back to the
        // fixed "Opportunities" title.
        if (!Engage.isGuestUser) {
            if(whichTeam != null) {
                findViewById(R.id.createTeamLayout).setVisibility(View.GONE);
                if (AppManager.canCreateGroup && ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) || (AppManager.canCreateProject && ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")))) {
                    headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
                }
                updateHeaderTitle();
            }else
                headerBar.setActivityName("Opportunities", activityRef.get());
        } else {
            // Guest users get the plain configured label for GRP, PRJ or DEP, with no drop-down
            // and no add button.
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
            }
        }
        final String[] actions = Utility.getAppsRelatedShareActions(activityRef.get());
        shareActions = new ArrayList<>(Arrays.asList(actions));
        if (shareActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }

        // Called last so the header matches the final LIST_FILTER_TYPE, which the steps above may
        // have changed from the saved value to 1.
        updateHeaderTitle();
        Log.d(TAG, "onCreate() - end");
    }

    /**
     * Pull-to-refresh. Without a network it only stops the spinner. Otherwise it clears the
     * quick-find text, installs a fresh debounced listener, and reloads either the
     * category-filtered list or the normal list for the current mode.
     */
    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            if (filterEditText != null) {
                filterEditText.setText("");
                // Each non-empty query resets the adapter to the full projectsList before
                // filtering, so results never narrow a previous result. An empty query rebuilds
                // the full view, including headers.
                new EditTextDebounce(filterEditText, value -> {
                    if (adapter != null) {
                        if (value.length() == 0) {
                            buildProjectsView(projectsList, false);
                        } else {
                            adapter.setData(projectsList);
                            adapter.getFilter().filter(value.trim());
                        }
                    }
                }).init();
            }
            if(!getFilterCatID().equals("0")) {
                requestProjectList();
            }else{
                refreshTeamList();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Selects the saved landing-page index (default Constants.DEFAULT_MODEL_POSITION) in the
     * drawer and records it as the active screen. onKeyDown calls this before finishing, when this
     * screen is not the configured landing page.
     */
    private void restoreLandingPage(SharedPreferences preferences) {
        final int landing_page_index = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
        MenuDrawer.setSelectedIndex(landing_page_index);
        Utility.setActiveScreenPosition(activityRef.get(), landing_page_index);
        isActivityPerformed = true;
    }

    private ProjectRecyclerViewAdapter adapter;
    private IndexFastScrollRecyclerView recyclerView;


    /**
     * The first call creates the adapter and connects this activity as item-click, decoration and
     * cache-modified listener. Later calls reuse it and replace its data. The adapter must hold
     * data before setHeaderDecorator runs, because that method reads adapter.getdata().
     */
    private void buildProjectsView(Vector<Project> aVector, boolean isFilter) {
        Log.d(TAG, "buildProjectsView() - begin: " + aVector);
        findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new ProjectRecyclerViewAdapter(activityRef.get());
            adapter.setItemClick(activityRef.get());
            adapter.setDecorationCallBack(activityRef.get());
            adapter.setData(aVector);
            adapter.setCacheModifiedListener(activityRef.get());
            adapter.setTeamType(Utility.getTeamType(whichTeam));
            recyclerView.setAdapter(adapter);
            setHeaderDecorator();
            if (LIST_FILTER_TYPE != 2)
                adapter.isPinnedList(false);
            else
                adapter.isPinnedList(true);
        } else {
            // The footer is updated only on later calls. It shows when the mode is not 0 and the
            // list has at least 1000 entries. For example, 1000 cached groups in mode 1 show the
            // footer, which can lead to onLoadMore, while 999 do not.
            if ((LIST_FILTER_TYPE != 0 && aVector.size() >= 1000)) {
                adapter.setFooter(true);
            } else {
                adapter.setFooter(false);
            }
            adapter.setDecorationCallBack(activityRef.get());
            adapter.setData(aVector);
            adapter.notifyDataSetChanged();
            setHeaderDecorator();
            if (LIST_FILTER_TYPE != 2)
                adapter.isPinnedList(false);
            else
                adapter.isPinnedList(true);
        }
        Log.d(TAG, "buildProjectsView() - end");
    }

    /**
     * Kept so setHeaderDecorator can remove the previous decoration before adding a new one;
     * otherwise each rebuild would stack another set of headers.
     */
    private StickyHeadersItemDecoration stickyHeadersDecoration;

    private void setEmptyListLabel(String label) {
        TextView text = findViewById(R.id.empty_list_label);
        text.setText(label);
    }

    /**
     * Results from server search. onItemClick falls back to them for teams missing from
     * MATeamsCache, and they are copied into Cache.searchTeams when non-empty.
     */
    private MModelVector<Project> searchResults = new MModelVector<>();

    // 0 = my teams, 1 = all teams, 2 = pinned (watched) teams
    private int LIST_FILTER_TYPE = 0;

    /**
     * Reloads projectsList from cache first. When the list is complete or came from the database,
     * there are three outcomes. A non-empty list, or any category filter, is shown. A request
     * still under way (1 or -1) shows the spinner. A finished request (2 or 3) reselects the list
     * by kind and mode and sets the empty label before building.
     */
    private void restoreRecentModels() {
        loadCachedProjectsList();
        CommonHelpers.logWithFlag(CommonHelpers.newBuilder("displayProjects() :: BEGIN ").append(Cache.isCompleteProjectListFetched).append(" - "), loadedFromDatabase, TAG);
        Log.d(TAG, CommonHelpers.newBuilder("displayProjects() :: BEGIN Cache.projectsRequestResponse").append(Cache.projectsRequestResponse).append(" - ").append(projectsList.size()).toString());

        if (Cache.isCompleteProjectListFetched || loadedFromDatabase) {
            if (projectsList.size() > 0 || !getFilterCatID().equals("0")) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                buildProjectsView(projectsList, isSearchIntent);
            } else if (Cache.projectsRequestResponse == 1 || Cache.projectsRequestResponse == -1) {
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            } else if (Cache.projectsRequestResponse == 3 || Cache.projectsRequestResponse == 2) {
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                    if (LIST_FILTER_TYPE == 1)
                        projectsList = MATeamsCache.getAllGroups();
                    else if (LIST_FILTER_TYPE == 2)
                        projectsList = MATeamsCache.getPinnedGroups();
                    else
                        projectsList = MATeamsCache.getMyGroups();

                    if (projectsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        // The empty label is built from "no", then the lowercased "unwatch" string
                        // only in pinned mode, then the kind's plural name and "available". For
                        // example, pinned groups give no_txt, unwatch, GroupPluralName and
                        // available_txt, in that order.
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.GroupPluralName + " " + getString(R.string.available_txt));
                    }
                    buildProjectsView(projectsList, false);

                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                    if (LIST_FILTER_TYPE == 1)
                        projectsList = MATeamsCache.getAllProjects();
                    else if (LIST_FILTER_TYPE == 2)
                        projectsList = MATeamsCache.getPinnedProjects();
                    else
                        projectsList = MATeamsCache.getMyProjects();

                    if (projectsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.ProjectPluralName + " " + getString(R.string.available_txt));
                    }
                    buildProjectsView(projectsList, false);

                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")) {
                    if (LIST_FILTER_TYPE == 1)
                        projectsList = MATeamsCache.getAllOpportunities();
                    else if (LIST_FILTER_TYPE == 2)
                        projectsList = MATeamsCache.getPinnedOpportunities();
                    else
                        projectsList = MATeamsCache.getMyOpportunities();

                    if (projectsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + "Opportunities" + " " + getString(R.string.available_txt));
                    }
                    buildProjectsView(projectsList, false);
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                    if (LIST_FILTER_TYPE == 1)
                        projectsList = MATeamsCache.getAllDepartments();
                    else if (LIST_FILTER_TYPE == 2)
                        projectsList = MATeamsCache.getPinnedDepartments();
                    else
                        projectsList = MATeamsCache.getMyDepartments();
                    if (projectsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.DepartmentPluralName + " " + getString(R.string.available_txt));
                    }
                    buildProjectsView(projectsList, false);
                }
            }
        }
        Log.d(TAG, "displayProjects() :: END ");
    }

    /**
     * Points projectsList at the full "all" list for the current kind. It is used when a detail
     * screen returns 1015 and for the import path in onServiceStartCompleted.
     */
    private void storeRecentModels() {
        if (whichTeam.equalsIgnoreCase("PRJ")) {
            projectsList = MATeamsCache.getAllProjects();
        } else if (whichTeam.equalsIgnoreCase("GRP")) {
            projectsList = MATeamsCache.getAllGroups();
        }else if (whichTeam.equalsIgnoreCase("OPP")) {
            projectsList = MATeamsCache.getAllOpportunities();
        }else if (whichTeam.equalsIgnoreCase("DEP")) {
            projectsList = MATeamsCache.getAllDepartments();
        }
    }


    /**
     * Maps whichTeam to the team-type string passed to RequestUtility and to the MATeamsCache size
     * lookups: GRP to "groups", PRJ to "projects", OPP to "opportunities", DEP to "depts". Any
     * other value gives "".
     */
    private String launchCameraCapture() {
        String teamType = "";
        if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
            teamType = "groups";
        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
            teamType = "projects";
        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("OPP")) {
            teamType = "opportunities";
        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
            teamType = "depts";
        }
        return teamType;
    }

    /**
     * Returns the plural display name for the current kind; PRJ and any unknown kind fall back to
     * the project name. It is lowercased when the user locale setting equals
     * Constants.LANGUAGE_DUTCH. Headers, the empty label and the no-more toast use it.
     */
    private String canShowPrompts() {
        String linkName = ConfigurationCache.ProjectPluralName;
        if (whichTeam.equalsIgnoreCase("GRP")) {
            linkName = ConfigurationCache.GroupPluralName;
        } else if (whichTeam.equalsIgnoreCase("OPP")) {
            linkName = "Opportunities";
        } else if (whichTeam.equalsIgnoreCase("DEP")) {
            linkName = ConfigurationCache.DepartmentPluralName;
        }
        if (SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getString("user_locale", getString(R.string.default_lang)).equalsIgnoreCase(Constants.LANGUAGE_DUTCH)) {
            linkName = linkName.toLowerCase();
        }
        return linkName;
    }

    /**
     * With a category filter, the shared filtered results are used directly. Otherwise the list is
     * reselected by mode and kind. When the current list is empty, the database is loaded into the
     * cache first and loadedFromDatabase is set. Each branch assigns the project list first and
     * overrides it for GRP, OPP or DEP, so PRJ and unknown kinds get projects.
     */
    private void loadCachedProjectsList() {
        if (!getFilterCatID().equals("0")) {
            projectsList = MATeamsCache.allFilteredProjects;
        } else {
            if (projectsList.size() == 0) {
                SQLiteDatabase db = null;
                try {
                    DBManager dbManager = new DBManager(activityRef.get());
                    db = dbManager.getReadableDatabase();
                    loadedFromDatabase = ProjectsTable.loadToCache(db);
                    if (LIST_FILTER_TYPE == 1) {
                        projectsList = MATeamsCache.getAllProjects();
                        if (whichTeam.equalsIgnoreCase("GRP")) {
                            projectsList = MATeamsCache.getAllGroups();
                        } else if (whichTeam.equalsIgnoreCase("OPP")) {
                            projectsList = MATeamsCache.getAllOpportunities();
                        } else if (whichTeam.equalsIgnoreCase("DEP")) {
                            projectsList = MATeamsCache.getAllDepartments();
                        }
                    } else if (LIST_FILTER_TYPE == 2) {
                        projectsList = MATeamsCache.getPinnedProjects();
                        if (whichTeam.equalsIgnoreCase("GRP")) {
                            projectsList = MATeamsCache.getPinnedGroups();
                        } else if (whichTeam.equalsIgnoreCase("OPP")) {
                            projectsList = MATeamsCache.getPinnedOpportunities();
                        } else if (whichTeam.equalsIgnoreCase("DEP")) {
                            projectsList = MATeamsCache.getPinnedDepartments();
                        }
                    } else {
                        projectsList = MATeamsCache.getMyProjects();
                        if (whichTeam.equalsIgnoreCase("GRP"))
                            projectsList = MATeamsCache.getMyGroups();
                        else if (whichTeam.equalsIgnoreCase("OPP"))
                            projectsList = MATeamsCache.getMyOpportunities();
                        else if (whichTeam.equalsIgnoreCase("DEP"))
                            projectsList = MATeamsCache.getMyDepartments();
                    }
                } catch (Exception e) {
                    // A failed database read leaves projectsList as it was before the failure and
                    // loadedFromDatabase unchanged. The finally block closes the database only if
                    // it was opened and is still open.
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        if (db.isOpen()) {
                            db.close();
                        }
                    }
                }
                // Returns after the database path so the selection below is not repeated.
                return;
            }
            if (LIST_FILTER_TYPE == 1) {
                projectsList = MATeamsCache.getAllProjects();
                if (whichTeam.equalsIgnoreCase("GRP"))
                    projectsList = MATeamsCache.getAllGroups();
                else if (whichTeam.equalsIgnoreCase("OPP"))
                    projectsList = MATeamsCache.getAllOpportunities();
                else if (whichTeam.equalsIgnoreCase("DEP"))
                    projectsList = MATeamsCache.getAllDepartments();
            } else if (LIST_FILTER_TYPE == 2) {
                projectsList = MATeamsCache.getPinnedProjects();
                if (whichTeam.equalsIgnoreCase("GRP")) {
                    projectsList = MATeamsCache.getPinnedGroups();
                } else if (whichTeam.equalsIgnoreCase("OPP"))
                    projectsList = MATeamsCache.getPinnedOpportunities();
                else if (whichTeam.equalsIgnoreCase("DEP"))
                    projectsList = MATeamsCache.getPinnedDepartments();
            } else {
                projectsList = MATeamsCache.getMyProjects();
                if (whichTeam.equalsIgnoreCase("GRP")) {
                    projectsList = MATeamsCache.getMyGroups();
                } else if (whichTeam.equalsIgnoreCase("OPP"))
                    projectsList = MATeamsCache.getMyOpportunities();
                else if (whichTeam.equalsIgnoreCase("DEP"))
                    projectsList = MATeamsCache.getMyDepartments();
            }
        }
    }


    /**
     * Shows the spinner, hides the list and clears the filtered results before asking, so stale
     * filtered items cannot appear while the request runs. The request is chosen by mode: 0 sends
     * the "my" request with the server-13.1 flag, 1 asks for all, and anything else (including -1)
     * asks for pinned.
     */
    private void requestProjectList() {
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        findViewById(R.id.projects_list_id).setVisibility(View.GONE);
        MATeamsCache.allFilteredProjects.clear();
        if (LIST_FILTER_TYPE == 0) {
            RequestUtility.sendGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture(), Utility.isServerVersion13_1(activityRef.get()));
        } else if (LIST_FILTER_TYPE == 1) {
            RequestUtility.sendAllGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
        } else {
            RequestUtility.sendPinnedGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
        }
    }

    /**
     * Marks a request as under way (1) before sending. restoreRecentModels and handleUI then show
     * the spinner, and onLoadMore will not send a second page. Modes 0 and 1 use two different
     * refreshTeamsRequest overloads; 2 refreshes pinned teams.
     */
    private void refreshTeamList() {
        Cache.projectsRequestResponse = 1;
        if (LIST_FILTER_TYPE == 0) {
            RequestUtility.refreshTeamsRequest(activityRef.get());
        }else if (LIST_FILTER_TYPE == 2) {
            RequestUtility.refreshPinnedTeamsRequest(activityRef.get(), launchCameraCapture());
        }else {
            RequestUtility.refreshTeamsRequest(activityRef.get(), launchCameraCapture());
        }
    }

    private void updateEmptyListLabel() {
        TextView textView = findViewById(R.id.empty_list_label);
        // Fills the str_format_no_available pattern with the plural kind name from canShowPrompts.
        textView.setText(String.format(getString(R.string.str_format_no_available), canShowPrompts()));
    }

    /**
     * On the latest server, the title is blanked and a drop-down offers "my", "all" and "unwatch"
     * entries in the same order as LIST_FILTER_TYPE values 0, 1 and 2, with the current mode's
     * entry as header. On older servers only the kind label is set, and "OPP" gets no title here.
     */
    private void updateHeaderTitle() {
        if (isLatestServer) {
            headerBar.setActivityName("", activityRef.get());
            final String[] actions = new String[]{getString(R.string.str_my) + " " + canShowPrompts(), getString(R.string.all) + " " + canShowPrompts(), getString(R.string.unwatch) + " " + canShowPrompts()};
            String header = LIST_FILTER_TYPE == 0 ? getString(R.string.str_my) + " " + canShowPrompts() : LIST_FILTER_TYPE == 1 ? getString(R.string.all) + " " + canShowPrompts() : getString(R.string.unwatch) + " " + canShowPrompts();
            headerBar.setDropDownButtonAction(actions, header, activityRef.get(),whichTeam);
        } else {
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
            }
        }
    }

    /**
     * Clears the quick-find text and makes the field unfocusable until touched, so it does not
     * take focus or show a cursor by itself. The touch listener returns false so the normal touch
     * handling still runs. Then the same debounced filter as in onRefresh is installed.
     */
    private void updateFilterUI(){
        filterEditText.setText("");

        if (filterEditText != null) {
            filterEditText.setCursorVisible(false);
            filterEditText.setFocusable(false);
            filterEditText.setFocusableInTouchMode(false);
        }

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

        new EditTextDebounce(filterEditText, value -> {
            if (adapter != null) {
                if (value.length() == 0) {
                    buildProjectsView(projectsList, false);
                } else {
                    adapter.setData(projectsList);
                    adapter.getFilter().filter(value.trim());
                }
            }
        }).init();
    }

    /**
     * Shows the search box and looks up the field only once. The hint is three spaces plus the
     * quick-find text. Its first character is replaced by a search icon sized at 1.25 times the
     * text size; for example, a 40 px text size gives a 50 by 50 icon over character 0 to 1.
     */
    private void setFilterUI() {
        findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
        if (filterEditText == null) {
            filterEditText = findViewById(R.id.filter_edit_text);
        }
        filterEditText.setHint(getString(R.string.quick_find));
        StringBuilder str = CommonHelpers.newBuilder("   ");
        String hint = CommonHelpers.appendHintText(filterEditText, str);
        Spannable ssb = new SpannableString(hint);
        Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
        int textSize = (int) (1.25 * filterEditText.getTextSize());
        searchIcon.setBounds(0, 0, textSize, textSize);
        ssb.setSpan(new ImageSpan(searchIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(ssb);
    }

    private EditText filterEditText;

    public Toolbar toolbar;
    public MAToolBar headerBar;

    /**
     * Only request types 27 and 1 are forwarded, as what 1 with status 3. In handleUI, 27 switches
     * to all projects, and 1 refreshes only in mode 1.
     */
    @Override
    public void UIStale(int requestType) {
        if (requestType == 27 || requestType == 1) {
            Message message = mHandler.obtainMessage(1, requestType, 3);
            mHandler.sendMessage(message);
        }
    }

    /**
     * The base class handles the transaction first; this method acts only on responses that are
     * still unhandled. Status is passed on in arg2 (3 success, 4 error) for handleUI. Every path
     * posts -135 so the options menu is rebuilt. The generic error path posts it and returns
     * early, so it is not posted twice.
     */
    @Override
    public MResponse cacheModified(MTransaction previousCompletedTransaction) {
        HashMap<String, Object> response = previousCompletedTransaction.mResponse.response;
        MResponse retFlag = super.cacheModified(previousCompletedTransaction);
        int requestType = previousCompletedTransaction.requestType;
        Message message;
        if (!retFlag.isHandled) {
            if (retFlag.isError) {
                errorMessage = retFlag.errorString;
                // Errors for request types 38 and 126 are packed with their type and text so
                // handleUI can hide the loader and show the text. Other errors only stop the swipe
                // spinner (for 53 and 429) and refresh the menu.
                if (requestType == 38 || requestType == 126) {
                    HashMap<String, Object> errPkt = new HashMap<>();
                    errPkt.put("requestType", requestType);
                    errPkt.put("errString", errorMessage);
                    message = mHandler.obtainMessage(1, requestType, 4, errPkt);
                    mHandler.sendMessage(message);
                } else {
                    if (requestType == 53 || requestType == 429) {
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
                    }
                    message = mHandler.obtainMessage(2, -135, -135);
                    mHandler.sendMessage(message);
                    return retFlag;
                }
            } else if (requestType == 53 || requestType == 429) {
                message = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(message);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
                message = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(message);
            } else if (requestType == 126) {
                // A success for 126 passes the selected project, the added project (from the
                // transaction's extra info) and the server message to handleUI. That branch shows
                // a "joined" message and opens the added project, or shows the message and
                // rebuilds the list.
                HashMap extraInfo = (HashMap) previousCompletedTransaction.extraInfo;
                Project selProject = (Project) extraInfo.get("project");
                Project addedProject = (Project) extraInfo.get("addedProject");
                HashMap data = (HashMap) response.get("data");
                HashMap<String, Object> successPkt = new HashMap<>();
                successPkt.put("selProject", selProject);
                successPkt.put("addedProject", addedProject);
                successPkt.put("successString", data.get("message"));
                message = mHandler.obtainMessage(1, requestType, 3, successPkt);
                mHandler.sendMessage(message);
            } else if (requestType == 24 || requestType == 428) {
                message = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(message);
                if (response.get("data") != null) {
                    ArrayList list = (ArrayList) ((HashMap) response.get("data")).get("teams");
                    // An empty "teams" page posts -131 ("no more" toast and footer hidden) in two
                    // cases. For type 24 it needs the cache to already hold teams of this type.
                    // For either type it needs pinned teams of this type. For example, 1000 cached
                    // groups and an empty page for type 24 produce the toast.
                    if ((MATeamsCache.getInstance().getSizeByType(launchCameraCapture()) > 0 && list != null && list.size() == 0 && requestType == 24) || (MATeamsCache.getInstance().getPinnedSizeByType(launchCameraCapture()) > 0 && list != null && list.size() == 0)) {
                        message = mHandler.obtainMessage(1, -131, 3);
                        mHandler.sendMessage(message);
                    }
                }
            } else if (requestType == 291) {
                String currentStr = (String) ((HashMap) previousCompletedTransaction.extraInfo).get("strToBeSearch");
                // A search result is applied only if the quick-find text is non-empty and still
                // equals, ignoring case, the string the request was sent for. Responses to older
                // queries are dropped.
                if (filterEditText != null && filterEditText.getText().toString().length() > 0 && filterEditText.getText().toString().equalsIgnoreCase(currentStr)) {
                    message = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(message);
                }
            }
        } else {
            // When the base class handled the transaction but it failed, the loader and swipe
            // spinner are stopped here directly.
            if (retFlag.isError) {
                message = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(message);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }

        message = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(message);
        return retFlag;
    }

    @Override
    public void gotProjectList(int list_type) {
        Message message;
        if (list_type == 3) {
            message = mHandler.obtainMessage(2, list_type, list_type);
            mHandler.sendMessage(message);
        } else if (list_type == 2) {
            CommonHelpers.logWithNumber("gotProjectList()", list_type, TAG);
            if (LIST_FILTER_TYPE == 0) {
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                    projectsList = MATeamsCache.getMyGroups();
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                    projectsList = MATeamsCache.getMyProjects();
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")) {
                    projectsList = MATeamsCache.getMyOpportunities();
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                    projectsList = MATeamsCache.getMyDepartments();
                }
            }
            Log.d(TAG, CommonHelpers.newBuilder("gotProjectList()").append(projectsList).toString());
            message = mHandler.obtainMessage(2, list_type, list_type);
            mHandler.sendMessage(message);
        }
        message = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(message);
    }

    @Override
    public void setFilterListActions(String mSearchKeyword) {
    }

    @Override
    public void handleUI(Message message) {
        if (message.what == 1) {
            if (message.arg1 == 27) {
                if (message.arg2 != 3)
                    return;
                // The list assigned here mainly decides, through its size, whether
                // loadCachedProjectsList skips the database load. That method reselects
                // projectsList for the current mode anyway.
                whichTeam = "PRJ";
                projectsList = MATeamsCache.getAllProjects();
                restoreRecentModels();
                return;
            } else if (message.arg1 == 126) {
                String errString;
                if (message.arg2 == 4) {
                    HashMap errorPkt = (HashMap) message.obj;
                    int requestType = ((Integer) errorPkt.get("requestType")).intValue();
                    errString = (String) errorPkt.get("errString");
                    headerBar.hideProgressLoaderInUI();
                    if (requestType == 38)
                        findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                    if (errString == null || errString.trim().length() <= 0)
                        return;
                } else if (message.arg2 == 3) {
                    // The joined message uses the selected team's name and a plural label chosen
                    // by teamType: 2 gives group, 3 gives department, and anything else gives
                    // project. Opening the added project needs its action list built first.
                    HashMap data = (HashMap) message.obj;
                    Project addedProject = (Project) data.get("addedProject");
                    MConversation selProject = (Project) data.get("selProject");
                    if (addedProject != null) {
                        StringBuffer str = new StringBuffer();
                        str.append(getString(R.string.str_have_joined)).append(" '").append(selProject.name).append("' ");
                        String linkName = ConfigurationCache.ProjectPluralName;
                        if (selProject.teamType == 2) {
                            linkName = ConfigurationCache.GroupPluralName;
                        } else if (selProject.teamType == 3) {
                            linkName = ConfigurationCache.DepartmentPluralName;
                        }
                        str.append(linkName).append(" ").append(getString(R.string.successfully)).append(".");
                        Cache.getInstance().buildProjectActionList(getApplicationContext(), addedProject);
                        errString = str.toString();
                        Intent projectDetailIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                        projectDetailIntent.putExtra("projectId", addedProject.id);
                        isActivityPerformed = true;
                        startActivity(projectDetailIntent);
                    } else {
                        errString = (String) data.get("successString");
                        buildProjectsView(projectsList, isSearchIntent);
                    }
                } else {
                    return;
                }
                // Reached for an error with non-empty text or for either success path; other
                // statuses returned above without a toast.
                MAToast.makeText(activityRef.get(), errString, Toast.LENGTH_SHORT);
                return;
            } else if (message.arg1 == 38) {
                if (message.arg2 == 4) {
                    HashMap errorPkt = (HashMap) message.obj;
                    int requestType = ((Integer) errorPkt.get("requestType")).intValue();
                    String errString = (String) errorPkt.get("errString");
                    headerBar.hideProgressLoaderInUI();
                    if (requestType == 38)
                        findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                    if (errString == null || errString.trim().length() <= 0)
                        return;

                    MAToast.makeText(activityRef.get(), errString, Toast.LENGTH_SHORT);
                } else if (message.arg2 == 3) {
                    // On success the search results replace the shown list and are shared through
                    // Cache.searchTeams when non-empty. The "search next on server" prompt is then
                    // shown.
                    String searchString = (String) message.obj;
                    headerBar.hideProgressLoaderInUI();
                    if (searchResults != null && !searchResults.isEmpty()) {
                        Cache.searchTeams = searchResults;
                    }
                    projectsList = searchResults;
                    buildProjectsView(projectsList, isSearchIntent);
                    findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.search_on_server_txt)).setText(getString(R.string.search_next_on_server));
                    searchString.trim().length();
                }
                return;
            } else if (message.arg1 == 53 || message.arg1 == 429) {
                if (message.arg2 != 3)
                    return;
                restoreRecentModels();
                return;
            } else if (message.arg1 == 291) {
                // The empty label is set before the status check, so an empty search already shows
                // the right text for the kind and mode.
                switch (whichTeam) {
                    case "DEP":
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.DepartmentPluralName + " " + getString(R.string.available_txt));
                        break;
                    case "GRP":
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.GroupPluralName + " " + getString(R.string.available_txt));
                        break;
                    case "OPP":
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + "Opportunities" + " " + getString(R.string.available_txt));
                        break;
                    case "PRJ":
                        setEmptyListLabel(getString(R.string.no_txt) + " " + (LIST_FILTER_TYPE == 2 ? getString(R.string.unwatch).toLowerCase() + " " : "") + ConfigurationCache.ProjectPluralName + " " + getString(R.string.available_txt));
                        break;
                    default:
                        break;
                }
                if (message.arg2 != 3)
                    return;
                // On success the adapter shows MATeamsCache.searchProjectsList without a full
                // rebuild. searchResults changes too, which onItemClick later relies on for teams
                // missing from the cache.
                searchResults = MATeamsCache.searchProjectsList;
                if (adapter == null) return;
                adapter.setData(searchResults);
                adapter.notifyData();
                setHeaderDecorator();
                return;
            } else if (message.arg1 == 24 || message.arg1 == 428) {
                if (message.arg2 != 3)
                    return;
                restoreRecentModels();
                return;
            } else if (message.arg1 == -131) {
                if (message.arg2 == 3) {
                    MAToast.makeText(activityRef.get(), getString(R.string.no_more_tasks_available) + " " + canShowPrompts() + " " + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
                    if (adapter != null) {
                        adapter.setFooter(false);
                    }
                }
                return;
            } else if (message.arg1 == 1) {
                if (LIST_FILTER_TYPE == 1) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    refreshTeamList();
                }
                return;
            }
        } else if (message.what == 2) {
            if (message.arg1 == -148) {
                headerBar.showProgressLoaderInUI();
                return;
            } else if (message.arg1 == -129) {
                if (adapter == null) return;
                adapter.notifyData();
                setHeaderDecorator();
                return;
            } else if (message.arg1 == -138) {
                // The first -138 after a reset only raises the counter. The toast comes on the
                // next one, which also resets the counter to 0.
                try {
                    if (Engage.autoLoginCounter > 0) {
                        Engage.autoLoginCounter = 0;
                        MAToast.makeText(activityRef.get(), errorMessage, Toast.LENGTH_LONG);
                    } else {
                        Engage.autoLoginCounter++;
                    }
                } catch (Exception e) {
                }
                return;
            } else if (message.arg1 == -135) {
                GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
                return;
            } else if (message.arg1 == 2) {
                // A list with entries is shown. A request still under way (1 or -1) keeps the
                // spinner. A finished request (2 or 3) with an empty list builds the empty view
                // and shows the kind's empty label.
                if (projectsList.size() != 0) {
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
                    buildProjectsView(projectsList, isSearchIntent);
                } else if (Cache.projectsRequestResponse == 1 || Cache.projectsRequestResponse == -1) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                } else if (Cache.projectsRequestResponse == 3 || Cache.projectsRequestResponse == 2) {
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    if(projectsList == null || (projectsList != null && projectsList.size() == 0)){
                        buildProjectsView(projectsList, false);
                        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                        updateEmptyListLabel();
                    }
                }
                return;
            } else if (message.arg1 == 3) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                if(projectsList == null || (projectsList != null && projectsList.size() == 0)) {
                    buildProjectsView(projectsList, false);
                    findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                    updateEmptyListLabel();
                }
                return;
            } else if (message.arg1 == -149) {
                headerBar.hideProgressLoaderInUI();
                return;
            } else if (message.arg1 == -133) {
                // Updates the header's unread counters and the bottom menu; both may still be
                // missing if this arrives early.
                if (headerBar != null) {
                    headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                    if (bottomMenuAdapter != null) {
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        } else {
            return;
        }
        super.handleUI(message);
    }

    @Override
    public void handleListFilterActions(String mSearchKeyword) {

    }

    /**
     * Does nothing when the mode is unchanged; onActivityResult sets -1 first to force a reload.
     * The new mode is saved under the kind's key ("OPP" has none). For example, switching GRP from
     * 0 to 2 with no cached pinned groups saves group_filter=2, shows the spinner and sends a
     * pinned request for "groups".
     */
    @Override
    public void handleListFilterActions(int filterType) {
        if (LIST_FILTER_TYPE != filterType) {
            LIST_FILTER_TYPE = filterType;
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                editor.putInt("group_filter", LIST_FILTER_TYPE);
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                editor.putInt("project_filter", LIST_FILTER_TYPE);
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                editor.putInt("dept_filter", LIST_FILTER_TYPE);
            }
            editor.apply();

            // Mode 0 reloads from cache and drops the footer, since paging applies only to modes 1
            // and 2.
            if (filterType == 0) {
                updateHeaderTitle();
                setFilterUI();
                updateFilterUI();
                restoreRecentModels();
                if (adapter != null) {
                    adapter.setFooter(false);
                    adapter.notifyDataSetChanged();
                }
            } else if (filterType == 1) {
                updateHeaderTitle();
                setFilterUI();
                updateFilterUI();
                loadCachedProjectsList();
                if (projectsList != null && projectsList.size() == 0) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    RequestUtility.sendAllGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
                } else {
                    restoreRecentModels();
                }
            } else if (filterType == 2) {
                updateHeaderTitle();
                setFilterUI();
                updateFilterUI();
                loadCachedProjectsList();
                if (projectsList != null && projectsList.size() == 0) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    RequestUtility.sendPinnedGroupsRequest(activityRef.get(), getApplicationContext(), launchCameraCapture());
                } else {
                    restoreRecentModels();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 8 is the category chooser, PROJECT_DETAIL_VIEW the detail screen, and 101 the
        // detail screen opened while an import path is pending.
        Log.d("ProjecActionView", "onActivityResult():: resultCode - " + resultCode + " , requestCode: " + requestCode);
        switch (requestCode) {
            case 8:
                String selCategoryID;
                // A missing result, or a result with no extras, counts as "0", meaning no
                // category.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                        selCategoryID = extras.getString("SELECTED_PROJECT_CATEGORY_ID");
                    else
                        selCategoryID = "0";
                } else {
                    selCategoryID = "0";
                }
                try {
                    String previousCatID = getFilterCatID();
                    // A new category is stored in the Cache field for the kind, and the swipe
                    // spinner is shown. The filtered results are then cleared and requested again.
                    // The "0" branch instead reloads the normal list: setting LIST_FILTER_TYPE to
                    // -1 makes handleListFilterActions see a change and reapply the same mode.
                    if (selCategoryID != "0" && !previousCatID.equals(selCategoryID)) {
                        if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
                            Cache.selectedGroupCategoryID = selCategoryID;
                        else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
                            Cache.selectedProjectCategoryID = selCategoryID;
                        else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
                            Cache.selectedDepartmentCategoryID = selCategoryID;

                        swipeRefreshLayout.setRefreshing(true);
                        MATeamsCache.allFilteredProjects.clear();
                        if (!selCategoryID.equals("0")) {
                            requestProjectList();
                        } else {
                            int type = LIST_FILTER_TYPE;
                            LIST_FILTER_TYPE = -1;
                            handleListFilterActions(type);
                        }

                        // The choice is written with commit, which is synchronous, under a
                        // per-kind key so it can be read back on a later launch.
                        SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                        if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
                            editor.putString("selected_group_category_id", selCategoryID);
                        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
                            editor.putString("selected_project_category_id", selCategoryID);
                        } else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
                            editor.putString("selected_department_category_id", selCategoryID);
                        }

                        editor.commit();
                    }else{
                        // With no category change, an empty list is refreshed so the screen does
                        // not stay blank after the chooser closes.
                        if(projectsList != null && projectsList.size() == 0){
                            refreshTeamList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PROJECT_DETAIL_VIEW:
                // Result 1015 from the detail screen points projectsList at the full list for the
                // kind; the view is rebuilt later, for example in onResume.
                if (resultCode == 1015) {
                    storeRecentModels();
                }
                break;
            case 101:
                // During an import, result 102 from the detail screen is passed on to this
                // screen's caller, and the screen closes.
                if (resultCode == 102) {
                    setResult(102);
                    finish();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() - begin");
        // Clears the shared search results and drops the adapter and weak reference, so the cache
        // and other screens no longer hold this activity's data through them.
        super.onDestroy();
        if (Cache.searchTeams != null) {
            Cache.searchTeams.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
        activityRef.clear();
        Log.d(TAG, "onDestroy() - end");
    }

    /**
     * Looks up the tapped model by adapter position. Teams known to MATeamsCache open in
     * ProjectDetailsView for a result. Unknown teams are refused for guests, or opened from
     * searchResults otherwise.
     */
    public void onItemClick(int position) {
        MModel obj = adapter.getItem(position);
        if (obj != null) {
            Project project = MATeamsCache.getProject(obj.id);
            if (project != null) {
                Intent projectDetailIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                projectDetailIntent.putExtra("projectId", obj.id);
                isActivityPerformed = true;
                // The request code is 101 while an import path is pending, so onActivityResult can
                // finish the import flow; otherwise it is PROJECT_DETAIL_VIEW.
                startActivityForResult(projectDetailIntent, tempImportDocPath != null ? 101 : PROJECT_DETAIL_VIEW);
            } else {
                if (Engage.isGuestUser || Engage.isGuestUser) {
                    MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                } else {
                    Project searchedProject = searchResults.getElement(obj.id);
                    Intent projectDetailIntent;
                    if (searchedProject != null) {
                        projectDetailIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                        projectDetailIntent.putExtra("projectId", searchedProject.id);
                        isActivityPerformed = true;
                        // The "join" extra is added only for teams the user is not in. It is false
                        // only on the latest server for a public team. For example, a private team
                        // on the latest server gives true, and a public team on an older server
                        // also gives true.
                        if (!searchedProject.isMyGroup)
                            projectDetailIntent.putExtra("join", ((isLatestServer && !searchedProject.isPrivate) ? false : true));
                        startActivity(projectDetailIntent);
                    }
                }
            }
            if (searchResults != null && !searchResults.isEmpty()) {
                Cache.searchTeams = searchResults;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search and back keys close an open or opening drawer first; other keys go to the base
        // class.
        final int drawerState = mMenuDrawer.getDrawerState();
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The open and opening drawer states are treated as open, so search or back closes the drawer
            // first.
            if (drawerState == MenuDrawer.STATE_OPEN
                    || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerState == MenuDrawer.STATE_OPEN
                    || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                // Before finishing, the landing-page selection is restored when the current kind
                // is not the configured landing page (default "D"). For example, GRP with "D"
                // restores it, and GRP with "GROUP" does not. "OPP" never restores it.
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                String landingpage = preferences.getString("domain_landing_page", "D");
                if ((whichTeam != null && whichTeam.equalsIgnoreCase("GRP") && !landingpage.equalsIgnoreCase("GROUP")) || (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ") && !landingpage.equalsIgnoreCase("PROJECT")) || (whichTeam != null && whichTeam.equalsIgnoreCase("DEP") && !landingpage.equalsIgnoreCase("DEPARTMENT"))) {
                    restoreLandingPage(preferences);
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skipped while a request is marked as under way (1), so a fast scroll cannot send duplicate
     * pages. Pinned mode pages pinned teams, and every other mode, including 0, pages all teams.
     */
    @Override
    public void onLoadMore() {
        if (Cache.projectsRequestResponse != 1) {
            Cache.projectsRequestResponse = 1;
            if (LIST_FILTER_TYPE == 2) {
                RequestUtility.sendPinnedGroupsRequest(activityRef.get(), activityRef.get(), launchCameraCapture());
            }else{
                RequestUtility.sendAllGroupsRequest(activityRef.get(), activityRef.get(), launchCameraCapture());
            }
        }
    }

    @Override
    public void onLowMemory() {

        Log.d(TAG, "onLowMemory : BEGIN");
        // Memory is released through Utility.handleLowMemory before the framework handler runs.
        Utility.handleLowMemory();
        super.onLowMemory();

        Log.d(TAG, "onLowMemory : END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() ");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Detaches the IM listener and feed-count listener while paused. onStart attaches them again
     * when PushService is running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PushService gtalk = PushService.getPushService();
        if (gtalk != null) {
            gtalk.setGotIMListener(null);
        }
        unRegisterFeedCountListener();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() :: BEGIN ");
        super.onResume();

        // VIEW intents are skipped because they open a detail screen and finish. Search intents
        // redisplay the current list. Otherwise a pending import with a "whichTeam" extra shows
        // the "my" list to pick from, and without an import the list is restored from cache.
        if (PushService.isRunning && !Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (Intent.ACTION_SEARCH.equals((getIntent().getAction()))) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
                buildProjectsView(projectsList, isSearchIntent);
            } else {
                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                    // The import path is refreshed only when the intent has extras; without extras
                    // the earlier value stays in effect.
                    tempImportDocPath = prefs.getString("temp_import_doc_path", null);
                    if (tempImportDocPath != null && extras.getString("whichTeam") != null && whichTeam != null  && whichTeam.trim().length() > 0 ) {
                        if((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")){
                            projectsList = MATeamsCache.getMyGroups();
                        }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")){
                            projectsList = MATeamsCache.getMyProjects();
                        }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")){
                            projectsList = MATeamsCache.getMyOpportunities();
                        }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                            projectsList = MATeamsCache.getMyDepartments();
                        }
                        buildProjectsView(projectsList, isSearchIntent);
                        updateFilterUI();
                    }
                }

                if (tempImportDocPath == null) {
                    restoreRecentModels();
                    updateFilterUI();
                }
            }
        }

        // In pinned mode the cached pinned list is reselected on each resume, without rebuilding
        // the view.
        if(LIST_FILTER_TYPE == 2){
            loadCachedProjectsList();
        }
        Log.d(TAG, "onResume() :: END ");
    }

    /**
     * Runs when the push service finishes starting, and repeats the onCreate setup: it recreates
     * the toolbar, rereads whichTeam, sets the title and registers the project listener. It then
     * loads either the "my" list or the database contents before choosing the search, import or
     * normal display path.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() :: BEGIN");
        super.onServiceStartCompleted();

        toolbar = findViewById(R.id.header_bar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getString("whichTeam") != null)
                    whichTeam = extras.getString("whichTeam");
                if (extras.getString("whichTeam1") != null)
                    whichTeam = extras.getString("whichTeam1");

            }
        }

        if (!Engage.isGuestUser) {
            if(whichTeam != null) {
                updateHeaderTitle();
            }else
                headerBar.setActivityName("Opportunities", activityRef.get());
        } else {
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
            }
        }

        headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        Cache.registerGotProjectListener(activityRef.get());
        if (Cache.isCompleteProjectListFetched) {
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                projectsList = MATeamsCache.getMyGroups();
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                projectsList = MATeamsCache.getMyProjects();
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")) {
                projectsList = MATeamsCache.getMyOpportunities();
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                projectsList = MATeamsCache.getMyDepartments();
            }

            if (Intent.ACTION_VIEW.equals(intent == null ? null : intent.getAction())) {
                isSearchIntent = false;
                String projectID = (intent == null ? "" : intent.getDataString());
                Project project = MATeamsCache.getProject(projectID);
                Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
                Intent searchDetailIntent = new Intent(activityRef.get(), ProjectDetailsView.class);
                searchDetailIntent.putExtra("projectId", projectID);
                isActivityPerformed = true;
                startActivity(searchDetailIntent);
                finish();
            }
        } else {
            isSearchIntent = false;
            // Unlike the onCreate path, this load does not hold Cache.lock and does not check for
            // a request under way before calling requestProjectList.
            SQLiteDatabase db = null;
            boolean databaseLoadFini = false;
            try {
                DBManager dbManager = new DBManager(activityRef.get());
                db = dbManager.getReadableDatabase();
                databaseLoadFini = ProjectsTable.loadToCache(db);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            if (MATeamsCache.projects.isEmpty() || !databaseLoadFini) {
                requestProjectList();
            }

            // Colleagues are requested only when they are not cached and no colleagues request is
            // marked as under way (1).
            if (Cache.colleaguesRequestResponse != 1
                    && !Cache.colleaguesCached) {
                RequestUtility.sendColleaguesRequest(activityRef.get(), getApplicationContext());
            }
        }

        PushService gtalk = PushService.getPushService();
        if (gtalk != null) {
            gtalk.registerPushNotifier(activityRef.get());
        }

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isSearchIntent = false;
        } else if (Intent.ACTION_SEARCH.equals((getIntent().getAction()))) {
            isSearchIntent = true;
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
            buildProjectsView(projectsList, isSearchIntent);
        } else {
            isSearchIntent = false;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                tempImportDocPath = prefs.getString("temp_import_doc_path", null);
                // For an import, this path shows the full list for the kind through
                // storeRecentModels, while onResume shows the "my" list.
                if (tempImportDocPath != null && extras.getString("whichTeam") != null && whichTeam != null  && whichTeam.trim().length() > 0 ) {
                    storeRecentModels();
                    buildProjectsView(projectsList, isSearchIntent);
                }
            }

            if (tempImportDocPath == null) {
                restoreRecentModels();
            }
        }

        Log.d(TAG, "onServiceStartCompleted() :: END");
    }

    /**
     * Rebuilds activityRef when it is missing or cleared, since every registration below passes
     * activityRef.get(). Listeners are attached only while PushService runs. The filter button is
     * then coloured with the unread colour when a category filter is active, and with the normal
     * icon colour otherwise.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() - begin");
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(this);
        }

        super.onStart();
        Cache.registerGotProjectListener(activityRef.get());
        if (PushService.isRunning) {
            PushService gtalk = PushService.getPushService();
            if (gtalk != null) {
                gtalk.registerPushNotifier(activityRef.get());
                gtalk.setGotIMListener(activityRef.get());
            }
            registerFeedCountListener(activityRef.get());
            updateCounts();
        }

        if(headerBar != null) {
            if (showFilterButton) {
                String previousCatID = getFilterCatID();
                TextView filterTextView = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
                if (filterTextView != null) {
                    filterTextView.setTextColor(!previousCatID.equals("0") ? ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor) : ContextCompat.getColor(activityRef.get(), R.color.header_bar_icon_txt_color));
                }
            }
        }
        Log.d(TAG, "onStart() - end");
    }

    /**
     * Pairs with onStart: the push notifier and project-list listener are removed, so cache
     * callbacks stop while the screen is not visible.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() - begin");
        PushService gtalk = PushService.getPushService();
        if (gtalk != null) {
            gtalk.unRegisterPushNotifier(activityRef.get());
        }
        Cache.unRegisterGotProjectListener();
        super.onStop();
        Log.d(TAG, "onStop() - end");
    }

    /**
     * The compose button shrinks from 1.0 to 0.5 scale on press and returns on cancel. On release,
     * the dialog opens only if the helper reports the release as on the compose button. Other
     * views go to the base handler. The method always returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if (CommonHelpers.ComposebtnonTouch(1.0f, 0.5f, v) == R.id.compose_btn) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    /**
     * A position of -1 is ignored. The pressed item's ID is stored in the static selectedItemId,
     * and the context menu opens only for teams present in MATeamsCache.
     */
    public void recyclerViewLongListener(int arg2, int aSelectedPosition) {

        Log.d("ProjectsLis tView", "onItemLongClick() - arg2 :: " + arg2 + " id :: " + aSelectedPosition);
        if (aSelectedPosition == -1)
            return;
        selectedItemId = (adapter.getItem(arg2) != null ? adapter.getItem(arg2).id : "");
        if (MATeamsCache.getProject(selectedItemId) != null)
            recyclerView.showContextMenu();
    }

    /**
     * Shows the spinner and refreshes the team list for the current mode.
     */
    @Override
    protected void refreshView() {
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        refreshTeamList();
    }

    /**
     * The old decoration is always removed first. Sticky two-letter headers from
     * BigramHeaderAdapterProject are added only in mode 0 with non-empty adapter data, so the all
     * and pinned lists have no headers.
     */
    @Override
    public void setHeaderDecorator() {
        if (stickyHeadersDecoration != null)
            recyclerView.removeItemDecoration(stickyHeadersDecoration);
        if (LIST_FILTER_TYPE == 0) {
            if (adapter.getdata().isEmpty()){
                return;
            }
            BigramHeaderAdapterProject headerAdapter = new BigramHeaderAdapterProject(adapter.getdata());
            stickyHeadersDecoration = new StickyHeadersBuilder()
                    .setAdapter(adapter)
                    .setRecyclerView(recyclerView)
                    .setStickyHeadersAdapter(headerAdapter)
                    .build();
            recyclerView.addItemDecoration(stickyHeadersDecoration);
        }
    }

    /**
     * Counts are refreshed through handleUI (-133), which updates the header and bottom menu.
     */
    @Override
    public void updateCounts() {
        Message message = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(message);
    }

    @Override
    public void updateWhatsNewChats() {

    }
}
