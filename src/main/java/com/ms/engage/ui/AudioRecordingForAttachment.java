/*
 * Records a voice clip into a temporary file and hands it to an attachment preview screen for
 * result. The record button's tag toggles between idle and recording. A tap while idle checks the
 * attachment limit, creates the file and starts a MediaRecorder capped at four minutes. A tap
 * while recording, or reaching the cap, stops the recorder, builds a CustomGalleryItem with path,
 * size and duration, and starts the preview. Setup runs from onCreate when PushService is already
 * running, and otherwise from onServiceStartCompleted. The recorder, the file and isRecording are
 * shared by the click, key, pause and result handlers; launchCameraCapture stops and releases the
 * recorder on normal paths, and discardFailedRecording does so after a failed start.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnClickListener for the record button and dialog buttons, and OnInfoListener so the
 * recorder can report that it reached its maximum duration.
 */
public class AudioRecordingForAttachment extends EngageBaseActivity implements View.OnClickListener, MediaRecorder.OnInfoListener {

    private static final String TAG = AudioRecordingForAttachment.class.getSimpleName();
    /**
     * Weak reference to this activity, set in onCreate before any setup. Every context, listener
     * and dialog owner in the class is taken from it, so nothing that uses it may run before
     * onCreate.
     */
    protected WeakReference<AudioRecordingForAttachment> activityRef;
    MAToolBar toolBar;
    /**
     * Discard confirmation shown by the back key while recording. Its buttons are handled in
     * onClick under signout_yes_btn_id and signout_no_btn_id, and both paths dismiss it.
     */
    AppCompatDialog discardDialog;
    /**
     * Non-null only from a new MediaRecorder in onClick until the release in launchCameraCapture
     * or discardFailedRecording; onPause treats non-null as a live recording.
     */
    private MediaRecorder recorder = null;
    /**
     * File for the current clip in the temp docs folder. It is deleted on discard or cancel, and
     * storeRecentModels reads its path, name and size.
     */
    private File audioFile = null;
    /**
     * True only after recorder.start returns; the back key uses it to choose between the discard
     * dialog and closing at once.
     */
    private boolean isRecording = false;
    private ImageButton recordButton;
    private Chronometer recordTimer;
    /**
     * Items passed to the preview as captured_list, and cleared when the preview returns 2012.
     * When non-empty together with isFromAttachment, cancel and back reset the recorder instead of
     * closing.
     */
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    /**
     * System.nanoTime when recording starts, the base for the duration computed in
     * storeRecentModels; it is independent of the on-screen Chronometer.
     */
    private long recordStartTime = 0;
    private String conversationId = "";
    /**
     * isFromAttachment is set only from the preview's 2012 result. fromChat and fromMediaUpload
     * come from the launching intent's isChat and fromMediaUpload extras and are forwarded to the
     * preview.
     */
    private boolean isFromAttachment = false, fromChat, fromMediaUpload;
    private ImageView micImage, micInsideImage;
    /**
     * Forwarded once to the preview and then set to null, so a later recording in the same
     * activity sends no defaultMessage extra.
     */
    private String defaultMessage = "";

    /**
     * Sets the toolbar title and needs toolBar from callOnCreate, so it must run only after that
     * setup.
     */
    private void callOnStart() {
        ((TextView) toolBar.getTitleView()).setText(getString(fromChat ? R.string.voice_message : R.string.audio));
    }

