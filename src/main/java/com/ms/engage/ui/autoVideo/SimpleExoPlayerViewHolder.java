/*
 * Binds an attachment to a list cell that shows a Fresco preview and plays the video inline
 * through Toro's ExoPlayerViewHelper. onBind loads the preview, resets the overlay views and
 * chooses videoUri: the streaming URL, the MP4 URL once this holder's stage is M3U8, or no URI
 * while a conversion status request is made. Toro then drives initialize, play, pause and release,
 * and the helper's events return through onPlayerStateChanged and onPlayerError. onPlayerError
 * walks currentSourceType through its stages, and gotResponse takes the redirect reply. The mute
 * state is shared through the player view's tag, and the playback position through
 * attachment.resumePosition.
 */
package com.ms.engage.ui.autoVideo;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.loader.FadingCircle;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.HashMap;
import java.util.List;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class SimpleExoPlayerViewHolder extends BaseViewHolder implements ToroPlayer, Playable.EventListener, View.OnClickListener, IHttpListener {

    /**
     * The item layout for this holder. The constructor expects player_view, image, notConvert and
     * progressBar inside it, and exo_full_screen and mute inside the player view.
     */
    public static final int LAYOUT_RES = R.layout.attachment_video_item;
    /**
     * Null until initialize builds it for a non-empty videoUri. release and the MP4 fallback set
     * it back to null, so the next initialize builds a helper for the current videoUri.
     */
    private ExoPlayerViewHelper playerHelper;
    /**
     * Chosen in onBind and replaced in the M3U8 branch of onPlayerError. When it is null or empty,
     * initialize returns without creating a player.
     */
    private Uri videoUri;
    private PlayerView playerView;
    SimpleDraweeView previewImageView;
    private Attachment attachment;
    private TextView conversionText;
    private View progressView;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set once a status request has been made from onBind or onPlayerError, and not cleared in
     * this class. Later binds therefore take the streaming branch even with no streaming URL, and
     * errors send no further status requests.
     */
    private boolean statusRequested;
    /**
     * When true, onBind makes the player and the preview size-by-size squares, removes padding and
     * rounding, and attaches the aspect-ratio listener.
     */
    private boolean fixedSize;
    private int size;
    /**
     * The fallback stage is kept per holder, so a failure or response in one cell does not change
     * which source another cell picks.
     */
    private VideoSourceType currentSourceType;

    /**
     * The stages in the order onPlayerError walks them; STATUS_LAST is the last one before the
     * failure message.
     */
    private enum VideoSourceType { STREAMING,M3U8,MP4,STATUS_LAST }

    /**
     * Runs on each bind of a recycled cell, and the value must be an Attachment or the cast
     * throws. The stage kept from earlier binds decides which URL is used, so the same holder can
     * pick a different source on a later bind.
     */
    @Override
    public void onBind(BaseViewHolder holder, Object value, int position) {
        this.attachment = (Attachment) value;
        // Only attachments without a repositoryType get an image request here; the others get
        // FIT_XY scaling and the stored layout params on both views.
        if(attachment.repositoryType == null) {
            // -1 means no placeholder has been chosen yet. The chosen id is stored on the
            // attachment, so later binds keep the same one.
            if (attachment.placeHolderID==-1)
                attachment.placeHolderID = Utility.getPlaceHoldeImageResourceID();

            Uri smallImageUri = attachment.smallPreviewURL != null ? Uri.parse(attachment.smallPreviewURL) : Uri.EMPTY;
            // Each URI falls back: with no previewURL the main request reuses the small URL, and
            // with neither URL both requests get an empty URI.
            Uri mImageUri = attachment.previewURL != null ? Uri.parse(attachment.previewURL) : smallImageUri;

            PipelineDraweeControllerBuilder builder;
            if(this.fixedSize) {
                String rawURL = attachment.previewURL != null ? attachment.previewURL : "";

                // For a local file, width and height are read from extraData instead of the
                // preview URL, and the low-resolution request is dropped.
                if (rawURL.startsWith("file://")) {
                    smallImageUri = Uri.EMPTY;
                    rawURL = attachment.extraData != null ? attachment.extraData : "";
                }

                HashMap<String, String> extraData = Utility.getParameterFromURL(rawURL);
                String height = extraData.get("height");
                String width = extraData.get("width");
                playerView.getLayoutParams().width= size;
                playerView.getLayoutParams().height=size;
                // Both values must be present. For width=640 and height=360 the ratio is 640/360 ≈
                // 1.78, and a non-numeric value makes parseInt throw.
                if(height != null && !height.isEmpty() && width != null && !width.isEmpty()) {
                    int intHeight = Integer.parseInt(height);
                    int intWidth = Integer.parseInt(width);
                    previewImageView.setAspectRatio((float)intWidth/ (float)intHeight);
                    ViewGroup parentView = (ViewGroup) previewImageView.getParent();
                    parentView.setPadding(0, 0, 0, 0);
                } else {
                    previewImageView.getLayoutParams().height = size;
                }
                previewImageView.getLayoutParams().height = size;
                previewImageView.getLayoutParams().width = size;
                ViewGroup parentView = (ViewGroup) previewImageView.getParent();
                parentView.setPadding(0, 0, 0, 0);
                previewImageView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(0));
                // This listener resets the preview's aspect ratio from each image that Fresco
                // delivers.
                SimpleExoPlayerViewHolderListener controllerListener = new SimpleExoPlayerViewHolderListener(SimpleExoPlayerViewHolder.this);
                builder = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(smallImageUri)).setImageRequest(ImageRequest.fromUri(mImageUri)).
                        setOldController(previewImageView.getController()).setControllerListener(controllerListener);
            } else {
                previewImageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID);
                builder = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(smallImageUri)).setImageRequest(ImageRequest.fromUri(mImageUri)).
                        setOldController(previewImageView.getController());
            }

            // Animated previews stay still, and passing the old controller lets Fresco reuse it
            // when a recycled cell is rebound.
            AbstractDraweeController controller = builder.setAutoPlayAnimations(false).build();
            if (controller != null) {
                previewImageView.setController(controller);
            }

            previewImageView.getHierarchy().setPlaceholderImage(attachment.placeHolderID, ScalingUtils.ScaleType.FIT_XY);
            previewImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            // With FOCUS_CROP, the focus point (0.5, 0) keeps the top centre of the image when it
            // is cropped.
            previewImageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f,0f));
        } else {
            previewImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            previewImageView.setLayoutParams(layoutParams);
            playerView.setLayoutParams(layoutParams);
        }
        // Each bind restores the waiting state. The text is reset because the failure path
        // replaces it with str_feed_fail_load.
        previewImageView.setVisibility(View.VISIBLE);
        conversionText.setVisibility(View.GONE);
        conversionText.setText(R.string.str_video_conversion);
        progressView.setVisibility(View.VISIBLE);

        if((attachment.mobileStreamingUrl!=null && !attachment.mobileStreamingUrl.isEmpty()) || statusRequested == true) {
            playerView.setVisibility(View.VISIBLE);
            // The first bind sets STREAMING. A rebind while the stage is still STREAMING moves it
            // to M3U8, which still plays the streaming URL but makes the next error fall back to
            // MP4. Other stages are kept as they are.
            if(currentSourceType == null) {
                currentSourceType = VideoSourceType.STREAMING;
            } else if(currentSourceType == VideoSourceType.STREAMING) {
                currentSourceType = VideoSourceType.M3U8;
            }
            // A null mobileStreamingUrl gives an empty URI. That happens when this branch is
            // entered only because statusRequested is true.
            Uri uri  = attachment.mobileStreamingUrl != null ? Uri.parse(attachment.mobileStreamingUrl) : Uri.EMPTY;
            Log.i("","bind: "+attachment.mobileStreamingUrl);
            if(uri == null) {
                uri = Uri.EMPTY;
            }
            if(uri != null) {
                videoUri = uri;
            }
        } else {
            // With no streaming URL, the MP4 URL is used only when this holder's stage has already
            // reached M3U8. The stored status is then requested and the conversion text is shown.
            videoUri = null;
            if(currentSourceType == VideoSourceType.M3U8) {
                Uri uri  = Uri.parse(attachment.videoURL);
                Log.i("","bind: "+attachment.videoURL);
                if(uri == null) {
                    uri = Uri.EMPTY;
                }
                if(uri != null) {
                    videoUri = uri;
                }
            }
            getStatusOfVideo();
            conversionText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            statusRequested = true;
        }
    }

    /**
     * size is the square side used when isFitsize is true. The controller hides after 5000 ms, and
     * the full-screen button is routed to onClick.
     */
    public SimpleExoPlayerViewHolder(@NonNull final View itemView, RelativeLayout.LayoutParams layoutParams,int size,boolean isFitsize) {
        super(itemView);
        this.playerView = itemView.findViewById(R.id.player_view);
        playerView.setControllerShowTimeoutMs(5000);
        previewImageView = itemView.findViewById(R.id.image);
        conversionText = itemView.findViewById(R.id.notConvert);
        progressView = itemView.findViewById(R.id.progressBar);
        getPlayerView().findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
        FadingCircle fadingCircle = new FadingCircle();
        ((ProgressBar)progressView.findViewById(R.id.indiacator)).setIndeterminateDrawable(fadingCircle);
        this.layoutParams = layoutParams;
        getPlayerView().findViewById(R.id.exo_full_screen).setOnClickListener(this);
        getPlayerView().findViewById(R.id.mute).setVisibility(View.VISIBLE);
        // The player view's tag holds the sound state, with true meaning sound on. A tap when the
        // tag is false sets the volume to 1; a tap when it is null or true mutes, so the first tap
        // on a fresh view mutes. Nothing happens until a player with an audio component is
        // attached.
        getPlayerView().findViewById(R.id.mute).setOnClickListener(v -> {
            if (getPlayerView().getPlayer()!=null && ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent()!=null) {
                if (getPlayerView().getTag() != null && !(boolean) getPlayerView().getTag()) {
                    ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent().setVolume(1.0f);
                    getPlayerView().setTag(true);
                    ((TextAwesome) getPlayerView().findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                } else {
                    ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent().setVolume(0);
                    getPlayerView().setTag(false);
                    ((TextAwesome) getPlayerView().findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                }
            }
        });
        this.size=size;
        this.fixedSize = isFitsize;
    }

    /**
     * Sets width divided by height as the view's ratio; for example, 1280×720 gives 1.78. A null
     * info leaves the ratio unchanged.
     */
    void updateAspectRatio(SimpleDraweeView mImageView, @Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            mImageView.setAspectRatio(imageInfo.getWidth() / (float) imageInfo.getHeight());
        }
    }

    /**
     * Sends the request only while there is no streaming URL and videoRqeuestStatus is neither 1
     * nor 2. It then sets the status to 1, so repeat calls are refused until the status is reset.
     * forced is only logged. Returns whether a request was sent.
     */
    private boolean requestVideoStatus(boolean forced){
        Log.d("Video_Status",":sendVideoStatusRequest"+((MModel) attachment).id+"   "+attachment.videoRqeuestStatus+"  "+forced);
        if((attachment.mobileStreamingUrl==null || attachment.mobileStreamingUrl.isEmpty()) && (attachment.videoRqeuestStatus !=1 && attachment.videoRqeuestStatus !=2)) {
            CommonHelpers.logBuilderText(CommonHelpers.newBuilderFromString(":attID--"), ((MModel) attachment).id, "sendVideoStatusReq");
            // The id comes from attachment.url as CommonHelpers extracts it after '/'. Anything
            // from the first '?' on is cut off, and the rest goes through Utility.hexToLong before
            // being turned into text.
            String value = CommonHelpers.substringAfterLastIndexOf(attachment.url, "/",1);
            if(value.contains("?"))
                value=value.substring(0, value.indexOf("?"));

            String s = CommonHelpers.newBuilderFromString("").append(Utility.hexToLong(value)).toString();
            RequestUtility.sendGetVideoStreamingURLRequest(BaseActivity.baseIntsance.get(), s, attachment);
            attachment.videoRqeuestStatus=1;
            return true;
        } else return  false;
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    @NotNull
    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * When no request was sent because one is marked as pending and there is still no streaming
     * URL, the cell checks again after 30 seconds. If the conversion text is still showing, the
     * status is set to -1 so that requestVideoStatus sends again. Any exception is swallowed,
     * leaving the cell as it was bound.
     */
    public void getStatusOfVideo() {
        try {
            boolean requested = requestVideoStatus(false);
            if(attachment.mobileStreamingUrl==null || attachment.mobileStreamingUrl.isEmpty()) {
                Log.d("Video_Status", ":getStatusOfVideo" + ((MModel) attachment).id + "   " + attachment.videoRqeuestStatus);
                if (!requested) {
                    // Retry the status request later if the video is still shown as converting
                    getPlayerView().postDelayed(() -> {
                        Log.d("Video_Status", ":isVisible  ");
                        if (conversionText.getVisibility() == View.VISIBLE) {
                            attachment.videoRqeuestStatus = -1;
                            requestVideoStatus(true);
                        }
                    }, 30000);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public MResponse gotResponse(HashMap<String, Object> response) {
        // A "304" status means the streaming URL is unchanged. Any other status stores the new URL
        // and clears this holder's stage, so the next bind starts again from STREAMING.
        if (response.containsKey("200")) {
            // The status code is taken from the response_code entry, while the new URL itself is
            // the value under "200".
            String sb = CommonHelpers.appendMapValue(response, "response_code", CommonHelpers.newBuilderFromString(""));
            Log.d("Streaming got response", "Response from server--" + sb);
            String statusCode = FileUtility.getStatus(sb);
            Log.d("StreamingViewOld", "info " + sb);
            if (!statusCode.equals("304")) {
                attachment.mobileStreamingUrl = CommonHelpers.appendMapValue(response, "200", CommonHelpers.newBuilderFromString(""));
                currentSourceType = null;
            }
        }
        return null;
    }

    /**
     * Stops AudioExoService playback first, then builds the helper once for the current URI, or
     * returns when there is no videoUri. The holder registers as the event listener, so errors and
     * state changes reach it. With a null playbackInfo the helper is not initialized, and an
     * exception while initializing it is swallowed.
     */
    @Override
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
        if (BaseActivity.baseIntsance != null)
            AudioExoService.Companion.stopPlaying(BaseActivity.baseIntsance.get());

        if (this.playerHelper == null) {
            if (this.videoUri == null || this.videoUri.toString().isEmpty())
                return;
            this.playerHelper = new ExoPlayerViewHelper(this, videoUri);
            getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerHelper.addEventListener(this);
        }
        if (playbackInfo != null) {
            progressView.setVisibility(View.VISIBLE);
            try {
                this.playerHelper.initialize(container, playbackInfo);
            } catch (Exception e) {
            }
        } else progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isPlaying() {
        return playerHelper != null && playerHelper.isPlaying();
    }

    /**
     * This callback and the empty ones after it are left unhandled; only errors and state changes
     * update the cell.
     */
    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    // Falls back from streaming to M3U8, MP4 and a redirect request before showing the failure
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player is not rebuilt here. The new stage only changes which branch the next rebind
        // or error takes, and the status is requested at most once per holder.
        if(currentSourceType == VideoSourceType.STREAMING) {
            currentSourceType = VideoSourceType.M3U8;
            if(attachment!=null && statusRequested == false) {
                getStatusOfVideo();
                statusRequested = true;
            }
            Log.e("","onPlayerError: STREAMING fail to play ");
        } else if(currentSourceType == VideoSourceType.M3U8) {
            currentSourceType = VideoSourceType.MP4;
            // A null MP4 URL becomes empty, so the rebuilt initialize returns without a helper.
            if(attachment.videoURL == null)
                attachment.videoURL = "";
            videoUri  = Uri.parse(attachment.videoURL);
            // The helper keeps the media it was built with, so it is dropped and a new one is
            // initialized on the fallback URI in the same container.
            if (playerHelper != null && itemView.getParent() instanceof Container) {
                playerHelper.release();
                playerHelper = null;
                initialize((Container) itemView.getParent(), new PlaybackInfo());
                play();
            }
            Log.e("","onPlayerError: M3U8 fail to play " );
        } else if(currentSourceType == VideoSourceType.MP4) {
            // The redirect request names this holder as its listener, so a reply with a new
            // streaming URL lands in gotResponse and clears the stage. With neither videoURLMobile
            // nor url set, nothing is sent.
            currentSourceType = VideoSourceType.STATUS_LAST;
            String url = attachment.videoURLMobile;
            if(url == null || url.isEmpty())
                url = attachment.url;
            if(url!=null && !url.isEmpty()) {
                CommunicationManager cm = new CommunicationManager();
                cm.sendRequestForRedirection(attachment.name, attachment.contentType, url, this);
            }
        } else if(currentSourceType == VideoSourceType.STATUS_LAST && statusRequested == false) {
            currentSourceType = null;
            getStatusOfVideo();
            statusRequested = true;
            Log.e("","onPlayerError: STATUS_LAST fail to play ");
        } else {
            // Every other case, including STATUS_LAST after a status request or a null stage,
            // releases the player (which saves its position) and shows the preview with the
            // failure text.
            release();
            previewImageView.setVisibility(View.VISIBLE);
            conversionText.setVisibility(View.VISIBLE);
            conversionText.setText(R.string.str_feed_fail_load);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * READY and ENDED hide the spinner, the preview and the conversion text. BUFFERING only shows
     * the spinner, and any other state, such as IDLE, shows both the spinner and the preview.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            progressView.setVisibility(View.GONE);
            previewImageView.setVisibility(View.GONE);
            conversionText.setVisibility(View.GONE);
        } else {
            if(playbackState == Player.STATE_READY) {
                progressView.setVisibility(View.GONE);
                previewImageView.setVisibility(View.GONE);
                conversionText.setVisibility(View.GONE);
                // On READY the saved sound state is reapplied: a tag of true keeps full volume,
                // while null or false mutes, and the tag and the button icon are rewritten to
                // match.
                if (getPlayerView().getPlayer()!=null && ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent()!=null) {
                    if (getPlayerView().getTag() != null && (boolean) getPlayerView().getTag()) {
                        ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent().setVolume(1.0f);
                        ((TextAwesome) getPlayerView().findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        getPlayerView().setTag(true);
                    } else {
                        ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent().setVolume(0);
                        ((TextAwesome) getPlayerView().findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        getPlayerView().setTag(false);
                    }
                }
                getPlayerView().showController();
            } else if(playbackState == Player.STATE_BUFFERING) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                if(playbackState != Player.STATE_ENDED) {
                    previewImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void pause() {
        if (playerHelper != null)
            playerHelper.pause();
    }

    /**
     * After the helper starts, a saved position over 1000 ms is sought once, then cleared, and the
     * audio is muted. For example, a release at 15000 ms stores 14000, which is sought here; a
     * release at 1500 ms stores 500, which is ignored.
     */
    @Override
    public void play() {
        if (playerHelper != null) {
            playerHelper.play();
        }
        if (getPlayerView().getPlayer()!=null && attachment.resumePosition>1000) {
            getPlayerView().getPlayer().seekTo(attachment.resumePosition);
            attachment.resumePosition=0;
            if (((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent() != null) {
                ((ExoPlayer) getPlayerView().getPlayer()).getAudioComponent().setVolume(0);
            }
        }
    }

    @Override
    public boolean wantsToPlay() {
        // Playback is wanted while at least 55% of the player view is visible inside its
        // container.
        return ToroUtil.visibleAreaOffset(this, getPlayerView().getParent()) >= 0.55;
    }

    @Override
    public void release() {
        // Before the helper is released, the position is saved on the attachment one second
        // earlier, so a later play resumes slightly before where it stopped.
        if (playerHelper != null) {
            if (getPlayerView().getPlayer()!=null) {
                attachment.resumePosition=getPlayerView().getPlayer().getCurrentPosition()-1000;
                Log.d("resumePosition ",""+attachment.resumePosition);
            }
            playerHelper.release();
            playerHelper = null;
        }
        previewImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Opens full screen with the attachment's URLs. seekTo is C.TIME_UNSET when the window is
        // not seekable, and otherwise the position clamped to at least 0.
        if (attachment != null) {
            Intent i = new Intent(context, StreamingView.class);
            i.putExtra("url", attachment.url);
            i.putExtra("content_type", attachment.contentType);
            i.putExtra("file_name", attachment.name);
            i.putExtra("previewURL", attachment.previewURL);
            i.putExtra("streamingUrl", attachment.mobileStreamingUrl);
            if(getPlayerView().getPlayer() != null) {
                int currentWindowIndex = getPlayerView().getPlayer().getCurrentWindowIndex();
                long currentPosition = C.TIME_UNSET;
                boolean isSeekable = getPlayerView().getPlayer().isCurrentWindowSeekable();
                if (isSeekable) {
                    currentPosition = Math.max(0, getPlayerView().getPlayer().getCurrentPosition());
                }
                i.putExtra("seekTo", currentPosition);
                i.putExtra("seekWindow", currentWindowIndex);
                i.putExtra("image", attachment.previewURL);
            }
            if (context instanceof ColleagueProfileView) {
                ((ColleagueProfileView) context).isActivityPerformed = true;
                ((ColleagueProfileView) context).updateWallTabDetails();
            } else if (context instanceof ProjectWallScreen) {
                ((ProjectWallScreen) context).makeActivityPerfromed();
            } else if (context instanceof BaseActivity) {
                ((BaseActivity)context).isActivityPerformed = true;
            }
            // Request code 4000 identifies the result. The inline player is then released, which
            // also saves its position to resumePosition.
            context.startActivityForResult(i, 4000);
            release();
        }
    }
}
