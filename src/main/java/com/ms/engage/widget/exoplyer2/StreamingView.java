/*
 * Plays an attachment's audio or video stream in ExoPlayer and chooses where that stream comes
 * from. onCreate reads the intent extras and takes one of four routes: play a streaming URL it was
 * given, play a converted URL found in Cache, request a streaming URL for an rtmp attachment, or
 * send a redirection or streaming-URL request. Server replies reach cacheModified or gotResponse,
 * which store streamUrl and post a handler message; handleUI turns that message into
 * canShowPrompts, which builds and prepares the player. When playback fails, onPlayerError moves
 * streamType through M3U8, MP4, STATUS_LAST and null, and each step retries by a different route
 * before the screen closes. The fields playWhenReady, seekWindowIndex, seekPositionMs and
 * needsPrepare carry state between these calls, while the lifecycle methods pass the title and
 * play state to AudioService.
 */
package com.ms.engage.widget.exoplyer2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.service.AudioService;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.loader.FadingCircle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * The activity is its own HTTP listener, player listener, controller visibility listener and
 * audio-service callback, so request replies, player events and service actions all come back to
 * the methods below. The _instance reference is what it hands out as the context.
 */
@SuppressLint("NonConstantResourceId")
public class StreamingView extends EngageBaseActivity implements IHttpListener, Player.Listener, PlayerControlView.VisibilityListener, AudioService.AudioCallbackListener {

    /**
     * Log tag for the error paths in onCreate and onPlayerError.
     */
    private static final String TAG22 = StreamingView.class.getSimpleName();
    /**
     * Set first in onCreate, before any other method reads it. Because the field is static, it
     * refers to the most recently created StreamingView, and get() returns null once that activity
     * has been collected.
     */
    public static WeakReference<StreamingView> _instance;
    /**
     * Passed only to data source factories built with usingBitmap set to true, which here means
     * the shared dataSourceFactory used for HLS.
     */
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Null until canShowPrompts builds a player. It is released and set back to null in onDestroy
     * and again when playback ends; a null value here is what makes canShowPrompts build a new
     * one.
     */
    protected SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * Recreated with every new player. It supplies the mapped track info for the subtitle button
     * and switches the text renderer on and off.
     */
    DefaultTrackSelector trackSelector;
    /**
     * streamUrl is the URL actually played, and each route and server reply overwrites it.
     * originalUrl keeps the URL that the redirection and streaming-URL requests are based on.
     * onResume compares the two to decide whether there is anything to play yet.
     */
    private String streamUrl = "", originalUrl = "", contentType = "", fileName = "", imageUrl = null, videoUrl = null, streamingUrl = null, attachmentId = null;
    /**
     * Set by onPlayerError so that the next canShowPrompts prepares the existing player again
     * instead of only showing the loader.
     */
    private boolean needsPrepare;
    private DataSource.Factory dataSourceFactory;
    /**
     * The last Tracks object handled by onTracksChanged. It is reset to null with each new player
     * so that the unsupported-track warnings can appear again.
     */
    private Tracks lastTrackGroups;
    /**
     * True on create and on a new intent. It is set to false after playback ends, so the rebuilt
     * player waits paused at the start.
     */
    private boolean playWhenReady;
    /**
     * Start position for the next prepare. C.INDEX_UNSET means no start position, and the player
     * then begins at its default position.
     */
    private int seekWindowIndex, orientation;
    private long seekPositionMs;
    /**
     * isGroup selects the analytics screen name. isAudio selects the redirection route in onCreate
     * and the audio artwork in canShowPrompts.
     */
    private boolean isGroup, isAudio;
    private EventLogger eventLogger;
    /**
     * The current fallback stage, which onPlayerError advances one step per failure. Null means
     * the last fallback has already been used.
     */
    private StreamType streamType;

