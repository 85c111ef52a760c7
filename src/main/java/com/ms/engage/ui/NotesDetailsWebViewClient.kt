/*
 * Routes navigation in the note detail WebView. Only the note's own URL, compared ignoring case,
 * loads in place. tel: and mailto: links become dial and email intents, and other URLs are stopped
 * and handed to the app's link handler. The request-based shouldOverrideUrlLoading makes these
 * choices before loading, and onPageStarted repeats them for loads that got through, such as those
 * the string overload lets pass. Both callbacks drive state shared with NotesDetailsViewKt: the
 * progress bar, swipe refresh, isPageLoaded, isActivityPerformed and the header bar, which
 * onPageFinished refreshes once loading ends.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.text.logDConcatTwo
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.NestedWebViewForNote

/**
 * Holds the detail screen so each callback can reach its views, flags and intent.
 */
class NotesDetailsWebViewClient constructor(private val notesDetailsView: NotesDetailsViewKt): WebViewClient() {

    // Looks up a view through the activity's cached view lookup
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T = notesDetailsView.findViewById<View>(id) as T

    /**
     * Ends the loading state by clearing the spinner and the pull-to-refresh indicator and setting
     * isPageLoaded, and only then calls updateHeaderBar.
     */
    override fun onPageFinished(view: WebView?, url: String?) {

        Log.d("NotesDetailsViewKt", "onPageFinished")
        super.onPageFinished(view, url)
        findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        notesDetailsView.isPageLoaded = true
        notesDetailsView.updateHeaderBar()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        logDConcatTwo("onPageStarted url ::", url, "NotesDetailsViewKt")
        if(!notesDetailsView.hideProgressOnStart) {
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
        }
        // Only the note URL continues loading; any other URL that reaches this point has already
        // begun loading and is stopped here.
        if (url.equals(notesDetailsView.noteUrl, ignoreCase = true)) {
            super.onPageStarted(view, url, favicon)
        } else if (url != null && url.equals("exampleapp://editor_mode", ignoreCase = true)) {
            // The editor-mode marker is a signal, not a page, so loading is stopped on both the
            // layout's WebView and the callback's view without opening anything.
            findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            view!!.stopLoading()
        } else {
            findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            view!!.stopLoading()
            // When the screen was opened with the from_menu_drawer extra, it is closed before the
            // link is handed off.
            if (notesDetailsView.getIntent() != null && notesDetailsView.getIntent().hasExtra("from_menu_drawer")) {
                notesDetailsView.closeActivity()
            }
            // Any other URL is wrapped in an ACTION_VIEW intent and passed to the link handler
            // with the screen's context.
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            LinkifyWithMangoApps(notesDetailsView.instance.get() as Context,viewIntent).handleLinkifyText()
        }
        // The progress bar is shown again here unless hideProgressOnStart suppressed it above;
        // onPageFinished hides it.
        if (!notesDetailsView.hideProgressOnStart) {
            findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d("NotesDetailsViewKt", "shouldOverrideUrlLoading2 url ::" + request!!.url)
        val url = request.url.toString()
        // tel: links open the dialer; isActivityPerformed records that the screen launched another
        // activity, and returning true keeps the WebView from loading the link.
        if (url.startsWith("tel:")) {
            findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            notesDetailsView.isActivityPerformed = true
            notesDetailsView.startActivity(intent)
            return true
        } else if (url.startsWith("mailto:")) {
            findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            // Takes the address between the first colon and the first question mark, or up to the
            // end if there is none: "mailto:a%40b.com?subject=Hi" yields "a%40b.com", which then
            // goes through UrlUtils.urlDecode.
            val to = url.substring(url.indexOf(":") + 1, if (url.indexOf("?") != -1) url.indexOf("?") else url.length)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(to)))
            // The query is parsed only when "subject" or "body" appears anywhere in the URL; a key
            // missing from the map gives an empty extra.
            if (url.contains("subject") || url.contains("body")) {
                val map = Utility.getURLQueryMap(url)
                intent.putExtra(Intent.EXTRA_SUBJECT, if (map["subject"] != null) UrlUtils.urlDecode(map["subject"]) else "")
                intent.putExtra(Intent.EXTRA_TEXT, if (map["body"] != null) UrlUtils.urlDecode(map["body"]) else "")
            }
            notesDetailsView.isActivityPerformed = true
            notesDetailsView.startActivity(intent)
            return true
        }
        // Returning false lets the WebView load the note URL itself.
        if (url.equals(notesDetailsView.noteUrl, ignoreCase = true)) {
            return false
        }
        findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
        // Editor mode is handled in place by disabling pull-to-refresh and collapsing the app bar
        // with animation, while every other URL goes to the link handler; both paths return true
        // so the WebView does not load them.
        if (!url.equals(
                "exampleapp://editor_mode", ignoreCase = true)) {
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            LinkifyWithMangoApps(notesDetailsView.instance.get() as Context, viewIntent).handleLinkifyText()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, true)
        }
        return true
    }

    /**
     * Returns false for every URL, so the WebView starts loading it and onPageStarted decides
     * whether it stays.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        logDConcatTwo("shouldOverrideUrlLoading1 url ::", url, "NotesDetailsViewKt")
        return false
    }
}
