package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera's live picture on the screen's surface view: it follows the surface's life
 * (once {@link #addCallback()} is called) and keeps the camera previewing onto it. It also sets the
 * camera's flash mode. It is added to the camera frame of the screen as a placeholder view of its
 * own; the picture itself is drawn by the given surface view.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private final SurfaceView surfaceView;
    private Camera camera;
    private int displayOrientation = 0;
    private boolean surfaceReady = false;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
    }

    /** The holder of the surface the camera draws on. */
    public SurfaceHolder getHolder() {
        return surfaceView != null ? surfaceView.getHolder() : null;
    }

    /** Starts following the surface's creation, changes and destruction. */
    public void addCallback() {
        SurfaceHolder holder = getHolder();
        if (holder != null) {
            holder.addCallback(this);
            surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        }
    }

    public void removeCallback() {
        SurfaceHolder holder = getHolder();
        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    /** Connects the opened camera, turned by orientation degrees, and starts its preview. */
    public void setCamera(Camera camera, Activity activity, int orientation) {
        setCamera(camera, activity, orientation, true);
    }

    /**
     * Connects the opened camera, turned by orientation degrees; with startPreview unset the
     * caller starts the preview itself.
     */
    public void setCamera(Camera camera, Activity activity, int orientation, boolean startPreview) {
        this.camera = camera;
        this.displayOrientation = orientation;
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(orientation);
            if (startPreview && surfaceReady) {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "setCamera: " + e.getMessage());
        }
    }

    /**
     * Switches to another opened camera (front and back): it previews onto the surface at once.
     * The caller has released the camera used before.
     */
    public void refreshCamera(Camera camera, Activity activity, int orientation) {
        this.camera = camera;
        this.displayOrientation = orientation;
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(orientation);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "refreshCamera: " + e.getMessage());
        }
    }

    /** Sets the flash mode (a Camera.Parameters.FLASH_MODE_* value) when the camera supports it. */
    public void resetCameraParams(String flashMode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "resetCameraParams: " + e.getMessage());
        }
    }

    /** Whether the connected camera has a flash that can be switched on. */
    public boolean hasFlash() {
        if (camera == null) {
            return false;
        }
        try {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
                    || modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "surfaceCreated: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
            // The preview was not running.
        }
        try {
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "surfaceChanged: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "surfaceDestroyed: " + e.getMessage());
            }
        }
    }
}
