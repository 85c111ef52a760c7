/*
 * Handles downloads that start inside a web view by passing HTTPS links to the system
 * DownloadManager. Storage permission is checked first. Without it, the user is asked and this
 * download is dropped, so it has to be started again. URLs that do not start with "https" are
 * ignored. When no MIME type can be found from the server or the file extension, the URL is opened
 * with an ACTION_VIEW intent instead. After the download is queued, the screen either stops
 * loading or finishes, and it can return the download id as its result.
 */
package com.ms.engage.ui;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

class FileDownloadListener implements DownloadListener {
    final BaseWebView.WebViewLoadTask holder;

    FileDownloadListener(BaseWebView.WebViewLoadTask myDrive) {
        this.holder = myDrive;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {

        // Permission is only requested here; the current download request is not kept for after
        // the user answers.
        if (!PermissionUtil.checkStoragePermission(holder.webView.activityRef.get())) {
            PermissionUtil.askStorageStatePermission(holder.webView.activityRef.get());
            return;
        }

        if (url.startsWith("https")|| url.startsWith("https://")) {

            // A missing MIME type is guessed from the URL's extension, so a link ending in
            // "report.PDF" gives "pdf" after lowercasing and then "application/pdf".
            if (mimetype == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                if (extension != null) {
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
            if (mimetype != null) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Forwards the web view's cookies for this URL, so the DownloadManager request
                // carries the same session as the page.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                request.allowScanningByMediaScanner();
                request.setMimeType(mimetype);
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                try
                {
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                    // On Android 10 and later, double dots in the guessed name are collapsed, so
                    // "a..b.pdf" becomes "a.b.pdf".
                    if(fileName.contains("..") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        fileName = fileName.replace("..", ".");
                    }
                    // If building the name or setting the destination throws, the request keeps
                    // DownloadManager's default destination.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
                }
                catch(Exception e)
                {
                    // Ignored: the download goes ahead without an explicit destination.
                }

                request.setDescription(holder.webView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(holder.webView.activityRef.get())+ "...");
                MAToast.makeText(holder.webView.activityRef.get(), R.string.str_download_started, Toast.LENGTH_LONG);
                DownloadManager dm = (DownloadManager) holder.webView.getSystemService(Context.DOWNLOAD_SERVICE);
                boolean enqueueFailed = false;
                if (dm != null) {
                    try {
                        // The id returned by enqueue is kept in timestamp and is the value sent
                        // back as the "id" extra in the share case below.
                        holder.webView.timestamp = dm.enqueue(request);
                    } catch (Exception e) {
                        enqueueFailed = true;
                        MAToast.makeText(holder.webView.activityRef.get(), "Download failed.", Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }
                }

                // In the team-health build the screen stays open and only page loading stops; in
                // other builds the screen closes.
                if(holder.webView.getResources().getBoolean(R.bool.isTeamHealthApp)){
                    holder.webView.mWebView.stopLoading();
                }else {
                    // A result with the download id is set only for share downloads whose enqueue
                    // did not throw.
                    if (BaseWebView.isShareDownload && !enqueueFailed) {
                        Intent intent = new Intent();
                        intent.putExtra("id", holder.webView.timestamp);
                        holder.webView.setResult(AppCompatActivity.RESULT_OK, intent);
                    }

                    holder.webView.isActivityPerformed = true;
                    holder.webView.finish();
                }
            }else{
                // With no MIME type known, another app is asked to open the URL, and a failure
                // toast shows if no app can handle it.
                Uri fileUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
                try {
                    holder.webView.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MAToast.makeText(holder.webView.activityRef.get(), "Download failed.", Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            }
        }
    }
}
