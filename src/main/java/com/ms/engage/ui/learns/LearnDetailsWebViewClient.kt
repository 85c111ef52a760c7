/*
 * Routes navigation inside the course web view of LearnDetailsWebView. Phone and mail links launch
 * system intents, an exit marker closes the screen, and course URLs load in place. Any other URL
 * is stopped and handed to LinkifyWithMangoApps. onPageStarted repeats the out-of-course check for
 * pages that begin loading, and it and onPageFinished toggle the progress overlay and the
 * swipe-refresh spinner. The client keeps no state of its own; it reads and sets activity fields
 * such as courseUrl, isFromRefresh and isActivityPerformed.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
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
import com.ms.engage.R
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.NestedWebView
import com.ms.engage.widget.NestedWebViewForNote
import java.util.Locale

class LearnDetailsWebViewClient(private val activity: LearnDetailsWebView) : WebViewClient() {

	/**
	 * Older single-URL callback: returning false lets the WebView load every URL itself, with no
	 * routing.
	 */
	@SuppressLint("LogConditional")
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		Log.d("LearnDetailsWebView", "shouldOverrideUrlLoading1 url ::" + url)
		return false
	}

	@SuppressLint("LogConditional")
	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		// request is force-unwrapped, so a null request throws here.
		Log.d("LearnDetailsWebView", "shouldOverrideUrlLoading2 url ::" + request!!.getUrl())
		val url = request.getUrl().toString()
		// Loading stops before the dialer opens, and isActivityPerformed is set on the activity.
		if (url.startsWith("tel:")) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
			activity.isActivityPerformed = true
			activity.startActivity(intent)
			return true
		} else if (url.startsWith("mailto:")) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val to = url.substring(
					url.indexOf(":") + 1,
					if (url.indexOf("?") != -1) url.indexOf("?") else url.length)
			val intent = Intent(Intent.ACTION_SEND)
			intent.setType("message/rfc822")
			intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(to)))
			// This is a plain substring test on the whole URL; a missing subject or body key
			// becomes an empty extra.
			if (url.contains("subject") || url.contains("body")) {
				val map = Utility.getURLQueryMap(url)
				intent.putExtra(Intent.EXTRA_SUBJECT, if (map.get("subject") != null) UrlUtils.urlDecode(map.get("subject")) else "")
				intent.putExtra(Intent.EXTRA_TEXT, if (map.get("body") != null) UrlUtils.urlDecode(map.get("body")) else "")
			}
			activity.isActivityPerformed = true
			activity.startActivity(intent)
			return true
		} else if (url.contains("exit_scorm_activity", ignoreCase = true)) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			activity.closeActivity()
			return true
		} else if (url.equals(activity.courseUrl, ignoreCase = true)
				|| url.lowercase(Locale.getDefault()).contains("/learn/courses/")) {
			return false
		} else {
			// Every other link is stopped and sent to the app's link handler as ACTION_VIEW.
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
			LinkifyWithMangoApps(activity.instance.get(), intent).handleLinkifyText()
			return true
		}
	}

	@SuppressLint("LogConditional")
	override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
		Log.d("LearnDetailsWebView", "onPageStarted url ::" + url)
		// The overlay is not shown during a pull-to-refresh.
		if ((!activity.isFromRefresh)) {
			activity.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
		}
		// The course URL itself and any URL containing chapter_id load normally; other pages are
		// checked against the course path.
		if (!url.equals(activity.courseUrl, ignoreCase = true)) {
			if (!url!!.contains("chapter_id")) {
				if (!url.lowercase(Locale.getDefault()).contains("/learn/courses/")) {
					// Pages outside the course are handed to the app's link handler
					activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
					view!!.stopLoading()
					// When the screen was opened from the menu drawer, it closes before the
					// outside link is opened.
					if (((activity.intent != null) && activity.intent.hasExtra("from_menu_drawer"))) {
						activity.closeActivity()
					}
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
					LinkifyWithMangoApps(activity.instance.get(), intent).handleLinkifyText()
				} else if (url.endsWith("?finish=true", ignoreCase = true)) {
					activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
					activity.closeActivity()
				}
			} else {
				super.onPageStarted(view, url, favicon)
			}
		} else {
			super.onPageStarted(view, url, favicon)
		}
		// Page state is refreshed both at start and at finish.
		activity.refreshPageState()
	}

	override fun onPageFinished(view: WebView?, url: String?) {
		Log.d("LearnDetailsWebView", "onPageFinished")
		super.onPageFinished(view, url)
		// The overlay and spinner are cleared whether or not the load came from a refresh.
		activity.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
		activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		activity.updateHeaderBar()
		activity.refreshPageState()
	}
}
