/*
 * Runs a full-screen capture screen that takes photos or records MPEG-4 video with the
 * android.hardware.Camera API and hands each result to AttachmentPreviewActivity. callOnCreate
 * builds the views, callOnStart opens the camera and sizes the preview, and onClick drives
 * capture. A photo tap goes through autofocus, takePicture and the picture callback; a video tap
 * starts a MediaRecorder that finishRecording later saves or restoreRecentModels discards. Each
 * captured file becomes a CustomGalleryItem in capturedItems, which openGalleryPicker sends to the
 * preview screen and onActivityResult receives back. Most listeners are registered through the
 * weak _instance reference, so it must be set before callOnCreate runs.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.OnSwipeTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends EngageBaseActivity implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {


    /**
     * The open camera, or null while released; storeRecentModels, handleBackKey and the camera
     * switch release it and set it back to null, and callOnStart only opens a new one when it is
     * null.
     */
    Camera camera;
    /**
     * Static, so it outlives this activity; launchCameraCapture and canShowPrompts overwrite it
     * with the id they find and return its old value when no camera of the wanted facing exists,
     * which is -1 before any match.
     */
    private static int cameraId = -1;

    private TextView photoModeText;
    private TextView videoModeText;
    private TextView firstModeText;

    /**
     * Chooses which facing callOnStart opens; the two lookup methods set it to match the camera
     * they found, and it is saved and restored under the cameraFront key.
     */
    private boolean useFrontCamera = false;
    private CameraPreview cameraPreview;
    private RelativeLayout captureLayout;
    ImageView captureButton;
    LinearLayout recordingLayout;
    MediaRecorder mediaRecorder;

    /**
     * Every listener and helper call receives this activity through this reference, so
     * callOnCreate and callOnStart need it set first; onCreate and onServiceStartCompleted set it.
     */
    protected WeakReference<CameraActivity> _instance;

    boolean isRecording = false;
    /**
     * Static, with 1 meaning photo and VIDEO_MODE meaning video; onCreate resets it from the mode
     * extra, and a saved instance state overrides that.
     */
    private static int captureMode = 1;//Photo Mode - Default
    ImageView switchCameraButton;
    ImageView flashButton;
    /**
     * Follows capturedItems.size() on most paths; restoreRecentModels compares it with 10 to
     * decide whether capture stays enabled.
     */
    private int capturedCount = 0;
    private String outputFilePath = "";

    private String lastMimeType = "";
    private String lastUri = "";
    private String conversationId = null;

    public static final int VIDEO_MODE = 2;
    /**
     * Items captured in this session, in display order: in compose mode new items go to the front,
     * otherwise to the end. The list is sent to the preview screen and saved in instance state.
     */
    private ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    /**
     * Copy of the list last returned by the preview screen with result 2012; the back key and the
     * cancel button reopen the preview with it while fromAttachment is true.
     */
    private ArrayList<CustomGalleryItem> tempItems = new ArrayList<>();
    Rect previewRect;

    long lastEventTime;
    /**
     * Orientation seen when callOnCreate last ran; switchToPhotoMode and onSaveInstanceState
     * compare against it.
     */
    private int initialOrientation;
    /**
     * Set from the fromCompose extra; it decides whether new items are prepended and whether the
     * camera is released in onPause or in onStop.
     */
    private boolean composeMode;
    private boolean fromMediaUpload;
    private boolean fromCameraIntent;
    private boolean tooltipVisible;
    private int cameraOrientation = 0;
    OnSwipeTouchListener swipeListener;
    private boolean fromAttachment = false;
    private int previousCount = 0;
    private boolean audioPermissionRequested;
    private String defaultMessage = "";
    /**
     * Video size later passed to MediaRecorder.setVideoSize; callOnStart replaces both with the
     * supported size chosen for its target.
     */
    int previewWidth = 0;
    int previewHeight = 0;
    TextView cancelButton;
    Chronometer recordingTimer;
    ImageView recordingImage;

    private int flashMode = 0; /* Default Auto Flash - [O - Auto Flash][1 - On Flash][2 - Off Flash] */

    private HorizontalScrollView attachmentScrollView;

    /**
     * Inflates the layout and wires the controls to _instance, adding a CameraPreview to the frame
     * without opening the camera, which callOnStart does. It runs from onCreate,
     * onServiceStartCompleted and after a granted permission, and each run calls setContentView
     * again, replacing every view and the fields that point to them.
     */
    protected void callOnCreate() {
        initialOrientation = this.getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_camera);
        captureButton = (ImageView) findViewById(R.id.capture_btn);
        // captureButton must be looked up before showCaptureIcon, which sets its image.
        showCaptureIcon();
        captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
        captureLayout.setOnClickListener(_instance.get());
        switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        flashButton = (ImageView) findViewById(R.id.flash_image);
        // The tag holds the flash index as an Integer; the flash_image branch of onClick reads it
        // to choose the next mode, so it must start equal to flashMode.
        flashButton.setTag(flashMode);
        flashButton.setOnClickListener(_instance.get());
        recordingLayout = (LinearLayout) findViewById(R.id.recording_layout);
        recordingImage = (ImageView) findViewById(R.id.recording_img);
        recordingTimer = (Chronometer) findViewById(R.id.recording_time);

        recordingLayout.setVisibility(View.GONE);
        attachmentScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(_instance.get());
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
        cameraPreview = new CameraPreview(_instance.get(), (SurfaceView) findViewById(R.id.camera_view));
        final FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_frame);
        previewLayout.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);
        switchCameraButton.setOnClickListener(this);
        switchCameraButton.setClickable(true);
        flashButton.setClickable(true);
        findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
        firstModeText = (TextView) findViewById(R.id.text_1);
        photoModeText = (TextView) findViewById(R.id.text_2);
        videoModeText = (TextView) findViewById(R.id.text_3);
    }

    /**
     * Refreshes the mode UI and, when camera permission is held, rebuilds the preview, opens the
     * camera for the chosen facing, picks a video size and applies the stored flash mode. Without
     * permission it only asks for it, and onRequestPermissionsResult reruns callOnCreate and
     * callOnStart once granted.
     */
    private void callOnStart() {
        // finish only schedules the close, so the rest of this method still runs after the toast.
        if (!Utility.hasCamera(_instance.get())) {
            MAToast.makeText(_instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
            finish();
        }
        tooltipVisible = Utility.isToolTipVisible(_instance.get());
        // The stored captureMode decides which mode UI is shown, so a screen recreated in video
        // mode reopens in video mode.
        if (captureMode == VIDEO_MODE) {
            switchToVideoMode();
        } else {
            switchToPhotoMode();
        }

        // A new swipe listener is built on each start and kept in swipeListener so the capture and
        // recording paths can detach and later reattach it.
        swipeListener = new CameraSwipeListener(this, _instance.get());
        findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);

        if (PermissionUtil.checkCameraPermission(_instance.get())) {
            // A fresh CameraPreview replaces the current one on every start, so the one created in
            // callOnCreate is no longer the one this field refers to.
            FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_frame);
            if (cameraPreview != null) {
                cameraPreview.removeCallback();
                previewLayout.removeView(cameraPreview);
            }
            cameraPreview = new CameraPreview(_instance.get(), (SurfaceView) findViewById(R.id.camera_view));
            previewLayout.addView(cameraPreview);
            cameraPreview.setKeepScreenOn(true);
            cameraPreview.addCallback();
            try {
                int cameraOpenId;
                if (useFrontCamera) {

                    // canShowPrompts returns the first front-facing camera and launchCameraCapture
                    // the first back-facing one; both return the static cameraId.
                    cameraOpenId = canShowPrompts();
                } else {
                    cameraOpenId = launchCameraCapture();
                }
                // A camera released in onPause, onStop or handleBackKey is null here, so a fresh
                // one is opened and given an error callback for its id.
                if (camera == null) {
                    camera = Camera.open(cameraOpenId);
                    camera.setErrorCallback(new CameraErrorListener(this, cameraOpenId));
                }
                if (camera != null) {
                    cameraOrientation = Utility.setCameraDisplayOrientation(_instance.get(), cameraOpenId, camera);
                    cameraPreview.setCamera(camera, _instance.get(), cameraOrientation);
                    // getSupportedVideoSizes returns null on devices without separate video sizes,
                    // so the preview sizes are used there instead.
                    List<Camera.Size> localSizes = (camera.getParameters().getSupportedVideoSizes() != null) ? camera.getParameters().getSupportedVideoSizes() : camera.getParameters().getSupportedPreviewSizes();

                    // The target is 1920 by 720; the supported size that getOptimalPreviewSize
                    // picks replaces both fields and later becomes the recording size.
                    previewWidth = 1920;
                    previewHeight = 720;
                    Camera.Size optimalPreviewSize = Utility.getOptimalPreviewSize(localSizes, previewWidth, previewHeight);
                    previewWidth = optimalPreviewSize.width;
                    previewHeight = optimalPreviewSize.height;
                }
                // flashMode is reapplied here because the camera may have just been opened with
                // default parameters; the button image and the camera setting are kept in step.
                if (isFlashAvailable(_instance.get())) {
                    flashButton.setVisibility(View.VISIBLE);
                    if (flashMode == 0) {
                        flashButton.setImageResource(R.drawable.flash_auto);
                        cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_AUTO);
                    } else if (flashMode == 1) {
                        flashButton.setImageResource(R.drawable.flash_on);
                        cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_ON);
                    } else if (flashMode == 2) {
                        flashButton.setImageResource(R.drawable.flash_off);
                        cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_OFF);
                    }

                    // While a recording is running the flash button stays hidden even when flash
                    // exists.
                    if (isRecording) {
                        findViewById(R.id.flash_image).setVisibility(View.GONE);
                    }
                } else {
                    flashButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure opening or configuring the camera shows an error toast and leaves
                // through handleBackKey, which finishes the screen when not recording.
                e.printStackTrace();
                MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_SHORT);
                handleBackKey();
            }
        } else {
            //Request for camera permission
            PermissionUtil.askCameraStatePermission(_instance.get());
        }
    }

    /**
     * Walks the results in order: the first permission that still needs a rationale stops the walk
     * and makes the screen finish, the first one denied without rationale opens the settings
     * dialog and leaves the screen open, and only when every permission is granted does isGranted
     * end true. If audioPermissionRequested was set by a video tap, a grant switches to video mode
     * and replays the capture tap; otherwise it rebuilds the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        boolean isGranted = false;
        boolean isMessagePermission = false;

        // Only PERMISSION_REQUEST_CODE is inspected. For any other code, isGranted stays false and no
        // restart happens.
        boolean isRequestRationale = (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE);
        if (isRequestRationale) {
            for (int i = 0; i < permissions.length; i++) {
                // Always true inside the loop; it records that at least one permission came back,
                // which an empty array never does, so an empty result changes nothing.
                if (permissions.length > 0) {
                    isMessagePermission = true;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        isRequestRationale = true;
                        isGranted = false;
                        break;
                    } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        isRequestRationale = false;
                        isGranted = false;
                        PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], true);
                        break;
                    } else {
                        isRequestRationale = false;
                        isGranted = true;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isGranted) {
            if (audioPermissionRequested) {
                switchToVideoMode();
                this.onClick(findViewById(R.id.capture_layout));
            } else {
                callOnCreate();
                callOnStart();
            }
        } else if (isMessagePermission) {
            if (isRequestRationale) {
                // Marking the activity as performed before finishing lets the base class treat
                // this close as intended.
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * The camera only starts here once PushService reports running; otherwise
     * onServiceStartCompleted starts it later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PushService.isRunning) {
            callOnStart();
        }
    }

    /**
     * Flash counts as available only when the device reports the flash feature, a camera is open,
     * a preview exists and that preview reports flash support.
     */
    private boolean isFlashAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null && cameraPreview != null && cameraPreview.hasFlash();
    }

    /**
     * A recording in progress is stopped and its file deleted through restoreRecentModels before
     * any release. Outside compose mode the camera is released here; in compose mode onStop does
     * it instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecording) {
            if (discardDialog != null) discardDialog.dismiss();
            restoreRecentModels();
        }
        if (!composeMode) {
            storeRecentModels();
        }
    }

    /**
     * Detaches the preview callback, then stops the preview and releases the camera, setting it to
     * null so the next callOnStart opens a fresh one. Nothing is saved here.
     */
    private void storeRecentModels() {
        if (cameraPreview != null) {
            cameraPreview.removeCallback();

            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                Log.d("Camera", "release");
            }
        }
    }

    /**
     * Tells the media player the maximum duration (ms) or file size (bytes)
     * for this recording session has been reached.
     */
    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        // The two limit events keep the take: a toast names the limit that was hit and
        // finishRecording saves the file. Any other info code stops recording and discards the
        // file through restoreRecentModels.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                MAToast.makeText(_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
            } else {
                MAToast.makeText(_instance.get(), getString(R.string.reached_time_limit), Toast.LENGTH_LONG);
            }
            finishRecording();
        } else {
            restoreRecentModels();
        }

    }

    /**
     * Called when the media recorder reports an error while recording.
     */
    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        //Stop recording
        if (what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            // Codes other than the two limit values discard the recording; those two values save
            // it through finishRecording with the file size toast.
            restoreRecentModels();
        } else {
            MAToast.makeText(_instance.get(), getString(R.string.reached_file_size), Toast.LENGTH_LONG);
            finishRecording();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; it reopens the preview with tempItems when returning from
        // an attachment preview, otherwise it goes through handleBackKey.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromAttachment && tempItems.size() > 0) {
                openTempAttachmentPreview();
            } else {
                handleBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When idle it finishes with a downward transition and releases the camera. While recording it
     * only shows the discard dialog, whose yes button stops recording and calls this method again,
     * now taking the idle branch.
     */
    private void handleBackKey() {
        if (!isRecording) {
            isActivityPerformed = true;
            finish();
            if (camera != null) {
                camera.release();
                camera = null;
                Log.d("Camera", "release");
            }
            UiUtility.endActivityTransitionToBottom(_instance.get());
            fromAttachment = false;
        } else {
            discardDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), getString(R.string.discard), getString(R.string.stop_recording));
            discardDialog.show();
        }
    }

    /**
     * The discard dialog built in handleBackKey; onPause and both dialog buttons dismiss it.
     */
    AppCompatDialog discardDialog;

    /** Shows the recording timer and starts counting from the current elapsed time. */
    static void startRecordingTimer(CameraActivity activity) {
        activity.recordingTimer.setVisibility(View.VISIBLE);
        // elapsedRealtime is monotonic, so the start time handed to the tick listener is
        // unaffected by wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();
        activity.recordingTimer.setOnChronometerTickListener(new RecordingTickListener(activity, startTime));
        activity.recordingTimer.start();
    }

    /**
     * _instance is recreated only if the weak reference was cleared, since every listener is
     * registered through it; the screen is then rebuilt and the camera started.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference<>(this);
        }
        callOnCreate();
        callOnStart();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and callOnCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Must be set before callOnCreate, which registers it as a listener on many views.
        _instance = new WeakReference<>(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Clear attachment cache
        Cache.attachmentDrawable.clear();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            conversationId = extras.getString("convId", null);
            defaultMessage = extras.getString("defaultMessage", "");
            composeMode = extras.getBoolean("fromCompose", false);
            fromMediaUpload = extras.getBoolean("fromMediaUpload");
            fromCameraIntent = extras.getBoolean("isCamera");

            useFrontCamera = extras.getBoolean("cameraFront", false);
            // A mode extra other than VIDEO_MODE, or none at all, falls back to photo mode 1.
            if (extras.containsKey("mode")) {
                if (extras.getInt("mode") == VIDEO_MODE) {
                    captureMode = VIDEO_MODE;
                } else {
                    captureMode = 1;
                }
            } else {
                captureMode = 1;
            }
            // A saved state overrides the values just read from extras, so a recreated screen
            // keeps its lists, facing, mode and flash; these keys must match those written in
            // onSaveInstanceState.
            if (bundle != null) {
                //Restore
                capturedCount = bundle.getInt("count");
                previousCount = bundle.getInt("preCount");
                lastUri = bundle.getString("uri");
                lastMimeType = bundle.getString("mimeType");
                fromAttachment = bundle.getBoolean("fromAttachment");
                useFrontCamera = bundle.getBoolean("cameraFront");
                captureMode = bundle.getInt("current_mode");
                flashMode = bundle.getInt("flash_mode");
                capturedItems.clear();
                capturedItems.addAll((ArrayList<CustomGalleryItem>) bundle.getSerializable("captured_list"));
                tempItems.clear();
                tempItems.addAll((ArrayList<CustomGalleryItem>) bundle.getSerializable("temp_list"));
                // capturedCount is recomputed from the restored list and replaces the saved count
                // read above.
                capturedCount = capturedItems.size();
            }
            callOnCreate();
        } else {
            // With no extras the screen closes at once; handleBackKey takes the idle branch
            // because isRecording is still false.
            handleBackKey();
        }
    }


    /**
     * Stops recording without keeping the result, restores the idle controls and deletes the file
     * at outputFilePath. At exactly 10 captured items it disables capture and opens the preview
     * screen instead of re-enabling the controls.
     */
    private void restoreRecentModels() {
        if (mediaRecorder != null) {
            try {
                // Listeners are cleared first so stopping cannot call onInfo or onError again
                // while this method runs.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                recordingTimer.stop();
                // Hands screen orientation back to the sensor before the recorder stops.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
                // with a very short take; the catch absorbs it and finally always releases the
                // recorder.
                mediaRecorder.stop();
            } catch (Throwable stopException) {
                stopException.printStackTrace();
            } finally {
                releaseRecorder();
            }
        }
        isRecording = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        if (isFlashAvailable(_instance.get())) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        showCaptureIcon();
        // At exactly 10 captured items, capture is disabled and the picker opens. capturedCount
        // follows the size of capturedItems.
        if (capturedCount == 10) {
            switchCameraButton.setClickable(false);
            flashButton.setClickable(false);
            captureLayout.setOnTouchListener(null);
            findViewById(R.id.lyt_capture_outside).setVisibility(View.GONE);
            openGalleryPicker();
        } else {
            switchCameraButton.setClickable(true);
            flashButton.setClickable(true);
            findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
        }
        //Delete the File
        File file = new File(this.outputFilePath);
        if (file.exists()) file.delete();
        findViewById(R.id.transparent_view).setVisibility(View.GONE);
    }

    /**
     * Stops recording and keeps the file when stop succeeds, building a video CustomGalleryItem
     * whose size is the file length; when stop fails the file is deleted instead. Either way the
     * idle controls return and the preview screen opens, even when no recorder existed.
     */
    final void finishRecording() {
        long audioBytes = 0;
        boolean isFileSaved = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                recordingTimer.stop();
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                mediaRecorder.stop();
                isFileSaved = true;
            } catch (Exception exc) {
                isFileSaved = false;
            } finally {
                releaseRecorder();
            }

            if (isFileSaved) {
                if (outputFilePath != null && outputFilePath.length() > 0) {
                    CustomGalleryItem item = new CustomGalleryItem();
                    item.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
                    item.sdcardPath = this.outputFilePath;
                    item.mimeType = "video";
                    item.updatedAt = System.currentTimeMillis();
                    // fileName is the text after the last slash, so /a/b/rec.mp4 gives rec.mp4,
                    // and the extension of that name becomes the item type.
                    item.fileName = outputFilePath.substring(outputFilePath.lastIndexOf('/') + 1);
                    item.type = FileUtility.getExtentionOfFile(item.fileName);
                    File file = new File(this.outputFilePath);
                    if (!outputFilePath.startsWith("file://")) {
                        this.outputFilePath = CommonHelpers.newBuilderFromString("file://").append(outputFilePath)
                                .toString();
                    }
                    if (file.exists()) {
                        audioBytes = file.length();
                        item.fileSize = CommonHelpers.newBuilderFromString("").append(audioBytes).toString();
                    }
                    lastUri = item.sdcardPath;
                    lastMimeType = item.mimeType;
                    // Counted before insertion, so capturedCount rises by one for each saved take.
                    capturedCount++;
                    // Compose mode puts the newest item first; otherwise it is appended and a
                    // thumbnail is built in the background at the position equal to the cache's
                    // current size, so the first take after the clear in onCreate gets position 0.
                    if (composeMode) {
                        capturedItems.add(0, item);
                    } else {
                        capturedItems.add(item);


                        String imageUri = item.sdcardPath;
                        String mimeType = item.mimeType;
                        int thumbCount = Cache.attachmentDrawable.size();

                        if (!composeMode) {
                            ThumbnailLoadTask loadThumbTask = new ThumbnailLoadTask();
                            loadThumbTask.execute(thumbCount, imageUri, mimeType);
                        }
                    }


                }
            } else {
                //Delete the File
                File file = new File(this.outputFilePath);
                if (file.exists()) file.delete();
            }
        }
        isRecording = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        switchCameraButton.setClickable(true);
        cancelButton.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        if (isFlashAvailable(_instance.get())) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        showCaptureIcon();
        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        openGalleryPicker();
    }

    final void switchToPhotoMode() {
        showCaptureIcon();
        captureMode = 1;
        // The portrait check uses the orientation recorded in callOnCreate, not the current one.
        if (initialOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
                findViewById(R.id.img_right).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_right).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }

            final View stateLayout = findViewById(R.id.camera_state_layout);
            stateLayout.animate()
                    .translationX(0)
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Pins the final offset at 0 once the slide ends.
                            stateLayout.setTranslationX(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

        } else {

            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_image)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }
        }


        // The active photo label loses its click listener and the video label gains one, so only
        // the inactive mode can be tapped.
        photoModeText.setTag(1);
        photoModeText.setOnClickListener(null);
        videoModeText.setOnClickListener(_instance.get());
        videoModeText.setTextColor(ContextCompat.getColor(_instance.get(), R.color.white));
        photoModeText.setTextColor(ContextCompat.getColor(_instance.get(), R.color.blue_capture));
    }

    /**
     * Sets VIDEO_MODE and, unlike photo mode, tests the current orientation; in portrait it shows
     * the right hint and slides the mode strip 53 dp left. The video label becomes inactive and
     * the photo label tappable.
     */
    final void switchToVideoMode() {
        showCaptureIcon();
        captureMode = VIDEO_MODE;
        final View stateLayout = findViewById(R.id.camera_state_layout);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
            }

            findViewById(R.id.img_right).setVisibility(View.VISIBLE);
            findViewById(R.id.img_left).setVisibility(View.GONE);

            stateLayout.animate()
                    .translationX(-UiUtility.dpToPx(_instance.get(), 53f))
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Sets the translation to its current value, so the offset reached by
                            // the animation stays in place.
                            stateLayout.setTranslationX(stateLayout.getTranslationX());
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

        } else {

            if (tooltipVisible) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tooltipText)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_color_tap_to_record_video)));
                findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.img_left).setVisibility(View.GONE);
            }
        }

        photoModeText.setTextColor(ContextCompat.getColor(_instance.get(), R.color.white));
        videoModeText.setTextColor(ContextCompat.getColor(_instance.get(), R.color.blue_capture));

        videoModeText.setTag(2);
        videoModeText.setOnClickListener(null);
        photoModeText.setOnClickListener(_instance.get());
    }

    /**
     * Single dispatcher for every control registered through _instance, keyed on view id;
     * signout_yes_btn_id and signout_no_btn_id are the buttons of the discard dialog from
     * handleBackKey.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switch_camera) {
            if (!isRecording) {
                // Disabled during the switch so a second tap cannot open a camera twice;
                // re-enabled at the end of this branch whatever happens.
                switchCameraButton.setClickable(false);
                if (Camera.getNumberOfCameras() > 1) {
                    // The old camera must be released before another can be opened.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                        Log.d("Camera", "release");
                    }
                    // The lookup flips the facing: a front camera is replaced by the first back
                    // one and the other way round, and the lookup updates useFrontCamera.
                    if (useFrontCamera) {
                        int cameraOpenId = launchCameraCapture();
                        // A negative id means no camera of that facing was found, and camera stays
                        // null.
                        if (cameraOpenId >= 0) {
                            camera = Camera.open(cameraOpenId);
                            cameraOrientation = Utility.setCameraDisplayOrientation(_instance.get(), cameraOpenId, camera);
                            (cameraPreview).refreshCamera(camera, _instance.get(), cameraOrientation);
                            if (!isFlashAvailable(_instance.get())) {
                                flashButton.setVisibility(View.GONE);

                            } else {
                                flashButton.setVisibility(View.VISIBLE);
                            }
                            cameraPreview.setKeepScreenOn(true);
                        }
                    } else {
                        int cameraOpenId = canShowPrompts();
                        if (cameraOpenId >= 0) {
                            camera = Camera.open(cameraOpenId);
                            cameraOrientation = Utility.setCameraDisplayOrientation(_instance.get(), cameraOpenId, camera);
                            (cameraPreview).refreshCamera(camera, _instance.get(), cameraOrientation);
                            if (!isFlashAvailable(_instance.get())) {
                                flashButton.setVisibility(View.GONE);

                            } else {
                                flashButton.setVisibility(View.VISIBLE);
                            }
                            cameraPreview.setKeepScreenOn(true);
                        }
                    }


                } else {
                    MAToast.makeText(_instance.get(), R.string.str_one_camera_only, Toast.LENGTH_LONG);
                }
                switchCameraButton.setClickable(true);
            }
        } else if (view.getId() == R.id.tv_cancel) {
            if (fromAttachment && tempItems.size() > 0) {
                openTempAttachmentPreview();
            } else {
                handleBackKey();
            }

        } else if (view.getId() == R.id.tv_done) {

            openGalleryPicker();

        } else if (view.getId() == R.id.flash_image) {
            // Cycles 0 auto, 1 on, 2 off and back to 0, keeping the tag and flashMode equal; any
            // other tag value returns without changing anything.
            int index = ((Integer) flashButton.getTag());
            String flashVal;
            switch (index) {
                case 0:
                    //Auto Flash 	-> On Flash
                    flashButton.setTag(1);
                    flashMode = 1;
                    flashButton.setImageResource(R.drawable.flash_on);
                    flashVal = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case 1:
                    //On Flash 	-> Off Flash
                    flashButton.setTag(2);
                    flashMode = 2;
                    flashButton.setImageResource(R.drawable.flash_off);
                    flashVal = Camera.Parameters.FLASH_MODE_OFF;
                    break;
                case 2:
                    //Off Flash -> Auto Flash
                    flashButton.setTag(0);
                    flashMode = 0;
                    flashButton.setImageResource(R.drawable.flash_auto);
                    flashVal = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
                default:
                    return;
            }
            cameraPreview.resetCameraParams(flashVal);
        } else if (view.getId() == R.id.imgDelete) {
            CustomGalleryItem item = capturedItems.get((Integer) view.getTag());
        } else if (view.getId() == R.id.preview_img) {
            CustomGalleryItem item = capturedItems.get((Integer) view.getTag());

            // The file is opened only while external storage is mounted; otherwise a toast
            // explains why nothing opens.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                String filePath = item.sdcardPath;
                FileUtility.openAttachmentWithFileFormat(filePath, FileUtility.getExtentionOfFile(filePath), _instance.get(), 0, mHandler, null);
            } else {
                MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        } else if ((view.getId() == R.id.text_2) && view.getVisibility() == View.VISIBLE) {

            switchToPhotoMode();
        } else if ((view.getId() == R.id.text_3) && view.getVisibility() == View.VISIBLE) {

            switchToVideoMode();
        } else if (view.getId() == R.id.capture_layout) {
            // The first capture tap records that the tooltip was seen, hides the hints and
            // detaches the swipe listener so the mode cannot change mid capture.
            Utility.updateToolTipVisibility(_instance.get());
            findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.img_right).setVisibility(View.GONE);
            }
            findViewById(R.id.img_left).setVisibility(View.GONE);
            findViewById(R.id.touch_outside).setOnTouchListener(null);
            if (captureMode == 1) {
                photoModeText.setTag(1);
                videoModeText.setTag(2);
                isRecording = false;
                // The photo is taken from the autofocus callback, so with a null camera the tap
                // does nothing.
                if (camera != null && autoFocusCallback != null) {
                    camera.autoFocus(autoFocusCallback);
                }
            } else if (captureMode == VIDEO_MODE) {
                firstModeText.setTag(1);
                photoModeText.setTag(2);

                // The same tap starts recording when idle and stops it when already recording.
                if (!isRecording) {
                    isRecording = true;
                    photoModeText.setOnClickListener(null);
                    firstModeText.setOnClickListener(null);
                    try {
                        // With flash set to On the torch is lit for the whole recording; a tag
                        // that cannot be parsed is ignored.
                        if (Integer.parseInt(flashButton.getTag().toString()) == 1) {
                            cameraPreview.resetCameraParams(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                    }catch(Exception e)
                    {
                    }

                    boolean isSuccess = false;
                    //Check Audio Permission
                    if (PermissionUtil.checkAudioPermission(_instance.get())) {
                        // Counts attachments already selected plus items captured here; for
                        // example 7 selected and 3 captured make 10, which blocks a new recording
                        // in compose mode.
                        audioPermissionRequested = false;
                        int attachmentCount = Cache.SELECTED_ATTACHMENT_COUNT + (capturedItems != null ? capturedItems.size() : 0);
                        if (EngageApp.getAppType() != 6 && composeMode && (attachmentCount >= 10)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                            builder.setMessage(R.string.str_max_attachment_reached);
                            builder.setPositiveButton(getString(R.string.ok), new CameraDialogDismissListener(this));
                            // isRecording stays true while the dialog shows, and the dismiss
                            // listener is given this activity.
                            isRecording = true;
                            builder.create().show();
                            return;
                        }
                        if (camera != null) {

                            // MediaRecorder setters follow the platform's required order: sources,
                            // then output format, then encoders, size, rate and limits, then
                            // output file and prepare; calling them out of order throws
                            // IllegalStateException.
                            mediaRecorder = new MediaRecorder();
                            // The camera must be unlocked before the recorder can use it;
                            // releaseRecorder locks it again.
                            camera.unlock();
                            mediaRecorder.setCamera(camera);
                            mediaRecorder.setOnInfoListener(_instance.get());
                            mediaRecorder.setOnErrorListener(_instance.get());

                            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

                            mediaRecorder.setVideoSource(1);

                            mediaRecorder.setOrientationHint(cameraOrientation);
                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            } else {
                                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            }
                            // 1500000 bits per second is 1.5 Mbit/s of video.
                            mediaRecorder.setVideoEncodingBitRate(1500000);

                            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                            mediaRecorder.setVideoSize(previewWidth, previewHeight);
                            mediaRecorder.setVideoFrameRate(30);

                            // Reaching either limit is reported through onInfo, which saves the
                            // take via finishRecording.
                            mediaRecorder.setMaxDuration(Constants.MAX_DURATION_RECORD * 3);
                            mediaRecorder.setMaxFileSize(Constants.MAX_FILE_SIZE_RECORD);
                            File root = FileUtility.getCameraDocsFolder(_instance.get(), VIDEO_MODE);
                            if (!root.exists()) {
                                root.mkdirs();
                            }
                            outputFilePath = root.getAbsolutePath() + "/" + FileUtility.getAttachmentFileName(VIDEO_MODE);
                            mediaRecorder.setOutputFile(outputFilePath);
                            try {
                                mediaRecorder.prepare();
                                isSuccess = true;
                            } catch (IllegalStateException e) {
                                releaseRecorder();

                            } catch (IOException e) {
                                releaseRecorder();

                            }
                        }
                        // When the camera was null or prepare failed, a toast is shown and the
                        // screen closes.
                        if (!isSuccess) {
                            MAToast.makeText(_instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
                            finish();
                        }
                        this.runOnUiThread(new CameraFullscreenRunnable(this, view));
                    } else {
                        // Setting this flag makes onRequestPermissionsResult replay the capture
                        // tap in video mode once audio is granted.
                        audioPermissionRequested = true;
                        PermissionUtil.askAudioPermission(_instance.get());
                    }

                } else {
                    // Stopping detaches this view's click listener, saves the take, makes the
                    // photo label tappable again and restores the swipe listener.
                    view.setOnClickListener(null);
                    finishRecording();
                    videoModeText.setOnClickListener(null);
                    photoModeText.setOnClickListener(_instance.get());
                    findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);
                }
            }

        } else if (view.getId() == R.id.signout_yes_btn_id) {
            // Yes discards the recording and then leaves: restoreRecentModels clears isRecording,
            // so handleBackKey finishes the screen.
            if (discardDialog != null) discardDialog.dismiss();
            restoreRecentModels();
            handleBackKey();
        } else if (view.getId() == R.id.signout_no_btn_id) {
            if (discardDialog != null) discardDialog.dismiss();
        }
    }

    /**
     * Takes the picture whether or not focus succeeded, after showing the pressed icon and a scale
     * animation; exceptions from takePicture are printed and dropped.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            //success-> boolean - true if focus was successful and false if focus was not successful
            try {
                captureButton.setImageResource(R.drawable.capture_selected);
                Animation animation = AnimationUtils.loadAnimation(_instance.get(), R.anim.anim_scale);
                captureLayout.startAnimation(animation);
                captureButton.startAnimation(animation);
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Empty, but passing a non-null shutter callback makes the platform play its shutter sound.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {

        }
    };
    /**
     * Writes the JPEG bytes to a new file and records it as an "image" item. The item is added
     * only if the write succeeded, with fileSize set to data.length.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // A null buffer skips everything, including reopening the preview screen.
            if (data != null) {
                int length;
                File root = FileUtility.getCameraDocsFolder(_instance.get(), 1);
                if (!root.exists()) {
                    root.mkdirs();
                }
                String fileName = FileUtility.getAttachmentFileName(1);
                // This local path shadows the video field, so taking a photo never changes
                // outputFilePath.
                String outputFilePath = root.getAbsolutePath() + "/" + fileName;
                FileOutputStream fos = null;
                boolean isFileSaved = false;
                length = data.length;
                try {
                    fos = new FileOutputStream(outputFilePath);
                    fos.write(data);
                    fos.flush();
                    fos.close();
                    isFileSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }

                CustomGalleryItem item = new CustomGalleryItem();
                item.id = CommonHelpers.appendCurrentTime(CommonHelpers.newBuilderFromString(""));
                item.sdcardPath = outputFilePath;
                item.mimeType = "image";
                item.updatedAt = System.currentTimeMillis();
                item.fileName = fileName;
                item.type = FileUtility.getExtentionOfFile(item.fileName);
                // fileSize is the byte count of the JPEG buffer as text, for example 245760 for a
                // 240 KiB image.
                item.fileSize = CommonHelpers.concatStringInt("", length);

                lastUri = item.sdcardPath;
                lastMimeType = item.mimeType;

                // A failed write deletes the partial file and adds nothing, but the controls still
                // reset and the preview screen still opens.
                if (!isFileSaved) {
                    new File(outputFilePath).delete();
                } else if (composeMode) {
                    capturedItems.add(0, item);
                } else {
                    capturedItems.add(item);

                    attachmentScrollView.setVisibility(View.GONE);
                }
                capturedCount = capturedItems.size();

                captureLayout.setClickable(true);

                // The activity is registered as the capture layout's touch listener here, and
                // restoreRecentModels clears it at the ten-item limit.
                captureLayout.setOnTouchListener(_instance.get());
                captureButton.setImageResource(R.drawable.capture_selected);

                findViewById(R.id.touch_outside).setOnTouchListener(swipeListener);
                switchCameraButton.setClickable(true);
                recordingLayout.setVisibility(View.GONE);
                if (isFlashAvailable(_instance.get())) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }
                switchCameraButton.setClickable(true);
                flashButton.setClickable(true);
                findViewById(R.id.lyt_capture_outside).setVisibility(View.VISIBLE);
                openGalleryPicker();
            }
        }
    };

    /**
     * Returns the id of the first back-facing camera and sets useFrontCamera false; if none exists
     * it returns cameraId unchanged and leaves useFrontCamera as it was.
     */
    private int launchCameraCapture() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                useFrontCamera = false;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns the id of the first front-facing camera and sets useFrontCamera true; if none exists
     * it returns cameraId unchanged and leaves useFrontCamera as it was.
     */
    private int canShowPrompts() {

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                useFrontCamera = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Opens the preview screen with request code 1 and the full captured list; onActivityResult
     * handles what comes back. Selection flags are cleared first so the preview starts with
     * nothing selected, and previousCount records the list size at launch.
     */
    private void openGalleryPicker() {
        for (int i = 0; i < capturedItems.size(); i++) {
            capturedItems.get(i).isSeleted = false;
        }
        previousCount = capturedItems.size();
        Intent intent = attachmentPreviewIntent();
        // defaultMessage is cleared after launch, so only the first preview receives it; later
        // launches skip the extra because the field is null.
        if (defaultMessage != null) {
            intent.putExtra("defaultMessage", defaultMessage);
        }
        captureLayout.setOnClickListener(_instance.get());
        intent.putExtra("convId", conversationId);
        intent.putExtra("fromCamera", true);
        intent.putExtra("fromCompose", composeMode);
        intent.putExtra("fromMediaUpload", fromMediaUpload);

        // Upload-related extras from the launching intent are passed through, with empty or false
        // defaults when absent.
        final Bundle extras = getIntent().getExtras();
        if (null != extras) {
            intent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
            intent.putExtra("folderId", extras.getString("folderId", ""));
            intent.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
            intent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
        }
        // fromChat is true whenever a conversation id was passed in.
        intent.putExtra("fromChat", conversationId != null);
        intent.putExtra("headerName", "");
        intent.putExtra("captured_list", capturedItems);
        defaultMessage = null;
        startActivityForResult(intent, 1);
        defaultMessage = null;
        isActivityPerformed = true;
        UiUtility.startActivityTransition(this);
    }

    /**
     * The request code is not checked; only the result code matters. OK hands the preview's data
     * to this screen's caller and finishes, 2012 comes back to the camera with the edited list,
     * CANCELED finishes with a cancel result, and any other code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CameraActivity", "onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            fromAttachment = false;
            isActivityPerformed = true;
            Log.d("CameraActivity", "onActivityResult() data - " + data);
            this.setResult(resultCode, data);
            finish();

        } else if (resultCode == 2012) {
            // The camera was released when the preview opened, so it is restarted here when the
            // push service is running.
            if (PushService.isRunning) {
                callOnStart();
            }
            if (data != null) {
                attachmentScrollView.setVisibility(View.GONE);
                capturedItems.clear();
                fromAttachment = data.getBooleanExtra("isFromAttachment", false);
                // The returned list replaces capturedItems and is copied into tempItems, so a
                // later back press can reopen the preview with it.
                capturedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
                capturedCount = capturedItems.size();
                tempItems.clear();
                tempItems.addAll(capturedItems);
                captureLayout.setOnClickListener(_instance.get());
            } else {
                // With no data the session resets to an empty list and no last item.
                this.capturedItems.clear();
                capturedCount = 0;
                lastUri = null;
                lastMimeType = null;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            isActivityPerformed = true;
            fromAttachment = false;
            this.setResult(resultCode);
            finish();
        }
        Log.d("CameraActivity", "onActivityResult() END");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Any orientation other than portrait, such as undefined or square, is reported to the
        // base class as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets and releases the recorder and relocks the camera so the preview can use it again; a
     * null recorder makes it a no-op, and camera must be non-null whenever a recorder exists.
     */
    void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    private void showCaptureIcon() {
        captureButton.setImageResource(R.drawable.capture);
    }

    /**
     * Builds a scaled thumbnail off the main thread and adds it to Cache.attachmentDrawable under
     * the given position. Arguments must be passed as position, path and mime type, in that order;
     * any exception is printed and no drawable is added.
     */
    private class ThumbnailLoadTask extends AsyncTask implements Serializable {
        @Override
        protected Object doInBackground(Object[] objects) {
            int position = (int) objects[0];
            String imageUri = (String) objects[1];
            String mimeType = (String) objects[2];
            try {


                BitmapDrawable bitmapDrawable = null;
                // Video thumbnails come from a full-screen frame grab and images are decoded
                // directly within the size bound; both are then scaled with chat_image_max_width
                // as both bounds.
                if (mimeType.startsWith("video")) {
                    Bitmap localBitmap1 = ThumbnailUtils.createVideoThumbnail(imageUri, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    Bitmap localBitmap2 = FileUtility.createScaledBitmap(localBitmap1, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                    localBitmap1.recycle();
                    bitmapDrawable = new BitmapDrawable(_instance.get().getResources(), localBitmap2);

                } else {
                    Bitmap localBitmap1 = FileUtility.decodeFile(imageUri, (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width), (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width));
                    Bitmap localBitmap2 = FileUtility.createScaledBitmap(localBitmap1, (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width), (int) _instance.get().getResources().getDimension(R.dimen.chat_image_max_width));
                    bitmapDrawable = new BitmapDrawable(_instance.get().getResources(), localBitmap2);
                    if (localBitmap1 != null) localBitmap1.recycle();
                }
                Cache.attachmentDrawable.add(new CustomDrawable(position, bitmapDrawable, imageUri));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reopens the preview with tempItems, the list last returned from it, clearing selection flags
     * first. fromAttachment is reset, so a second back press without a new 2012 result leaves
     * through handleBackKey.
     */
    private void openTempAttachmentPreview() {


        fromAttachment = false;
        for (int i = 0; i < tempItems.size(); i++) {
            tempItems.get(i).isSeleted = false;
        }
        previousCount = tempItems.size();
        Intent intent = attachmentPreviewIntent();
        intent.putExtra("convId", conversationId);
        intent.putExtra("headerName", "");
        intent.putExtra("captured_list", tempItems);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        defaultMessage = null;
        UiUtility.startActivityTransition(this);
    }

    /**
     * When the orientation has changed since callOnCreate, the isMinimized and
     * isPasscodeScreenShown preferences are each inverted and committed synchronously. The session
     * is then saved under the keys onCreate reads back, so a key renamed on one side only is lost
     * on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int orientation = this.getResources().getConfiguration().orientation;
        if (initialOrientation != orientation) {
            SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
            boolean isMinimized = sharedPreferences.getBoolean("isMinimized", false);
            boolean isPasscodeScreenShown = sharedPreferences.getBoolean("isPasscodeScreenShown", false);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isMinimized", !isMinimized);
            editor.putBoolean("isPasscodeScreenShown", !isPasscodeScreenShown);
            editor.commit();
        }
        outState.putInt("count", capturedCount);
        outState.putInt("preCount", previousCount);
        outState.putString("uri", lastUri);
        outState.putString("mimeType", lastMimeType);
        // Both lists are stored as Serializable, so CustomGalleryItem must stay serializable for
        // the state to be written.
        outState.putSerializable("captured_list", capturedItems);
        outState.putBoolean("fromAttachment", fromAttachment);
        outState.putSerializable("temp_list", tempItems);
        outState.putBoolean("cameraFront", useFrontCamera);
        outState.putInt("current_mode", captureMode);
        outState.putInt("flash_mode", flashMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Both preview launches build their intent here, so a subclass can point them at another
     * screen by overriding this one method.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent(_instance.get(), AttachmentPreviewActivity.class);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Opened for media upload but not as a plain camera, the screen switches to video mode on
        // every resume through the text_3 branch of onClick, which requires that label to be
        // visible.
        if (fromMediaUpload && !fromCameraIntent) {
            onClick(findViewById(R.id.text_3));
        }

    }

    /**
     * In compose mode the camera is released here rather than in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (composeMode) {
            storeRecentModels();
        }
    }

}
