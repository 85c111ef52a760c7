/*
 * Hosts a WebView screen that loads a URL taken from the launching intent or a view link, after
 * seeding the session cookie and rejecting or redirecting some kinds of link. onCreate resolves
 * baseURL, builds the layout and header, then starts WebViewLoadTask. That task sets cookies on
 * the UI thread, waits about 1.5 seconds in the background, then applies WebView settings and
 * loads baseURL. Header buttons, the more-options popup, pull-to-refresh and the sign-on result
 * all end in refreshWebView or finishWebView. onActivityResult also hands file-chooser picks to
 * whichever upload callback is pending, and the Back key walks the page history before closing the
 * screen.
 */
package com.ms.engage.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Registers itself as the pull-to-refresh listener so a swipe reaches onRefresh, although
 * onCreate, onResume and the scroll listener each switch the swipe view off.
 */
public class BaseWebView extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page to load; onCreate fills it from the intent and may rewrite it, and WebViewLoadTask
     * reads it both for cookies and for loadUrl.
     */
    public String baseURL;
    /**
     * Request code whose result onActivityResult passes to the pending upload callback; 2021 is
     * the sign-on screen's request code.
     */
    protected static final int FILECHOOSER_REQUESTCODE = 2223;
    protected boolean showHeaderBar = true;
    protected String headerBarName = "";
    protected WebView mWebView;
    protected ProgressBar progressBar;
    /**
     * Feed id from the extras, with a missing or empty value stored as "-1".
     */
    protected String feedID;
    /**
     * Static, so it is shared by every instance; refreshWebView and refreshView clear it.
     */
    protected static boolean isdashboard;
    protected SwipeRefreshLayout mSwipeView;
    /**
     * Weak handle to this activity, used as the Context for preferences, toasts and header setup
     * throughout.
     */
    WeakReference<BaseWebView> activityRef;
    protected boolean isLHSMenu;
    protected MAToolBar headerBar;
    protected PopupWindow moreOptionsPopup;
    protected boolean fromFallBack;
    protected String landingPage = "";
    protected String key = "";
    protected String originalUrl = "";
    protected String trackerId = "";
    protected String trackerEntryId = "";
    /**
     * Created and executed at the end of onCreate; finishWebView and onDestroy cancel it so that
     * onPostExecute does not load the page after the screen closes.
     */
    WebViewLoadTask pageLoadTask;
    /**
     * Back-key handling uses the drawer only while this is false; onPreExecute resets it.
     */
    boolean drawerLocked = false;
    protected static boolean isShareDownload;
    boolean forceOpenURL = false;
    String extraText = "";
    /**
     * Kept in a field so onStop can remove the same listener that handlleTreeObserver added in
     * onStart.
     */
    protected ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    long timestamp;
    /**
     * Fallback result for the file chooser when the returned intent carries no data or clip data.
     */
    String pendingCaptureUri;
    /**
     * Multi-URI upload callback; at most one of the two callbacks is expected to be pending, and
     * onActivityResult clears it after answering.
     */
    protected ValueCallback<Uri[]> mUploadMessageArray;
    protected ValueCallback<Uri> mUploadMessage;

    // Opens the single sign-on screen so the user can log in again through OKTA/SAML
    static void openOktaSignOn(BaseWebView view) {
        // Stops the current page first so it does not keep loading behind the sign-on screen.
        view.mWebView.stopLoading();
        Intent intent = new Intent(BaseActivity.baseIntsance.get(), SingleSignOnWebView.class);
        // The sign-on URL is Engage.domain, a dot, then Engage.url.
        CommonHelpers.appendAndPutExtra(new StringBuilder().append(Engage.domain).append("."), Engage.url, intent, "url");
        intent.putExtra("isSAML", true);
        intent.putExtra("from", (byte) 3);
        intent.putExtra("OKTA", true);
        intent.putExtra("showReloginInfoUI", true);
        view.isActivityPerformed = true;
        Cache.forceRefreshWebView = true;
        // Request code 2021 is checked in onActivityResult: RESULT_OK reloads this page and any
        // other result closes the screen.
        view.startActivityForResult(intent, 2021);
    }

    /**
     * Common exit path: stops loading, cancels the pending load task, restores the drawer's
     * selected index when the screen came from the menu drawer, then finishes.
     */
    protected void finishWebView() {
        if (null != mWebView) {
            mWebView.stopLoading();
        }
        // Assumes onCreate has already created pageLoadTask; it is dereferenced here without a
        // null check.
        pageLoadTask.cancel(true);
        isActivityPerformed = true;
        setLandingPageIndexIfRequired();
        finish();
    }

    /**
     * Empty here; onCreate calls it with the launching intent before any redirect decision, so a
     * subclass can act on that intent.
     */
    protected void canOpenScreenFromPendingIntent(Intent id) {
    }

    /**
     * Hides the compose button, so this screen never shows it unless a subclass overrides this.
     */
    protected void handleGlobalComposeUI() {
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    /**
     * Drops the query string before handing the link to LinkifyWithMangoApps, so "path?x=1" is
     * opened as "path"; the key extra travels with the intent.
     */
    protected void handleTrackerUrl(String baseUrl) {
        String url;
        if (baseUrl.contains("?")) {
            url = baseUrl.substring(0, baseUrl.indexOf('?'));
        } else {
            url = baseUrl;
        }
        Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        navIntent.putExtra("key", key);
        new LinkifyWithMangoApps(activityRef.get(), navIntent).handleLinkifyText();
    }

    /**
     * Added in onStart and removed in onStop, so each start cycle has exactly one listener on the
     * swipe view.
     */
    protected void handlleTreeObserver() {
        mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (mWebView != null) {
                    // At the top-left of the page the swipe view is disabled after a 1-second
                    // delay; anywhere else it is disabled on the next frame.
                    if ((mWebView != null && mWebView.getScrollY() <= 0 && mWebView.getScrollX() == 0)) {
                        mSwipeView.postDelayed(new Runnable() {
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        }, 1000);
                    } else {
                        mSwipeView.post(new Runnable() {
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Answers the file chooser through whichever callback is pending, then nulls it so a later
        // chooser request can set a fresh one.
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            // With no callback pending this returns early, which also skips the
            // super.onActivityResult call at the end.
            if (null == mUploadMessage && null == mUploadMessageArray) return;
            if (resultCode == RESULT_OK) {
                if (null != mUploadMessage) { // for < 5.0
                    Uri[] results = null;
                    try {
                        // A null result intent throws here; the catch shows the error and the
                        // callback then receives null.
                        results = new Uri[]{intent.getData()};
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG);
                    }
                    mUploadMessage.onReceiveValue(results != null ? results[0] : null);
                    mUploadMessage = null;
                } else {  // for > 5.0
                    Uri[] results = null;
                    try {
                        // Order of sources: the data string gives one URI, otherwise clip data
                        // gives one URI per selected item, and with neither a pending camera URI
                        // is used.
                        if (intent != null && (intent.getDataString() != null || intent.getClipData() != null)) {
                            if (intent.getDataString() != null) {
                                results = new Uri[]{Uri.parse(intent.getDataString())};
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (intent.getClipData() != null) {
                                        // For example, three files picked together arrive as clip
                                        // data with three items and become a three-element array.
                                        final int numSelectedFiles = intent.getClipData().getItemCount();

                                        results = new Uri[numSelectedFiles];
                                        for (int i = 0; i < numSelectedFiles; i++) {
                                            results[i] = intent.getClipData().getItemAt(i).getUri();
                                        }
                                    }
                                }
                            }
                        } else {
                            // from camera
                            if (pendingCaptureUri != null) results = new Uri[]{Uri.parse(pendingCaptureUri)};
                        }
                        // May pass null when no source produced a URI, which the WebView takes as
                        // nothing chosen.
                        mUploadMessageArray.onReceiveValue(results);
                    } catch (Exception e) {
                    }
                    try {
                        mUploadMessageArray = null;
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG);
                    }
                }
            } else {
                // On cancel only the array callback is answered with null; a pending single-URI
                // callback stays set.
                if (null != mUploadMessageArray) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }
        } else if (requestCode == 2021) {
            if (resultCode == RESULT_OK) {
                refreshWebView();
            } else {
                finishWebView();
            }
        } else {
            // Any other request code releases a pending array callback with null so the WebView
            // does not keep waiting for a file.
            if (null != mUploadMessageArray) {
                mUploadMessageArray.onReceiveValue(null);
                mUploadMessageArray = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {

        // Logo taps close the screen; the action button is identified by its tag, which holds the
        // same drawable id that updateHeaderBar used when adding that button.
        switch (v.getId()) {
            case R.id.activity_title_logo:
            case R.id.app_header_logo:
                finishWebView();
                break;

            case R.id.image_action_btn:
                int tagValue = Utility.getViewTag(v);
                switch (tagValue) {
                    case R.drawable.more_action:
                        showMoreOptionPopup();
                        break;

                    case R.drawable.ic_refresh_white:
                        refreshWebView();
                        break;

                    case R.drawable.ic_share_white:
                        // Set before leaving the screen, as every path here that starts another
                        // activity or finishes does.
                        isActivityPerformed = true;
                        if (mWebView.getUrl() != null) {
                            // Shares the page currently shown, which can differ from baseURL after
                            // in-page navigation or redirects.
                            String sharedContent = mWebView.getUrl().trim();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(android.content.Intent.EXTRA_TEXT, sharedContent);
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.str_share)));
                        }
                        break;

                    case R.drawable.ic_web_white:
                        isActivityPerformed = true;
                        if (mWebView.getUrl() != null) {
                            try {
                                String url = mWebView.getUrl().trim();
                                // Opens the current page in an outside viewer; with no activity
                                // able to handle the URL, a toast is shown instead.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                MAToast.makeText(activityRef.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Resolves baseURL in a fixed order: view-link data on first creation, else the extras; then a
     * form link, the course-path custom-tab case, the login check, and finally a LINK_URL extra
     * that overrides everything before it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // The flag defaults to true when it has never been stored.
        boolean isLoggedInPreference = pref.getBoolean("last_logged_in", true);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A view-link launch reads only the data string, so the extras below are not read and
        // their fields keep their defaults.
        if (savedInstanceState == null && intent.getDataString() != null) {
            // The custom scheme prefix becomes https, so the rest of the link is loaded over
            // https.
            baseURL = intent.getDataString().replace("engageschemea://", "https://");
        } else {
            if (extras != null) {
                this.baseURL = extras.getString("url", "");
                this.fromFallBack = extras.getBoolean("fromFallBack", false);
                this.forceOpenURL = extras.getBoolean("forceOpenURL", false);
                this.key = extras.getString("key", "");


                if (baseURL.startsWith("engageschemea://")) {
                    baseURL = this.baseURL.replace("engageschemea://", "https://");
                }
                feedID = extras.getString("feed_id");
                if (feedID == null || feedID.length() == 0) {
                    feedID = "-1";
                }
                showHeaderBar = extras.getBoolean("showHeaderBar", true);
                isShareDownload = extras.getBoolean("isShareDownload", false);
                headerBarName = extras.getString("headertitle", Utility.getApplicationName(activityRef.get()));
                isLHSMenu = extras.getBoolean("from_side_navigation", false);
                originalUrl = extras.getString("original_url", "");
                trackerId = extras.getString("trackerId", "");
                trackerEntryId = extras.getString("trackerEntryId", "");
            }
        }
        landingPage = pref.getString("domain_landing_page", "D");
        canOpenScreenFromPendingIntent(intent);
        if (intent.getDataString() != null) {
            String pendingUrl = intent.getDataString();
            // For a form link the URL is everything after the first '=', decoded; if its host is
            // not the domain host, a toast is shown and the screen closes before any layout is
            // set.
            if (pendingUrl.toLowerCase().contains("sampleapp://form")) {
                baseURL = Utility.decodeTags(pendingUrl.substring(pendingUrl.indexOf('=') + 1));
                if (baseURL != null && !isOnDomainHost(baseURL, Utility.getDomainUrl(activityRef.get()))) {
                    MAToast.makeText(getApplicationContext(), R.string.str_form_unavail, Toast.LENGTH_SHORT);
                    isActivityPerformed = true;
                    finish();
                    return;
                }
                showHeaderBar = true;
            }
        }
        // Menu-drawer links containing the course path get the cookie appended as a query, joined
        // with '&' if the URL already has '?' and with '?' otherwise, and are opened in a custom
        // tab instead of this WebView.
        if ((extras != null && extras.getBoolean("from_menu_drawer", false)) && CommonHelpers.containsLowerTrim("/moodle", baseURL)) {
            baseURL = baseURL + (baseURL.contains("?") ? "&" : "?") + Utility.getCookie();
            UiUtility.openCustomTab(activityRef.get(), baseURL);
            isActivityPerformed = true;
            finish();
            return;
        } else {
            // finish() here does not return, so the rest of onCreate still runs; URLs containing
            // the help host string skip this step.
            if (isLoggedInPreference && baseURL != null && !baseURL.contains("help.example")) {
                showLoginScreen(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                isActivityPerformed = true;
                finish();
            }
        }
        if (null != extras && extras.get("LINK_URL") != null) {
            baseURL = CommonHelpers.newBuilder("").append(extras.get("LINK_URL")).toString();
        }

        // The no-title feature must be requested before any content view is set, so this comes
        // before setContentView or setMenuDrawer.
        if (!showHeaderBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Only the presence of the extra counts here, not its value; such screens get the
        // drawer-wrapped layout and so a non-null mMenuDrawer.
        if (getIntent().hasExtra("from_side_navigation")) {
            super.setMenuDrawer(R.layout.basewebview_layout);
        } else {
            setContentView(R.layout.basewebview_layout);
        }

        mWebView = (WebView) findViewById(R.id.webview);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.mSwipeView);
        mSwipeView.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled and is only re-enabled by code outside this file.
        mSwipeView.setEnabled(false);
        UiUtility.setSwipeRefreshLayoutColor(mSwipeView, activityRef.get());
        progressBar = (ProgressBar) findViewById(R.id.horizontal_progressbar);
        // Tints just the progress layer of the bar's drawable with the theme color, leaving its
        // other layers untouched.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
        clipDrawable.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        if (showHeaderBar) {
            // An empty title falls back to the application name.
            updateHeaderBar(headerBarName.isEmpty() ? Utility.getApplicationName(activityRef.get()) : headerBarName);
        } else {
            getSupportActionBar().hide();
        }

        handleGlobalComposeUI();
        // Must run after mWebView is assigned, because onPreExecute and applyWebSettings both use
        // it.
        pageLoadTask = new WebViewLoadTask();
        pageLoadTask.execute();
    }

    private static boolean isOnDomainHost(String url, String domainUrl) {
        String domain = domainUrl.trim().toLowerCase();
        String domainHost = Uri.parse(domain.contains("://") ? domain : "https://" + domain).getHost();
        String host = Uri.parse(url.trim()).getHost();
        return host != null && host.toLowerCase().equals(domainHost);
    }

    /**
     * Empty here; applyWebSettings calls it after the other settings and before the clients are
     * attached and the page loads.
     */
    protected void loadCacheSettings() {
    }

    /**
     * Lifecycle: onPreExecute seeds cookies on the UI thread, doInBackground only sleeps 1.5
     * seconds, and onPostExecute applies settings and loads the page, so loading starts about 1.5
     * seconds after onCreate.
     */
    class WebViewLoadTask extends
            AsyncTask<Void, Void, Boolean> {
        final BaseWebView webView = BaseWebView.this;
        CookieManager cookieManager;
        String cookieValue;

        @Override
        protected void onPostExecute(Boolean result) {
            applyWebSettings();
        }

        protected void applyWebSettings() {
            // JavaScript, DOM storage and a private database directory are enabled, and file
            // access is allowed while file-URL pages may not read other origins.
            WebSettings ws = mWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setDatabaseEnabled(true);
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            ws.setDatabasePath(databasePath);
            ws.setSupportZoom(true);
            ws.setDisplayZoomControls(false);
            ws.setBuiltInZoomControls(true);
            ws.setAllowFileAccess(true);
            ws.setAllowUniversalAccessFromFileURLs(false);
            ws.setAllowFileAccessFromFileURLs(false);

            SharedPreferences sp = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            String userAgent;
            // For the widget URL the WebView's current user agent is saved first and then replaced
            // by a fixed mobile string; other pages restore that saved agent when one has been
            // stored.
            if (baseURL.contains("/widget_init?provider=G&from=GOOGLE_WIDGET")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DefaultUserAgent", ws.getUserAgentString());
                editor.apply();
                userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ") " + "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
                ws.setUserAgentString(userAgent);
            } else {
                userAgent = sp.getString("DefaultUserAgent", "");
                if (!userAgent.isEmpty()) {
                    ws.setUserAgentString(userAgent);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ws.setMediaPlaybackRequiresUserGesture(false);
            }

            // Called after the settings above, so any cache mode it sets stays in force until
            // refreshWebView switches to LOAD_DEFAULT.
            loadCacheSettings();
            ws.setJavaScriptCanOpenWindowsAutomatically(true);

            mWebView.setWebChromeClient(new WebViewChromeClient(this));

            mWebView.setWebViewClient(new BaseWebViewClient(this, ws));
            FileDownloadListener fc = new FileDownloadListener(this);
            mWebView.setDownloadListener(fc);
            // The clients and download listener are attached before loadUrl so they handle this
            // very first load.
            mWebView.loadUrl(baseURL);
            Utility.setApplicationLocale(getBaseContext());
        }

        @Override
        protected void onPreExecute() {
            // Runs before the background delay, so the cookies are stored before loadUrl is
            // called.
            CookieSyncManager.createInstance(BaseWebView.this).startSync();
            this.cookieManager = CookieManager.getInstance();
            this.cookieManager.setAcceptCookie(true);
            this.cookieValue = Utility.getCookie();
            // Without a cookie or URL nothing is set, and the page loads without a session cookie.
            if (this.cookieValue != null && baseURL != null) {
                this.cookieManager.setCookie(baseURL, this.cookieValue);
                // The same cookie is set for the page URL, for the https domain URL built from
                // Engage.domain and Engage.url, and for Engage.url with an explicit Domain
                // attribute.
                this.cookieManager.setCookie(CommonHelpers.appendToString(CommonHelpers.newBuilder("https://").append(Engage.domain).append("."), Engage.url, "/"), this.cookieValue);
                this.cookieManager.setCookie(Engage.url, this.cookieValue + "; Domain=" + Engage.url);
                // Older platforms push cookies through CookieSyncManager and newer ones flush
                // CookieManager, so the cookies reach storage before the page is requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                this.cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            drawerLocked = false;

            super.onPreExecute();
            // Remote WebView debugging is turned on only for debuggable builds.
            if (Utility.isAppDebuggable(activityRef.get()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean dopreview = false;
            // Only delays the load; the returned false is ignored by onPostExecute.
            SystemClock.sleep(1500);
            return dopreview;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageLoadTask != null) {
            // Cancelling prevents onPostExecute from loading into a destroyed WebView.
            pageLoadTask.cancel(true);
        }
        try {
            // Deletes the temp folder from the resource path; failures are swallowed so teardown
            // continues.
            File tempFolder = new File(getResources().getString(R.string.sdcard_temp_folder_path));
            if (tempFolder.exists()) FileUtility.deleteTempFolderRecursive(tempFolder);
        } catch (Exception ex) {
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a drawer that is not locked: a closed drawer closes the screen and an open one is
        // closed. Otherwise Back goes back in the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawer != null && !drawerLocked) {
                int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState != MenuDrawer.STATE_OPEN && drawerState != MenuDrawer.STATE_OPENING) {
                    SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String landingPage = pref.getString("domain_landing_page", "D");
                    // The selected drawer index is restored unless the landing-page preference is
                    // "O"; the default "D" restores it.
                    if (!landingPage.equalsIgnoreCase("O")) {
                        int value = pref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(value);
                        isActivityPerformed = true;
                    }
                    if (null != mWebView) {
                        mWebView.stopLoading();
                    }
                    this.finish();
                    return true;
                } else {
                    mMenuDrawer.closeMenu();
                }

                return true;
            } else {
                // Screens opened from the menu drawer with no history left are closed here, yet
                // the call still falls through to super.onKeyDown.
                if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
                    if (null != mWebView && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    } else {
                        if (null != mWebView) {
                            mWebView.stopLoading();
                        }
                        setLandingPageIndexIfRequired();
                        isActivityPerformed = true;
                        this.finish();
                    }
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button toggles the drawer when there is one and otherwise closes the screen.
        if (itemId == android.R.id.home) {
            if (mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
            } else {
                finishWebView();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and nothing reloads.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            refreshWebView();
        } else {
            mSwipeView.setRefreshing(false);
        }
    }

    protected void onResume() {
        super.onResume();
        // Switches pull-to-refresh off again half a second after returning to the screen.
        mSwipeView.postDelayed(new Runnable() {
            public void run() {
                mSwipeView.setEnabled(false);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        handlleTreeObserver();
    }

    @Override
    public void onStop() {
        mSwipeView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

    @Override
    protected void refreshView() {
        // Only screens opened from the side navigation reload on a general view refresh.
        if (isLHSMenu) {
            refreshWebView();
            isdashboard = false;
        }
    }

    protected void refreshWebView() {
        isdashboard = false;
        // Reloads only once a page has loaded and the network is up; LOAD_DEFAULT replaces
        // whatever cache mode loadCacheSettings chose.
        if (mWebView.getUrl() != null && Utility.isNetworkAvailable(activityRef.get())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.reload();
        } else {
            mSwipeView.setRefreshing(false);
        }
    }

    protected void setLandingPageIndexIfRequired() {
        // Keyed on whether the from_menu_drawer extra exists, which matches the Back-key path.
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
            SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            int value = pref.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            MenuDrawer.setSelectedIndex(value);
        }
    }

    protected void showLoginScreen(int flag) {
        Log.d("Basewebview", "showLoginScreen START" + flag);
        // Passes baseURL as LINK_URL, the extra that onCreate reads back when it is relaunched
        // with it.
        Intent intent = new Intent(getApplicationContext(), LoginView.class);
        intent.putExtra("FROM_LINK", true);
        intent.putExtra("LINK_URL", baseURL);
        intent.setFlags(flag);
        isActivityPerformed = true;
        Log.d("Basewebview", "showLoginScreen END");
        startActivity(intent);
    }

    protected void showMoreOptionPopup() {
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(new int[]{R.string.refresh_feed_menu}, activityRef.get(), new MoreOptionItemClickListener(), getString(R.string.share_an_update));
        View anchor = findViewById(R.id.image_action_btn);
        // The popup sits half a header height plus one arrow padding below the top; for example, a
        // 56-unit header and 8-unit padding give 28 + 8 = 36.
        int topPadding = (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + ((int) getResources().getDimension(R.dimen.arrow_padding));
        int rightPadding = (int) getResources().getDimension(R.dimen.arrow_padding);
        moreOptionsPopup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, rightPadding, topPadding);

    }

    private class MoreOptionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            if (adapterView.getId() == R.id.more_option_list) {
                // Each row's tag holds its string resource id, and only the refresh row has an
                // action.
                int stringId = (Integer) view.getTag();
                if (stringId == R.string.refresh_feed_menu) {
                    refreshWebView();
                    moreOptionsPopup.dismiss();
                }
            }
        }

    }

    protected void updateHeaderBar(String title) {
        headerBar.removeAllActionViews();
        // Screens opened from side navigation get the what's-new icon with unread counts; the
        // others get globe, share and refresh buttons whose drawable ids are the tags onClick
        // matches.
        headerBar.setActivityName(title, activityRef.get(), !isLHSMenu, true);
        if (!isLHSMenu) {
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_web_white, R.string.far_fa_globe_americas, activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_share_white, R.string.far_fa_share_alt, activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, activityRef.get());
        } else {
            headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount,
                    MAConversationCache.getInstance().convUnreadCount);
        }
        // For app type 6 the title and the web, share and more buttons are tinted with the theme
        // color, looked up by their drawable-id tags.
        if (EngageApp.getAppType() == 6) {
            headerBar.setTitleTextColor(R.color.theme_color);
            TextAwesome imageBtn = (TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_web_white);
            imageBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
            imageBtn = (TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_share_white);
            imageBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
            imageBtn = (TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.more_action);
            imageBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.theme_color));
        }
    }
}
