/*
 * Handles the browser-side callbacks for the same web screen as BaseWebViewClient. Load progress
 * drives the progress bar and the swipe refresh, storage quota requests are granted, and file
 * inputs get a chooser that offers a file picker plus a camera capture. The page's upload callback
 * is kept in mUploadMessageArray and the planned photo location in pendingCaptureUri, both on the
 * shared webView while the chooser is open.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;

import java.io.File;

class WebViewChromeClient extends WebChromeClient
{
	final BaseWebView.WebViewLoadTask webViewHolder;
    WebViewChromeClient(BaseWebView.WebViewLoadTask loadTask)
    {
        webViewHolder = loadTask;
        new Intent(Intent.ACTION_GET_CONTENT);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        // Grants twice the estimated size, e.g. an estimate of 5 MB raises the quota to 10 MB.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        webViewHolder.webView.progressBar.setProgress(newProgress);

        // At 100 the bar hides and the swipe-refresh spinner stops.
        if (newProgress == 100)
        {
            webViewHolder.webView.progressBar.setVisibility(View.GONE);
            webViewHolder.webView.mSwipeView.setRefreshing(false);
        }

    }
    @Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // If storage or camera permission is missing, it is requested and false is returned,
        // telling the WebView this callback will not be used for this request.
        if(!PermissionUtil.checkStoragePermission(webViewHolder.webView.activityRef.get()))
        {
            PermissionUtil.askStorageStatePermission((BaseActivity) webViewHolder.webView.activityRef.get());
            return false;
        }

        if(!PermissionUtil.checkCameraPermission(webViewHolder.webView.activityRef.get()))
        {
            PermissionUtil.askCameraStatePermission((BaseActivity) webViewHolder.webView.activityRef.get());
            return false;
        }
        // Cancel any pending callback before storing the new one
        ValueCallback<Uri[]> previousCallback = webViewHolder.webView.mUploadMessageArray;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        webViewHolder.webView.mUploadMessageArray = filePathCallback;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(webViewHolder.webView.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The photo file, in the temp docs folder, is named after the current time in
                // milliseconds; if building it throws, the camera intent is dropped.
                photoFile = new File(FileUtility.getTempDocsFolder((Activity) webViewHolder.webView.activityRef.get()), "IMG_"
                        + System.currentTimeMillis() + ".jpg");
                takePictureIntent.putExtra("PhotoPath", webViewHolder.webView.pendingCaptureUri);
            } catch (Exception ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A file: URI of the photo path, the same file the capture writes to through
                // EXTRA_OUTPUT.
                webViewHolder.webView.pendingCaptureUri = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later allow picking several files, which fits the Uri[] callback.
            contentSelectionIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }

        Intent[] intentArray ;
        if(takePictureIntent != null){
            intentArray = new Intent[]{takePictureIntent};
        }else {
            intentArray = new Intent[0];
        }

        // The file picker is the chooser's main intent, and the camera intent, when kept, is added
        // as an extra option.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        webViewHolder.webView.isActivityPerformed = true;
        // The chooser result comes back to the activity under FILECHOOSER_REQUESTCODE, which must match
        // its result handler.
        webViewHolder.webView.startActivityForResult(chooserIntent, BaseWebView.FILECHOOSER_REQUESTCODE);

        return true;
    }
}
