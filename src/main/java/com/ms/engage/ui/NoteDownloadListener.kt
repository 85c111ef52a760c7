/*
 * Handles downloads started from the notes web view. Without storage permission, it requests
 * permission and stops. A URL beginning with https is queued with the system DownloadManager,
 * carrying the page's cookies, a mime type (given or guessed from the extension), a Downloads
 * destination and a completion notification. Any other URL is handed to an app that handles
 * ACTION_VIEW. Apart from the early returns, the web view's loading is stopped at the end.
 */
package com.ms.engage.ui

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebViewForNote
import java.util.Locale

internal class NoteDownloadListener(private val notesDetailsView: NotesDetailsViewKt) : DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {

        // Nothing is downloaded on this call, and the permission request is its only effect.
        if (!PermissionUtil.checkStoragePermission(notesDetailsView.getInstance().get())) {
            PermissionUtil.askStorageStatePermission(notesDetailsView.getInstance().get())
            return
        }

        if (url.startsWith("https") || url.startsWith("https://")) {
            var mimetype = mimetype

            //If the URL is not directly providing the mime type, we'll try to guess it from url
            if (mimetype == null) {
                // The extension is lowercased before lookup, so "PDF" and "pdf" resolve to the
                // same type.
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                if (extension != null) {
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                }
            }

            // If neither the server nor the extension yields a type, the download is dropped
            // silently and loading is not stopped.
            if (mimetype == null)
                return
            val request = DownloadManager.Request(Uri.parse(url))
            val cookieManager = CookieManager.getInstance()
            // Sends the web view's cookies for this URL so the download manager's separate request
            // carries the same session.
            val cookie = cookieManager.getCookie(url)
            request.addRequestHeader("Cookie", cookie)
            request.allowScanningByMediaScanner()
            request.setMimeType(mimetype)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // If the destination cannot be set, the exception is swallowed and the request is
            // still enqueued without it.
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
            } catch (ignored: Exception) {
                //ignore
            }
            request.setDescription(notesDetailsView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(notesDetailsView.getInstance().get()) + "...")
            MAToast.makeText(notesDetailsView.getInstance().get(), R.string.str_download_started, Toast.LENGTH_LONG)
            val dm = notesDetailsView.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
        } else {
            // If no installed app can handle the link, the intent is dropped without notice.
            val open_link_intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                notesDetailsView.startActivity(open_link_intent)
            } catch (ignored: ActivityNotFoundException) {
                //No installed app can open this link
            }
        }
        (notesDetailsView.findViewById<View>(R.id.webView) as NestedWebViewForNote).stopLoading()
    }
}
