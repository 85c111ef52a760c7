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

/**
 * Keeps course navigation inside the web view, hands dial, mail and outside links to other
 * handlers, and closes the activity on exit signals.
 */
class LearnDetailsWebViewClient(private val activity: LearnDetailsWebView) : WebViewClient() {

	@SuppressLint("LogConditional")
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		Log.d("LearnDetailsWebView", "shouldOverrideUrlLoading1 url ::" + url)
		// Returning false lets the web view load every URL that reaches this older overload
		// itself.
		return false
	}

	@SuppressLint("LogConditional")
	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		// Assumes a non-null request and throws if the framework passes none.
		Log.d("LearnDetailsWebView", "shouldOverrideUrlLoading2 url ::" + request!!.getUrl())
		val obj = request.getUrl().toString()
		if (obj.startsWith("tel:")) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val intent = Intent(Intent.ACTION_DIAL, Uri.parse(obj))
			// Flag is set before starting the external screen so the activity can tell it left on
			// purpose.
			activity.isActivityPerformed = true
			activity.startActivity(intent)
			return true
		} else if (obj.startsWith("mailto:")) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val substring = obj.substring(
					obj.indexOf(":") + 1,
					if (obj.indexOf("?") != -1) obj.indexOf("?") else obj.length)
			val intent2 = Intent(Intent.ACTION_SEND)
			intent2.setType("message/rfc822")
			intent2.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(substring)))
			// Subject and body extras are added only when either word appears, and each defaults
			// to empty when absent.
			if (obj.contains("subject") || obj.contains("body")) {
				val hashMap = Utility.getURLQueryMap(obj)
				intent2.putExtra(Intent.EXTRA_SUBJECT, if (hashMap.get("subject") != null) UrlUtils.urlDecode(hashMap.get("subject")) else "")
				intent2.putExtra(Intent.EXTRA_TEXT, if (hashMap.get("body") != null) UrlUtils.urlDecode(hashMap.get("body")) else "")
			}
			activity.isActivityPerformed = true
			activity.startActivity(intent2)
			return true
		} else if (obj.contains("exit_scorm_activity", ignoreCase = true)) {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			activity.closeActivity()
			return true
		} else if (obj.equals(activity.courseUrl, ignoreCase = true)
				|| obj.lowercase(Locale.getDefault()).contains("/learn/courses/")) {
			return false
		} else {
			activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
			val intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(obj))
			LinkifyWithMangoApps(activity.instance.get(), intent1).handleLinkifyText()
			return true
		}
	}

	@SuppressLint("LogConditional")
	override fun onPageStarted(view: WebView?, str: String?, bitmap: Bitmap?) {
		Log.d("LearnDetailsWebView", "onPageStarted url ::" + str)
		// A pull-to-refresh already shows its own spinner, so the overlay is skipped then.
		if ((!activity.isFromRefresh)) {
			activity.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
		}
		if (!str.equals(activity.courseUrl, ignoreCase = true)) {
			if (!str!!.contains("chapter_id")) {
				if (!str.lowercase(Locale.getDefault()).contains("/learn/courses/")) {
					// Pages outside the course are handed to the app's link handler
					activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
					view!!.stopLoading()
					// When opened from the menu drawer, the activity closes before the outside
					// link is handed on.
					if (((activity.intent != null) && activity.intent.hasExtra("from_menu_drawer"))) {
						activity.closeActivity()
					}
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(str))
					LinkifyWithMangoApps(activity.instance.get(), intent).handleLinkifyText()
				} else if (str.endsWith("?finish=true", ignoreCase = true)) {
					activity.findViewById<NestedWebView>(R.id.learnCourseWebView).stopLoading()
					activity.closeActivity()
				}
			} else {
				super.onPageStarted(view, str, bitmap)
			}
		} else {
			super.onPageStarted(view, str, bitmap)
		}
		activity.refreshPageState()
	}

	override fun onPageFinished(view: WebView?, s: String?) {
		Log.d("LearnDetailsWebView", "onPageFinished")
		super.onPageFinished(view, s)
		activity.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
		activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		activity.updateHeaderBar()
		activity.refreshPageState()
	}
}
