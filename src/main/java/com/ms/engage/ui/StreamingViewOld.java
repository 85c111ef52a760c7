/*
 * Resolves a media link through a server redirection request and hands the resolved URL to
 * StreamingView. onCreate reads the url, content type, file name and group flag from the intent,
 * shows a progress dialog tagged "1", and sends the request with this activity as listener.
 * gotResponse dismisses that dialog, then either launches StreamingView and finishes, or posts an
 * error text through mHandler. handleUI also holds an in-place player path: video goes to a
 * VideoView and anything else to a MediaPlayer, whose onPrepared posts a message back to handleUI
 * to show the controls. The static _instance reference and progressDialog are shared by all these
 * callbacks.
 */
package com.ms.engage.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;

/**
 * This class is used to play the Video and Audio files.
 */
public class StreamingViewOld extends EngageBaseActivity implements
        MediaPlayer.OnPreparedListener, IHttpListener,
        MediaController.MediaPlayerControl, IPushNotifier {

    /**
     * Set in onCreate and used as the Context and listener for dialogs, the redirection request,
     * push registration and the media controller. It is held weakly so the static field does not
     * keep a destroyed activity alive.
     */
    public static WeakReference<StreamingViewOld> _instance = null;
    /**
     * Static, so one dialog slot is shared by every instance; onDestroy and the back key dismiss
     * it and set it to null.
     */
    static ProgressDialog progressDialog = null;
    VideoView videoView = null;
    MediaController mediaController = null;
    private String streamUrl = null;
    /**
     * Filled from the intent in onCreate; contentType chooses between the video and audio branches
     * in handleUI.
     */
    String contentType = "";
    String fileName = "";
    private MediaPlayer mediaPlayer = null;
    private boolean isGroup;

    @Override
    public void handleUI(Message msg) {
        // Only what == 2 is handled here. arg1 -188 comes from onPrepared once audio is ready, and
        // arg1 3 starts playback of streamUrl.
        if (msg.what == 2) {
            if (msg.arg1 == -188) {
                mediaController.setEnabled(true);
                mediaController.show();
            } else {
                if (msg.arg1 == 3) {
                    Log.v("StreamingViewOld",
                            "Streaming url is--- " + streamUrl
                                    + "content_type---" + contentType);
                    // Video path: a content type beginning with "video", or the literal "6", plays
                    // in the VideoView. Its prepared, completion and error listeners are attached
                    // after start().
                    if (contentType.startsWith("video") || contentType.equalsIgnoreCase("6")) {
                        if (UiUtility.isActivityAlive(_instance.get())) {
                            // The loading dialog is shown only while the activity is alive, and it
                            // is cancelable by the user.
                            progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                            progressDialog.setCancelable(true);
                        }
                        videoView = (VideoView) findViewById(R.id.videoview);
                        videoView.setVisibility(View.VISIBLE);

                        mediaController.setAnchorView(videoView);
                        Uri video = Uri.parse(streamUrl);
                        if (video != null) {
                            videoView.setMediaController(mediaController);
                            videoView.setVideoURI(video);
                            videoView.start();
                        }
                        videoView.setOnPreparedListener(new VideoPreparedListener(this));
                        videoView.setOnCompletionListener(new VideoCompletionListener(this));
                        videoView.setOnErrorListener(new VideoErrorListener(this));
                    } else {
                        // Audio path: hide the video surface, show the audio panel with the file
                        // name, and prepare a MediaPlayer asynchronously; onPrepared on this
                        // activity then starts it.
                        findViewById(R.id.videoview).setVisibility(View.GONE);
                        findViewById(R.id.audioview).setVisibility(View.VISIBLE);

                        if (UiUtility.isActivityAlive(_instance.get())) {
                            progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                            progressDialog.setCancelable(true);
                        }

                        ((TextView) findViewById(R.id.now_playing_text)).setText(fileName);

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(_instance.get());
                        mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
                        try {
                            // setDataSource can throw IOException for a bad source. In that case
                            // the dialog is dismissed and a malformed-URL toast is shown, leaving
                            // mediaPlayer created but not prepared.
                            mediaPlayer.setDataSource(streamUrl);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Utility.showHeaderToast(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }

    /**
     * MediaPlayerControl hooks for the MediaController. Pause and seeking in both directions are
     * always offered, and no audio session or buffer percentage is reported (both return 0).
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Delegates to mediaPlayer, which only the audio branch of handleUI creates, so these
        // values are meaningful only after that branch has run.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Push messages are ignored here, though onResume and onStop still register and unregister
     * this activity as notifier.
     */
    @Override
    public void gotPush(HashMap reponse) {
    }

    @Override
    public MResponse gotResponse(HashMap httpResponse) {
        // Dismisses the dialog that onCreate showed under tag "1" before any branch runs, so it
        // closes on success and on failure alike.
        ProgressDialogHandler.dismiss(_instance.get(), "1");
        // A "200" key marks a server reply; its "response_code" value is parsed for a status.
        // Status "304" is an error reply: the server's "info" text, or the malformed-URL string if
        // that is absent, is posted with what -1 and the activity finishes.
        if (httpResponse.containsKey("200")) {
            String gotResponse = CommonHelpers.appendMapValue(httpResponse, "response_code", new StringBuilder(""));
            Log.d("Streamignview:", "Response from server -- " + gotResponse);
            String responseCode = FileUtility.getStatus(gotResponse);
            Log.d("StreamingViewOld", "info " + gotResponse);
            if (responseCode.equals("304")) {
                String info = FileUtility.getJSONValue(gotResponse, "info");
                Message message;
                if (info != null){
                    message = mHandler.obtainMessage(-1, 0, 0, info);
                }else{
                    message = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                }
                mHandler.sendMessage(message);
                isActivityPerformed = true;
                finish();
            } else {
                // For any other status, the "200" entry itself is the resolved stream URL and is
                // passed to StreamingView as "url". isActivityPerformed is set before finish(),
                // and the analytics event is labelled by the team or coworker flag.
                streamUrl = CommonHelpers.appendMapValue(httpResponse, "200", new StringBuilder(""));
                Intent streamIntent = new Intent(this, StreamingView.class);
                streamIntent.putExtra("url", streamUrl);
                startActivity(streamIntent);

                isActivityPerformed = true;
                finish();
                if (isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                }

            }
        } else {
            // With no "200" key, a failure event is logged and the malformed-URL text is posted,
            // but the activity stays open.
            if (isGroup) {
                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            } else {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            }
            String malFormedUrl = _instance.get().getString(R.string.EXP_MALFORMED_URL);
            Message message = mHandler.obtainMessage(-1, 0, 0, malFormedUrl);
            mHandler.sendMessage(message);
        }
        return null;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Method to create streaming view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set first, because every later step uses _instance.get().
        _instance = new WeakReference<StreamingViewOld>(this);
        // requestWindowFeature has to come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.streaming_view_layout);

        Intent videoIntent = getIntent();

        // Missing extras or an empty URL finish the activity at once with isActivityPerformed set,
        // so no request is sent.
        if (videoIntent.getExtras() != null) {
            streamUrl = videoIntent.getExtras().getString("url");
            contentType = videoIntent.getExtras().getString("content_type");
            fileName = videoIntent.getExtras().getString("file_name");
            mediaController = new MediaController(_instance.get());

            isGroup = videoIntent.getExtras().getBoolean("isGrp");

            Log.d("Streamignview: onCreate", "streaming path is short url -- " + streamUrl);
            // A "videoMobileURL" extra, when present, replaces the "url" extra as the link to
            // resolve.
            if (videoIntent.getExtras().getString("videoMobileURL") != null) {
                streamUrl = videoIntent.getExtras().getString("videoMobileURL");
                CommonHelpers.logBuilderText(new StringBuilder("video url is  -- "), streamUrl, "Streamignview: onCreate");
            }
            if (streamUrl != null && !streamUrl.isEmpty()) {
                if (UiUtility.isActivityAlive(_instance.get())){
                    ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, "1");
                }
                // This activity, an IHttpListener, is passed as the receiver of the redirection
                // reply.
                CommunicationManager manager = new CommunicationManager();
                manager.sendRequestForRedirection(fileName, contentType, streamUrl, _instance.get());
            } else {
                isActivityPerformed = true;
                finish();
            }
        } else {
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the order stop, reset, release. stop has its own catch, so an
        // IllegalStateException there still lets reset and release run. The outer catch ensures
        // super.onDestroy is reached.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same release sequence without the separate catch around stop, so
        // an exception there ends the sequence early. super.onKeyDown is called in every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            try {
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d("StreamingViewOld", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("StreamingViewOld", "onLowMemory : END");
    }

    /**
     * Method to send data to main UI Thread.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called for the audio MediaPlayer. It closes the loading dialog, starts playback, and
        // sets this activity as the controller's player, anchored to the whole layout. It then
        // posts what 2 with arg1 -188 so that handleUI enables and shows the controls.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mp.start();
        mediaController.setMediaPlayer(_instance.get());
        mediaController.setAnchorView(findViewById(R.id.streaming_layout));
        Message message = mHandler.obtainMessage(2,
                -188, -188);
        mHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push service may not exist yet, and registration is then skipped; onStop mirrors
        // this check.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(_instance.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(_instance.get());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reveals the controller, and returning false leaves the event unconsumed.
        mediaController.show();
        return false;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int arg0) {
        mediaPlayer.seekTo(arg0);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

}
