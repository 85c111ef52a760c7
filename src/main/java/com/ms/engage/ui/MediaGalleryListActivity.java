/*
 * Runs the media gallery screen, either on its own or embedded in a ProjectDetailsView parent for
 * one team, and owns the filter and sort state used for loading. onCreate picks a layout from the
 * intent and push service state, builds the toolbar, and seeds defaultValues and sortBy from
 * preferences (global gallery) or Cache fields (team gallery), then installs
 * MediaGalleryListFragment in R.id.container. When Utility.isServerVersion14_4 is false, filters
 * come from a local four-choice dialog; when it is true, they come from MediaFilterActivity
 * through a Cache map. Every filter or sort change ends by posting a reload message with
 * storeRecentModels and recoloring the filter button with launchCameraCapture. Server replies pass
 * through cacheModified into mHandler, and handleUI forwards them to whichever list or search
 * fragment is present.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.mediagallery.search.MediaGallerySearchFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import app.text.CommonHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

/**
 * The push service, feed counter, compose button and search bar all call back into this one
 * activity through these interfaces, and registrations pass activityRef.get() rather than this.
 */
public class MediaGalleryListActivity extends ProjectBaseActivity implements View.OnClickListener, IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch, SearchBarListener {

    private static final String TAG12 = MediaGalleryListActivity.class.getSimpleName();
    SharedPreferences preferences;
    /**
     * Set first in onCreate; nearly every later context or listener argument is read from it, so
     * nothing may use it before that assignment.
     */
    private WeakReference<MediaGalleryListActivity> activityRef;
    /**
     * Filled by updateUniversalComposeOptions during onCreate. An empty list keeps the compose
     * button hidden, and isSearchUIEnable reads it directly, so it must be filled before search
     * mode is toggled.
     */
    private ArrayList<String> composeActions2;
    /**
     * True only when the push service was running and the intent carried a non-empty projectId. It
     * selects the project drawer layout and decides compose button visibility.
     */
    private boolean fromProjectIntent;
    public Project project;
    /**
     * Null means the global gallery. Non-null switches every filter and sort read and write to the
     * Cache team fields instead of preferences.
     */
    public String projectId;
    public MAToolBar headerBar;
    /**
     * Raised by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted. While
     * it is false, onPause copies the parent's pause state into isActivityPerformed.
     */
    public boolean isKeyPressed = false;
    /**
     * Built once in onCreate and shared by both sort rows in the more-options dialog.
     */
    FontDrawable checkMarkDrawable;
    /**
     * Taken from the FROM_LINK extra. When true, the filter and more buttons and the search bar
     * are skipped, and filters and sort reset to empty and 0.
     */
    protected boolean isFromLink;
    /**
     * defaultFilterJson is Gson's encoding of an empty map, "{}". restoreRecentModels writes it
     * back to the MediaFilter preference, and openGalleryPicker uses it as the read default.
     */
    String mediaGalleryFilters2, encodedMediaGalleryFilters,defaultFilterJson;
    /**
     * Holds two formats. Without 14.4 support it is a comma list of dialog indices such as "0,2".
     * With 14.4 support it is the query string built by applyFilters, such as
     * "hashtags=x&dimensions[Size][]=L". An empty string means no filter.
     */
    protected String defaultValues;
    /**
     * 0 sorts by recent update and 1 by pinned, as updateSortCheckmarks shows. It is saved to
     * preferences or Cache.teamMediaSortBy.
     */
    protected int sortBy;
    /**
     * Rebuilt from defaultValues each time the legacy filter dialog opens. It holds the checked
     * indices 0 to 3 in the order they were checked.
     */
    ArrayList<Integer> selectedFilterIndices = new ArrayList<>();
    /**
     * Cached in onCreate. It picks between the legacy dialog and MediaFilterActivity, and between
     * the two defaultValues formats.
     */
    boolean serverVersion14_4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(this);
        Intent intent = getIntent();
        Log.d(TAG12, "onCreate:");
        // Without a running push service, all layout and state setup is skipped and only
        // openScreenFromPendingIntent runs.
        if (PushService.getPushService() != null) {

            // Layout choice: a non-empty projectId uses the project drawer layout. No bottom
            // navigation and no side-navigation extra uses a bare content view. Otherwise the same
            // gallery layout is wrapped in the menu drawer.
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().getString("projectId") != null
                    && !intent.getExtras().getString("projectId").isEmpty()) {
                super.setProjectMenuDrawer(R.layout.media_gallery_navigation, true);
                fromProjectIntent = true;
            } else if (!(BaseActivity.isBottomNavigationOn) && !getIntent().hasExtra("from_side_navigation")) {
                setContentView(R.layout.media_gallery_view);
            } else {
                super.setMenuDrawer(R.layout.media_gallery_view);
            }

            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                openScreenFromPendingIntent(intent);
                projectId = bundle.getString("projectId");
                if(bundle.containsKey("FROM_LINK")){
                    isFromLink = bundle.getBoolean("FROM_LINK");
                }
                if(bundle.containsKey("mediaGalleryFilters")){
                    mediaGalleryFilters2 = bundle.getString("mediaGalleryFilters");
                }
                if(bundle.containsKey("mediaGalleryEncodedFilters")){
                    encodedMediaGalleryFilters = bundle.getString("mediaGalleryEncodedFilters");
                }

