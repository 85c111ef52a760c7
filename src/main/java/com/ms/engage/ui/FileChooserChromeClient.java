/*
 * Lets pages in the in-app web view pick files: it checks storage and then camera permission,
 * keeps the page's callback on the owning activity, and starts a chooser offering any openable
 * file plus a camera capture into a temp file. The chooser's result returns to the owner under
 * request code 2234, with the photo's location left in owner.mediaPath. Exceeded web database
 * quotas are raised to double the estimated size.
 */
package com.ms.engage.ui;

import app.text.CommonHelpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;

import java.io.File;

class FileChooserChromeClient extends WebChromeClient {

    final MAWebView.LoadWebViewTask webViewHolder;

    FileChooserChromeClient(MAWebView.LoadWebViewTask webViewHolder) {
        this.webViewHolder = webViewHolder;
        new Intent(Intent.ACTION_GET_CONTENT);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        //increase for 2X  current estimated size
        long newQuota = estimatedSize * 2;
        // For example, an estimated size of 5 MB becomes a 10 MB quota, whatever currentQuota was.
        quotaUpdater.updateQuota(newQuota);

    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean camPermission;
        boolean storagePermission;
        storagePermission = PermissionUtil.checkStoragePermission(MAWebView._instance.get());
        // A missing permission is requested and false returned, so the callback is not stored for
        // this attempt; the camera check below works the same way.
        if (!storagePermission) {
            PermissionUtil.askStorageStatePermission(MAWebView._instance.get());
            return false;
        }

        camPermission = PermissionUtil.checkCameraPermission(MAWebView._instance.get());

        if (!camPermission) {
            PermissionUtil.askCameraStatePermission(MAWebView._instance.get());
            return false;
        }

        // Double check that we don't have any existing callbacks
        if (webViewHolder.owner.uploadCallbacks != null) {
            // Answering the old callback with null cancels it, so a page still waiting on an
            // earlier picker is released before the new callback takes its place.
            webViewHolder.owner.uploadCallbacks.onReceiveValue(null);
        }
        webViewHolder.owner.uploadCallbacks = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(webViewHolder.owner.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The photo goes in the temp docs folder as IMG_ followed by the current time in
                // milliseconds; if building the path throws, no file is set.
                photoFile = new File(FileUtility.getTempDocsFolder(MAWebView._instance.get()),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                takePictureIntent.putExtra("PhotoPath", webViewHolder.owner.mediaPath);
            } catch (Exception ignored) {}

            // Without a file the camera intent is dropped, and the chooser then offers only file
            // selection.
            if (photoFile != null) {
                webViewHolder.owner.mediaPath = CommonHelpers.newBuilderFromString("file:")
                        .append(photoFile.getAbsolutePath()).toString();
                // mediaPath holds the same file as EXTRA_OUTPUT, as a file: URI string, so the
                // owner can locate the image the camera app writes.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        webViewHolder.owner.isActivityPerformed = true;
        webViewHolder.owner.startActivityForResult(chooserIntent, 2234);
        return true;
    }
}
