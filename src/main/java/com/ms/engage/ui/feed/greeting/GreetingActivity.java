/*
 * Hosts the greetings feed screen inside the menu-drawer base activity. It keeps one feed
 * fragment, tagged "AllPostFragment", in the feed container, and swaps in a SearchCommonFragment
 * while search is active. Cache changes and handler messages reach the activity first and are
 * forwarded to that feed fragment when it is found, so the fragment does the list work. UIStale
 * turns a fixed set of transaction codes into handler messages of the shape handleUI forwards.
 * onCreate must run before the other methods, because most of them rely on the fields it sets:
 * activityRef, prefs, headerBar and landingPage.
 */
package com.ms.engage.ui.feed.greeting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.RecentItemClick;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.search.SearchCommonFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.text.CommonHelpers;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class GreetingActivity extends EngageBaseActivity implements IUpdateFeedCountListener, OnHeaderItemClickListener, OnComposeActionTouch, SearchBarListener, RecentItemClick {

    /**
     * Dismissed and set back to null by adapterListener on any item pick, so a later pick does not
     * dismiss it a second time.
     */
    private RelativePopupWindow popupWindow;

    public MAToolBar headerBar;

    /**
     * Set in onCreate and used wherever a Context or listener is passed, including as the touch
     * listener for the compose button.
     */
    private SoftReference<GreetingActivity> activityRef;

    /**
     * Read for the landing page, the stored filter index and the landing page index used on back.
     */
    private SharedPreferences prefs;

    /**
     * Read once in onCreate from "domain_landing_page" with default "D"; onKeyDown compares it
     * with "GREETING", ignoring case.
     */
    private String landingPage;

    /**
     * Compose actions for greetings, filled in onCreate; when the list is empty the compose button
     * is hidden and never gets a touch listener.
     */
    private ArrayList<String> shareActions = null;

    /**
     * Chosen filter position, saved as "GREETING_SELECTED_POS" and restored in onCreate with 0 as
     * the default.
     */
    public int selFilter = 0;

    @Override
    public MResponse cacheModified(MTransaction trans) {
        // The base class always processes the transaction; when a feed fragment is found, its
        // response is returned in place of the base response.
        MResponse res = super.cacheModified(trans);
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
            if (fragment != null && fragment instanceof BaseGreetingFeedFragment) {
                return ((BaseGreetingFeedFragment) fragment).cacheModified(trans);
            }
        }
        return res;
    }

    @Override
    public void handleUI(Message msg) {
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllPostFragment");
            // Messages are dropped unless a fragment with the feed tag is found and is currently
            // added.
            if (fragment != null && fragment.isAdded() && fragment instanceof BaseGreetingFeedFragment) {
                ((BaseGreetingFeedFragment) fragment).handleUI(msg);
            }
        }
    }

    @Override
    public void isSearchUIEnable(boolean isEnable) {
        // Enabling search replaces the container content with a new SearchCommonFragment and hides
        // the compose button, search bar and bottom navigation. Disabling puts the feed fragment
        // back through restoreRecentModels and shows them again.
        if (isEnable) {
            FragmentManager fm=getSupportFragmentManager();
            if(fm!=null){
                // commitAllowingStateLoss lets the swap go ahead even after the activity state has
                // been saved.
                fm.beginTransaction().replace(R.id.feedContainer, new SearchCommonFragment(),
                        "SearchCommonFragment").commitAllowingStateLoss();
            }
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.GONE);
        }
        else {
            restoreRecentModels();
            headerBar.hideSearchIcon();
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomNavigationFeed).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBarToolBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // This installs the layout, so every findViewById below depends on this call coming first.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);

        activityRef = new SoftReference<>(this);
        prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        landingPage = prefs.getString("domain_landing_page", "D");

        findViewById(R.id.team_filter).setVisibility(View.GONE);
        Toolbar markAsReadToolBar = (Toolbar) findViewById(R.id.headerBarFeed);
        CollapsingToolbarLayout searchBarToolBar = (CollapsingToolbarLayout) findViewById(R.id.searchBarToolBar);
        searchBarToolBar.setVisibility(View.VISIBLE);
       MAThemeUtil.INSTANCE.setViewThemeDarkBackground(searchBarToolBar);
        MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
        // headerBar is only assigned after this listener is set, so the null check covers a tap
        // that arrives before then.
        findViewById(R.id.filter_edit_text).setOnClickListener(view -> {
            if(headerBar !=null) {
                headerBar.activateSearch();
            }

        });

        // The toolbar wrapper is built over the header toolbar, and this activity is registered
        // with it as the search bar listener.
        headerBar = new MAToolBar(activityRef.get(), markAsReadToolBar);
        headerBar.setSearchBar(this);
        View composeBtn = findViewById(R.id.compose_btn);
        Utility.setComposeBtnColor(activityRef.get(), composeBtn);
        headerBar.setActivityName("", activityRef.get(), false, false, true);
        // The stored filter is restored before updatedHeaderBar runs; that method replaces the
        // empty title set just above with the greetings label.
        selFilter = prefs.getInt("GREETING_SELECTED_POS", 0);
        updatedHeaderBar();



        String[] array = Utility.getAppsRelatedShareActions(activityRef.get(), "Greetings", false);
        shareActions = new ArrayList<>(Arrays.asList(array));

        if (shareActions.isEmpty()) {
            composeBtn.setVisibility(View.GONE);
        } else {
            // onTouch animates the press and opens the compose dialog with shareActions on
            // release.
            composeBtn.setOnTouchListener(activityRef.get());
        }

        // The feed fragment is put in place before openScreenFromPendingIntent handles the
        // launching intent.
        restoreRecentModels();
        openScreenFromPendingIntent(getIntent());

        UiUtility.dpToPx(activityRef.get(), 180.0f);
    }

    /**
     * The popup is always closed first. Only a tagged view at a new position changes selFilter,
     * saves it and reloads the feed fragment. Re-picking the current position, or picking an
     * untagged view, just closes the popup.
     */
    private AdapterView.OnItemClickListener adapterListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            if (view.getTag() != null) {

                if (i != selFilter) {
                    selFilter = i;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("GREETING_SELECTED_POS", selFilter);
                    editor.apply();
                    restoreRecentModels();
                }
            }
        }
    };

    /**
     * Reuses the fragment already tagged "AllPostFragment" or creates one from the companion
     * factory, and re-adds it under the same tag, which cacheModified and handleUI look up.
     */
    private void restoreRecentModels() {
        BaseGreetingFeedFragment fragment = (BaseGreetingFeedFragment) getSupportFragmentManager().findFragmentByTag("AllPostFragment");
        if (fragment == null)
            fragment = AllGreetingFeedFragment.Companion.getInstance();
        // A plain commit is queued and, unlike the search swap, is not allowed once the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.feedContainer, fragment, "AllPostFragment").commit();
        // These flags are set on the fragment object at once, while the transaction itself only
        // runs later.
        fragment.setGotEmpty(false);
        fragment.setListData(false);
    }

    @Override
    public void UIStale(int transaction) {
        CommonHelpers.logDConcat("UIStale: " , transaction ,"GREETING");
        // Only the listed codes trigger a refresh. Each posts a message with what 1, arg1 the
        // transaction and arg2 3; for example 514 gives (1, 514, 3), the same message onRestart
        // hands to handleUI. All other codes are ignored.
        switch (transaction) {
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
                Message msg = mHandler.obtainMessage(1, transaction, 3);
                mHandler.sendMessage(msg);
                break;

        }
    }


    @Override
    public void filterQuery(@NotNull String query) {
        // Only a blank query does anything here, and only while the search fragment is present: "
        // " trims to empty and shows the recent entries again. Non-blank text is filtered by
        // searchOnServer instead.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if(fragment!=null && query.trim().isEmpty()) {
            ((SearchCommonFragment)fragment).attacheRecent();
        }
    }

    @Override
    public @NotNull String getHintText() {
        // Builds the search-in string, a space and the plural greetings name. As a side effect it
        // also writes that text into the filter field.
        String hint  = getString(R.string.str_search_in)+ " "+ ConfigurationCache.GreetingsPluralName;
        ((TextView)findViewById(R.id.filter_edit_text)).setText(hint);
        return hint;
    }

    @Override
    public void handleListFilterActions(int position) {

    }

    @Override
    public void handleListFilterActions(String str) {

    }

    @Override
    public void hideComposeBtn() {
        // Alpha 0 only makes the button invisible; it stays laid out and can still receive
        // touches, unlike the GONE used when search opens.
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    @Override
    public void onClick(View view) {
        // Only the image action button whose Integer tag is the add drawable opens ShareScreen
        // filtered to greetings; any other view goes to the base handler.
        if (view.getId() == R.id.image_action_btn) {
            if( (Integer)view.getTag() == R.drawable.action_add){
                Intent intent = new Intent(activityRef.get(), ShareScreen.class);
                intent.putExtra("FILTER_STRING", getString(R.string.str_greeting));
                isActivityPerformed = true;
                startActivity(intent);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a drawer that is open or opening and consumes the key. Otherwise
            // the activity finishes; if greetings is not the landing page, for example with the
            // default "D", the stored landing page index is first reselected in the drawer and
            // marked as the active screen.
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return true;
            }

            if (!landingPage.equalsIgnoreCase("GREETING")) {
                int landingPageIndex = prefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingPageIndex);
                Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);
                isActivityPerformed = true;
            }
            finish();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // exitApp runs only when showExitDialog returns false; in both cases the key still
            // goes on to super.
            if (!showExitDialog()) exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMoreClick() {
        // Same lookup as in onCreate but with true as the last argument; the dialog gets a fresh
        // list and leaves shareActions unchanged.
        String[] array = Utility.getAppsRelatedShareActions(activityRef.get(), "Greetings", true);
        Utility.openComposeDialog(activityRef.get(), new ArrayList<>(Arrays.asList(array))).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so this activity is the feed count listener
        // only while it is resumed.
        unRegisterFeedCountListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFeedCountListener(activityRef.get());
    }

    /** Back from the composer: a greeting whose answer (514) reached it while it was in front is listed, as when the answer comes after. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // handleUI is called directly rather than posted, so it runs during the restart itself.
        handleUI(mHandler.obtainMessage(1, 514, 3));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Nothing is recorded or registered if the reference has been cleared or the drawer is not
        // set up.
        if (activityRef.get() == null || mMenuDrawer == null) return;
        SharedPreferences pereferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
       // Every start stores screen index 1 as "last_active_screen".
       int index = 1;

        pereferences.edit().putInt("last_active_screen", index).apply();
        int drawerState = mMenuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
        }
        // When the push service is running and available, this activity is set as its IM listener.
        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.setGotIMListener(activityRef.get());
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // A press scales the button from 1.0 to 0.5 and a cancel scales it back. On release, the
        // dialog opens and the click is performed only when animateViewId returns the compose
        // button's id.
        if (view.getId() == R.id.compose_btn) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    int id = CommonHelpers.animateViewId(1, 0.5f, view);
                    if(id == R.id.compose_btn){
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                        view.performClick();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    view.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
        } else super.onTouch(view, motionEvent);

        // Returns true for every view, so the touch counts as consumed even after super.onTouch
        // has handled it.
        return true;
    }

    @Override
    public void searchItem(@NotNull String query) {
        // The query is put into the toolbar first and then searched; nothing happens before
        // headerBar exists.
        if(headerBar !=null) {
            headerBar.setSearchQuery(query);
            searchOnServer(query);
        }
    }

    @Override
    public void searchOnServer(@NotNull String query) {
        // Each submitted query is added to the shared recent hints and the keyboard is hidden,
        // even when no search fragment is present to run the filter.
        RecentCache.INSTANCE.getRecentlySearchHints().add(query);
        Utility.hideKeyboard(activityRef.get());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchCommonFragment");
        if(fragment!=null) {
            ((SearchCommonFragment)fragment).doFilter(query);
        }
    }


    @Override
    public void setFilterListActions(String JSONRequest) {

    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
    }

    @Override
    public void startActivity(Intent intent) {
        boolean handled = false;

        // VIEW intents whose Browser.EXTRA_APPLICATION_ID equals this app's package are offered to
        // LinkifyWithMangoApps first. The normal start runs only when it reports them unhandled,
        // or for any other intent, such as the ShareScreen intent from onClick.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String appId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            if (TextUtils.equals(getApplicationContext().getPackageName(), appId)) {
                handled = new LinkifyWithMangoApps(activityRef.get(), intent).handleLinkifyText();
                if (handled) {
                    isActivityPerformed = true;
                }
            }
        }
        if (!handled) {
            super.startActivity(intent);
        }
    }

    @Override
    public void updateCounts() {
        // Posts what 2 with both args -133 instead of touching views directly, so the update runs
        // when mHandler processes it.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    protected void updatedHeaderBar() {
        // All action views are cleared first, so each call rebuilds the header. It then sets the
        // label and the what's-new icon from the global unread notification count and the
        // conversation unread count.
        headerBar.removeAllActionViews();
        String label = ConfigurationCache.GreetingsLabel;
        headerBar.setActivityName(label, activityRef.get(), false, false, true);
        headerBar.setWhatsNewIcon(activityRef.get() , Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);

    }

}
