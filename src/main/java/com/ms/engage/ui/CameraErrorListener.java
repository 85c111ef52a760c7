package com.ms.engage.ui;

import android.hardware.Camera;
import android.util.Log;

class CameraErrorListener implements android.hardware.Camera.ErrorCallback {
    final CameraActivity activity;
    final int cameraId;
    CameraErrorListener(CameraActivity activity, int cameraId) {
        this.activity = activity;
        this.cameraId =cameraId;
    }

    @Override
    public void onError(int error, android.hardware.Camera camera) {
        // On any camera error the camera is released and reopened on the same id. If open throws,
        // activity.camera is cleared so the released instance is not used again.
        activity.camera.release();
        try {
            activity.camera = android.hardware.Camera.open(cameraId);
        } catch (Exception e) {
            activity.camera = null;
            Log.e("CameraActivity", "reopen camera failed", e);
        }
        Log.d("CameraActivity", "error camera");
    }
}
