/*
 * Shows a company's pages, or a project's pages, from a cached root model, either as a list or by
 * jumping straight to the first page. onCreate reads the intent extras and picks the root model
 * (Cache.rootCompanyInfo or Cache.tempRootCompanyInfo), the layout and the adapter, then decides
 * whether to wait, build the list or open the first page. onStart and onServiceStartCompleted both
 * run callOnStart, which registers push listeners and requests pages while the cached list is
 * empty; onStop and onPause undo that registration. Server replies reach cacheModified, which
 * posts Messages to mHandler, and handleUI applies them to the views through openGalleryPicker,
 * restoreRecentModels and canShowPrompts. The mutable fields companyInfo, adapter, isVisible,
 * pendingNotificationRefresh and awaitingSubItemLoad carry state between these steps.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;
import app.util.prefs.version.VersionCompareHelper;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.ui.company.CompanyPageSearchFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is its own click, touch, push, search and header listener, so helpers handed
 * activityRef.get() call back into the methods below.
 */
public class CompanyInfoActivity extends ProjectBaseActivity implements View.OnClickListener,
        IUpdateFeedCountListener, IPushNotifier, OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener {

    /**
     * Wraps the page list; it is hidden while progressBar shows during a first load, and its
     * spinner is stopped when a response or error arrives.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    public MAToolBar headerBar;
    public CompanyAdapterNew adapter;
    /**
     * Weak self-reference passed to helpers as context and listener; it is assigned before
     * anything else in onCreate, and onServiceStartCompleted recreates it if it was cleared.
     */
    WeakReference<CompanyInfoActivity> activityRef;
    /**
     * Root model whose subpages fill the list; a null parent marks a root screen, and only root
     * screens register with PushService and post count updates.
     */
    CompanyInfoModel companyInfo;
    private String headerName;
    EmptyRecyclerView recyclerView;
    private View composeBtn;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * True from onCreate or onResume until onStop; openFirstSubpage only navigates while it is
     * true and otherwise defers through pendingNotificationRefresh.
     */
    private boolean isVisible;
    private boolean showHeader = true;
    /**
     * Set by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while set,
     * onPause leaves isActivityPerformed alone.
     */
    public boolean isKeyPressed = false;
    /**
     * When true the list stays on screen instead of jumping to the first page; fromTeamShortcut
     * and showCompanyListAsLanding both force it on.
     */
    private boolean showList = false;
    /**
     * Read from the "projectId" extra, so it is null when that key is missing; null means a
     * company screen, while a non-empty value switches layout, header and requests to project
     * mode.
     */
    String teamId ="";
    SharedPreferences preferences;
    /**
     * Selects Cache.tempRootCompanyInfo as the root model, and makes storeRecentModels return "-2"
     * instead of "-1".
     */
    boolean isTemp = false;
    boolean fromTeamShortcut = false;
    /**
     * Landing page code from preferences, "D" by default; the value "I" changes back handling,
     * drawer closing, the passcode path and the showcase tour.
     */
    private String domainLandingPage = "";
    /**
     * Picks a LinearLayoutManager with CompanyAdapterNew when true, and a grid with CompanyAdapter
     * when false.
     */
    private boolean isNewVersion = true;
    private boolean isProjectLanding=false;
    /**
     * Static, so every instance shares it; onCreate loads it from preferences and replies of types
     * 330, 327 and 328 overwrite it.
     */
    static String coverImageUrl;
    private static boolean showBanner;
    /**
     * Compose actions for "Company"; the compose button is hidden when the list is empty and is
     * shown again after search only when it is non-empty.
     */
    ArrayList<String> composeOptions=null;
    private boolean fromSideNavigation = false;
    /**
     * Read from a boolean resource; when true, this screen stays open under the pages it launches
     * and uses the non-landing target activities.
     */
    public boolean showCompanyListAsLanding = false;
    /**
     * Records that a list refresh or page jump could not happen yet; onResume consumes it when
     * Cache.isFromPostNotification is set.
     */
    boolean pendingNotificationRefresh = false;
    /**
     * Set by onLoadSubItem so the next page reply of type 330, 327 or 328 only refreshes the
     * adapter instead of replacing companyInfo.
     */
    boolean awaitingSubItemLoad = false;

    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        isVisible = true;
        // A non-null parent means the screen is hosted inside another activity (cast to
        // ProjectDetailsView elsewhere), so it uses the no-title theme.
        if(getParent() != null)
            setTheme(R.style.AppThemeNoTitle);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        headerName = ConfigurationCache.CompanyInfoLabelName;
        showCompanyListAsLanding = getResources().getBoolean(R.bool.showCompanyListAsLanding);
        // Without extras nothing else is initialised: the activity marks itself performed and
        // finishes at once.
        if (extras != null) {
            teamId = extras.getString("projectId");
            if(extras.containsKey("headerName"))
                headerName = extras.getString("headerName");
            if(extras.containsKey("isProjectLanding"))
                isProjectLanding = extras.getBoolean("isProjectLanding");
            if(extras.containsKey("isTemp"))
                isTemp = extras.getBoolean("isTemp");
            if(extras.containsKey("showHeader"))
                showHeader = extras.getBoolean("showHeader");
            if(extras.containsKey("showList"))
                showList = extras.getBoolean("showList");
            if(extras.containsKey("fromTeamShortcut")){
                // A team shortcut always shows the list, so it sets showList to the same value.
                fromTeamShortcut = extras.getBoolean("fromTeamShortcut");
                showList = fromTeamShortcut;
            }
            readIntent();
        }
        else {
            isActivityPerformed = true;
            finish();
            return;
        }
        preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        domainLandingPage = preferences.getString("domain_landing_page", "D");
        // Version names are compared number by number: "12.6" and above count as new, the "0.0"
        // default counts as old. The layout and adapter chosen below depend on this flag.
        isNewVersion = (VersionCompareHelper.compare(preferences.getString("mangoapps_current_version", "0.0"), "12.6") > -1);

        // Project screens need a non-null, non-empty id to get the project drawer layout; a null
        // or empty id gets the company drawer layout.
        if (teamId != null && !teamId.isEmpty())
            super.setProjectMenuDrawer(R.layout.company_info_layout_navigation_list, true);
        else
            super.setMenuDrawer(R.layout.company_info_layout);

        fromSideNavigation = getIntent().getBooleanExtra("from_side_navigation", false);

        coverImageUrl = preferences.getString(Constants.COVER_IMAGE_URL, null);
        showBanner = preferences.getBoolean("show_banner_flag", false);

        // For a temporary root the subpages are cleared unless the list is wanted, so callOnStart
        // finds the list empty and requests it again.
        if(!isTemp) {
            companyInfo = Cache.rootCompanyInfo;
        } else {
            companyInfo = Cache.tempRootCompanyInfo;
            if(!showList)
                companyInfo.subpages.clear();
        }
        progressBar = findViewById(R.id.company_info_progressbar);
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);


        emptyView = findViewById(R.id.info_empty_view);
        emptyView.setText("No " + ConfigurationCache.CompanyInfoLabelName + " Available");
        composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeBtn);
        composeBtn.setOnTouchListener(activityRef.get());

        String name;
        // A company screen opened from side navigation or used as the landing list is titled with
        // the root model's toString, falling back to the configured label when that is empty;
        // other screens use the headerName extra when it is non-empty.
        if (teamId == null && (fromSideNavigation || showCompanyListAsLanding)) {
            if(!companyInfo.toString().equals(""))
                name = companyInfo.toString();
            else
                name = ConfigurationCache.CompanyInfoLabelName;
        } else if(headerName != null && !headerName.isEmpty()){
            name = headerName;
        } else
            name = ConfigurationCache.CompanyInfoLabelName;
        setHeaderBarUI(name);

        swipeRefreshLayout = findViewById(R.id.company_info_gridview);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

        recyclerView = findViewById(R.id.company_list_id);
        recyclerView.setEmptyView(emptyView);

        // Columns for the old-version grid: 5 in landscape, 3 in portrait or any other
        // orientation; the new-version path ignores this value.
        int gridCount = 3;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridCount = 5;
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            gridCount = 3;

        // In the new-version path the recycler is set up by UiUtility.setRecyclerDecoration, and
        // layoutManager is only attached to the recycler in the grid path.
        if (isNewVersion) {
            layoutManager = new LinearLayoutManager(activityRef.get());
            UiUtility.setRecyclerDecoration(recyclerView, emptyView.getId(), activityRef.get(), swipeRefreshLayout);
        } else {
            layoutManager = new GridLayoutManager(activityRef.get(), gridCount);
            recyclerView.setLayoutManager(layoutManager);
        }


        // The scroll listener is added only when the refresh layout was found in the inflated
        // layout.
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setEnabled(true);
            recyclerView.addOnScrollListener(new CompanyInfoScrollListener(this));
        }

        // A landing list always shows the list and ignores the side-navigation jump, overriding
        // the extras read above.
        if(showCompanyListAsLanding) {
            showList = true;
            fromSideNavigation = false;
        }

        // An empty cache shows the progress bar and waits for the reply requested by callOnStart;
        // a filled cache either jumps to the first page or builds the adapter. Company screens
        // test Cache.rootCompanyInfo even when isTemp, while project screens test companyInfo.
        if (teamId == null) {
            if (Cache.rootCompanyInfo.subpages.size() <= 0) {
                progressBar.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (fromSideNavigation) {
                    openFirstSubpage();
                }
                else
                    restoreRecentModels();
            }
        } else {
            if (companyInfo.subpages.size() <= 0) {
                progressBar.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if(!showList) {
                    openFirstSubpage();
                } else {
                    restoreRecentModels();
                }
            }
        }

        // The refresh listener is attached after the first decision above, so a pull cannot start
        // before the initial state is set.
        swipeRefreshLayout.setOnRefreshListener(new CompanyInfoRefreshListener(this));

        // An empty option list hides the compose button; onTouch re-reads the options on each
        // release.
        composeOptions = updateUniversalComposeOptionsCust();
        if(composeOptions.isEmpty()){
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }

        // The compose-button tour runs only on company screens, and only for app type 7 or landing
        // page "I".
        if((EngageApp.getAppType() == 7 || domainLandingPage.equalsIgnoreCase("I")) && teamId==null) {
            ShowcaseConfig config = new ShowcaseConfig(activityRef.get());
            config.setDelay(100L);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activityRef.get(), "feeds");
            sequence.setConfig(config);
            sequence.addSequenceItem(composeBtn, getString(R.string.feed_showcase_text_two), getString(R.string.showcase_dismiss_text), 85, 10);
            sequence.start();
        }
        openScreenFromPendingIntent(intent);
    }

    public void onItemClick(CompanyInfoModel id, View view) {
        // A click on the root's first page takes the same route as the automatic jump; an empty
        // root list skips this test.
        if(!Cache.rootCompanyInfo.subpages.isEmpty() && Cache.rootCompanyInfo.subpages.get(0).id.equalsIgnoreCase(id.id)){
            openFirstSubpage();
        } else {
            Intent intent;
            // News and location pages open their own screens for result 10100; they finish this
            // screen first unless it is the landing list.
            if (id.isNewsPage) {
                intent = new Intent(activityRef.get(), showCompanyListAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
                ConfigurationCache.CompanyNewsLabelName = id.name;
                intent.putExtra("id", id.id);
                makeActivityPerfromed();
                if (!showCompanyListAsLanding)
                    finish();
            } else if (id.isLocationPage) {
                intent = new Intent(activityRef.get(), showCompanyListAsLanding ? LocationScreen.class : LocationScreenAsLandingPage.class);
                intent.putExtra("id", id.id);
                intent.putExtra("name", id.name);
                makeActivityPerfromed();
                if (!showCompanyListAsLanding)
                    finish();
            } else {
                // Any other page opens PageDetailActivity, but only when the current model has
                // subpages; otherwise the method returns without navigating.
                if (companyInfo != null && companyInfo.subpages.size() > 0) {
                    id.parent = companyInfo;
                    isActivityPerformed = true;
                    // finish only schedules the close, so the detail screen below is still
                    // started.
                    if (!showCompanyListAsLanding)
                        finish();
                    String pageId = id.id;
                    String headerTitle = id.shortName;
                    boolean hasSubpage = id.hasSubpage;

                    Intent detailIntent = new Intent(activityRef.get(), PageDetailActivity.class);
                    detailIntent.putExtra("id", pageId);
                    detailIntent.putExtra("projectID", teamId);
                    detailIntent.putExtra("hasSubpage", hasSubpage);
                    // For project screens the detail screen is told it is not the project landing
                    // page.
                    if (teamId != null)
                        detailIntent.putExtra("isProjectLanding", false);
                    detailIntent.putExtra("post_type", "C");
                    detailIntent.putExtra("headertitle", headerTitle);
                    detailIntent.putExtra("showHeaderBar", true);
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    makeActivityPerfromed();
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // A null view, as passed by restoreRecentModels for a single page, skips the
                    // scale-up animation and uses the zoom transition instead.
                    if (view != null) {
                        ActivityOptions options =
                                ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                        if (options != null) {
                            if (options.toBundle() != null) {
                                // If starting with the animation bundle throws, control falls
                                // through to the plain start below.
                                try {
                                    startActivity(detailIntent, options.toBundle());
                                    return;
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
                // Returning here keeps page clicks away from startActivityForResult, which only
                // the news and location branches reach.
                return;
            }
            startActivityForResult(intent, 10100);
        }
    }

    private void callOnStart() {
        // Only root models register for feed counts, push notices and IM events; onPause and
        // onStop undo this registration.
        if(companyInfo!=null && companyInfo.parent==null && activityRef!=null && activityRef.get()!=null){
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                registerFeedCountListener(activityRef.get());
                pushService.registerPushNotifier(activityRef.get());
                pushService.setGotIMListener(activityRef.get());
            }
        }
        // With landing page "I", a drawer that is open or opening is closed when the screen
        // starts.
        if (domainLandingPage.equalsIgnoreCase("I") && activityRef!=null && activityRef.get()!=null && mMenuDrawer != null) {
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING)
                mMenuDrawer.closeMenu();
        }

        // Offline, the list is shown as it is, with no request sent and no spinner.
        if(activityRef==null || activityRef.get() == null || !Utility.isNetworkAvailable(activityRef.get())){
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        else if(companyInfo != null && (companyInfo.subpages == null || companyInfo.subpages.isEmpty())){
            RequestUtility.sendCompanyInfoRequest(companyInfo.id, teamId, activityRef.get(), teamId!=null?new CompanyInfoModel(storeRecentModels()):companyInfo, isTemp, false);
        }
    }

    private void restoreRecentModels() {
        // Banner first, then the adapter; the log lines only record the root list size.
        canShowPrompts();
        StringBuilder b = CommonHelpers.newBuilderFromString("cache modifies.._______________________________.must ve got response :");
        CommonHelpers.logListSize(Cache.rootCompanyInfo.subpages, b, "CompanyInfoActivity");

        if(isNewVersion) {

            // On servers passing isServerVersion13_2, a single page opens directly when the list
            // is not wanted; the adapter is still built below.
            if(companyInfo.subpages.size() == 1 && Utility.isServerVersion13_2(activityRef.get()) && !showList)
                onItemClick(companyInfo.subpages.get(0), null);

            adapter = new CompanyAdapterNew(
                    activityRef.get(), companyInfo.subpages,
                    R.layout.company_grid_item, activityRef.get(), 1);

            if (teamId != null && !teamId.isEmpty()) {
                adapter.isProjectPage(true);
            }
            recyclerView.setAdapter(adapter);

        } else {
            // The grid adapter lives only in a local, so the adapter field stays null on this path
            // and notify calls elsewhere skip it.
            CompanyAdapter adapter = new CompanyAdapter(
                    activityRef.get(), companyInfo.subpages,
                    R.layout.company_grid_item, activityRef.get(), 1);
            recyclerView.setAdapter(adapter);
        }
    }

    // Id of the placeholder root model used for project page requests
    final String storeRecentModels(){
        // Called by callOnStart, onResume and refreshView, only when teamId is not null.
        return isTemp ? "-2" : "-1";
    }

    private void launchCameraCapture() {
        // Hides the search button and removes the toolbar container's bottom margin; it is used by
        // hosted headers and project headers.
        findViewById(R.id.searchBtn).setVisibility(View.GONE);

        LinearLayout toolBarContainer = findViewById(R.id.toolBarContainer);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolBarContainer.getLayoutParams();
        // The margin is changed on the existing params object, which is not passed to
        // setLayoutParams again.
        params.bottomMargin = 0;
    }

    private boolean handleBack() {
        // Project screens mark the screen as performed and, when hosted, clean the project data.
        // Company screens, unless the landing page is "I", restore the drawer selection and active
        // screen to the saved landing index. Every path then finishes and returns true.
        if (teamId != null) {
            makeActivityPerfromed();
            if (getParent() != null) {
                Utility.cleanProjectData(getProject());
            }
        } else {
            SharedPreferences lPreference = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            if (!lPreference.getString("domain_landing_page", "D").equalsIgnoreCase("I")) {
                int lIndex = lPreference.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);

                MenuDrawer.setSelectedIndex(lIndex);
                Utility.setActiveScreenPosition(activityRef.get(), lIndex);
                makeActivityPerfromed();
            }
        }
        finish();
        return true;
    }

    private void canShowPrompts() {
        // The banner is shown only when a non-empty URL exists and showBanner is set; otherwise it
        // is hidden.
        String className = getLocalClassName();
        CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString("setBannerImage: "), coverImageUrl, className);
        final SimpleDraweeView bannerImage = findViewById(R.id.banner_img);
        if (coverImageUrl != null && !coverImageUrl.isEmpty() && showBanner) {

            // Both intermediate and final images resize the view, so it keeps the image's
            // proportions while loading.
            ControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    updateViewSize(bannerImage, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    updateViewSize(bannerImage, (ImageInfo) imageInfo);
                }
            };

            // Passing the old controller lets Fresco reuse it when the banner is set again after a
            // refresh.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(coverImageUrl))
                    .setOldController(bannerImage.getController())
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(false)
                    .build();
            bannerImage.setController(controller);
            bannerImage.setVisibility(View.VISIBLE);
        } else {
            bannerImage.setVisibility(View.GONE);
        }
    }

    private void updateViewSize(SimpleDraweeView view, @Nullable ImageInfo info) {
        if (info != null) {
            // Width over height, e.g. a 1200 x 400 image gives 3.0; a zero height makes the float
            // division give Infinity instead of throwing.
            float aspectRatio = (float) info.getWidth() / info.getHeight();
            view.setAspectRatio(aspectRatio);
        }
    }

    @Override
    public void UIStale(int refreshType) {
        // Type 135 with landing page "I" posts arg1 135, which handleUI turns into a header and
        // drawer update, then opens the passcode screen and skips super. With any other landing
        // page, 135 falls through to super.
        if (refreshType == 135) {
            if (domainLandingPage.equalsIgnoreCase("I")) {
                Message message = mHandler.obtainMessage(1, refreshType, 3);
                mHandler.sendMessage(message);
                Utility.showSetPasscodeScreen(activityRef.get());
                return;
            }
        } else if (refreshType == 69) {
            Message message = mHandler.obtainMessage(1, 3, refreshType);
            mHandler.sendMessage(message);
            return;
        }
        super.UIStale(refreshType);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class runs first and sets isHandled; only replies it left unhandled are
        // processed here.
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        String error = mResponse.errorString;
        if (!mResponse.isHandled) {
            if (!mResponse.isError) {
                // Banner data comes from page replies: a missing flag keeps the previous
                // showBanner, and Boolean.valueOf is true only for "true" in any case. A missing
                // URL sets coverImageUrl to null, which hides the banner.
                if (requestType == 330 || requestType == 327 || requestType == 328) {
                    if(mResponse.response.containsKey("show_banner_flag"))
                        showBanner = Boolean.valueOf((String) mResponse.response.get("show_banner_flag"));
                    coverImageUrl = (String)mResponse.response.get(Constants.COVER_IMAGE_URL);
                }
                else if(requestType == 666) {
                    HashMap<String,Object> response = transaction.mResponse.response;
                    HashMap<String,Object> extras = (HashMap<String,Object>)transaction.extraInfo;
                    if(response.get("data") != null) {
                        HashMap<String,Object> data = (HashMap<String,Object>)response.get("data");
                        if(data.get("site_pages")!=null){
                            ArrayList<CompanyInfoModel> companyInfoList = (ArrayList<CompanyInfoModel>)data.get("site_pages");
                            extras.put("list", companyInfoList);
                            Message message= mHandler.obtainMessage(1, 3,requestType,extras);
                            mHandler.sendMessage(message);
                        }
                    }
                }
                // Page replies and type 324 post extraInfo as the message object; handleUI reads
                // the replying "parent" model from it.
                if (requestType == 330 || requestType == 327
                        || requestType == 328
                        || requestType == 324) {
                    Message message = mHandler.obtainMessage(1, 3, requestType,transaction.extraInfo);
                    mHandler.sendMessage(message);
                }
            } else{
                // A non-blank error is posted as what -1, which this class's handleUI does not
                // handle.
                if (error != null && error.trim().length() > 0) {
                    Message message = mHandler.obtainMessage(-1, 0, 0, error);
                    mHandler.sendMessage(message);
                }
                // After a failed page or type 69 request, the spinner stops and the list is shown
                // again.
                if (requestType == 330 || requestType == 327
                        || requestType == 328) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                else if(requestType == 69) {
                    if (swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            // An error the base class already handled is posted as what 2 with -149, which
            // handleUI passes to super.
            if (mResponse.isError) {
                Message message = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(message);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }

        return mResponse;
    }

    @Override
    public void filterQuery(@NotNull String query) {
        // Forwards the query only when the search fragment is attached; otherwise it does nothing.
        Fragment instanceOfPublicChatsFragment = getSupportFragmentManager().findFragmentByTag("CompanyPageSearchFragment");
        if(instanceOfPublicChatsFragment!=null)
            ((CompanyPageSearchFragment) instanceOfPublicChatsFragment).doFilter(query);
    }

    @NotNull
    @Override
    public String getHintText() {
        // The hint is also written as the text of filter_edit_text, not as its hint.
        String hintSearch= getString(R.string.str_search_in) + " "+ConfigurationCache.CompanyInfoLabelName;
        TextView filterEditText= findViewById(R.id.filter_edit_text);
        filterEditText.setText(hintSearch);
        return hintSearch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void gotPush(HashMap args) {
        CommonHelpers.logWithMap("gotPush - begin -", args, "CompanyInfoActivity");
        // Null, empty or untyped push maps are ignored; push types 1, 3 and 5 refresh the
        // notification list.
        if (args != null && args.size() > 0 && args.containsKey("pushType")) {

            int pushType = (Integer) args.get("pushType");
            if (pushType == 1 || pushType == 3 || pushType == 5)
                updateNotificationList(pushType);
        }
    }

    @Override
    public void handleListFilterActions(int position) {
        makeActivityPerfromed();
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(activityRef.get(), CompanyNewsScreen.class);
                intent.putExtra("from_side_navigation", true);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(activityRef.get(), CompanyInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void handleListFilterActions(String text) {
        //NoOp
    }

    @Override
    public void handleUI(Message message) {
        switch (message.what) {
            case 2:
                // Arg1 -133 is posted by updateCounts and only refreshes the bottom menu on a
                // company screen that shows a header.
                if(message.arg1 == -133 ) {
                    if(headerBar != null && showHeader && teamId==null && bottomMenuAdapter!=null){
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                    return;
                } else if (message.arg1 == -193 && Cache.isFromPostNotification) {
                    companyInfo = !isTemp?Cache.rootCompanyInfo:Cache.tempRootCompanyInfo;
                    pendingNotificationRefresh = true;
                    return;
                }
                super.handleUI(message);
                break;
            case 1:
                // Arg1 4 carries an error text that is shown as a toast only when non-blank.
                if (message.arg1 == 4) {
                    String errMsg = (String) message.obj;
                    if(errMsg!=null && errMsg.trim().length()>0)
                        MAToast.makeText(this, errMsg, Toast.LENGTH_SHORT);
                }
                else if (message.arg1 == 3) {
                    if(message.arg2 == 330 || message.arg2 == 327
                            || message.arg2 == 328) {
                        HashMap obj = (HashMap) message.obj;
                        MModel parent = (CompanyInfoModel) obj.get("parent");
                        // A reply to onLoadSubItem only redraws the adapter and clears the flag,
                        // so companyInfo is not replaced.
                        if(awaitingSubItemLoad) {
                            adapter.notifyDataSetChanged();
                            awaitingSubItemLoad = false;
                            return;
                        }
                        Log.d("CompanyInfo ", "server parent" + parent);
                        int requestType = message.arg2;
                        // Only a reply whose parent id matches the shown model changes the list;
                        // any other reply just stops the spinner. Project screens take the
                        // temporary root, company screens take the replying parent.
                        if (companyInfo != null && parent!=null && companyInfo.id.equals(parent.id)) {
                            companyInfo = teamId!=null && !teamId.isEmpty()?Cache.tempRootCompanyInfo:(CompanyInfoModel) obj.get("parent");
                            if(companyInfo == null || (companyInfo.subpages!=null && companyInfo.subpages.size()!=0)) {
                                openGalleryPicker();
                                if(showCompanyListAsLanding)
                                    canShowPrompts();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                // An empty reply shows the empty text: type 328 uses the "pages"
                                // string, other types use the configured label. A project the user
                                // does not belong to also gets the join fragment.
                                progressBar.setVisibility(View.GONE);
                                emptyView.setText(message.arg2 == 328 ? String.format(getString(R.string.str_format_no_available),getString(R.string.str_pages)) : String.format(getString(R.string.str_format_no_available), ConfigurationCache.CompanyInfoLabelName));
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                Project project = MATeamsCache.getProject(teamId);
                                if(project != null && !project.isMyGroup) {
                                    findViewById(R.id.container).setVisibility(View.VISIBLE);
                                    attacheProjectJoinFragment(R.id.container, project);
                                }
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    } else if(message.arg2 == 69) {

                        // Type 69 only affects the company root with id "-1". With an empty list,
                        // the guard keeps a new-version screen without an adapter that does not
                        // show the list from falling through to openFirstSubpage.
                        if(companyInfo != null && companyInfo.id.equals("-1")) {
                            if(companyInfo.subpages == null || companyInfo.subpages.size()==0) {
                                if(!isNewVersion || adapter != null || showList)
                                    openGalleryPicker();
                                emptyView.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.CompanyInfoLabelName));
                            } else {
                                openGalleryPicker();
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        canShowPrompts();

                    } else if(message.arg2 == 324){
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    } else if(message.arg2 == 666){
                        // Search results go to the fragment only when their query still matches
                        // the header's current query, so replies for older queries are dropped.
                        Object obj = message.obj;
                        if(obj!=null){
                            HashMap extras = (HashMap)obj;
                            ArrayList<CompanyInfoModel> postModel = (ArrayList<CompanyInfoModel>) extras.get("list");
                            int pageNo = (int)extras.get("page");
                            String query = (String)extras.get("text");
                            if(headerBar.searchQuery().equals(query)){
                                Fragment instanceOfPublicChatsFragment = getSupportFragmentManager().findFragmentByTag("CompanyPageSearchFragment");
                                if(instanceOfPublicChatsFragment!=null)
                                    ((CompanyPageSearchFragment) instanceOfPublicChatsFragment).setServerData(postModel, query, pageNo);
                            }
                        }
                    }
                    else {
                        super.handleUI(message);
                    }
                }

                // Arg1 135 on landing page "I" resets the title to the configured label; every
                // arg1 135 message updates the drawer and returns.
                if (message.arg1 == 135) {
                    if (domainLandingPage.equalsIgnoreCase("I")) {
                        setHeaderBarUI(ConfigurationCache.CompanyInfoLabelName);
                        updateMenuDrawer(true);
                    } else {
                        updateMenuDrawer(false);
                    }
                    return;
                }
                // Other what 1 messages that did not return earlier reach the base handler here as
                // well.
                super.handleUI(message);
                break;
            default:
                break;
        }
    }

    private void openGalleryPicker() {
        // New version: an existing adapter takes the new list, otherwise the adapter is built when
        // the list is wanted, else the first page opens. Old version builds a new grid adapter
        // each time.
        if(isNewVersion) {
            if(adapter!=null){
                adapter.setData(companyInfo.subpages);
            } else if(showList) {
                restoreRecentModels();
            }
            else
                openFirstSubpage();
        } else {
            CompanyAdapter adapter = new CompanyAdapter(
                    activityRef.get(), companyInfo.subpages,
                    R.layout.company_grid_item, activityRef.get(), 1);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Open first subpage.
     */
    private void openFirstSubpage() {
        // The first page is read from the temporary root for project screens and the company root
        // otherwise, so that list must be non-empty before this is called.
        if(isVisible) {
            CompanyInfoModel firstsubpage = (teamId!=null?Cache.tempRootCompanyInfo:Cache.rootCompanyInfo).subpages.get(0);
            if (firstsubpage.isNewsPage) {
                Intent intent = new Intent(activityRef.get(), showCompanyListAsLanding ? CompanyNewsScreen.class : CompanyNewsScreenAsLandingPage.class);
                ConfigurationCache.CompanyNewsLabelName = firstsubpage.name;
                // FLAG_ACTIVITY_CLEAR_TOP is skipped when the screen came from a notification.
                if (!fromNotification)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", firstsubpage.id);
                intent.putExtra("projectId", teamId);
                startActivityForResult(intent, 10100);
            } else {
                // Non-news pages open only when the current model has subpages; the landing list
                // uses PageDetailActivity, other cases the landing variant.
                if (companyInfo != null && companyInfo.subpages.size() > 0) {
                    firstsubpage.parent = companyInfo;
                    Intent intent = new Intent(activityRef.get(), showCompanyListAsLanding ? PageDetailActivity.class : NewReaderPostDetailActivityAsLandingPage.class);
                    intent.putExtra("id", firstsubpage.id);
                    intent.putExtra("projectID", teamId);
                    intent.putExtra("hasSubpage", firstsubpage.hasSubpage);
                    intent.putExtra("isProjectLanding", isProjectLanding);
                    intent.putExtra("post_type", "C");
                    intent.putExtra("headertitle", firstsubpage.shortName);
                    intent.putExtra("showHeaderBar", true);
                    if (teamId == null || teamId.isEmpty()) {
                        if (!fromNotification)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                }
            }
            // The performed mark goes to the hosting parent when there is one, otherwise to this
            // screen.
            if(getParent()!=null)
                ((ProjectDetailsView) getParent()).markActivityAsPerformed();
            else
                isActivityPerformed = true;
            if(!showCompanyListAsLanding)
                finish();
        } else if(Cache.isFromPostNotification && PushService.isRunning)
            pendingNotificationRefresh = true;
    }


    private void setHeaderBarUI(String name) {

        // A new MAToolBar wraps the layout's toolbar on every call.
        Toolbar activity_title_toolbar_hidden = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), activity_title_toolbar_hidden);

        // Hosted screens hide their own action bar and put a centred title on the parent's header
        // instead.
        if (getParent() != null && getSupportActionBar() != null) {
            getSupportActionBar().hide();
            launchCameraCapture();
            ((ProjectDetailsView) getParent()).headerBar.setActivityName(name, this);
            ((ProjectDetailsView) getParent()).headerBar.setActivityTitleToCentre(true);
        } else {
            MAThemeUtil.INSTANCE.setSearchBtnTheme(findViewById(R.id.searchContainer));
            headerBar.removeAllActionViews();
            // Project screens use the team's pageLable when the team is cached and the label is
            // non-empty, otherwise the "pages" string.
            if (teamId != null && !teamId.isEmpty()) {
                String mName = getString(R.string.str_pages);
                if (MATeamsCache.getTeam(teamId) != null) {
                    Project project = MATeamsCache.getTeam(teamId);
                    if(!project.pageLable.isEmpty())
                        mName = project.pageLable;
                }
                headerBar.setActivityName(mName, this, true);
            }
            else {
                headerBar.setActivityName(name, this);
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
            if (teamId != null && !teamId.isEmpty()) {
                launchCameraCapture();
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
            } else {
                // Company screens get the search bar, with its own icon hidden, and the separate
                // search button activates it.
                headerBar.setSearchBar(this);
                headerBar.hideSearchIcon();
                MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.appBar));
                findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.searchBtn).setOnClickListener(v -> headerBar.activateSearch());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 10002 redraws the list in place when an adapter exists; any other result, or a
        // null adapter, goes to the base class, whatever the request code.
        if (resultCode == 10002 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The logo toggles the drawer only when one exists; the image action button uses the base
        // class's drawer layout toggle.
        if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo) {
            if(mMenuDrawer!=null)
                mMenuDrawer.toggleMenu();
        } else if (viewId == R.id.image_action_btn) {
            toggleDrawerLayoutNew();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onMoreClick() {
        // The true flag asks for the share-action variant used by the more menu; the compose
        // button passes false.
        String[] anArray = Utility.getAppsRelatedShareActions(activityRef.get(), "Company", true);
        ArrayList<String> strings  = new ArrayList<String>(Arrays.asList(anArray));
        Dialog dialog = Utility.openComposeDialog(activityRef.get(), strings);
        dialog.show();
    }


    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            // Press scales the button to 0.5 and cancel scales it back to 1.0; on release, the
            // options are re-read before the dialog opens, so it shows the current set.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    if (CommonHelpers.animateViewId(1.0f, 0.5f, v) == R.id.compose_btn) {

                        composeOptions = updateUniversalComposeOptionsCust();
                        Dialog dialog = Utility.openComposeDialog(activityRef.get(), composeOptions);
                        dialog.show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
        } else
            super.onTouch(v, event);
        // Touches are always consumed, including those passed to the base class.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home on the root model (same object as Cache.rootCompanyInfo) toggles the drawer; other
        // models go back. Without a drawer the screen just finishes.
        if(item.getItemId() == android.R.id.home){
            if(mMenuDrawer != null){
                if(companyInfo == Cache.rootCompanyInfo)
                    mMenuDrawer.toggleMenu();
                else
                    handleBack();
            }
            else {
                makeActivityPerfromed();
                finish();
            }
            return true;
        }
        if(!super.onOptionsItemSelected(item))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes a drawer that is open or opening and consumes the key; only a
                // closed drawer leads to handleBack.
                if (mMenuDrawer != null) {
                    int drawerState = mMenuDrawer.getDrawerState();
                    if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                        mMenuDrawer.closeMenu();
                        return true;
                    }
                }
                return handleBack();
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // A hosted screen not left through makeActivityPerfromed sets isActivityPerformed to the
        // opposite of whether the parent is pausing too.
        if (!isKeyPressed && getParent() != null)
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        super.onPause();
        // Only the IM listener is cleared on pause; the push notifier stays until onStop.
        if(companyInfo!=null && companyInfo.parent==null){
            PushService pushService = PushService.getPushService();
            if (pushService != null)
                pushService.setGotIMListener(null);
        }
    }

    @Override
    protected void onResume() {
        isKeyPressed = false;
        isVisible = true;
        // A deferred notification refresh redraws the list when pages exist and the intent has the
        // side-navigation extra. With no pages, it requests them again and shows the progress bar.
        if(Cache.isFromPostNotification && pendingNotificationRefresh && (companyInfo.subpages != null && !companyInfo.subpages.isEmpty()) && getIntent().hasExtra("from_side_navigation")) {
            openGalleryPicker();
            pendingNotificationRefresh = false;
        } else if(Cache.isFromPostNotification && pendingNotificationRefresh && (companyInfo.subpages == null || companyInfo.subpages.isEmpty())) {
            RequestUtility.sendCompanyInfoRequest(companyInfo.id, teamId, activityRef.get(), teamId!=null?new CompanyInfoModel(storeRecentModels()):companyInfo, isTemp, false);
            progressBar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Log.d("CompanyInfoActivity", "onServiceStartCompleted:BEGIN");
        if(activityRef == null || activityRef.get() == null)
            activityRef = new WeakReference<>(this);
        // The root model is re-read from the cache unless companyInfo exists with a null subpage
        // list, and a post notification marks a pending refresh before callOnStart runs.
        if ((companyInfo == null || companyInfo.subpages != null)) {
            companyInfo = !isTemp?Cache.rootCompanyInfo:Cache.tempRootCompanyInfo;
            if(Cache.isFromPostNotification)
                pendingNotificationRefresh = true;
        }
        callOnStart();
        isKeyPressed = false;
        Log.d("CompanyInfoActivity", "onServiceStartCompleted:END");

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // callOnStart runs after super.onStart, and again after onServiceStartCompleted, so its
        // steps must stay harmless when repeated.
        super.onStart();
        callOnStart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing visibility makes openFirstSubpage defer its jump until the screen is shown
        // again.
        isVisible = false;
        if(companyInfo!=null && companyInfo.parent==null){
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                unRegisterFeedCountListener();
                pushService.unRegisterPushNotifier(activityRef.get());
            }
        }
    }

    /**
     * Refresh views.
     */
    @Override
    protected void refreshView() {
        // Sends the same page request as callOnStart, but without checking whether the list is
        // already filled.
        RequestUtility.sendCompanyInfoRequest(companyInfo.id, teamId, activityRef.get(), teamId!=null?new CompanyInfoModel(storeRecentModels()):companyInfo, isTemp, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long rid) {
        // This list-view overload goes straight to the base class; model clicks use
        // onItemClick(CompanyInfoModel, View).
        super.onItemClick(parent, view, pos, rid);
    }

    public void superHandleUI(Message msg) {
        // Lets other classes reach the base handler without going through this class's message
        // routing.
        super.handleUI(msg);
    }

    @Override
    public void updateCounts() {
        // Only root screens post the count update, and only after mHandler exists; handleUI
        // answers it under arg1 -133.
        if(companyInfo!=null && companyInfo.parent==null && mHandler!=null){
            Message message= mHandler.obtainMessage(2, -133,-133);
            mHandler.sendMessage(message);
        }
    }

    public void makeActivityPerfromed() {
        // Setting isKeyPressed keeps the next onPause from recomputing isActivityPerformed, and a
        // hosting parent is marked as performed too.
        isKeyPressed = true;
        isActivityPerformed = true;
        if(getParent()!=null)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }

    public void onLoadSubItem(CompanyInfoModel data) {
        // Requests the child page's list under the current root with no team id; the reply takes
        // the awaitingSubItemLoad path in handleUI.
        awaitingSubItemLoad = true;
        RequestUtility.sendCompanyInfoRequest(data.id, null, this, companyInfo, isTemp, true);
    }

    @Override
    public void hideComposeBtn() {
        // Only alpha changes, so the button keeps its layout space and still receives touches.
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }
    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public void updateWhatsNewChats() {
    }

    @Override
    public void isSearchUIEnable(boolean isSearchUIEnable) {
        // Search mode swaps the list for a new search fragment in the container and hides compose,
        // bottom navigation, what's-new and the search button.
        if(isSearchUIEnable) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.company_info_gridview).setVisibility(View.GONE);
            // Create new fragment and transaction
            FragmentManager fm = getSupportFragmentManager();
            if(fm != null) {
                CompanyPageSearchFragment fragment = new CompanyPageSearchFragment();
                // commitAllowingStateLoss lets the swap go ahead even after the activity state has
                // been saved.
                fm.beginTransaction().replace(R.id.container, fragment, "CompanyPageSearchFragment").commitAllowingStateLoss();
            }
            hideComposeBtn();
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            headerBar.hideWhatsNewIcon();
            findViewById(R.id.searchBtn).setVisibility(View.GONE);
        } else {
            // Leaving search restores the compose button only when options exist, removes the
            // fragment by tag, and restores what's-new only on company screens.
            if(composeOptions!=null && !composeOptions.isEmpty()) {
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
                showComposeBtn();
            }
            findViewById(R.id.searchBtn).setVisibility(View.VISIBLE);

            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.company_info_gridview).setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            Fragment instanceOfSearchScreenFragment = fm.findFragmentByTag("CompanyPageSearchFragment");
            if (instanceOfSearchScreenFragment != null)
                fm.beginTransaction().remove(instanceOfSearchScreenFragment).commit();

            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            if(teamId == null)
                headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        }
    }

    @Override
    public void searchOnServer(@NotNull String query) {
        // Always asks for page 1; results return through the search branch of cacheModified and
        // handleUI.
        RequestUtility.searchCompanyPages(activityRef.get(), 1, query);
        Fragment instanceOfSearchTeamFragment = getSupportFragmentManager().findFragmentByTag("CompanyPageSearchFragment");
        if(instanceOfSearchTeamFragment!=null)
            ((CompanyPageSearchFragment) instanceOfSearchTeamFragment).changerSearchHint();
    }

    @Override
    public void setFilterListActions(String actionText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get());
        alertDialog.setIcon(0);
        // The dialog offers the news label then the info label; the entry equal to actionText is
        // preselected, and indexOf gives -1, so nothing is checked, when none matches.
        String []items = new String[]{com.ms.engage.Cache.ConfigurationCache.CompanyNewsLabelName, ConfigurationCache.CompanyInfoLabelName};
        ArrayList<String> strings  = new ArrayList<String>(Arrays.asList(items));
        final int selectedIndex = strings.indexOf(actionText);
        alertDialog.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selected) {
                // Picking the item already selected only closes the dialog; e.g. with actionText
                // equal to the info label (index 1), choosing 0 opens the news screen.
                if(selected != selectedIndex)
                    handleListFilterActions(selected);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public ArrayList<String> updateUniversalComposeOptionsCust() {
        // The false flag selects compose actions, unlike onMoreClick's true; each call builds a
        // new modifiable list.
        String[] anArray = Utility.getAppsRelatedShareActions(activityRef.get(), "Company", false);
        ArrayList<String> strings  = new ArrayList<String>(Arrays.asList(anArray));
        return strings;
    }

}