    /**
     * The item shown as checked in the subtitle dialog. It is updated after each choice.
     */
    int  selectedSubtitleIndex = 0;
    /**
     * The conversation message the attachment belongs to, when the intent names one. While it is
     * set, the progress_bar loader is used instead of progressBar, and the message's preview image
     * becomes the artwork.
     */
    private EngageMMessage currentMessage = null;
    private FadingCircle loadingIndicator = new FadingCircle();
    /**
     * Both fields are set by audioServiceConnection. Binding only happens when sendServiceAction
     * sends startforeground.
     */
    protected AudioService mAudioService;
    protected boolean isAudioServiceBound;

    /**
     * Wires up the player view controls, reads the extras and starts exactly one route to a
     * playable URL. Several routes only send a request and show a loader; playback then starts
     * from the reply.
     */
    @Override
    public void onCreate(@NonNull Bundle enggageMessage) {
        _instance = new WeakReference<>(this);
        // The title feature must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(enggageMessage);
        // A fresh open plays as soon as it is ready. storeRecentModels clears any start position,
        // so none is used unless the extras supply one below.
        playWhenReady = true;
        storeRecentModels();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(_instance.get()).build();
        // Built once here with the bandwidth meter. buildMediaSource uses it only for HLS sources.
        dataSourceFactory = createDataSourceFactory(true);
        setContentView(R.layout.player_activity);
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        // The mute button is always shown. The subtitle button stays hidden until
        // updateSubtitleButton finds text tracks.
        playerView.findViewById(R.id.mute).setVisibility(View.VISIBLE);
        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
        // Builds one label per track group of renderer 2, taken from the first format's language.
        // A null language becomes the off string, and any other language goes through
        // Utility.toCamelCase. For example, groups with languages null and en give two labels:
        // off, then the camel-cased en.
        playerView.findViewById(R.id.subtitleBtn).setOnClickListener(v -> {
            if(trackSelector!=null && trackSelector.getCurrentMappedTrackInfo()!= null){
                // Renderer index 2 is the text renderer
                String[]  audLang = new String[trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length];

                for (int i = 0; i < audLang.length; i++){
                    if (trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(i).getFormat(0).language == null){
                        audLang[i] = getString(R.string.str_off);
                    } else {
                        audLang[i] = Utility.toCamelCase(trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(i).getFormat(0).language);
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(),R.style.AppCompatAlertDialogStyle);
                builder.setIcon(0);
                // The chosen label itself, not the raw language code, is passed on as the
                // preferred text language. The solid font then marks subtitles as switched on.
                builder.setSingleChoiceItems(audLang, selectedSubtitleIndex, (dialog, item) -> {
                    isPasscodeExpired(audLang[item]);
                    setSubtitleTypeface(true);
                    selectedSubtitleIndex = item;
                    dialog.dismiss();
                });

                builder.show();
            }
        });

        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
        // A null or true tag means the sound is on. A click sets the volume to 0 and the tag to
        // false, and the next click restores volume 1 and tag true. onPlayerStateChanged reapplies
        // the same tag whenever the player becomes ready.
        playerView.findViewById(R.id.mute).setOnClickListener(v -> {
            if (playerView.getPlayer() != null) {
                ExoPlayer.AudioComponent audioComponent = ((ExoPlayer) playerView.getPlayer()).getAudioComponent();
                if (audioComponent != null) {
                    if (playerView.getTag() == null || (boolean) playerView.getTag()) {
                        audioComponent.setVolume(0);
                        playerView.setTag(false);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                    }
                    else{
                        audioComponent.setVolume(1);
                        playerView.setTag(true);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                    }
                }
            }
        });

        // Any missing string extra comes back as null, and missing boolean or int extras come back
        // as false or 0.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            streamUrl = intent.getExtras().getString("url");
            contentType = intent.getExtras().getString("content_type");
            fileName = intent.getExtras().getString("file_name");
            isGroup = intent.getExtras().getBoolean("isGrp");
            streamingUrl = intent.getExtras().getString("streamingUrl");
            isAudio = intent.getExtras().getBoolean("isAudio");
            videoUrl = intent.getExtras().getString("videoURL");
            orientation = intent.getExtras().getInt("orientation");

            //region ImageUrl
            if (intent.getExtras().containsKey("messageId") && intent.getExtras().containsKey("convId")) {
                String convId = intent.getExtras().getString("convId");
                String msgId = intent.getExtras().getString("messageId");
                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                if (conversation != null) {
                    currentMessage = (EngageMMessage) conversation.getMessageById(msgId);

                    //region imageUrl
                    if (currentMessage != null && currentMessage.mfile.previewImage != null) {
                        ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ((ImageView) playerView.findViewById(R.id.exo_artwork)).setImageBitmap(Utility.drawableToBitmap(currentMessage.mfile.previewImage));
                    }
                }
            }
            //endregion
        }

        // The requested orientation changes only when the extra equals 6. Any other value leaves
        // it as it is.
        if (orientation == 6) setRequestedOrientation(orientation);
        //region logic to execute
        if (isAudio && streamUrl != null && !streamUrl.isEmpty()) {
            // if the video is an audio file Request for Redirection
            originalUrl = streamUrl;
            openGalleryPicker();

        } else {
            // If its a video then request for the Streaming URL
            if (streamingUrl != null && !streamingUrl.isEmpty() && intent.getExtras() != null) {
                // Streaming URL available, so use it.
                originalUrl = streamUrl;
                // Because originalUrl keeps the old value, streamUrl now differs from it, which is
                // also the condition onResume checks before calling canShowPrompts.
                streamUrl = streamingUrl;
                streamType = StreamType.M3U8;
                // The seek extras default to 0, not INDEX_UNSET. With no extras given, window 0 at
                // position 0 still counts as a start position in canShowPrompts.
                seekPositionMs = intent.getExtras().getLong("seekTo", 0);
                seekWindowIndex = intent.getExtras().getInt("seekWindow", 0);
                imageUrl = intent.getExtras().getString("image");
                canShowPrompts();
                Log.d("Streamignview: onCreate", "video url is  -- " + streamUrl);

            } else if (streamUrl != null && !streamUrl.isEmpty() && Cache.convertedUrl.get(streamUrl) != null) {
                // Streaming URL available in Cache, so use it.
                streamType = StreamType.M3U8;
                streamUrl = Cache.convertedUrl.get(streamUrl);
                seekPositionMs = intent.getExtras().getLong("seekTo", 0);
                seekWindowIndex = intent.getExtras().getInt("seekWindow", 0);
                imageUrl = intent.getExtras().getString("image");
                canShowPrompts();
                Log.d("Streamignview: onCreate", "video url is  -- " + streamUrl);
            } else if (streamUrl != null && streamUrl.startsWith("rtmp://")) {
                // RTMP url: request the streaming URL for its attachment
                try {
                    originalUrl = streamUrl;
                    String[] components = streamUrl.split("/attachments/");
                    attachmentId = components[1].split("/transcoder/")[0];
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
                    streamType = StreamType.MP4;
                } catch (Exception e) {
                    Log.e(TAG22, "onCreate: " + e.getMessage() + "");
                    return;
                }
                try{
                    // The reply comes back through this activity's listener methods, which set
                    // streamUrl and start playback.
                    RequestUtility.sendGetVideoStreamingURLRequest(_instance.get(), attachmentId, originalUrl);
                }catch (Exception e){
                    // request failures are ignored
                }
            } else if (streamUrl != null && streamUrl.isEmpty()) {
                // an empty url cannot be played, so close the screen
                isActivityPerformed = true;
                finish();
            } else {
                // All other cases , Request for streamingURL
                originalUrl = streamUrl;
                streamType = StreamType.M3U8;
                // launchCameraCapture derives a file id from originalUrl and requests the
                // streaming URL for it.
                launchCameraCapture();
            }
        }
        //endregion
    }

