/*
 * Handles file downloads started inside the course web view. Without storage permission it asks
 * for it and stops. An https URL is queued with the system DownloadManager, carrying the web
 * view's cookies, a resolved MIME type and a file name in the Downloads folder. Any other URL is
 * handed to another app through a view intent. Afterwards the web view stops loading.
 */
package com.ms.engage.ui.learns

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebView
import java.util.Locale

/**
 * Anonymous DownloadListener extracted from LearnDetailsWebView.
 */
internal class LearnWebViewDownloadListener(
    private val webView: LearnDetailsWebView
) : DownloadListener {
    override fun onDownloadStart(
        url: String, userAgent: String?, contentDisposition: String?,
        mimeType: String?, contentLength: Long
    ) {
        var mimeType = mimeType
        // The method returns right after asking, so nothing here retries the download once
        // permission is granted.
        if (!PermissionUtil.checkStoragePermission(webView.instance.get())) {
            PermissionUtil.askStorageStatePermission(webView.instance.get() as BaseActivity?)
            return
        }

        if (url.startsWith("https") || url.startsWith("https://")) {
            // guess the mime type from the file extension
            if (mimeType == null) {
                val fileExtension =
                    MimeTypeMap.getFileExtensionFromUrl(url)
                if (fileExtension != null)
                    mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
            }
            // With no MIME type the method returns here, so the web view is not stopped below
            // either.
            if (mimeType == null)
            // can't figure out the mimetype
                return

            val request =
                DownloadManager.Request(Uri.parse(url))

            // The request carries the same cookies the web view holds for this URL.
            val cookies = CookieManager.getInstance().getCookie(url)
            request.addRequestHeader("Cookie", cookies)

            request.allowScanningByMediaScanner()
            request.setMimeType(mimeType)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // If the destination cannot be set, the exception is swallowed and the request is
            // still enqueued.
            try {
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimeType)
                )
            } catch (ignored: Exception) {
            }
            request.setDescription(
                webView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                    webView.instance.get()
                ) + "..."
            )
            MAToast.makeText(
                webView.instance.get(),
                R.string.str_download_started,
                Toast.LENGTH_LONG
            )
            val dm = webView.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            webView.startActivity(intent)
        }

        // This runs after both branches, but not after the early returns.
        val pView = webView.findViewById<NestedWebView>(R.id.learnCourseWebView)
        pView.stopLoading()
    }
}
