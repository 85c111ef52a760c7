/*
 * Starts video recording on the CameraActivity it was built with and switches that activity's
 * controls into recording mode. run() stops audio playback and locks the screen to its current
 * orientation. It then starts the activity's media recorder and hides the camera-switch, flash and
 * cancel controls. Finally it saves the bounds of the passed view as the activity's preview
 * rectangle. If any step throws, the catch block rolls back: the recording flag is cleared, the
 * recorder released, orientation handed back to the sensor and a short toast shown.
 */
package com.ms.engage.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.service.AudioExoService;

class CameraFullscreenRunnable implements Runnable {
    final CameraActivity activity;
    final View view;

    @Override
    public void run() {

        try {
            // The recorder was prepared by CameraActivity (prepare()) before this runs; start() is
            // further down.
            // Playing audio is stopped before recording starts.
            AudioExoService.Companion.stopPlaying(activity._instance.get());
            int orientation = activity.getResources().getConfiguration().orientation; // 1 for portrait and 2 for landscape mode
            // Locks the orientation to the one the device is in now, so the screen does not rotate
            // during recording. In portrait the top layout stays visible; in landscape it is
            // hidden.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.
                        SCREEN_ORIENTATION_PORTRAIT);
                activity.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
            } else {
                // Releases up to JELLY_BEAN_MR1 lock to plain landscape, while later ones use
                // USER_LANDSCAPE, which still permits either landscape side.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
                activity.findViewById(R.id.top_layout).setVisibility(View.GONE);
            }
            // isRecording is set only after start() returns, so a start() that throws leaves the
            // flag false and goes straight to the rollback below.
            activity.mediaRecorder.start();
            activity.isRecording = true;
            activity.switchCameraButton.setClickable(false);
            activity.switchCameraButton.setVisibility(View.GONE);
            activity.recordingLayout.setVisibility(View.VISIBLE);
            activity.flashButton.setVisibility(View.GONE);
            activity.captureButton.setImageResource(R.drawable.start_record);
            activity.cancelButton.setVisibility(View.GONE);
            activity.previewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } catch (final Exception ex) {
            ex.printStackTrace();
            activity.isRecording = false;
            activity.releaseRecorder();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            Toast.makeText(activity, "Unable to start recording", Toast.LENGTH_SHORT).show();
        }
    }

    CameraFullscreenRunnable(CameraActivity cameraActivity, View view) {
        this.activity = cameraActivity;
        this.view = view;
    }
}
