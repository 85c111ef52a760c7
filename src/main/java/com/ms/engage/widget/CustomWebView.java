package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * The web view for HTML content inside lists and detail screens (HTML comments, course videos,
 * submissions). It runs the page's scripts, shows an optional progress view while a page loads,
 * tells a {@link FeedWebListener} when the page is done, and opens tapped links outside itself:
 * app links inside the app, the rest in the browser.
 */
public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";

    /** Told when the page has finished loading. */
    public interface FeedWebListener {
        void onPageLoaded(WebView view, String url);
    }

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private FeedWebListener feedWebListener;
    private View progressView;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        if (isInEditMode()) {
            return;
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressView != null) {
                    progressView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressView != null) {
                    progressView.setVisibility(GONE);
                }
                if (feedWebListener != null) {
                    feedWebListener.onPageLoaded(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl());
            }
        });
    }

    /** The screen that opens tapped links. */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setFeedWebListener(FeedWebListener listener) {
        feedWebListener = listener;
    }

    /** A view (a spinner) shown while a page loads. */
    public void setProgressView(View view) {
        progressView = view;
    }

    private boolean openLink(Uri uri) {
        Activity activity = activityRef.get();
        if (activity == null || uri == null) {
            // Without a screen the link loads in place.
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (new LinkifyWithMangoApps(activity, intent).handleLinkifyText()) {
            return true;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no app for " + uri);
        }
        return true;
    }
}
