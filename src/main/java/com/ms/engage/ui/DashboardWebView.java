/*
 * Dashboard screen built on BaseWebView that adds a compose button, unread-count updates and a
 * cache policy for the web content. Lifecycle hooks register and unregister the feed-count
 * listener, close an open menu drawer and force a page refresh when Cache.forceRefreshWebView is
 * set. Count changes and stale-UI events are posted to mHandler and handled in handleUI, which
 * redraws the header badges, the bottom menu or the drawer. The compose button opens a dialog
 * built from Utility.getAppsRelatedShareActions.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class DashboardWebView extends BaseWebView implements IUpdateFeedCountListener ,OnComposeActionTouch {
    /**
     * A weak reference to this activity, passed wherever a context or listener is needed.
     */
    private WeakReference<DashboardWebView> feed;
    /**
     * The latest compose options, recomputed before each compose dialog opens.
     */
    ArrayList<String> update = null;
    @Override
    protected void handleGlobalComposeUI() {
        // The compose button is shown only when isLHSMenu is true and at least one option exists;
        // otherwise it is hidden.
        update = updateUniversalComposeOptions();
        if(isLHSMenu && !update.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            Utility.setComposeBtnColor(feed.get(), findViewById(R.id.compose_btn));
            findViewById(R.id.compose_btn).setOnTouchListener(feed.get());
            // With landingPage "O", compared case-insensitively, a one-item showcase sequence
            // under the key "feeds" points at the compose button after a 100 ms delay.
            if (landingPage.equalsIgnoreCase("O")) {

                ShowcaseConfig config = new ShowcaseConfig(feed.get());
                config.setDelay(100L);

                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(feed.get(), "feeds");
                sequence.setConfig(config);
                sequence.addSequenceItem(findViewById(R.id.compose_btn), getString(R.string.feed_showcase_text_two), getString(R.string.showcase_dismiss_text), Gravity.TOP | Gravity.RIGHT, 10);
                sequence.start();
            }
        }else
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }
    private ArrayList<String> updateUniversalComposeOptions(){
        // Passes false as the last argument, while onMoreClick passes true for its own list.
        String[] composeOptions = Utility.getAppsRelatedShareActions(feed.get(), "DashBoard", false);
        return new ArrayList<String>(Arrays.asList(composeOptions));

    }

    @Override
    public void UIStale(int arg) {
        // Only arg 135 with isLHSMenu and landing page "O" is handled here. It posts what=1,
        // arg1=135, arg2=3 so handleUI updates the header and drawer, and it opens the passcode
        // screen; every other case goes to super.
        if(arg== 135 && isLHSMenu && landingPage.equalsIgnoreCase("O")) {
            Message msg = mHandler.obtainMessage(1, arg, 3);
            mHandler.sendMessage(msg);
            Utility.showSetPasscodeScreen(feed.get());
        }else{
            super.UIStale(arg);
        }
    }

    @Override
    protected void canOpenScreenFromPendingIntent(Intent intent) {
        openScreenFromPendingIntent(intent);
    }

    @Override
    public void handleUI(Message msg)
    {
        switch (msg.what)
        {
            case 1:
            {
                // For what 1 with arg1 135, landing page "O" gets the dashboard header and
                // updateMenuDrawer(true), and other pages get updateMenuDrawer(false). Other what
                // 1 messages break out and reach super.
                if(msg.arg1== 135) {
                    if (landingPage.equalsIgnoreCase("O")) {
                        updateHeaderBar(ConfigurationCache.DashboardLabel);
                        updateMenuDrawer(true);
                    } else
                        updateMenuDrawer(false);
                    return;
                }
            }
            break;
            case 2:
            {
                // -133 is posted by updateCounts. The header badge uses the feed and conversation
                // unread counts.
                if(msg.arg1 == -133) {
                    if (headerBar != null) {
                        headerBar.setWhatsNewIcon(feed.get(), Cache.feedUnreadCount,MAConversationCache.getInstance().convUnreadCount);
                    }
                    if (bottomMenuAdapter != null) {
                        bottomMenuAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
        super.handleUI(msg);
    }

    @Override
    protected void handlleTreeObserver() {
            // Both branches disable the swipe view. At scroll position (0, 0) or above the top,
            // this happens after 1000 ms; anywhere else it happens on the next posted run.
            mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mWebView != null) {
                        if (mWebView.getScrollY() <= 0 && mWebView.getScrollX() == 0) {
                            mSwipeView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeView.setEnabled(false);
                                }
                            }, 1000);
                        } else {
                            mSwipeView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeView.setEnabled(false);
                                }
                            });
                        }
                    }
                }
            };
            mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void hideComposeBtn() {
        // Alpha 0 hides the button but keeps its layout space, and it still takes touches;
        // showComposeBtn sets alpha back to 1.
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    @Override
    protected void loadCacheSettings() {
        // Offline always means LOAD_CACHE_ONLY. Online, the choice is between
        // LOAD_CACHE_ELSE_NETWORK and LOAD_DEFAULT, based on landingPage,
        // Cache.isFromPostNotification, Cache.isAppKilledState and a boolean resource.
        if (Utility.isNetworkAvailable(feed.get()))
        {
            if(landingPage.equalsIgnoreCase("O")) {
                // With landing page "O", a post notification gives cache-else-network unless the
                // resource is true. Otherwise cache-else-network needs a non-zero isAppKilledState
                // and a false resource, and anything else gets LOAD_DEFAULT.
                if(Cache.isFromPostNotification)
                {
                    if(!getResources().getBoolean(R.bool.isAndrewsApp))
                    {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                    else
                    {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    }

                }
                else if (Cache.isAppKilledState != 0 && !getResources().getBoolean(R.bool.isAndrewsApp)){
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }else{
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
            }else{
                // On other landing pages, LOAD_DEFAULT is used only when the screen is not opened
                // from a post notification and the resource is true.
                if(Cache.isFromPostNotification || !getResources().getBoolean(R.bool.isAndrewsApp))
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                else
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }


        }else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // feed is assigned before super.onCreate, so any override here that calls feed.get()
        // during the base setup gets this activity.
        feed = new WeakReference<DashboardWebView>(this);
        super.onCreate(savedInstanceState);
        if(mWebView != null)
            mWebView.setPadding(0,0,0,0);
        Utility.setApplicationLocale(feed.get());
    }

    @Override
    public void onMoreClick() {
        String[] composeOptions = Utility.getAppsRelatedShareActions(feed.get(), "DashBoard", true);
        // This local list shadows the update field, which is left unchanged.
        ArrayList<String> update = new ArrayList<String>(Arrays.asList(composeOptions));
        Utility.openComposeDialog(feed.get(), update).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared after onRefresh, so each request forces only one reload.
        if (Cache.forceRefreshWebView) {
            onRefresh();
            Cache.forceRefreshWebView = false;
        }
        // 500 ms after resuming, swipe-to-refresh is disabled if the page is at the top.
        mSwipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView.getScrollY() == 0) {
                    mSwipeView.setEnabled(false);
                }
            }
        }, 500);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // An open or opening drawer is closed on restart, but only with isLHSMenu and landing page
        // "O".
        if(isLHSMenu && landingPage.equalsIgnoreCase("O") && feed.get() != null && mMenuDrawer != null){
            if(mMenuDrawer.getDrawerState()==MenuDrawer.STATE_OPEN || mMenuDrawer.getDrawerState()==MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
            }
        }
        // The listener is registered only when isLHSMenu is true, while onStop always unregisters
        // it.
        if (isLHSMenu)
            registerFeedCountListener(feed.get());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unRegisterFeedCountListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getId() == R.id.compose_btn) {
            // A press animates the button to half opacity and a cancel restores it. A release
            // opens the compose dialog only when animateViewId returns the compose button's id.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f,0.5f));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f,1.0f));
                    break;

                case MotionEvent.ACTION_UP  :
                    int buttonId = CommonHelpers.animateViewId(1.0f,0.5f,v);
                    if(buttonId == R.id.compose_btn){
                        update = updateUniversalComposeOptions();
                        Utility.openComposeDialog(feed.get(), update).show();
                    }
                    break;
                default:
                    break;
            }
            // Every touch is consumed, including those passed on to super.onTouch.
            return true;

        } else {
            super.onTouch(v, ev);
            return true;
        }
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1f);
    }

    @Override
    public void updateCounts() {
        // Posts what=2, arg1=-133 so handleUI redraws the badge and the bottom menu.
        Message msg= mHandler.obtainMessage(2,-133,-133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    @Override
    protected void updateHeaderBar(String headerText) {
        headerBar.removeAllActionViews();
        // The title always comes from ConfigurationCache.DashboardLabel, and headerText is not
        // used. The badge here uses Cache.allUnreadNotifyCount, while the -133 path uses
        // Cache.feedUnreadCount.
        headerBar.setActivityName(ConfigurationCache.DashboardLabel, feed.get(), false, false, true);
        headerBar.setWhatsNewIcon(feed.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
        headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt,feed.get());
    }

}
