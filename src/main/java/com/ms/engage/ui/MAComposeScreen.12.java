package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.reactions.ReactionView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint({ "InflateParams,ClickableViewAccessibility,ApplySharedPref" })
public class MAComposeScreen extends ProjectBaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
        IGotIMPushCallback, IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IFileUploadListener, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch, ReactionView.SelectedReactionListener {
    protected WeakReference<MAComposeScreen> _instance;
    protected MessageListRecyclerView adapter;
    public MConversation conv;
    protected View chatHeaderView;
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private Camera camera;
    private MenuDrawer menuDrawer;
    Toolbar toolbar;
    Drawable placeholderDrawable2;
    private final Handler uiHandler;
    protected boolean isDelete;
    boolean isSelectionMode;
    ActionMode actionMode;
    Handler recordHandler;
    private ChatCustomEditText messageEditText;
    private boolean isNewConversation;
    private Runnable recordingTimeoutTask;
    int cameraOrientation;
    private boolean isComposeEnabled;
    private CameraPreview cameraPreview;
    private int pendingState;
    private boolean isRecording;
    private Chronometer recordingChronometer;
    private WaveFormView waveFormView;
    private int dragPosition;
    private SeekBar recordProgressBar;
    private SpecialMessageAdapter specialMessageAdapter;
    TextAwesome specialMenuIcon;
    View specialMenuView;

    // Hides the message list and shows a loader. The loader has a "decrypting" text only when the
    // saved plan is "enterprise"; any other plan gets a plain progress bar. Nothing happens if the
    // list view is absent.
    private void showLoadingState() {
        if (findViewById(R.ViewIds.chat_messages_list)!=null) {
            findViewById(R.ViewIds.chat_messages_list).setVisibility(View.GONE);
            findViewById(R.ViewIds.progress_large).setVisibility(View.VISIBLE);

            // The empty default means a missing plan counts as a non-enterprise plan.
            if ((PulsePreferencesUtility.INSTANCE.get(_instance.get())).getString("current_plan", "").equals("enterprise")) {
                findViewById(R.ViewIds.progress_msg_decrypting_view).setVisibility(View.VISIBLE);
                MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.progress_msg_decrypting_view));
                findViewById(R.ViewIds.progress_bar_view).setVisibility(View.GONE);
            } else {
                findViewById(R.ViewIds.progress_msg_decrypting_view).setVisibility(View.GONE);
                findViewById(R.ViewIds.progress_bar_view).setVisibility(View.VISIBLE);
            }
        }
    }

    private void showHeaderProgress() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.ViewIds.progress_loader).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.ViewIds.status_text).setVisibility(View.GONE);
        }
    }

    // Confirmation dialog for the special message types held in Cache.messageSettings: 1 for
    // important, 3 for self-destruct, 5 for read receipt. For any other value the header and
    // prompt keep their layout defaults.
    private void showMessageSettingDialog() {
        final Dialog dialog = new Dialog(_instance.get(),R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_setting_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtDialogHeader = (TextView) dialog.findViewById(R.ViewIds.txt_dialog_header);
        TextView txtTapHere = (TextView) dialog.findViewById(R.ViewIds.txt_tap_here);

        switch (Cache.messageSettings) {
            case 1:
                txtDialogHeader.setText(getString(R.string.str_important_alert_title));
                txtTapHere.setText(getString(R.string.str_important_send_alert));
                break;
            case 3:
                txtDialogHeader.setText(getString(R.string.str_self_destruct_alert_header));
                txtTapHere.setText(getString(R.string.str_self_destruct_alert));
                break;
            case 5:
                txtDialogHeader.setText(getString(R.string.str_request_rr));
                txtTapHere.setText(getString(R.string.str_message_rr));
                break;
        }
        TextView txtSend = (TextView) dialog.findViewById(R.ViewIds.txt_send);
        TextView txtCancel = (TextView) dialog.findViewById(R.ViewIds.txt_cancel);
        final CheckBox checkDoNotShow = (CheckBox) dialog.findViewById(R.ViewIds.check_do_not_show);

        dialog.setOnDismissListener(dialogInterface -> dialog.dismiss());

        // Cancel clears the chosen special type: the icon goes back to the default color, the menu
        // title is deselected and the list is refreshed.
        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
            onSpecialMenuItemRemoved();
            MAThemeUtil.INSTANCE.setTextViewColor(specialMenuIcon,ContextCompat.getColor(_instance.get(), R.color.chat_icon_default_color));
            specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
            specialMessageAdapter.refreshList();
        });

        txtSend.setOnClickListener(v -> {
            dialog.dismiss();
            // "Do not show" is saved for the current type only, and only when the user confirms
            // with Send.
            if (checkDoNotShow.isChecked()) {
                switch (Cache.messageSettings) {
                    case 1:
                        Utility.updateNeverShowImportantDialog(_instance.get());
                        break;
                    case 3:
                        Utility.updateNeverShowSelfDestructDialog(_instance.get());
                        break;
                    case 5:
                        Utility.updateNeverShowReadReceiptDialog(_instance.get());
                        break;
                }
            }
            // Blank or whitespace-only text is not sent; the trimmed text is what gets sent.
            if (messageEditText.getText().toString().trim().length() != 0)
                sendChatMessage2(messageEditText.getText().toString().trim(), false);
        });

        dialog.show();
    }

    // Starts a voice note of up to 30 seconds. It shows the waveform, seek bar and timers, gives a
    // 20 ms vibration, then prepares and starts the recorder. Any exception is only printed, which
    // can leave the views visible with isRecording already set to true.
    private void startAudioRecording() {
        try {

            // Stop any audio which is playing.
            AudioExoService.Companion.stopPlaying(_instance.get());

            recordProgressBar = findViewById(R.ViewIds.seekBar);// Getting the progress bar here
            MAThemeUtil.INSTANCE.setThemeColorSeekColor(recordProgressBar);
            recordingChronometer = findViewById(R.ViewIds.txt_timer_start);
            recordingChronometer.setVisibility(View.VISIBLE);
            recordingChronometer.stop();
            recordingChronometer.setBase(SystemClock.elapsedRealtime());
            // Snapshot of the current pending state, taken at the start of this recording.
            dragPosition = pendingState;
            waveFormView = findViewById(R.ViewIds.wave);
            waveFormView.setBackgroundColor(getResources().getColor(R.color.white));
            TextView end_timer= findViewById(R.ViewIds.txt_timer_end);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(20);

            // Add Visibility of different views
            waveFormView.setVisibility(View.VISIBLE);
            recordProgressBar.setVisibility(View.VISIBLE);
            end_timer.setVisibility(View.VISIBLE);
            findViewById(R.ViewIds.preview).setVisibility(View.VISIBLE);
            findViewById(R.ViewIds.arrow_up).setVisibility(View.VISIBLE);

            mediaRecorder = new MediaRecorder();
            // reset() on a new recorder leaves it in the initial state. The sources, output file
            // and encoders are then set inside Utility.setAudioRecording before prepare().
            mediaRecorder.reset();

            isRecording = true;
            // The recorder limit and the chronometer check both use 30 seconds. Both stop paths
            // can fire near the same moment, because onInfo reports the recorder limit as well.
            mediaRecorder.setMaxDuration(30 * 1000); //Setting maxDuration as 30 seconds
            // This progress maximum is not 30 * 1000, unlike the video path. Whatever advances the
            // bar must use the same scale, or the bar will not fill at the limit.
            recordProgressBar.setMax(26355);// Setting up max value for progress
            recordProgressBar.setProgress(0);// Initializing zero value for progress
            // Info events, including the max-duration event, are delivered to this activity
            // through MediaRecorder.OnInfoListener.
            mediaRecorder.setOnInfoListener(_instance.get());
            // The clip goes into the temporary docs folder. The file name comes from
            // getAttachmentFileName with type 3.
            audioFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(3));
            Utility.setAudioRecording(audioFile,mediaRecorder);
            mediaRecorder.prepare();

            // Stop recording once 30 seconds have passed
            recordingChronometer.setOnChronometerTickListener(chronometer -> {
                long minutes = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - recordingChronometer.getBase());
                if (minutes >= 30) {
                    findViewById(R.ViewIds.lyt_release_ro_send).getLayoutParams().height = UiUtility.dpToPx(_instance.get(), 120);
                    findViewById(R.ViewIds.transparent_bubble_view_audio).setVisibility(View.VISIBLE);
                    stopAudioRecording2();
                    Animation anim_from_top = new TranslateAnimation(0.0f, 0.0f,
                            0.0f, (int) UiUtility.dpToPx(_instance.get(), 50));
                    anim_from_top.setDuration(1000);
                    anim_from_top.setFillAfter(true);
                    TextView tvRelease=findViewById(R.ViewIds.txt_release);
                    tvRelease.startAnimation(anim_from_top);
                    tvRelease.setTextColor(getResources().getColor(R.color.white));
                }

            });
            // Start order matters here. The recorder must be prepared before start(). The timeout
            // task is posted 100 ms later, and the chronometer starts last so its base stays close
            // to the real start of recording.
            mediaRecorder.start();
            uiHandler.postDelayed(recordingTimeoutTask, 100);
            recordingChronometer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts a video recording of up to 30 seconds from the front-facing camera. The recorder
    // itself is started from the first preview frame, after startVideoRecording() has prepared it.
    // Failures are reported through a toast and an empty message sent to recordHandler.
    private void startVideoRecording2() {
        try {
            // Stop any audio which is playing.
            AudioExoService.Companion.stopPlaying(_instance.get());
            // Keeps the screen awake for the whole recording.
            cameraPreview.setKeepScreenOn(true);
            cameraPreview.addCallback();

            if (Utility.hasCamera(_instance.get())) {
                isRecording = true;
                mediaRecorder = new MediaRecorder();
                findViewById(R.ViewIds.preview).setVisibility(View.VISIBLE);
                findViewById(R.ViewIds.arrow_up).setVisibility(View.VISIBLE);
                recordingChronometer = findViewById(R.ViewIds.txt_timer_start);
                recordingChronometer.setVisibility(View.VISIBLE);
                recordingChronometer.stop();
                recordingChronometer.setBase(SystemClock.elapsedRealtime());
                recordProgressBar = findViewById(R.ViewIds.seekBar);
                MAThemeUtil.INSTANCE.setThemeColorSeekColor(recordProgressBar);
                // The video progress bar is scaled in milliseconds, so 30000 equals the 30 second
                // limit.
                recordProgressBar.setMax(30 * 1000);
                recordProgressBar.setProgress(0);// Initializing zero value for progress
                recordProgressBar.setVisibility(View.VISIBLE);
                int defaultCameraId = Utility.findFrontFacingCamera();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20);
                // Stop recording once 30 seconds have passed
                recordingChronometer.setOnChronometerTickListener(chronometer -> {
                    long minutes = TimeUnit.MILLISECONDS.toSeconds((SystemClock.elapsedRealtime() - recordingChronometer.getBase()));
                    if (minutes >= 30) {

                        // Same end-of-limit handling as audio, but the release panel grows to 180
                        // dp and the label slides 80 dp.
                        findViewById(R.ViewIds.lyt_release_ro_send).getLayoutParams().height =  UiUtility.dpToPx(_instance.get(), 180);
                        findViewById(R.ViewIds.transparent_bubble_view_video).setVisibility(View.VISIBLE);
                        stopVideoRecording();
                        Animation anim_from_top = new TranslateAnimation(0.0f, 0.0f,
                                0.0f, (int) UiUtility.dpToPx(_instance.get(), 80));
                        anim_from_top.setDuration(1000);
                        anim_from_top.setFillAfter(true);
                        TextView tvRelease=findViewById(R.ViewIds.txt_release);
                        tvRelease.startAnimation(anim_from_top);
                        tvRelease.setTextColor(getResources().getColor(R.color.white));
                    }

                });

                // An existing camera is reused. When a new one is opened, the error callback
                // releases it and tries to reopen the same camera id; a second failure is ignored.
                if (camera == null) {
                    camera = Camera.open(defaultCameraId);
                    camera.setErrorCallback((i, camera1) -> {
                        camera.release();
                        try {
                            camera = Camera.open(defaultCameraId);
                        } catch (Exception ex) {
                        }
                        Log.d("CameraActivity", "error camera");
                    });
                }
                if (camera != null) {
                    camera.setPreviewDisplay(cameraPreview.getHolder());
                    cameraOrientation = Utility.setCameraDisplayOrientation(_instance.get(), defaultCameraId, camera);
                    cameraPreview.setCamera(camera, _instance.get(), cameraOrientation, false);
                    camera.startPreview();

                    // This callback runs on every preview frame, so everything inside it can run
                    // more than once.
                    camera.setPreviewCallback((bytes, camera1) -> {
                        try {
                            if (!startVideoRecording()) {
                                MAToast.makeText(_instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
                            } else {
                                runOnUiThread(() -> {
                                    try {
                                        // The current orientation is locked while recording, so a
                                        // rotation does not restart the activity in the middle of
                                        // a clip. On API 17 and lower, only the fixed landscape
                                        // constant is used; newer versions use USER_LANDSCAPE.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            int sdkVersion = Build.VERSION.SDK_INT;
                                            if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            } else {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                                            }
                                        }
                                        // start() runs on the UI thread after the orientation
                                        // lock. If it fails, the recorder is released, but the
                                        // camera is not.
                                        mediaRecorder.start();
                                        uiHandler.postDelayed(recordingTimeoutTask, 100);
                                        recordingChronometer.start();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        releaseMediaRecorder();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
                            releaseMediaRecorder();
                            releaseCamera();
                            Message message = new Message();
                            recordHandler.sendMessage(message);
                        }
                    });
                }

            } else {
                MAToast.makeText(_instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            // The recorder is cleared so later code does not touch a half-built instance.
            mediaRecorder = null;
            MAToast.makeText(_instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);

            Message message = new Message();
            recordHandler.sendMessage(message);
        }
    }


    // The label reads as "(n)" followed by the selected text, where n is the number of messages
    // marked for deletion. For example, 3 marked messages give "(3)" then the selected text.
    private void updateDeleteCount() {
        final String txt = CommonHelpers.newBuilderFromString("(").append(adapter.getToBeDeleteMessage().size()).append(")").append(getString(R.string.str_selected)).toString();
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.ViewIds.txtDelete));
        ((TextView) findViewById(R.ViewIds.txtDelete)).setText(txt);
    }

    // Sets up the header buttons for one of three states, checked in this order: delete mode,
    // compose mode, normal. For app type 6 there is no info button. Only the non-6 branch checks
    // chatHeaderView for null.
    private void updateChatHeaderButtons() {
        {
            if (EngageApp.getAppType() == 6) {

                if (isDelete) {
                    // In delete mode, a group admin, the group creator or a team admin gets the
                    // text action. Everyone else gets a hidden, INVISIBLE button, which still
                    // keeps its layout space.
                    boolean isGroupConv = conv != null && conv.isGroup;
                    if (isGroupConv && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin)) {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setOnClickListener(_instance.get());
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                    } else {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                    }
                    return;
                }
                if (isComposeEnabled) {
                    chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                    return;
                }

                if (conv != null && conv.isGroup && conv.isMute) {
                    chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.VISIBLE);
                } else {
                    chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                }
                View btn = chatHeaderView.findViewById(R.ViewIds.drawer_btn);
                chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.ViewIds.drawer_txt).setOnClickListener(null);
                btn.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(btn);
                btn.setOnClickListener(_instance.get());
                return;
            } else {
                if (chatHeaderView == null) {
                    return;
                }
                if (isDelete) {
                    boolean isGroupConv = conv != null && conv.isGroup;
                    if (isGroupConv && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin)) {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setOnClickListener(_instance.get());
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                    } else {
                        chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                    }
                    return;
                }

                if (isComposeEnabled) {
                    chatHeaderView.findViewById(R.ViewIds.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.INVISIBLE);
                    return;
                } else {
                    ((ImageView) chatHeaderView.findViewById(R.ViewIds.mute_img)).setImageDrawable(placeholderDrawable2);

                    if (conv != null && conv.isGroup && conv.isMute) {
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.ViewIds.mute_img).setVisibility(View.GONE);
                    }
                }
                View btn;
                // A group opened with the "fromProject" extra uses the drawer button. Every other
                // conversation uses the info button, which is visible only for ad hoc groups.
                if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                    btn = chatHeaderView.findViewById(R.ViewIds.drawer_btn);
                    chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn = chatHeaderView.findViewById(R.ViewIds.info_btn);
                    PressEffectHelper.attach(btn);
                    chatHeaderView.findViewById(R.ViewIds.drawer_txt).setVisibility(View.GONE);

                    if (Utility.isAdhocGroup(conv)) {
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.ViewIds.info_btn).setVisibility(View.GONE);
                    }

                }
                btn.setOnClickListener(_instance.get());
            }
        }
    }

    // Marks the conversation as existing and shows the list and gallery. A group renders its
    // header from the conversation; a one-to-one chat loads the colleague and sets isOpen. conv
    // must not be null here.
    private void refreshConversationView() {
        this.isNewConversation = false;

        updateHeader();
        findViewById(R.ViewIds.list_container).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.gallery_container).setVisibility(View.VISIBLE);
        if (conv.isGroup) {
            renderHeaderContents3(conv);
        } else {
            loadColleagueFromConversation(conv);
            conv.isOpen = true;
        }
    }
}