                // A cache miss falls back to MATeamsCache.tempProject, but only for a link that
                // carries an id.
                project = MATeamsCache.getProject(projectId);
                if (project == null && projectId != null && isFromLink) {
                    project = MATeamsCache.tempProject;
                }
            } else {
                makeActivityPerfromed();
                finish();
            }

            // Read before readIntent and before any filter setup, because the restore logic below
            // branches on it.
            serverVersion14_4 = Utility.isServerVersion14_4(activityRef.get());
            preferences = SettingPreferencesUtility.INSTANCE.get(activityRef.get());
            readIntent();

            // Has to run before the compose button block below, which tests the composeActions2
            // list it fills.
            updateUniversalComposeOptions();


            View composeBtn = findViewById(R.id.compose_btn);
            Utility.setComposeBtnColor(activityRef.get(),composeBtn);
            // The compose button gets this activity as its touch listener only on the
            // side-navigation path. On the project path it is shown or hidden by action count
            // alone. Every other entry hides it.
            if (getIntent().hasExtra("from_side_navigation") && composeActions2 != null && !composeActions2.isEmpty()) {
                composeBtn.setVisibility(View.VISIBLE);
                composeBtn.setOnTouchListener(activityRef.get());
            } else if (fromProjectIntent) {
                if (composeActions2 != null && !composeActions2.isEmpty()) {
                    composeBtn.setVisibility(View.VISIBLE);
                } else {
                    composeBtn.setVisibility(View.GONE);
                }
            } else {
                composeBtn.setVisibility(View.GONE);
            }
            checkMarkDrawable = new FontDrawable.Builder(activityRef.get(), '\uf00c', ResourcesCompat.getFont(activityRef.get(), R.font.fa_regular_400))
                    .setColor(getResources().getColor(R.color.theme_color))
                    .setSizeDp(18)
                    .build();
            defaultFilterJson = new Gson().toJson(new HashMap<String, ArrayList<String>>());

            // Wraps the layout toolbar. Existing action views are removed before the filter, more
            // and menu buttons are added below.
            headerBar = new MAToolBar(activityRef.get(), (Toolbar) findViewById(R.id.media_headerBar));


            headerBar.removeAllActionViews();
            // The what's-new icon and the search bar appear only in the global gallery, and the
            // search bar only on 14.4 servers when not opened from a link. In this branch
            // projectId is null, so the third setActivityName argument reduces to isFromLink.
            if (projectId == null) {
                headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(),projectId!=null?true:false||isFromLink?true:false);
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                if (Utility.isServerVersion14_4(activityRef.get()) && !isFromLink) {
                    headerBar.setSearchBar(this);
                    MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.appBar));
                    MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchBtn).findViewById(R.id.searchContainer));
                    headerBar.hideSearchIcon();
                    findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
                    // The visible search pill stands in for the toolbar search icon hidden just
                    // above. Tapping it activates the toolbar search.
                    findViewById(R.id.searchBtn).setOnClickListener(v -> headerBar.activateSearch());
                } else {
                    configureWithoutSearchBar();
                }
            } else {
                configureWithoutSearchBar();
            }

            // Restores the saved filter state. The order matters: defaultValues and sortBy must be
            // set before launchCameraCapture colors the filter button and canShowPrompts creates
            // the list fragment.
            if (!isFromLink) {
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
                headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
                if (projectId == null) {
                    if (serverVersion14_4) {
                        // Loads the saved MediaFilter JSON into Cache.selectedFilterHashMap.
                        // applyFilters then turns that map into the query-string form of
                        // defaultValues.
                        openGalleryPicker();
                        if (Cache.selectedFilterHashMap != null && Cache.selectedFilterHashMap.size() > 0) {
                            applyFilters(Cache.selectedFilterHashMap);
                        } else {
                            defaultValues = "";
                        }
                    } else {
                        defaultValues = preferences.getString("media_gallery_filters", "");
                    }

                    sortBy = preferences.getInt("media_gallery_sort_by", 0);
                } else {
                    // Team scope keeps its filter and sort in Cache fields and never touches the
                    // media_gallery preferences.
                    if (Utility.isServerVersion14_4(activityRef.get())) {
                        sortBy = Cache.teamMediaSortBy;
                        if (Cache.teamSelectedFilterHashMap != null && Cache.teamSelectedFilterHashMap.size() > 0) {
                            applyFilters(Cache.teamSelectedFilterHashMap);
                        } else {
                            defaultValues = "";
                        }
                    } else {
                        defaultValues = Cache.teamMediaFilter;
                        sortBy = Cache.teamMediaSortBy;
                    }
                }
                launchCameraCapture();
            } else {
                defaultValues = "";
                sortBy = 0;
            }

            // When embedded in a parent activity, this screen's own action bar is hidden.
            if (getParent() != null) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
            // A standalone team gallery gets a titled header plus a list icon, which onClick maps
            // to toggleDrawerLayoutNew.
            if (getParent() == null && !(projectId == null || projectId.isEmpty())) {
                headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
            }
            canShowPrompts();
        } else{
            openScreenFromPendingIntent(intent);
        }
    }

    /**
     * Filter dialog used when serverVersion14_4 is false. Four checkboxes come from
     * R.array.media_filter and are preset from the digits found in defaultValues. The negative
     * button applies and the positive button resets. Either one saves to the media_gallery_filters
     * preference (global) or Cache.teamMediaFilter (team), recolors the filter button and posts a
     * reload, but only if the value actually changed.
     */
    @SuppressLint("ApplySharedPref")
    protected void showMediaFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.CustomAlertDialogStyleCapsOff);
        builder.setTitle(R.string.str_filter);
        builder.setIcon(0);
        builder.setCancelable(true);

        // The list is a field shared across openings, so it is emptied before being re-seeded from
        // defaultValues.
        selectedFilterIndices.clear();
        boolean[] checkItems = new boolean[4];

        if (defaultValues.contains("0")) {
            checkItems[0] = true;
            selectedFilterIndices.add(0);
        }
        if (defaultValues.contains("1")) {
            checkItems[1] = true;
            selectedFilterIndices.add(1);
        }
        if (defaultValues.contains("2")) {
            checkItems[2] = true;
            selectedFilterIndices.add(2);
        }
        if (defaultValues.contains("3")) {
            checkItems[3] = true;
            selectedFilterIndices.add(3);
        }


        builder.setMultiChoiceItems(getResources().getStringArray(R.array.media_filter), checkItems,
                (dialog, which, isChecked) -> {
                    if (isChecked) {
                        selectedFilterIndices.add(which);
                    } else {
                        // Integer.valueOf makes this remove by value. A bare int would call
                        // remove(int index) and drop the wrong entry.
                        selectedFilterIndices.remove(Integer.valueOf(which));
                    }
                }).create();


        builder.setNegativeButton(getResources().getString(R.string.str_apply_filter), (dialog, which) -> {
            // Indices join in click order. Checking 2 then 0 gives "2,0", which differs from a
            // stored "0,2", so that counts as a change and triggers a reload.
            String tempFilter = TextUtils.join(",", selectedFilterIndices);
            if (!tempFilter.equals(defaultValues)) {
                defaultValues = tempFilter;
                if (projectId == null) {
                    // commit writes synchronously, so the preference is saved before the reload
                    // message is handled.
                    preferences.edit().putString("media_gallery_filters", defaultValues).commit();
                } else {
                    Cache.teamMediaFilter = defaultValues;
                }

                launchCameraCapture();
                storeRecentModels();
            }
            dialog.dismiss();
        });
        builder.setPositiveButton(getResources().getString(R.string.str_reset), (dialog, which) -> {
            if (!defaultValues.isEmpty()) {
                defaultValues = "";
                if (projectId == null) {
                    preferences.edit().putString("media_gallery_filters", defaultValues).commit();
                } else {
                    Cache.teamMediaFilter = defaultValues;
                }

                launchCameraCapture();
                storeRecentModels();
            }
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Routes handler messages three ways. arg1 -133 in the global gallery redraws the header
     * counts. arg2 649, which is the transaction type cacheModified puts in arg2, hands the
     * current query to the search fragment. Anything else goes to the list fragment if it is
     * visible, otherwise to the search fragment, and is dropped if neither exists.
     */
    @Override
    public void handleUI(Message inMessage) {
        if (inMessage.arg1 == -133 && projectId == null) {
            if (headerBar != null) {
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
        } else if(inMessage.arg2 == 649) {
            // arg1 4 is a failed search: its error text is shown, then the search list settles
            // as after an empty answer.
            if (inMessage.arg1 == 4) {
                Utility.showHeaderToast(activityRef.get(), (String) inMessage.obj, Toast.LENGTH_SHORT);
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
            if (fragment != null) {
                MediaGallerySearchFragment searchFragment = (MediaGallerySearchFragment) fragment;
                searchFragment.setServerData(headerBar.searchQuery());
            }

        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaGalleryListFragment.TAG);
            if (fragment == null || !fragment.isVisible()) {
                fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
                if (fragment == null) return;
                MediaGallerySearchFragment searchFragment = (MediaGallerySearchFragment) fragment;
                searchFragment.handleUI(inMessage);
            } else {
                if (fragment instanceof MediaGalleryListFragment) {
                    MediaGalleryListFragment listFragment = (MediaGalleryListFragment) fragment;
                    listFragment.handleUI(inMessage);
                }
            }

        }
    }

    /**
     * Goes straight to the base handleUI, bypassing the fragment routing above.
     */
    public void superHandleUI(Message inMessage) {
        super.handleUI(inMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache.tempMediaGalleryItems is shared static state, so it is emptied when this screen is
        // destroyed.
        Cache.tempMediaGalleryItems.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The parent gets the event first, then an open search view
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }

            if(headerBar.isSearchViewVisible()){
                headerBar.cancelSearchView();
                return true;
            } else {
                // Without a menu drawer, back falls through to the default behaviour.
                if (this.mMenuDrawer == null) return super.onKeyDown(keyCode, event);

                int currentMenuIndex = this.mMenuDrawer.getDrawerState();
                // When the drawer is open or opening, back closes the drawer
                // instead of leaving.
                if (!(currentMenuIndex == MenuDrawer.STATE_OPEN || currentMenuIndex == MenuDrawer.STATE_OPENING)) {

                    // When the domain landing page (default "D") is not MEDIA, leaving resets the
                    // drawer selection and active screen to the saved landing index before
                    // finishing.
                    SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    if (!pulsePreferences.getString("domain_landing_page", "D").equalsIgnoreCase("MEDIA")) {
                        int index = pulsePreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(index);
                        Utility.setActiveScreenPosition(activityRef.get(), index);
                        makeActivityPerfromed();
                    }

                    finish();


                    return true;
                } else {
                    this.mMenuDrawer.closeMenu();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Marks the exit as user-driven. isKeyPressed stops onPause from overwriting
     * isActivityPerformed, and the flag is also raised on the ProjectDetailsView parent when one
     * exists.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() != null)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }

    /**
     * Hides the filter and more buttons and shows the project join fragment in the same container
     * the gallery fragments use.
     */
    public void setJointFragment() {
        clearHeaderBarOptions();
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        attacheProjectJoinFragment(R.id.container, project);
    }

    /**
     * When embedded in a parent for a team, the parent's header buttons are hidden instead of this
     * activity's own buttons.
     */
    public void clearHeaderBarOptions() {
        TextView imageBtn = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if(getParent() != null && !( projectId == null || projectId.isEmpty())) imageBtn = ((ProjectDetailsView)getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if(imageBtn != null)
            imageBtn.setVisibility(View.GONE);

        imageBtn = headerBar.getActionBtnTextByTag(R.drawable.more_action);
        if(getParent() != null && !( projectId == null || projectId.isEmpty())) imageBtn = ((ProjectDetailsView)getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
        if(imageBtn != null)
            imageBtn.setVisibility(View.GONE);
    }

    /**
     * Same button swap as clearHeaderBarOptions, but a button is shown only when this activity's
     * own header has one with that tag.
     */
    public void showHeaderBarOptions() {
        TextView imageBtn = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if(imageBtn != null) {
            if(getParent() != null && !( projectId == null || projectId.isEmpty())) imageBtn = ((ProjectDetailsView)getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
            imageBtn.setVisibility(View.VISIBLE);
        }

        imageBtn = headerBar.getActionBtnTextByTag(R.drawable.more_action);
        if(imageBtn != null) {
            if(getParent() != null && !( projectId == null || projectId.isEmpty())) imageBtn = ((ProjectDetailsView)getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
            imageBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so that a later pause without makeActivityPerfromed is
        // treated as backgrounding.
        isKeyPressed = false;
        super.onResume();

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isKeyPressed = false;

        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
        }

    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        isKeyPressed = false;

    }


    /**
     * Registers for push, IM and feed-count callbacks only while PushService.isRunning. onStop
     * undoes the push and feed-count registration.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if(pushService != null) {
                pushService.registerPushNotifier(activityRef.get());
                pushService.setGotIMListener(activityRef.get());
            }

            registerFeedCountListener(activityRef.get());

            // A forced reload runs when the flag is set, the screen is not from a link, and it was
            // either not opened from a post notification or nothing is cached. If only the last
            // condition holds, the method returns with the flag still set. The flag is cleared
            // only when execution reaches the end.
            if (Cache.mediaGalleryForceRefresh && !isFromLink && (!Cache.isFromPostNotification || Cache.mainMediaGalleryItems.isEmpty())) {
                storeRecentModels();
            } else if (!Cache.isFromPostNotification || Cache.mainMediaGalleryItems.isEmpty()) {
                return;
            }

            Cache.mediaGalleryForceRefresh = false;
        }

    }

    @Override
    protected void onPause() {

        // The IM listener is dropped on every pause, but onStart sets it again.
        PushService pushService = PushService.getPushService();
        if(pushService != null)
            pushService.setGotIMListener(null);

        // A pause not caused by makeActivityPerfromed counts as activity performed only while the
        // parent has not paused too.
        if( !isKeyPressed ) {
            if(getParent() != null)
                isActivityPerformed = !((ProjectDetailsView)getParent()).isParentOnPauseCalled();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(activityRef.get());
            unRegisterFeedCountListener();
        }
    }

    /**
     * Every filter or sort change triggers a reload by posting this message with what 2, arg1 -130
     * and arg2 3 to mHandler.
     */
    void storeRecentModels(){
        Message outMessage = mHandler.obtainMessage(2, -130, 3);
        mHandler.sendMessage(outMessage);
    }

    @Override
    public void UIStale(int sequenceId) {
    }

    /**
     * The base class sees each transaction first, and a handled result returns unchanged. Errors
     * are posted as arg1 4 carrying the error string. Successes of types 368, 562 to 565 and 649
     * are posted as arg1 3 carrying the response. In both cases arg2 is the transaction type,
     * which handleUI routes on. Other types post nothing.
     */
    @Override
    @NotNull
    public MResponse cacheModified(@NotNull MTransaction transaction) {
        Object messageObject = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        int transactionType = transaction.requestType;

        if (mResponse.isHandled) {
            return mResponse;
        }

        Message handlerMessage;

        if (mResponse.isError) {
            messageObject = mResponse.errorString;
            handlerMessage = mHandler.obtainMessage(1, 4, transactionType, messageObject);
            mHandler.sendMessage(handlerMessage);

            return mResponse;
        }

        switch (transactionType) {
            case 368:
            case 562:
            case 563:
            case 564:
            case 565:
                handlerMessage = mHandler.obtainMessage(1, 3, transactionType, messageObject);
                mHandler.sendMessage(handlerMessage);
                break;

            case 649:
                handlerMessage = mHandler.obtainMessage(1, 3, transactionType, messageObject);
                mHandler.sendMessage(handlerMessage);
                break;
        }

        return mResponse;
    }

    /**
     * On 14.4 servers this opens MediaFilterActivity with request code 1200 and the team id.
     * onActivityResult picks up the result. makeActivityPerfromed runs first so the coming pause
     * is seen as user-driven.
     */
    protected void showMediaFilters() {
        if(!serverVersion14_4) {
            showMediaFilterDialog();
        }else{
            Intent mediaFilter = new Intent(activityRef.get(), MediaFilterActivity.class);
            mediaFilter.putExtra("projectId", projectId);
            makeActivityPerfromed();
            isOverridePendingTransition = true;
            startActivityForResult(mediaFilter, 1200);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }

    }

    /**
     * Resets all filters. It stores "{}" as the MediaFilter JSON and clears the scoped Cache map
     * in place so other holders of that map see it empty. It then empties defaultValues, posts a
     * reload and recolors the button.
     */
    @SuppressLint("ApplySharedPref")
    void restoreRecentModels(){
        preferences.edit().putString("MediaFilter", defaultFilterJson).commit();
        HashMap<String, ArrayList<String>> hashMap = projectId != null ? Cache.teamSelectedFilterHashMap : Cache.selectedFilterHashMap;
        hashMap.clear();
        defaultValues = "";
        storeRecentModels();
        launchCameraCapture();
    }

    /**
     * Colors the filter button with the highlight color when any filter is set and the default
     * color when defaultValues is empty. Inside a team parent, the parent's button is recolored
     * instead. It must run after each change to defaultValues.
     */
    void launchCameraCapture() {
        TextView imageBtn = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if(getParent() != null && !( projectId == null || projectId.isEmpty())) imageBtn = ((ProjectDetailsView)getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if (imageBtn != null) {
            imageBtn.setTextColor(
                    ContextCompat.getColor(activityRef.get(), !defaultValues.isEmpty() ? Utility.getHeaderBarFilterColor(activityRef.get()) : Utility.getHeaderBarDefaultFilterColor(activityRef.get()))
            );
        }
    }

    /**
     * Shows the more-options dialog with a share-link action and the two sort choices. Tapping
     * share opens a second dialog and dismisses this one.
     */
    @SuppressLint("ApplySharedPref")
    protected void showMoreOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.media_more_action_layout, null);
        builder.setView(dialogView);
        MAThemeUtil.INSTANCE.setTextViewThemeColor(dialogView.findViewById(R.id.dialog_title1));
        MAThemeUtil.INSTANCE.setTextViewThemeColor(dialogView.findViewById(R.id.dialog_title2));
        final AlertDialog dialog = builder.create();

        dialogView.findViewById(R.id.share_btn).setOnClickListener(v -> {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activityRef.get(), R.style.CustomAlertDialogStyleCapsOff);
            @SuppressLint("InflateParams") View dialogView1 = getLayoutInflater().inflate(R.layout.media_link_generator_dialog, null);
            builder2.setView(dialogView1);
            builder2.setTitle(R.string.str_share);
            builder2.setIcon(0);
            builder2.setCancelable(true);


            builder2.setNegativeButton(getResources().getString(R.string.str_get_link), (dialog1, which) -> {

                String base64Encoded = "";

                String linkString = CommonHelpers.concatTwo(CommonHelpers.newBuilderFromString("https://").append(Engage.domain).append(".").append(Engage.url).toString(), "/mlink/mg/");
                StringBuilder builder1;
                if(serverVersion14_4) {

                    // On 14.4 servers the blob comes from encodeFilters using the map for the
                    // current scope.
                    HashMap<String, ArrayList<String>> hashmap = projectId != null ? Cache.teamSelectedFilterHashMap : Cache.selectedFilterHashMap;
                    builder1 = CommonHelpers.newBuilderFromString(linkString);
                    base64Encoded = encodeFilters(hashmap);
                }
                else {

                    builder1 = CommonHelpers.newBuilderFromString(linkString);

                    {
                        // The legacy blob uses "=>" pairs and maps dialog indices 0, 1, 2 and 3 to
                        // "4", "6", "5" and "2,8". Team "7" with defaultValues "0,2" gives
                        // {"team_id"=>7,"media_types"=>"4,5"}. Filters without a team give
                        // {"media_types"=>"4"}. With neither, the blob is empty and the link ends
                        // at "/mlink/mg/".
                        StringBuilder jsonBuilder = new StringBuilder();
                        boolean hasParams = false;
                        jsonBuilder.append("{");
                        if (projectId != null) {
                            StringBuilder teamBuilder = CommonHelpers.newBuilderConcatTwo(jsonBuilder.toString(), "\"team_id\"=>");
                            teamBuilder.append(projectId);
                            jsonBuilder = teamBuilder;
                            hasParams = true;
                        }
                        if (!defaultValues.isEmpty()) {
                            if (hasParams) {
                                jsonBuilder.append(",");
                            }
                            ArrayList<String> defaultList = new ArrayList<>();
                            if (defaultValues.contains("0")) {
                                defaultList.add("4");
                            }
                            if (defaultValues.contains("1")) {
                                defaultList.add("6");
                            }
                            if (defaultValues.contains("2")) {
                                defaultList.add("5");
                            }
                            if (defaultValues.contains("3")) {
                                defaultList.add("2,8");
                            }

                            StringBuilder mediaTypesBuilder = CommonHelpers.newBuilderConcatTwo(jsonBuilder.toString(), "\"media_types\"=>\"");
                            mediaTypesBuilder.append(TextUtils.join(",", defaultList));
                            mediaTypesBuilder.append("\"}");
                            jsonBuilder = mediaTypesBuilder;
                            hasParams = true;
                        } else if (hasParams) {
                            jsonBuilder.append("}");
                        }
                        if (hasParams) {
                            base64Encoded = Base64.encodeToString(jsonBuilder.toString().getBytes(), Base64.NO_WRAP);
                        } else {
                            base64Encoded = "";
                        }
                    }

                }
                // Options follow the blob as "?auto_scroll=true&auto_rotate=false&view=", where
                // the booleans come from the two switches and view is the selected spinner label
                // in lower case.
                StringBuilder builder2Link = CommonHelpers.newBuilderConcatTwo(builder1.append(base64Encoded).toString(), "?auto_scroll=");
                builder2Link.append(((SwitchCompat) dialogView1.findViewById(R.id.auto_scroll_switch)).isChecked());
                builder2Link.append("&auto_rotate=");
                builder2Link.append(((SwitchCompat) dialogView1.findViewById(R.id.auto_rotate_switch)).isChecked());
                builder2Link.append("&view=");
                AppCompatSpinner spinner = dialogView1.findViewById(R.id.link_share_view_spinner);
                builder2Link.append(spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString().toLowerCase());
                String link = builder2Link.toString();
                // The toast appears only if copying to the clipboard reports success.
                if (Utility.copytext(link, activityRef.get())) {
                    MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard),
                            Toast.LENGTH_SHORT);
                }

                dialog1.dismiss();
            });

            builder2.setPositiveButton(getResources().getString(R.string.cancel_txt), (dialog12, which) -> dialog12.dismiss());

            AlertDialog shareDialog = builder2.create();
            shareDialog.show();
            dialog.dismiss();

        });


        CheckedTextView sortRecent = dialogView.findViewById(R.id.order_by_recent_updated);
        CheckedTextView sortPin = dialogView.findViewById(R.id.order_by_pinned);
        updateSortCheckmarks(dialogView);
        // The sort value from when the dialog opened is captured here. Picking the already-active
        // row only dismisses the dialog, with no save and no reload.
        final int tempSort = sortBy;
        sortRecent.setOnClickListener(v -> {
            sortBy = 0;
            if (tempSort != sortBy) {
                updateSortCheckmarks(dialogView);
                if (projectId == null) {
                    preferences.edit().putInt("media_gallery_sort_by", sortBy).commit();
                } else {
                    Cache.teamMediaSortBy = sortBy;
                }

                storeRecentModels();
            }
            dialog.dismiss();
        });
        sortPin.setOnClickListener(v -> {
            sortBy = 1;
            if (tempSort != sortBy) {
                updateSortCheckmarks(dialogView);
                if (projectId == null) {
                    preferences.edit().putInt("media_gallery_sort_by", sortBy).commit();
                } else {
                    Cache.teamMediaSortBy = sortBy;
                }

                storeRecentModels();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Marks whichever of the two rows matches sortBy as checked, attaches the shared check mark
     * drawable to it, and unchecks the other.
     */
    private void updateSortCheckmarks(View dialogView) {
        CheckedTextView sortRecent = (CheckedTextView) dialogView.findViewById(R.id.order_by_recent_updated);
        CheckedTextView sortPin = (CheckedTextView) dialogView.findViewById(R.id.order_by_pinned);

        if (sortBy == 0) {//sort by recent updated
            sortRecent.setChecked(true);
            sortRecent.setCheckMarkDrawable(checkMarkDrawable);
            sortPin.setChecked(false);
        } else {
            sortRecent.setChecked(false);
            sortPin.setChecked(true);
            sortPin.setCheckMarkDrawable(checkMarkDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        // Header buttons are told apart by their tag, which holds the drawable id the button was
        // added with.
        if (v.getId() == R.id.image_action_btn) {
            int resId = (int) v.getTag();
            if (resId == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            } else if (resId == R.drawable.feed_filter) {
                showMediaFilters();
            } else if (resId == R.drawable.more_action) {
                showMoreOptionDialog();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Hides the search pill and removes the toolbar container's bottom margin.
     */
    private void configureWithoutSearchBar() {
        findViewById(R.id.searchBtn).setVisibility(View.GONE);
        ((AppBarLayout.LayoutParams) ((CollapsingToolbarLayout) findViewById(R.id.toolBarContainer)).getLayoutParams()).bottomMargin = 0;

    }

    @Override
    protected void refreshView() {
        super.refreshView();
    }

    /**
     * Entering search swaps the container to MediaGallerySearchFragment with the team id, hides
     * the filter header, compose button, bottom navigation, what's-new icon and search pill, and
     * expands the app bar. Leaving search reinstalls the list fragment and restores those views.
     * The filter header returns only on 14.4 servers, and the compose button only when actions
     * exist.
     */
    @Override
    public void isSearchUIEnable(boolean isSearchEnabled) {
        if (isSearchEnabled) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                Bundle args = new Bundle();
                args.putString("projectId", projectId);
                Fragment fragment = new MediaGallerySearchFragment();
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss lets the swap happen even after instance state has been
                // saved.
                ft.replace(R.id.container, fragment, "MediaGallerySearchFragment").commitAllowingStateLoss();
            }
            findViewById(R.id.filterHeader).setVisibility(View.GONE);
            hideComposeBtn();
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            headerBar.hideWhatsNewIcon();
            findViewById(R.id.searchBtn).setVisibility(View.GONE);
            ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true);
        } else {
            showComposeBtn();
            canShowPrompts();
                if (!composeActions2.isEmpty()) {
                    findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.compose_btn).setVisibility(View.GONE);
                    hideComposeBtn();
                }          findViewById(R.id.filterHeader).setVisibility(serverVersion14_4 ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            if (projectId == null) {
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
            findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the container with a fresh list fragment under MediaGalleryListFragment.TAG, which
     * is the tag handleUI looks up for routing.
     */
    private void canShowPrompts() {
        MediaGalleryListFragment mediaGalleryListFragment = new MediaGalleryListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container,
                mediaGalleryListFragment,MediaGalleryListFragment.TAG).commitAllowingStateLoss();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, @NotNull MotionEvent event) {
        // Press feedback for the compose button: it shrinks from 1.0 to 0.5 on down and is
        // restored on cancel. On up, the compose dialog opens only if animateViewId returns the
        // compose button id. Touches are always reported as consumed.
        if (view.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    int id = CommonHelpers.animateViewId(1.0f, 0.5f, view);
                    if (id == R.id.compose_btn) {
                        android.app.AlertDialog dialog = Utility.openComposeDialog(activityRef.get(), composeActions2);
                        dialog.show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
                default:
                    break;
            }

        } else
            super.onTouch(view, event);
        return true;
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);

    }

    // refreshes the unread counts shown in the header bar
    @Override
    public void updateCounts() {
        // handleUI matches arg1 -133 and redraws the what's-new icon, but only in the global
        // gallery.
        Message uiMessage = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(uiMessage);
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public void updateUniversalComposeOptions() {
        // Builds the compose list for "Media Gallery" with false. An empty result hides the
        // compose button immediately.
        String[] composeActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Media Gallery", false);
        composeActions2 = new ArrayList<>(Arrays.asList(composeActions));
        if (composeActions2.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void onMoreClick() {
        // Same lookup with true. The result feeds a compose dialog opened right away and is not
        // stored in composeActions2.
        String[] composeActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Media Gallery", true);
        ArrayList<String> composeActionList = new ArrayList<>(Arrays.asList(composeActions));
        Utility.openComposeDialog(activityRef.get(), composeActionList).show();
    }

    @Override
    public void gotPush(HashMap notification) {

        CommonHelpers.logWithMap("gotPush - begin -", notification, TAG12);
        // Null, empty or pushType-less notifications are ignored. Only push types 1, 3 and 5
        // refresh the notification list.
        if (notification == null || notification.size() <= 0)
            return;
        if (!notification.containsKey("pushType"))
            return;

        int pushType = (Integer) notification.get("pushType");
        if (pushType == 1 || pushType == 3 || pushType == 5) {
            updateNotificationList(pushType);
        }

    }

    /**
     * Handles only a successful result for request 1200, from MediaFilterActivity. defaultValues
     * is rebuilt from the scoped Cache map, or emptied when that map is empty, and then the list
     * reloads and the button is recolored. A cancelled result leaves every filter as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1200 && resultCode == RESULT_OK) {
            if (projectId != null) {
                if (Cache.teamSelectedFilterHashMap != null && Cache.teamSelectedFilterHashMap.size() > 0) {
                    applyFilters(Cache.teamSelectedFilterHashMap);
                } else {
                    defaultValues = "";
                }
            } else {
                if (Cache.selectedFilterHashMap != null && Cache.selectedFilterHashMap.size() > 0) {
                    applyFilters(Cache.selectedFilterHashMap);
                } else {
                    defaultValues = "";
                }
            }
            storeRecentModels();
            launchCameraCapture();
        }
    }


    /**
     * Parses the MediaFilter preference, which defaults to "{}", into a map of key to value list,
     * for example {"categories":["a"]}. Cache.selectedFilterHashMap is replaced only when the
     * parsed map is non-empty, so an empty saved value leaves the cached map as it was.
     */
    private void openGalleryPicker(){
        String filterJson = preferences.getString("MediaFilter", defaultFilterJson);
        Type mapType = new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
        HashMap<String, ArrayList<String>> newMap = new Gson().fromJson(filterJson, mapType);
        if(newMap != null && newMap.size() > 0) {
            Cache.selectedFilterHashMap.clear();
            Cache.selectedFilterHashMap.putAll(newMap);
         }

    }

    /**
     * Builds the 14.4 share blob. The known keys categories, hashtags and media_types become
     * comma-joined strings, and every other key becomes a quoted list under "dimensions". Team "7"
     * with {categories:[a,b], Size:[L]} gives
     * {"team_id"=>7,"categories"=>"a,b","dimensions"=>{"Size"=>["L"]}}. A team with an empty map
     * gives {"team_id"=>7}. No team and no filters gives an empty string.
     */
    private String encodeFilters(HashMap<String,ArrayList<String>> hashmap){
        StringBuilder jsonBuilder = new StringBuilder();
        boolean hasParams = false;
        jsonBuilder.append("{");
        if (projectId != null) {
            StringBuilder teamBuilder = CommonHelpers.newBuilderConcatTwo(jsonBuilder.toString(), "\"team_id\"=>");
            teamBuilder.append(projectId);
            jsonBuilder = teamBuilder;
            hasParams = true;
        }
        // In the global scope the map passed in is Cache.selectedFilterHashMap itself, so this
        // call can refill it from preferences before it is read below.
        openGalleryPicker();
        String base64Encoded = "";
        if (hashmap != null && hashmap.size() > 0) {
            if (hasParams) {
                jsonBuilder.append(",");
            }
            StringBuilder dimensionsBuilder = new StringBuilder();
            Iterator<String> iterator = hashmap.keySet().iterator();
            // HashMap order is unspecified, so the named keys can appear in any order. Dimensions
            // are always gathered separately and written last.
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<String> defaultList = hashmap.get(key);
                if (key.equalsIgnoreCase("categories")) {
                    StringBuilder entryBuilder = CommonHelpers.newBuilderFromString(jsonBuilder.toString());
                    entryBuilder.append("\"categories\"=>");
                    entryBuilder.append("\"");
                    entryBuilder.append(TextUtils.join(",", defaultList));
                    entryBuilder.append("\"");
                    entryBuilder.append(",");
                    jsonBuilder = entryBuilder;
                    hasParams = true;
                }else if (key.equalsIgnoreCase("hashtags")) {
                    StringBuilder entryBuilder = CommonHelpers.newBuilderFromString(jsonBuilder.toString());
                    entryBuilder.append("\"hashtags\"=>");
                    entryBuilder.append("\"");
                    entryBuilder.append(TextUtils.join(",", defaultList));
                    entryBuilder.append("\"");
                    entryBuilder.append(",");
                    jsonBuilder = entryBuilder;
                    hasParams = true;
                } else if (key.equalsIgnoreCase("media_types")) {
                    StringBuilder entryBuilder = CommonHelpers.newBuilderFromString(jsonBuilder.toString());
                    entryBuilder.append("\"media_types\"=>").append("\"");
                    entryBuilder.append(TextUtils.join(",", defaultList));
                    entryBuilder.append("\"");
                    entryBuilder.append(",");
                    jsonBuilder = entryBuilder;
                    hasParams = true;
                } else {
                    dimensionsBuilder.append("\"").append(key).append("\"");
                    dimensionsBuilder.append("=>");
                    dimensionsBuilder.append("[");
                    dimensionsBuilder.append("\"").append(TextUtils.join("\",\"", hashmap.get(key)))
                            .append("\"");
                    dimensionsBuilder.append("],");
                }
            }
            // Each dimension entry ends with "],". The trailing comma is trimmed before the group
            // is wrapped in braces.
            if(!dimensionsBuilder.toString().equalsIgnoreCase("")){
                jsonBuilder.append("\"dimensions\"=>");
                jsonBuilder.append("{");
                String string = dimensionsBuilder.toString();
                string = string.endsWith(",") ? CommonHelpers.substringBeforeEnd(string, 1, 0) : string;
                jsonBuilder.append(string);
                jsonBuilder.append("}");
            }
            String string = jsonBuilder.toString();
            // Each named-key entry leaves a trailing comma. It is trimmed here when no dimensions
            // group followed, and then the outer brace is closed.
            StringBuilder closedBuilder = CommonHelpers.newBuilderFromString(string.endsWith(",") ? CommonHelpers.substringBeforeEnd(string, 1, 0) : string);
            closedBuilder.append("}");
            jsonBuilder = closedBuilder;
            hasParams = true;
        }
        else if(hasParams) jsonBuilder.append("}");
        if (hasParams) {
            // URL_SAFE encoding still wraps long output with newlines, so they are stripped to
            // keep the link on a single line.
            base64Encoded = Base64.encodeToString(jsonBuilder.toString().getBytes(), Base64.URL_SAFE);
            base64Encoded = base64Encoded.replace("\n", "");

        } else {
            base64Encoded = "";
        }
        return base64Encoded;
    }

    /**
     * Filters the results the search fragment already has, without a server call. Nothing happens
     * when that fragment is absent.
     */
    @Override
    public void filterQuery(@NotNull String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
        if (fragment != null) {
            MediaGallerySearchFragment searchFragment = (MediaGallerySearchFragment) fragment;
            searchFragment.doFilter(query);
        }

    }

    /**
     * Requests page 1 from the server using the current scope, filters, sort and query, then
     * updates the search fragment's hint if it exists.
     */
    @Override
    public void searchOnServer(@NotNull String query) {
        String filterValues = getFilterValuesForRequest();
        RequestUtility.getMediaGalleryItems(activityRef.get(), projectId, filterValues, sortBy, 1, query);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
        if (fragment != null) {
            MediaGallerySearchFragment searchFragment = (MediaGallerySearchFragment) fragment;
            searchFragment.changerSearchHint();
        }
    }

    /**
     * On 14.4 servers defaultValues is already a query string and is sent as is. The legacy format
     * is mapped through the same index table the share link uses: "0,3" becomes
     * "media_types=4,2,8", and an empty value becomes "".
     */
    @NonNull
    public String getFilterValuesForRequest() {
        String filterValues;
        if (serverVersion14_4) {
            filterValues = defaultValues;
        } else {
            String temp;
            if (defaultValues != null && !defaultValues.isEmpty()) {
                ArrayList<String> filtersList = new ArrayList<>();
                if (defaultValues.contains("0")) {
                    filtersList.add("4");
                }
                if (defaultValues.contains("1")) {
                    filtersList.add("6");
                }
                if (defaultValues.contains("2")) {
                    filtersList.add("5");
                }
                if (defaultValues.contains("3")) {
                    filtersList.add("2,8");
                }
                temp = CommonHelpers.newBuilderFromString("media_types=").append(TextUtils.join(",", filtersList)).toString();
            } else {
                temp = "";
            }
            filterValues = temp;
        }
        return filterValues;
    }

    @Override
    @NotNull
    public String getHintText() {
        // Besides returning the hint, this writes it into the search pill's text view.
        String temp = getString(R.string.str_search_in) + " " + ConfigurationCache.mediaGalleryLabel;
        ((TextView) findViewById(R.id.filter_edit_text)).setText(temp);
        return temp;
    }

    /**
     * Turns a filter map into the query-string form of defaultValues. {hashtags:[x,y],
     * Color:[red,blue]} becomes "hashtags=x,y&dimensions[Color][]=red&dimensions[Color][]=blue".
     * The named keys come first, each unnamed key repeats once per value, and the final "&" is
     * trimmed. An empty map gives "".
     */
    private void applyFilters(HashMap<String,ArrayList<String>> map){
        StringBuilder dimensionsFilter = new StringBuilder();
        StringBuilder filterParams = new StringBuilder();
        for (String key : map.keySet()) {
            ArrayList<String> listStr = map.get(key);
            if (key.equalsIgnoreCase("categories")) {
                filterParams = CommonHelpers.newBuilderFromString(filterParams.toString());
                filterParams.append("categories=");
                filterParams.append(TextUtils.join(",", map.get(key)));
                filterParams.append("&");

            } else if (key.equalsIgnoreCase("hashtags")) {
                filterParams = CommonHelpers.newBuilderFromString(filterParams.toString());
                filterParams.append("hashtags=");
                filterParams.append(TextUtils.join(",", map.get(key)));
                filterParams.append("&");

            } else if (key.equalsIgnoreCase("media_types")) {
                filterParams = CommonHelpers.newBuilderFromString(filterParams.toString());
                filterParams.append("media_types=");
                filterParams.append(TextUtils.join(",", map.get(key)));
                filterParams.append("&");
            } else {
                for (int i = 0; i < map.get(key).size(); i++) {
                    dimensionsFilter.append("dimensions[").append(key).append("][]").append("=").append(map.get(key).get(i).toString()).append("&");
                }
            }
        }
        if(!dimensionsFilter.toString().equalsIgnoreCase("")){
            String dimensionsQuery = dimensionsFilter.toString();
            dimensionsQuery = dimensionsQuery.endsWith("&") ? CommonHelpers.substringToEnd(dimensionsQuery,-1,0) : dimensionsQuery;
            filterParams.append(dimensionsQuery);
        }

        String filterParamsString = filterParams.toString();
        defaultValues = filterParamsString.endsWith("&") ? CommonHelpers.substringToEnd(filterParamsString,-1,0) : filterParamsString;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes an open search first and only otherwise leaves the screen. Any other menu
        // item is reported as handled without reaching the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(headerBar.isSearchViewVisible()){
                    headerBar.cancelSearchView();
                }else {
                    makeActivityPerfromed();
                    finish();
                }
                return super.onOptionsItemSelected(item);
        }

        return true;
    }




}
