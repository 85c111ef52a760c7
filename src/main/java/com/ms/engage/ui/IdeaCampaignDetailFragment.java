/*
 * Shows one idea campaign as a web page and lists its attachments underneath. The campaign id and
 * model are taken from the host IdeaCampaignDetailActivity in onCreate. The page is loaded only
 * after onCreateView has set up the views: right away if the campaign is already known, otherwise
 * after handleUI receives the details response. The WebView gets the app's session cookie before
 * loading. Link taps are passed on to LinkifyWithMangoApps, and fullscreen content is moved into a
 * separate container while the activity's own bars are hidden. Pull-to-refresh requests the
 * details again, and the answer comes back through handleUI.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class IdeaCampaignDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private String ideaCampaignId;
    private IdeaCampaignDetailActivity activity;
    private IdeaCampaign campaign;
    private LinearLayout attachmentsLayout;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;

    /**
     * A null list leaves the layout untouched and attachmentsLayout unassigned, so
     * scrollToAttachmentView later returns early. An empty list hides the section. Otherwise the
     * campaign id is stored in the shared Cache.tempProjectID before Utility builds the attachment
     * views with the activity's handler.
     */
    private void showAttachments(ArrayList<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        attachmentsLayout = rootLayout.findViewById(R.id.attachments_layout);
        if (attachments.size() <= 0) {
            attachmentsLayout.setVisibility(View.GONE);
            return;
        }
        attachmentsLayout.setVisibility(View.VISIBLE);
        Cache.tempProjectID = ideaCampaignId;
        Utility.filterReaderAttachments(attachmentsLayout, attachments, getParentActivity(), getParentActivity().mHandler,ideaCampaignId,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getParentActivity();
        ideaCampaignId = getParentActivity().campaignId;
        campaign = getParentActivity().campaign;
    }

    /**
     * Switches between the first-load spinner (progress_loading) and the web view. The page-load
     * spinner progress_loading_web is handled separately by the WebViewClient.
     */
    private void showLoading(boolean isVisible) {
        if (isVisible) {
            rootLayout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
        } else {
            rootLayout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the cast host activity on first use, so the host must be an
     * IdeaCampaignDetailActivity or the cast throws.
     */
    private IdeaCampaignDetailActivity getParentActivity() {
        if (activity == null) {
            activity = (IdeaCampaignDetailActivity) getActivity();
        }
        return activity;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadWebView() {
        // The page address is built from the configured domain and host plus the campaign id, so
        // each campaign has its own mobile page.
        String webViewUrl = "https://"
                + Engage.domain
                + "."
                + Engage.url
                + "/mobile/idea_campaign/"
                + ideaCampaignId;
        Log.d("IdeaCampaignDetails", "loadWebView: " + webViewUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(activity).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // When a session cookie exists, it is set for three targets: the exact page URL, the site
        // root, and the bare Engage.url with an explicit Domain attribute. It is then written out
        // with sync() before Lollipop and flush() from Lollipop on, so the WebView's first request
        // already carries it.
        String cookie = Utility.getCookie();
        if (cookie != null) {
            cookieManager.setCookie(webViewUrl, cookie);
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
            cookieManager.setCookie(Engage.url, cookie + "; Domain=" + Engage.url);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
        // Third-party cookies are enabled from API 21 on, where the call is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Remote inspection of the page is turned on only for debuggable builds running KitKat or
        // later.
        if (Utility.isAppDebuggable(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
                showAttachments(campaign.attachments);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rootLayout.findViewById(R.id.progress_loading_web).setVisibility(View.VISIBLE);
                rootLayout.findViewById(R.id.idea_web_view).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.attachments_layout).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showLoading(false);
                MAToast.makeText(getParentActivity(), description, Toast.LENGTH_SHORT);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;

                if (activity.getIntent() != null && activity.getIntent().hasExtra("from_menu_drawer")) {
                    activity.isActivityPerformed = true;
                    activity.finish();
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(activity,intent);
                return linkify.handleLinkifyText();

            }
        });
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.loadUrl(webViewUrl);
    }

    /**
     * Fullscreen content from the page, such as a video, is placed in customViewContainer. Every
     * piece of the activity's surrounding UI is hidden until the page asks to leave fullscreen.
     */
    class FullscreenChromeClient extends WebChromeClient {

        public FullscreenChromeClient() {
            super();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customViewContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            customViewContainer.addView(view);
            activity.headerBar.hide();
            activity.findViewById(R.id.bottom_opt).setVisibility(View.GONE);
            activity.findViewById(R.id.idea_campaign_title).setVisibility(View.GONE);
            activity.tabLayout.setVisibility(View.GONE);
            activity.findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            customViewContainer.removeAllViews();
            customViewContainer.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            activity.headerBar.show();

            activity.tabLayout.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.idea_campaign_title).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
            activity.updateFooterUI();
            super.onHideCustomView();
        }
    }

    /**
     * Set in onCreateView and used by FullscreenChromeClient, so fullscreen requests work only
     * once the view exists.
     */
    FrameLayout customViewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.idea_campaign_fragment, container, false);
        swipeRefreshLayout = rootLayout.findViewById(R.id.mSwipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) rootLayout.findViewById(R.id.idea_scroll_view);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getParentActivity());
        customViewContainer = rootLayout.findViewById(R.id.layout_custom_view_container);
        webView = rootLayout.findViewById(R.id.idea_web_view);
        // Limits the swipe gesture to the scroll view, so pull-to-refresh only triggers when that
        // child is at its top.
        swipeRefreshLayout.setSwipeableChildren(R.id.idea_scroll_view);
        // Without a campaign, the spinner waits for handleUI, which calls loadWebView once the
        // details arrive.
        if (campaign == null) {
            showLoading(true);
        } else {
            loadWebView();
        }
        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause and resume to the WebView so page processing stops while
        // the fragment is not shown. The null check covers the case where no view was created.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until handleUI gets a what 1 / arg1 3 message. The final flag is
        // true when there is no campaign yet, or when the current one is not in
        // Cache.ideaCampaignList.
        swipeRefreshLayout.setRefreshing(true);
        RequestUtility.sendRequestToGetIdeaCampaignDetails(getParentActivity(), ideaCampaignId, (campaign == null || !Cache.ideaCampaignList.contains(campaign)));
    }

    public void handleUI(Message msg) {
        // Requires onCreateView to have run, since both cases touch the views. Only what 1 with
        // arg1 3 stops the refresh spinner: it takes the activity's updated campaign and reloads
        // the page. what 2 redraws the attachments only when there is at least one. Other values
        // are ignored.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 3) {
                    swipeRefreshLayout.setRefreshing(false);
                    showLoading(false);
                    campaign = getParentActivity().campaign;
                    loadWebView();
                }
                break;
            case 2:
                if (campaign != null && campaign.attachments != null && campaign.attachments.size() > 0) {
                    showAttachments(campaign.attachments);
                }
                break;

        }
    }

    public void scrollToAttachmentView() {
        if (scrollView == null || attachmentsLayout == null || attachmentsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // Posted to the handler so the measurement runs after the current call, when layout
        // positions are current. The scroll target puts the middle of the attachments at the
        // middle of the scroll view. For example, top 800, bottom 1200 and height 1000 give (2000
        // − 1000) / 2 = 500, so the visible range 500–1500 is centred on 1000.
        getParentActivity().mHandler.post(() -> {
            int top = attachmentsLayout.getTop();
            int bottom = attachmentsLayout.getBottom();
            int height = scrollView.getHeight();
            int toScrollBy = (top + bottom - height) / 2;
            scrollView.smoothScrollTo(0, toScrollBy);
        });
    }
}
