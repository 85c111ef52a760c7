/*
 * Web-view screen for a tracker or tracker entry, layered on BaseWebView hooks for URL handling,
 * caching, refresh and the header bar. On create it reads the tracker from Cache.masterTracker and
 * requests it from the server when missing; a later successful response in cacheModified re-reads
 * the cache. The header's more-options popup builds its choices from whether a tracker model or an
 * entry id is present. Its item listener then copies a share link, pins or unpins the tracker, or
 * opens the entry's activity list. Activity references are passed through weakActivity, which
 * onCreate sets first.
 */
package com.ms.engage.ui.trackers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class TrackerDetailsWebView extends BaseWebView {

    private TrackerModel trackerModel;
    private WeakReference <TrackerDetailsWebView> weakActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that any of this class's overrides reached during base
        // setup, such as loadCacheSettings or updateHeaderBar, find weakActivity already filled.
        weakActivity=new WeakReference<TrackerDetailsWebView>(this);
        super.onCreate(savedInstanceState);
        if(null != mWebView)
            mWebView.setPadding(0,0,0,0);
        // A cache miss triggers a server request; the model is filled in later by cacheModified,
        // so trackerModel can still be null while the page is shown.
        if(trackerId != null && !trackerId.isEmpty()) {
            trackerModel = Cache.masterTracker.get(trackerId);
            if(null == trackerModel)
                RequestUtility.getTrackerDetails(weakActivity.get(), trackerId);
        }
        Utility.setApplicationLocale(weakActivity.get());
    }

    protected void handleGlobalComposeUI() {
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    protected void canOpenScreenFromPendingIntent(Intent pendingIntent) {
        openScreenFromPendingIntent(pendingIntent);
    }
    public boolean isValidTrackerID () {
        return null != trackerId && !trackerId.isEmpty();
    }
    @Override
    protected void handleTrackerUrl(String urlNavigating){
        // Row links stay with the base handler only when the start URL is a share link or a
        // tracker id is known. Otherwise the path is moved to the mobile endpoints, e.g.
        // ".../tracker/share/abc" becomes ".../mobile/v2/trackers/share/abc", and loaded here.
        boolean isValidID = urlNavigating.contains("?row_id=") && (originalUrl.contains("/tracker/share/") || isValidTrackerID());
        if(isValidID)
            super.handleTrackerUrl(urlNavigating);
        else {
            if (urlNavigating.contains("/tracker/share/")) urlNavigating = urlNavigating.replace("/tracker/share/", "/mobile/v2/trackers/share/");
            else if (urlNavigating.contains("/user/v2/tracker/data")) urlNavigating = urlNavigating.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
            mWebView.loadUrl(urlNavigating);
        }
    }
    @Override
    public void handleUI(Message msg) {
        // Only this one message kind is handled here: a landing page of "O" gets the dashboard
        // header and the drawer flag true, any other gets false; every other message goes to the
        // base class.
        if(msg.what == 1 && msg.arg1 == 135) {
            if(landingPage.equalsIgnoreCase("O")) {
                updateHeaderBar(ConfigurationCache.DashboardLabel);
                updateMenuDrawer(true);
            }else{
                updateMenuDrawer(false);
            }
        }else
            super.handleUI(msg);
    }
    @Override
    protected void handlleTreeObserver() {
        ViewTreeObserver vto = mSwipeView.getViewTreeObserver();
        mOnScrollChangedListener = () -> {
            if (mWebView != null) {
                // Both branches end with swipe-to-refresh disabled; a scrolled page disables it at
                // once, while a page at its origin disables it after one second.
                if (mWebView.getScrollY() > 0 || mWebView.getScrollX() != 0)
                    mSwipeView.post(() -> mSwipeView.setEnabled(false));
                else
                    mSwipeView.postDelayed(() -> mSwipeView.setEnabled(false),1000);
            }
        };
        vto.addOnScrollChangedListener(mOnScrollChangedListener);
    }
    protected void loadCacheSettings()
    {
        // Without a network the view reads only from its cache, so pages loaded before can still
        // be shown offline.
        mWebView.getSettings().setAppCacheEnabled(true);
        if(Utility.isNetworkAvailable(weakActivity.get()))
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
    }

    public MResponse cacheModified(MTransaction transaction)
    {
        HashMap<String, Object> object=transaction.mResponse.response;


        // The base class handles the response first; this method acts only on what the base left
        // unhandled.
        MResponse pResponse=super.cacheModified(transaction);
        int requestType=transaction.requestType;
        if(!pResponse.isHandled)
        {
            if(!pResponse.isError) {
                // A successful request of type 578 refreshes trackerModel from the cache that the
                // response has updated.
                if (requestType == 578) {
                    trackerModel = Cache.masterTracker.get(trackerId);
                }
            }else
            {
                String msg=pResponse.errorString;
                // Errors are forwarded to the UI handler as what 1, arg1 4 and arg2 4, with the
                // error text as the message object.
                Message message = mHandler.obtainMessage(1, 4, 4, msg);
                mHandler.sendMessage(message);
            }
        }


        return pResponse;
    }
    @Override
    public void onStop() {
        super.onStop();
        unRegisterFeedCountListener();
    }

    protected void updateHeaderBar(String label){
        // The header is rebuilt from scratch. The title is blank for a tracker and the "record"
        // label when an entry id is set, followed by the refresh and more-options buttons.
        headerBar.removeAllActionViews();
        headerBar.setActivityName("", weakActivity.get(), true);
        if(trackerEntryId != null && !trackerEntryId.isEmpty())
            headerBar.setActivityName(getString(R.string.str_record), weakActivity.get(), true);
        headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, weakActivity.get());
        headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, weakActivity.get());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button steps back through the web history first and closes the screen
        // only when there is no page to go back to.
        if (id == android.R.id.home) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                finishWebView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshWebView() {
        // A refresh needs a loaded URL and a network; otherwise the spinner is stopped at once so
        // it doesn't stay on. It also refetches tracker details so the cached model matches the
        // reloaded page.
        if (mWebView.getUrl() != null && Utility.isNetworkAvailable(weakActivity.get()) ) {
            if (trackerId != null && !trackerId.isEmpty())
                RequestUtility.getTrackerDetails(weakActivity.get(), trackerId);
            mWebView.reload();
        } else {
            mSwipeView.setRefreshing(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After 500 ms, swipe-to-refresh is disabled if the page is at the top.
        mSwipeView.postDelayed(() -> {
            if(mWebView.getScrollY() == 0)
                mSwipeView.setEnabled(false);
        }, 500);
    }
    /**
     * Handles taps in the more-options list. Each row's tag holds the string resource id of its
     * label, as set up by showMoreOptionPopup, and after a known action the popup is dismissed.
     */
    private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(parent.getId() == R.id.more_option_list){
                PopupWindow popup = null;
                int action = (int) view.getTag();

                if(action == R.string.str_get_link){
                    String trackerLink = originalUrl;
                    // The link is built from the domain settings and the tracker id's bytes in
                    // Base64 without padding; with no tracker id the page's original URL is copied
                    // instead.
                    if (trackerId != null && !trackerId.isEmpty())
                        trackerLink = "https://" + Engage.domain + "." + Engage.url + "/mlink/tracker/" + Base64.encodeToString(trackerId.getBytes(), Base64.NO_PADDING);
                    boolean result = Utility.copytext(trackerLink, weakActivity.get());
                    if(result)
                        MAToast.makeText(weakActivity.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
                    popup = moreOptionsPopup;
                }else if(action == R.string.str_watch){
                    setTrackerPinned(true);
                    popup = moreOptionsPopup;
                }else if(action == R.string.str_dm_unwatch_it){
                    setTrackerPinned(false);
                    popup = moreOptionsPopup;
                }else if(action == R.string.str_view_activity){
                    openGalleryPicker();
                    popup = moreOptionsPopup;
                }
                if(popup != null)
                    popup.dismiss();
            }
        }

    }
    @Override
    protected void showMoreOptionPopup() {
        // The choices are: with a tracker model, link plus watch or unwatch by pin state; else
        // with an entry id, link plus view activity; else link only. Watch and unwatch are offered
        // only when trackerModel exists, which setTrackerPinned relies on.
        int[] morOptionLabelId = null;
        if(null != trackerModel)
            morOptionLabelId = new int[]{R.string.str_get_link, trackerModel.isPinned() ? R.string.str_dm_unwatch_it : R.string.str_watch};
        else if(trackerEntryId != null && !trackerEntryId.isEmpty())
            morOptionLabelId = new int[]{R.string.str_get_link, R.string.str_view_activity};
        else
            morOptionLabelId = new int[]{R.string.str_get_link};
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(morOptionLabelId, weakActivity.get(), new MoreOptionsItemClickListener(), getString(R.string.share_an_update));
        View view = findViewById(R.id.image_action_btn);
        // Shown at the top-end corner of the screen, offset down by half the header height plus
        // the arrow padding.
        moreOptionsPopup.showAtLocation(view, Gravity.TOP | Gravity.END, (int)getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height)/2) + (int) getResources().getDimension(R.dimen.arrow_padding));
    }

    private void setTrackerPinned(boolean isPinned) {
        if(isPinned) {
            trackerModel.setPinned(true);
            // When watching, the model is put at the front of the pinned list only if that list
            // already has entries; an empty list is left as it is.
            if(!Cache.pinnedTrackerList.isEmpty())
                Cache.pinnedTrackerList.add(0, trackerModel);
        }else {
            trackerModel.setPinned(false);
            Cache.pinnedTrackerList.remove(trackerModel);
        }
        // The local model and cache change before the server call, so the screen shows the new
        // state at once.
        RequestUtility.pinUnpinTracker(weakActivity.get(), isPinned, trackerId);
        // RESULT_OK tells the calling screen that the pin state may have changed.
        setResult(RESULT_OK);
    }

    private void openGalleryPicker() {
        // Opens the entry's comment list with commenting turned off, and sets isActivityPerformed
        // before the new screen starts.
        Intent intent = new Intent(weakActivity.get(), PostCommentListView.class);
        intent.putExtra("trackerEntryID", trackerEntryId);
        intent.putExtra("canComment", false);
        isActivityPerformed=true;
        startActivity(intent);
    }
}