    /**
     * First stops AudioExoService playback and shows the loader. It then builds a player if none
     * exists, and prepares streamUrl only when the player is new or needsPrepare is set; otherwise
     * it just shows the loader. Every route, reply and fallback ends up here.
     */
    private void canShowPrompts() {
        AudioExoService.Companion.stopPlaying(_instance.get());

        //region Show Progress
        if (currentMessage != null) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
        }
        //endregion

        Intent intent = getIntent();
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            DefaultAllocator allocator = new DefaultAllocator(false, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // Buffers at least 30000 ms and at most 45000 ms of media, and needs 1500 ms buffered
            // to start or to resume after a rebuffer. It keeps 5000 ms of back buffer, retained
            // from a keyframe.
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBackBuffer(5000, true).setBufferDurationsMs(30000, 45000, 1500, 1500).build();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            trackSelector = new DefaultTrackSelector(this);
            // Clearing this lets onTracksChanged warn again for the new player.
            lastTrackGroups = null;

            player = ExoPlayerFactory.newSimpleInstance(_instance.get(), renderersFactory, trackSelector, defaultLoadControl);

            player.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);
            playerView.setPlayer(player);
            // True on a first open. It is false after playback has ended, so the rebuilt player
            // waits for the user.
            player.setPlayWhenReady(playWhenReady);
        }
        if (needNewPlayer || needsPrepare) {
            String action = intent.getAction();
            // Only spaces are encoded, for example a b.mp4 becomes a%20b.mp4; other characters
            // pass to Uri.parse unchanged.
            streamUrl = streamUrl.replace(" ", "%20");
            Uri uri = Uri.parse(streamUrl);
            if (uri == null) {
                showToast(getString(R.string.unexpected_intent_action, action));
                return;
            }
            // onRequestPermissionsResult calls canShowPrompts again when the permission is
            // granted.
            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                // The player will be reinitialized if the permission is granted.
                return;
            }

            BaseMediaSource mediaSource = buildMediaSource(uri);
            // A start position exists whenever a window index is set. Positions over 1000 ms move
            // back one second, so 5400 becomes 4400, while 800 stays at 800.
            boolean haveStartPosition = seekWindowIndex != C.INDEX_UNSET;
            if (haveStartPosition) {
                if(seekPositionMs > 1000) {
                    seekPositionMs -= 1000;
                }

                player.seekTo(seekWindowIndex, seekPositionMs);
            }
            // The position is reset only when no start position was given, which keeps the seekTo
            // above in effect. The player's state is not reset.
            player.prepare(mediaSource, !haveStartPosition, false);
            needsPrepare = false;

            // Subtitles start switched off on every prepare: renderer 2 is disabled and overrides
            // are cleared. The subtitle dialog switches the renderer back on.
            DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().clearSelectionOverrides().setRendererDisabled(2, true).build();
            trackSelector.setParameters(parameters);

            // For audio, the controller never times out and does not hide on touch. The d_audio
            // drawable is shown centred as artwork.
            if (streamUrl.endsWith("mp3") || isAudio) {
                playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                playerView.setControllerShowTimeoutMs(-1);
                playerView.setControllerHideOnTouch(false);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.d_audio);
                playerView.setDefaultArtwork(new BitmapDrawable(getResources(), icon));
                ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
            } else if (currentMessage != null) {
                try {
                    if (currentMessage.mfile.previewImage != null) {
                        playerView.setDefaultArtwork(currentMessage.mfile.previewImage);
                    } else {
                        Uri imageUri = imageUrl != null ? Uri.parse(imageUrl) : Uri.EMPTY;
                        loadArtwork(imageUri);

                    }
                } catch (Exception ex) {
                    Uri imageUri = imageUrl != null ? Uri.parse(imageUrl) : Uri.EMPTY;
                    loadArtwork(imageUri);
                }

            }
            // The track info may not be mapped yet right after prepare, in which case this returns
            // early and onTracksChanged updates the button later.
            updateSubtitleButton();
        }
    }

    /**
     * Fetches and decodes the image through Fresco at high priority, allowing a full network
     * fetch. CallerThreadExecutor runs the subscriber callbacks directly on the thread that
     * delivers the result.
     */
    private void loadArtwork(Uri imageUri) {
        com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(imageUri).setRequestPriority(Priority.HIGH).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build(), _instance.get());
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // A null bitmap gets the same d_video fallback as a failed fetch.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_video);
                    }
                    playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                    ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d_video);
                    playerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                    ((ImageView) playerView.findViewById(R.id.exo_artwork)).setScaleType(ImageView.ScaleType.CENTER);
                }
            }, CallerThreadExecutor.getInstance());
        } catch (RuntimeException ex) {
            // The subscriber closes the data source once a result arrives; it is closed here only
            // when subscribe itself throws.
            dataSource.close();
            throw ex;
        }
    }

    /**
     * Only the stored intent, playWhenReady and the start position change. The URL fields read in
     * onCreate stay as they are.
     */
    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        playWhenReady = true;
        storeRecentModels();
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            if (player != null) {
                playWhenReady = player.getPlayWhenReady();
                seekWindowIndex = player.getCurrentWindowIndex();
                seekPositionMs = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
                player.release();
                player = null;
                trackSelector = null;
                eventLogger = null;
            }

        if(isAudioServiceBound){
            unbindService(audioServiceConnection);
        }

        sendServiceAction("stopforeground","");
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isAudioServiceBound){
            sendServiceAction("stopforeground",fileName);
        }

        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null) && !streamUrl.equalsIgnoreCase(originalUrl))
            canShowPrompts();

        SwipeReceiver.setListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isMinimaized()){
            sendServiceAction("startforeground",fileName);
            SwipeReceiver.setListener(() -> player.setPlayWhenReady(false));
        }
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // See whether the player view wants to handle media or DPAD keys events.
        playerView.showController();
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    /**
     * The type is inferred from the URI, so a path ending in .m3u8 gives HLS and one ending in
     * .mp4 gives TYPE_OTHER, which plays progressively. Only HLS uses the shared factory with the
     * bandwidth meter; DASH, SmoothStreaming and progressive sources get a factory without it. Any
     * other type throws IllegalStateException out of canShowPrompts.
     */
    private BaseMediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(createDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * A true argument passes the bandwidth meter to the app's data source factory, and false
     * passes null.
     */
    private DataSource.Factory createDataSourceFactory(boolean usingBitmap) {
        return ((EngageApp) getApplication()).buildDataSourceFactory(usingBitmap ? bandwidthMeter : null);
    }

    /**
     * Timeline, loading, shuffle and playback-parameter changes need no handling beyond the
     * library defaults.
     */
    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        ExoPlaybackException e = (ExoPlaybackException) error;
        // Only decoder set-up failures get a message. Those show it and finish without trying the
        // fallbacks.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                // Without diagnostic info, the message says why no decoder could be used: the
                // decoder query failed, no secure decoder exists, or no decoder exists for the
                // MIME type. With diagnostic info, the message names the codec that failed, or
                // passes null when codecInfo is absent.
                if (decoderInitializationException.diagnosticInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo != null ? decoderInitializationException.codecInfo.name : null);
                }
            }
        }
        if (errorString != null) {
            MAToast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG);
            isActivityPerformed = true;
            finish();
            return;
        }
        // Ensures that the canShowPrompts calls below prepare the existing player again.
        needsPrepare = true;

        boolean isBehindLiveWindow = false;
        // Walks the whole cause chain. For example, a source exception wrapping an IOException
        // that wraps a BehindLiveWindowException is found two levels down.
        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = e.getSourceException();
            while (cause != null) {
                if (cause instanceof BehindLiveWindowException) {
                    isBehindLiveWindow = true;
                    break;
                }
                cause = cause.getCause();
            }
        }
        if (isBehindLiveWindow) {
            // Clears the start position so the same URL is prepared at its default position,
            // keeping the current streamType.
            storeRecentModels();
            canShowPrompts();
        } else {
            // Fallback order: M3U8 with a videoUrl plays that URL as MP4, or stops retrying when
            // it is rtmp. MP4 moves to STATUS_LAST and sends a redirection request for
            // originalUrl. STATUS_LAST moves to null and requests a streaming URL. Null, or M3U8
            // without a videoUrl, closes the screen.
            if (streamType == StreamType.M3U8 && videoUrl != null) {

                if (videoUrl.startsWith("rtmp://")) {
                    return;
                }

                streamUrl = videoUrl;
                streamType = StreamType.MP4;
                canShowPrompts();

                Log.e(TAG22, "onPlayerError: M3U8 fail to play ");
            } else if (streamType == StreamType.MP4) {
                streamType = StreamType.STATUS_LAST;
                openGalleryPicker();

                Log.e(TAG22, "onPlayerError: MP4 fail to play ");
            } else if (streamType == StreamType.STATUS_LAST) {
                streamType = null;
                launchCameraCapture();

                Log.e(TAG22, "onPlayerError: STATUS_LAST fail to play ");
            } else {
                isActivityPerformed = true;
                finish();
                Log.e(TAG22, "onPlayerError: fail in");
            }
        }
    }

    /**
     * updateSubtitleButton runs on every change. The unsupported video and audio warnings are
     * checked separately, so both can appear together.
     */
    @SuppressWarnings("ReferenceEquality")
    @Override
    public void onTracksChanged(@NonNull Tracks trackGroups) {
        updateSubtitleButton();
        // Compared by reference. The player hands over a new Tracks when the tracks change, so this
        // warns about unsupported tracks once per change.
        if (trackGroups != lastTrackGroups) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {

                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastResource(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastResource(R.string.error_unsupported_audio);
                }
            }
            lastTrackGroups = trackGroups;
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Do nothing.
    }

    /**
     * Sends a redirection request with the file name, content type and originalUrl, and this
     * activity receives the reply. Nothing is sent when originalUrl is null or empty, as it is on
     * the cached-URL route.
     */
    private void openGalleryPicker() {
        if (originalUrl != null && !originalUrl.isEmpty()) {

            CommunicationManager communicationManager = new CommunicationManager();
            communicationManager.sendRequestForRedirection(fileName, contentType, originalUrl, _instance.get());

        }
    }

    /**
     * Both helpers show a long MAToast using the application context.
     */
    private void showToastResource(int resId) {
        showToast(getString(resId));
    }

    private void showToast(String message) {
        MAToast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Unsets the start position. The next prepare then resets to the default position instead of
     * seeking.
     */
    private void storeRecentModels() {
        seekWindowIndex = C.INDEX_UNSET;
        seekPositionMs = C.TIME_UNSET;
    }

    /**
     * Takes the last path segment of originalUrl and strips any query: for example
     * .../files/ab12?x=1 gives ab12. That segment goes through Utility.hexToLong and is sent as a
     * decimal string. Any exception, including one from a null originalUrl, falls back to
     * canShowPrompts with the current streamUrl. The loader is shown afterwards in both cases
     * while the activity is alive.
     */
    private void launchCameraCapture() {
        try {
            String fileId = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
            if (fileId.contains("?")) {
                fileId = fileId.substring(0, fileId.indexOf("?"));
            }
            fileId = Utility.hexToLong(fileId) + "";

            RequestUtility.sendGetVideoStreamingURLRequest(_instance.get(), fileId, originalUrl);

        } catch (Exception e) {
            canShowPrompts();
        }

        if (UiUtility.isActivityAlive(_instance.get())) {
            if (currentMessage != null) {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                ((ProgressBar) findViewById(R.id.indiacator)).setIndeterminateDrawable(loadingIndicator);
            }
        }
    }

    /**
     * Acts only on unhandled responses with request type 403; every other type is returned
     * untouched. A successful 403 with no map sends a redirection request. An error 403 posts the
     * malformed-URL message.
     */
    @NonNull
    @Override
    public MResponse cacheModified(@NonNull MTransaction transaction) {
        MResponse response = transaction.mResponse;
        HashMap<String, Object> respMap = response.response;
        int requestType = transaction.requestType;
        if (!response.isHandled) {
            Message message;
            if ((!response.isError)) {
                switch (requestType) {
                    case 403:

                        if (respMap == null) {
                            openGalleryPicker();
                            return response;
                        } else {

                            // If success check if url is available in MTransaction
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) respMap.get("data");
                            String convertionStatus = "";
                            boolean hasStreamUrl = false;
                            if (dataMap != null) {

                                // mobile_streaming_url takes precedence over streaming_url. Values
                                // are turned into strings by concatenation, and a missing
                                // convertion_status becomes the text null.
                                if (dataMap.get("mobile_streaming_url") != null && !(dataMap.get("mobile_streaming_url") + "").isEmpty()) {
                                    streamUrl = dataMap.get("mobile_streaming_url") + "";
                                    hasStreamUrl = true;
                                } else if (dataMap.get("streaming_url") != null && !(dataMap.get("streaming_url") + "").isEmpty()) {
                                    streamUrl = dataMap.get("streaming_url") + "";
                                    hasStreamUrl = true;
                                }
                                convertionStatus = "" + dataMap.get("convertion_status");
                            }
                            // Reached when streamUrl is empty, or when no streaming URL came back
                            // while conversion is queued or in progress. A "Q" or "I" conversion
                            // status shows a message and closes; any other status tries redirection.
                            if (streamUrl.isEmpty() || (!hasStreamUrl && (convertionStatus.equalsIgnoreCase("Q") || convertionStatus.equalsIgnoreCase("I")))) {

                                if (convertionStatus.equalsIgnoreCase("Q") || convertionStatus.equalsIgnoreCase("I")) {
                                    Message vMessage = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.video_conv_in_progress));
                                    mHandler.sendMessage(vMessage);
                                    isActivityPerformed = true;
                                    finish();
                                    return response;

                                } else {
                                    openGalleryPicker();
                                    return response;
                                }
                            }

                            if (isGroup) {
                                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                            } else {
                                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                            }

                            // handleUI turns what 2 with arg1 3 into canShowPrompts, so playback
                            // starts through the handler.
                            message = mHandler.obtainMessage(2, 3, 3);
                            break;
                        }
                    default:
                        return response;
                }
            } else {
                switch (requestType) {
                    case 403:
                        message = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                        break;
                    default:
                        return response;
                }
            }
            mHandler.sendMessage(message);
        }
        return response;
    }

    @Override
    public void handleUI(@NonNull Message message) {
        switch (message.what) {
            case 2:
                switch (message.arg1) {
                    case 3:
                        try {
                            canShowPrompts();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean shouldPlay, int playbackState) {
        // When playback ends, the player field is cleared and a new player is built on the same
        // URL, paused at the start. The old instance is released first.
        if (playbackState == Player.STATE_ENDED) {
            // Window 0 at position 0 counts as a start position, so the rebuilt player is prepared
            // paused at the very beginning.
            seekPositionMs = 0L;
            seekWindowIndex = 0;
            player.release();
            player = null;
            playWhenReady = false;
            canShowPrompts();
        }

        // Both loaders are hidden only once the view holds a player with an audio component. The
        // volume is restored from the mute tag at the same time.
        if (playbackState == Player.STATE_READY) {
            if (playerView.getPlayer() != null && ((ExoPlayer) playerView.getPlayer()).getAudioComponent() != null) {
                ExoPlayer.AudioComponent audioComponent = ((ExoPlayer) playerView.getPlayer()).getAudioComponent();
                // Volume is set on every READY state to match the mute button's view tag.
                audioComponent.setVolume(playerView.getTag() == null || (boolean) playerView.getTag() ? 1.0f : 0f);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }

        updateSubtitleButton();

        // Runs after the rebuild above, so the pause action carries the new player's state, which
        // is false.
        if(playbackState == Player.STATE_ENDED){
            sendServiceAction("pause","");
        }
    }

    /**
     * Walks the renderers that have track groups. Any non-text renderer hides the button and the
     * loop continues. The first text renderer decides and returns: the button is hidden when
     * renderer 2 has no groups, or only one group whose language is null, and shown otherwise. For
     * example, with renderers for video, audio and two text groups en and fr, the first two hide
     * the button and the third shows it.
     */
    private void updateSubtitleButton() {
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
            if (trackGroupArray.length != 0 && trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2) != null) {
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_TEXT) {

                    int groupsSize = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length;
                    if (groupsSize == 0) {
                        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                        return;
                    }
                    groupsSize = (trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).length == 1 && trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(0).getFormat(0).language == null) ? 0 : groupsSize;
                    if (groupsSize == 0) {
                        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
                    } else {
                        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                playerView.findViewById(R.id.subtitleBtn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * true selects the solid icon font and false the light one. Only the subtitle dialog calls
     * this, always with true.
     */
    void setSubtitleTypeface(boolean set) {
        if (playerView != null) {
            TextView gcCdSettingView = playerView.findViewById(R.id.subtitleBtn);
            gcCdSettingView.setTypeface(ResourcesCompat.getFont(_instance.get(), set ? R.font.fa_solid_900 : R.font.fa_light_300));
        }
    }

    /**
     * Keeps the button visible and makes lang the preferred text language. It re-enables renderer
     * 2 and clears any overrides, so the selector picks the text track by language.
     */
    void isPasscodeExpired(String lang) {
        playerView.findViewById(R.id.subtitleBtn).setVisibility(View.VISIBLE);
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setPreferredTextLanguage(lang).setRendererDisabled(2, false).clearSelectionOverrides().build();
        trackSelector.setParameters(parameters);
    }

    @Override
    public MResponse gotResponse(HashMap<String, Object> respMap) {

        String responseCode;
        String xmlContent = null;
        Message message;
        if (respMap.containsKey("200")) {
            responseCode = "" + respMap.get("response_code");
            Log.d("Streaming got response","Response from server--"+responseCode);
            String status = FileUtility.getStatus(responseCode);
            Log.d("StreamingViewOld","info "+ responseCode);
            if (status.equals("304")) {
                String info = FileUtility.getJSONValue(responseCode, "info");
                if (info != null) {
                    message = mHandler.obtainMessage(-1, 0, 0, info);
                } else {
                    message = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                }
            } else {
                xmlContent = "" + respMap.get("200");
                streamUrl = xmlContent;
                if (isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                }
                message = mHandler.obtainMessage(2, 3, 3);
                mHandler.sendMessage(message);
                return null;
            }

        } else {
            if (isGroup) {
                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            } else {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            }
            message = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
        }
        mHandler.sendMessage(message);
        isActivityPerformed = true;
        finish();
        return null;
    }

    /**
     * Position jumps, repeat mode changes and completed seeks need no handling here.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onSeekProcessed() {
    }

    /**
     * Fallback stages in the order onPlayerError moves through them.
     */
    enum StreamType {
        M3U8, MP4, STATUS_LAST
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            canShowPrompts();
        } else {
            showToastResource(R.string.storage_permission_denied);
            finish();
        }
    }

    /**
     * On connect, registers this activity with the service, which can then call getAudioAction. On
     * disconnect, only the bound flag is cleared.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isAudioServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
            mAudioService = binder.getService();
            isAudioServiceBound = true;
            mAudioService.registerActivity(StreamingView.this);
        }
    };

    /**
     * Starts AudioService with the action, the title and, while a player exists, its play state.
     * startforeground also binds to the service so that it can send play and pause back.
     */
    private void sendServiceAction(String action, String title) {
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction(action);

        if(player!=null) {
            intent.putExtra("state", player.getPlayWhenReady());
        }

        intent.putExtra("file_name",title);

        startService(intent);

        if(action.equalsIgnoreCase("startforeground")){
            bindService(new Intent(this, AudioService.class), audioServiceConnection, BIND_AUTO_CREATE);
        }

    }

    @Override
    public void getAudioAction(@NonNull String action) {
        if(action.equalsIgnoreCase("play")){
            player.setPlayWhenReady(true);
        }else if(action.equalsIgnoreCase("pause")){
            player.setPlayWhenReady(false);
        }
    }

    /**
     * The listener is static, so one listener serves every instance. onStop sets it while
     * minimized and onResume clears it. A broadcast that arrives while it is null does nothing.
     */
    public static class SwipeReceiver extends BroadcastReceiver {
        private static AudioNotificationSwipeListener listener;
        public static void setListener(AudioNotificationSwipeListener aListener){
            listener = aListener;
        }
        @Override
        public void onReceive(@NonNull Context arg0, @NonNull Intent arg1) {
            if(listener!=null)
                listener.onNotificationSwiped();
        }


        /**
         * A single callback, run when the audio notification is swiped.
         */
        public interface AudioNotificationSwipeListener{
            void onNotificationSwiped();
        }
    }

}
