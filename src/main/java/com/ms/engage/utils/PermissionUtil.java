/*
 * Checks and requests Android runtime permissions for storage, camera, microphone and video
 * recording, and offers the app's settings page for a permission refused for good. Every check
 * goes through hasAll, which reports true only when each listed permission is granted. Every
 * request goes through ask, which passes the list to ActivityCompat with PERMISSION_REQUEST_CODE
 * unless the caller gives another code. The answer comes back in the activity's
 * onRequestPermissionsResult, so callers match the code there.
 */
package com.ms.engage.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * Runtime permission checks and requests. Requests use request code 1000 unless the caller
 * passes another; the screens handle the answer in onRequestPermissionsResult.
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";
    /**
     * Screens compare the code in onRequestPermissionsResult against this value to recognise a
     * request made without its own code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1000;

    // Reading and writing shared storage needs no permission from Android 10 on.
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new String[0];
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean hasAll(Context context, String... permissions) {
        // A null context counts as not granted, so callers go on to ask instead of failing.
        if (context == null)
            return false;
        // An empty list, which storagePermissions returns from Android 10 on, skips the loop and
        // reports true. For example, on API 29 checkStoragePermission returns true without asking
        // the system.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private static void ask(Activity activity, int requestCode, String... permissions) {
        // A null activity is ignored, and no request is made.
        if (activity == null)
            return;
        Log.d(TAG, "ask() :: " + java.util.Arrays.toString(permissions) + " requestCode " + requestCode);
        // An empty list is never sent, so on Android 10 and later askStorageStatePermission makes
        // no request and no result callback follows from it.
        if (permissions.length > 0)
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean checkStoragePermission(Context context) {
        return hasAll(context, storagePermissions());
    }

    public static void askStorageStatePermission(Activity activity) {
        askStorageStatePermission(activity, PERMISSION_REQUEST_CODE);
    }

    public static void askStorageStatePermission(Activity activity, int requestCode) {
        ask(activity, requestCode, storagePermissions());
    }

    public static boolean checkCameraPermission(Context context) {
        return hasAll(context, Manifest.permission.CAMERA);
    }

    public static void askCameraStatePermission(Activity activity) {
        askCameraStatePermission(activity, PERMISSION_REQUEST_CODE);
    }

    public static void askCameraStatePermission(Activity activity, int requestCode) {
        ask(activity, requestCode, Manifest.permission.CAMERA);
    }

    public static boolean checkAudioPermission(Context context) {
        return hasAll(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void askAudioPermission(Activity activity) {
        ask(activity, PERMISSION_REQUEST_CODE, Manifest.permission.RECORD_AUDIO);
    }

    // Recording a video needs both the camera and the microphone.
    public static boolean checkVideoPermission(Context context) {
        // One missing permission makes the whole check false.
        return hasAll(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static void askVideoPermission(Activity activity) {
        // Both permissions go out in one request under the shared code, so the result holds an
        // entry for each.
        ask(activity, PERMISSION_REQUEST_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * For a permission the user refused for good: offers the app's system settings page, where it
     * can still be granted. With finishOnCancel the activity closes when the user declines.
     */
    public static void showPermissionDialogSetting(final Activity activity, String permission, final boolean finishOnCancel) {
        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing())
            return;
        Log.d(TAG, "showPermissionDialogSetting() :: " + permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(activity.getString(R.string.permission));
        // The permission argument is shown as the message text exactly as given.
        builder.setMessage(permission);
        builder.setPositiveButton(activity.getString(R.string.settings_str), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The package URI opens this app's own details page, where the refused permission
                // can still be turned on.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishOnCancel)
                    activity.finish();
            }
        });
        // With cancelling off, back presses and outside taps don't close the dialog, so the user
        // must choose a button, and finishOnCancel takes effect only through Cancel.
        builder.setCancelable(false);
        builder.show();
    }
}
