/*
 * Handles download-complete broadcasts for an app upgrade. It reloads the tracked download ID from
 * preferences, queries DownloadManager for that single download, and, if the download succeeded,
 * opens the package installer on the APK. The APK is passed through a FileProvider content URI. An
 * ID of zero means no download is tracked, and nothing happens.
 */
package com.ms.engage.callback;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;

import java.io.File;

public class AppUpgradeDownloadReceiver extends BroadcastReceiver {
    /**
     * This value is static, so all instances share it. It is also the fallback for the preference
     * lookup, so it keeps the last value loaded.
     */
    public static Long downloadID = 0L;
    public AppUpgradeDownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AppUpgradeDownload", "onReceive: download");
        // If the "download_url" key is absent, the current static value stays in place. Starting
        // from 0L, that means nothing is done.
        downloadID = PulsePreferencesUtility.INSTANCE.get(context).getLong("download_url",downloadID);
        if(downloadID != 0) {
            if (intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadID);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = downloadManager.query(query);
                // An empty cursor, meaning the ID is unknown, skips straight to the close check
                // below.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Any status other than successful, such as failed or pending, falls through
                    // without starting an install.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // On the success path the cursor is closed here, after the URI has been
                        // read.
                        c.close();
                        try {
                            // The local URI is parsed to a filesystem path. FileProvider then
                            // wraps that path as a content URI, using the authority from the
                            // string resource.
                            File file = new File(Uri.parse(uriString).getPath());
                            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            // NEW_TASK is needed because the activity is started from a receiver
                            // context rather than from an activity.
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The read grant lets the installer open the content URI that points
                            // at the APK.
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkURI = FileProvider.getUriForFile(
                                    context,
                                    context.getString(R.string.str_file_provider_name),
                                    file);
                            install.setDataAndType(apkURI,"application/vnd.android.package-archive");
                            context.startActivity(install);
                        }
                        catch (Exception e) {
                            // Any failure while building the URI or starting the installer is only
                            // printed, and no install happens.
                            e.printStackTrace();
                        }
                    }
                }
                // This closes the cursor on the paths that skipped the earlier close. The isClosed
                // check prevents a second close on the success path.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
    }
}