    /**
     * Builds the toolbar and puts the recorder controls in their idle state. Without intent extras
     * no views are bound below and the activity closes at once.
     */
    protected void callOnCreate() {
        final Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), toolbar);
        toolBar.setActivityName("", activityRef.get(), true);
        final Bundle intent = getIntent().getExtras();
        if (intent != null) {
            conversationId = intent.getString("convId");
            defaultMessage = intent.getString("defaultMessage", "");
            fromChat = intent.getBoolean("isChat");
            fromMediaUpload = intent.getBoolean("fromMediaUpload");
            recordTimer = findViewById(R.id.record_time_txt);
            recordTimer.setVisibility(View.VISIBLE);
            // A base of now makes the chronometer read zero until a recording starts it.
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordButton = findViewById(R.id.record_btn);
            recordButton.setImageResource(R.drawable.capture);
            // The tag holds a string resource id and is the button's state: tap_to_record means
            // idle and tap_to_stop means recording. onClick compares against it.
            recordButton.setTag(R.string.tap_to_record);
            PressEffectHelper.attach(recordButton);

            micImage = findViewById(R.id.mic_img);
            micInsideImage = findViewById(R.id.mic_img_inside);
            // The tinted ring is the idle look; starting a recording removes it, and
            // storeRecentModels puts a freshly tinted one back.
            Drawable drawable = ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_ring);
            drawable.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
            micInsideImage.setBackground(drawable);
            micInsideImage.setVisibility(View.VISIBLE);
            micImage.setVisibility(View.GONE);
            LinearLayout ll = findViewById(R.id.headerbar_lyt);
            micInsideImage.setImageResource(R.drawable.microphone_unfill);
            micInsideImage.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));
            micImage.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.home_text_color));

            // The tooltip shows until the first successful recording start calls
            // Utility.updateToolTipVisibility and hides it.
            if (Utility.isToolTipVisible(activityRef.get())) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);
            }

            recordButton.setOnClickListener(activityRef.get());
        } else {
            handleBackKey();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_btn) {
            // Parses the tag back into the resource id stored by setTag, so the tag must always be
            // one of the two string ids.
            if (Integer.parseInt(v.getTag().toString()) == R.string.tap_to_record) {
                // The limit check runs only when the app type is not 6 and the screen was not
                // opened from chat. With ten or more attachments already selected, a dialog is
                // shown and recording does not start.
                if (EngageApp.getAppType() != 6) {
                    if (!fromChat) {
                        if (Cache.SELECTED_ATTACHMENT_COUNT >= 10) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
                            alertDialog.setMessage(R.string.str_max_attachment_reached);
                            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create().show();
                            return;
                        }
                    }
                }
                // start recording
                micImage.setVisibility(View.VISIBLE);
                micInsideImage.setBackground(null);
                recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_dark));
                recordButton.setImageResource(R.drawable.start_record);
                recordButton.setTag(R.string.tap_to_stop);
                // Resets the base so the chronometer counts from zero for this recording.
                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();

                audioFile = new File(FileUtility.getTempDocsFolder(activityRef.get()), FileUtility.getAttachmentFileName(3));
                // Taken before the recorder is built, so the measured duration includes recorder
                // setup time.
                recordStartTime = System.nanoTime();
                File currentAudioFile = audioFile;

                Log.d(TAG, "startAudioRecording() - START");

                try {

                    AudioExoService.Companion.stopPlaying(activityRef.get());
                    audioFile = currentAudioFile;
                    this.recorder = new MediaRecorder();

                    recorder.reset();
                    // Registers this activity so onInfo receives the max-duration event.
                    recorder.setOnInfoListener(activityRef.get());

                    Utility.setAudioRecording(audioFile, recorder);
                    // 240000 ms is four minutes. On reaching it, the recorder reports
                    // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo, which finishes the clip
                    // the same way a second tap does.
                    recorder.setMaxDuration(240000);
                    // prepare and start follow the configuration done in
                    // Utility.setAudioRecording. MediaRecorder throws IllegalStateException when
                    // these calls come out of order, and that lands in the catch below.
                    recorder.prepare();
                    recorder.start();
                    // Only set after start succeeds; if prepare or start throws, the recorder
                    // is released and the UI returns to the idle state.
                    isRecording = true;
                } catch (IllegalStateException i) {
                    // Both catches leave through discardFailedRecording, which releases the
                    // recorder, deletes the file and returns the controls to idle, so the
                    // animation below never starts.
                    i.printStackTrace();
                    discardFailedRecording();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    discardFailedRecording();
                    return;
                }
                Log.d(TAG, "startAudioRecording() - END");
                // Spins the outer mic image around its centre once every 1200 ms, repeating until
                // setAnimation(null) clears it on stop or reset.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(1200);
                micImage.setAnimation(rotateAnimation);
                micImage.startAnimation(rotateAnimation);
                Utility.updateToolTipVisibility(activityRef.get());

                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);
            } else {
                // The tag is tap_to_stop, so the clip is finished and the preview opens.
                storeRecentModels();
            }
        } else if (v.getId() == R.id.action_cancel) {
            if (isFromAttachment && capturedItems.size() > 0) {
                isFromAttachment = false;
                restoreRecentModels();
            } else {
                if (audioFile != null) {
                    audioFile.delete();
                }
                launchCameraCapture();
                handleBackKey();
            }
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            if (discardDialog != null) {
                discardDialog.dismiss();
            }
            launchCameraCapture();
            if (audioFile != null) {
                audioFile.delete();
            }
            handleBackKey();
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (discardDialog != null) {
                discardDialog.dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Stops and releases any recorder through launchCameraCapture, then returns the controls to
     * idle: timer stopped and zeroed, spinning ring hidden, button tag back to tap_to_record. The
     * file is kept, so callers that discard must delete it themselves.
     */
    private void restoreRecentModels() {
        launchCameraCapture();
        recordTimer.stop();
        micImage.setVisibility(View.GONE);
        micInsideImage.setVisibility(View.VISIBLE);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);

        micInsideImage.setImageResource(R.drawable.microphone_unfill);
        recordButton.setTag(R.string.tap_to_record);
        recordButton.setImageResource(R.drawable.capture);
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Cleanup for a failed start. It releases without calling stop, which MediaRecorder allows
     * only on a started recorder. It deletes and nulls the file so later cancel or back paths skip
     * the delete, then resets the controls.
     */
    private void discardFailedRecording() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (audioFile != null) {
            audioFile.delete();
            audioFile = null;
        }
        restoreRecentModels();
    }

    /**
     * Stops and releases the recorder if one exists and clears it, so calling this twice is
     * harmless. Errors from stop, such as stopping too soon after start, are only logged; the
     * recorder is still released and cleared.
     */
    private void launchCameraCapture() {
        Log.d(TAG, "stopAudioRecording() - START ");
        try {
            if (recorder != null) {
                Log.d("AudioRecording", "Stop Audio Recording!!!");
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                    // Clearing isRecording here means the back key stops offering the discard
                    // dialog once the recorder is gone.
                    isRecording = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "stopAudioRecording() - END ");

    }

    /**
     * Sets the inherited isActivityPerformed flag before finishing, then plays the slide-to-bottom
     * exit transition.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransitionToBottom(activityRef.get());
    }

    /**
     * Finishes the current clip and opens the preview. The recorder is stopped first so the file
     * is complete when its length is read; the duration comes from nanoTime, not from the
     * chronometer.
     */
    private void storeRecentModels() {
        launchCameraCapture();
        recordTimer.stop();
        CustomGalleryItem mRecentCaptureModel = new CustomGalleryItem();
        long recordEndTime = System.nanoTime();
        // recordSeconds holds nanoseconds; both conversions below give whole seconds, truncated.
        long recordSeconds = recordEndTime - recordStartTime;
        long recordSecondsTimeInMilli = TimeUnit.SECONDS.convert(recordSeconds, TimeUnit.NANOSECONDS);
        long timeInSeconds = TimeUnit.SECONDS.convert(recordSeconds, TimeUnit.NANOSECONDS);
        long timeInMin;
        // Example: 75 s gives timeInSeconds 75 and timeInMin 1, so durationStr is 01:15 min; 42 s
        // gives 00:42 sec; exactly 60 s is not above 60 and gives 01:00 sec.
        if (timeInSeconds > 60) {
            timeInMin = TimeUnit.MINUTES.convert(recordSeconds, TimeUnit.NANOSECONDS);
            if (timeInMin > 60) {
                mRecentCaptureModel.durationStr = String.format("%02d:%02d", timeInSeconds / 60, timeInSeconds % 60) + " hrs";
            } else {
                mRecentCaptureModel.durationStr = String.format("%02d:%02d", timeInSeconds / 60, timeInSeconds % 60) + " min";
            }
        } else {
            mRecentCaptureModel.durationStr = String.format("%02d:%02d", timeInSeconds / 60, timeInSeconds % 60) + " sec";
        }
        micImage.setVisibility(View.GONE);
        micInsideImage.setVisibility(View.VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(activityRef.get(), R.drawable.theme_ring);
        drawable.setColorFilter(ContextCompat.getColor(activityRef.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
        micInsideImage.setBackground(drawable);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);

        micInsideImage.setImageResource(R.drawable.microphone_unfill);
        recordButton.setTag(R.string.tap_to_record);
        recordButton.setImageResource(R.drawable.capture);
        // audioFile must be non-null here; it is set in onClick before recording starts and nulled
        // only after a failed start.
        mRecentCaptureModel.sdcardPath = audioFile.getPath();
        mRecentCaptureModel.mimeType = "audio";
        // The id is the File object's hash code, which is derived from its path.
        mRecentCaptureModel.id = String.valueOf(audioFile.hashCode());
        mRecentCaptureModel.fileName = audioFile.getName();
        mRecentCaptureModel.fileSize = String.valueOf(audioFile.length());
        mRecentCaptureModel.updatedAt = System.currentTimeMillis();
        mRecentCaptureModel.isSeleted = false;
        mRecentCaptureModel.type = FileUtility.getExtentionOfFile(mRecentCaptureModel.fileName);
        // Same mm:ss as durationStr without the unit; for example, 75 s gives 01:15.
        mRecentCaptureModel.duration = String.format("%02d:%02d", (recordSecondsTimeInMilli / 60),
                (recordSecondsTimeInMilli % 60));

        // contains relies on CustomGalleryItem's equals, so the new item is appended unless equals
        // matches one already in the list.
        if (!capturedItems.contains(mRecentCaptureModel)) {
            capturedItems.add(mRecentCaptureModel);
        }

        // Every item, old and new, goes to the preview unselected.
        for (int i = 0; i < capturedItems.size(); i++) {
            capturedItems.get(i).isSeleted = false;
        }
        isActivityPerformed = true;
        Intent intent = attachmentPreviewIntent();
        intent.putExtra("headerName", "Audio");
        intent.putExtra("captured_list", capturedItems);
        intent.putExtra("convId", conversationId);
        intent.putExtra("fromAudio", true);
        intent.putExtra("fromChat", fromChat);
        intent.putExtra("fromMediaUpload", fromMediaUpload);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtra("fromCompose", bundle.getBoolean("fromCompose", false));
            intent.putExtra("fromUploadFile", bundle.getBoolean("fromUploadFile", false));
            intent.putExtra("folderId", bundle.getString("folderId", ""));
            intent.putExtra("currentSelDocID", bundle.getString("currentSelDocID", ""));
            intent.putExtra("fromUploadNewVersion", bundle.getBoolean("fromUploadNewVersion", false));
        }
        if (defaultMessage != null) {
            intent.putExtra("defaultMessage", defaultMessage);
        }
        defaultMessage = null;
        // Request code 1 lets onActivityResult close this screen when the preview is cancelled.
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition(activityRef.get());
        // Replaces the toolbar actions with an attach text button; onResume removes all actions
        // again when this screen returns to the front.
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.str_attach, getString(R.string.str_attach),
                activityRef.get());
    }

    /**
     * Preview target used by storeRecentModels. Because it is protected, a subclass can return
     * another intent, and the extras are then added to that one.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent(activityRef.get(), AttachmentPreviewActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK: passes the preview's data on to this screen's caller and closes.
        if (resultCode == RESULT_OK) {
            isActivityPerformed = true;
            Log.d("AudioRecorder", "onActivityResult() data - " + data);
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom(activityRef.get());
            isFromAttachment = false;
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelled from the preview started with request code 1: this screen closes as well.
            if (requestCode == 1) {
                handleBackKey();
            }
            isFromAttachment = false;
        }

        // 2012 is checked apart from OK and cancelled. It empties capturedItems, takes
        // isFromAttachment from the returned extras and zeroes the timer, leaving the screen open
        // for another take.
        if (resultCode == 2012) {
            capturedItems.clear();
            if (data != null) {
                isFromAttachment = data.getBooleanExtra("isFromAttachment", false);
            }
            recordTimer.setBase(SystemClock.elapsedRealtime());
            if (!fromChat) {
                recordTimer.setBase(SystemClock.elapsedRealtime());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which Android enforces by throwing
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_audio_recorder_layout);
        Log.d(TAG, "onCreate() - BEGIN ");
        // Set before callOnCreate, which reads it for every context and listener.
        activityRef = new WeakReference<>(this);

        // If the push service is not running yet, setup waits for onServiceStartCompleted, which
        // runs callOnCreate and callOnStart.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d(TAG, "onCreate() - END ");
    }

    @Override
    protected void onDestroy() {
        Log.d("AudioRecording", "onDestroy() - START");
        super.onDestroy();
        Log.d("AudioRecording", "onDestroy() - END");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d("CHATAudioRecording", "onInfo() - START ");
        // Only the max-duration event is acted on; it stops the clip and opens the preview just as
        // a second tap does.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.d("CHATAudioRecording", "onInfo() - MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ");
            storeRecentModels();

        }
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With items already captured from the preview, back only resets the recorder UI.
            // Otherwise, while recording a discard confirmation is shown instead of closing, and
            // when not recording the file is deleted.
            if (isFromAttachment && capturedItems.size() > 0) {
                isFromAttachment = false;
                restoreRecentModels();
            } else {
                if (isRecording) {
                    discardDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                            getString(R.string.discard),
                            getString(R.string.stop_recording));
                    discardDialog.show();
                } else {
                    if (audioFile != null) {
                        audioFile.delete();
                    }
                    launchCameraCapture();
                    handleBackKey();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen through handleBackKey; true is returned for every item, handled
        // or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackKey();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        Log.d("AudioRecording", "onPause() - START ");
        super.onPause();
        // A non-null recorder means a recording is live. Leaving the screen stops and releases it
        // and resets the controls, keeping the partial file.
        if (recorder != null) {
            restoreRecentModels();
        }
        Log.d("AudioRecording", "onPause() - END ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.PERMISSION_REQUEST_CODE:
                // Checks permissions in order and stops at the first one that either needs a
                // rationale, which closes the screen, or is still denied, which shows the settings
                // dialog.
                for (int i = 0; i < permissions.length; i++) {

                    if (permissions.length > 0) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permissions[i])) {
                            isActivityPerformed = true;
                            finish();
                            break;
                        }
                        if (ContextCompat.checkSelfPermission(this,
                                permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtil.showPermissionDialogSetting(activityRef.get(), permissions[i], true);
                            break;
                        }
                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() - START ");
        super.onResume();
        // toolBar is still null when setup has not run, for example while waiting for the push
        // service.
        if (toolBar != null) {
            toolBar.removeAllActionViews();
        }
        Log.d(TAG, "onResume() - END ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Deferred setup path for when PushService was not running at onCreate.
        callOnCreate();
        callOnStart();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() - START ");

        // Same condition as onCreate: the title is set here only when setup has already run.
        if (PushService.isRunning) {
            callOnStart();
        }

        // Without audio permission it is requested here on every start; the result is handled in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        if (!PermissionUtil.checkAudioPermission(activityRef.get())) {
            PermissionUtil.askAudioPermission(activityRef.get());
            return;
        }
        Log.d(TAG, "onStart() - END ");
    }

    @Override
    protected void onStop() {
        Log.d("AudioRecording", "onStop() - START");
        super.onStop();
        Log.d("AudioRecording", "onStop() - END");
    }

}
