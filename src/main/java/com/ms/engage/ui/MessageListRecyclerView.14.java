package com.ms.engage.ui;

import app.text.CommonHelpers;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.h;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.comm.MResponse;

/**
 * Chat-list adapter that also listens for file download and upload events and for profile-image
 * availability, so its rows can be refreshed when those complete.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected static final String TAG;
    MessageListAdapter.VideoFormat actionListener;
    View currentPlayerView;
    private CustomImageView customImageView;
    /**
     * Adapter position of the video row whose playback reached its end. It is passed to
     * startCountdown when an acknowledged message finishes playing.
     */
    public int currentVideoPlayingPostion = 0;
    protected Context context;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    private MediaPlayer mediaPlayer;

    /*
     * Message item holder
     */
    public class RightFileChatItemHolder extends RecyclerView.ViewHolder {
        TextView msgText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextAwesome acknowledgeIcon;
        LinearLayout ackLayout;
        LinearLayout ackVisibilityLayout;
        LinearLayout failVisibilityLayout;
        LinearLayout attachmentProgress;
        LinearLayout msgTextLayout;
        CheckBox checkBox;
        ImageView cancelButton;
        CustomImageView previewView;
        TextView nameText,sizeText;
        LinearLayout innerLayout,innerFileLayout,importantNotes;
        ImageView failMsgIcon;
        TextView ackTime;
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImg,reactionSuperlikeImg,reactionHahaImg,reactionWowImg,reactionYayImg,reactionSadImg;
        TextView reactionCountTotal;
        View rootView;
        View separator;

        public RightFileChatItemHolder(View v) {
            super(v);
            rootView=v;
            msgText = v.findViewById(R.ViewIds.right_file_msg_txt);
            timeText = v.findViewById(R.ViewIds.right_file_time_txt);
            bottomText = v.findViewById(R.ViewIds.right_file_txt_bottom);
            ackCountText =  v.findViewById(R.ViewIds.right_file_ack_count_text);
            ackVisibilityLayout =  v.findViewById(R.ViewIds.right_file_ack_visibility_layout);
            ackLayout =  v.findViewById(R.ViewIds.right_file_ack_layout);
            failVisibilityLayout =  v.findViewById(R.ViewIds.right_file_fail_visibility_layout);
            acknowledgeIcon =  v.findViewById(R.ViewIds.right_file_acknowledge);
            separator=v.findViewById(R.ViewIds.right_file_separator);

            attachmentProgress = v.findViewById(R.ViewIds.right_file_attachment_progress);
            cancelButton = v.findViewById(R.ViewIds.right_file_cancel_btn);
            msgTextLayout = v.findViewById(R.ViewIds.right_file_msg_txt_layout);

            previewView=v.findViewById(R.ViewIds.right_file_preview);
            nameText = v.findViewById(R.ViewIds.right_file_name_txt);
            sizeText =  v.findViewById(R.ViewIds.right_file_size_txt);
            innerLayout=v.findViewById(R.ViewIds.right_inner_layout);
            checkBox=v.findViewById(R.ViewIds.right_file_check);
            innerFileLayout=v.findViewById(R.ViewIds.right_file_inner_layout);
            failMsgIcon=v.findViewById(R.ViewIds.right_file_fail_msg);
            importantNotes=v.findViewById(R.ViewIds.right_file_important_notes);
            // Loaded from the context on every holder construction, so the outer adapter's context
            // must be set before any holder is created.
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            TextAwesome importantIcon =  v.findViewById(R.ViewIds.right_file_important_icon);
            importantIcon.setTypeface(tf);
            ackTime =  v.findViewById(R.ViewIds.right_file_ack_time);

            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder=v.findViewById(R.ViewIds.reaction_view_holder);
            reactionLikeImg=v.findViewById(R.ViewIds.reaction_like_img);
            reactionSuperlikeImg=v.findViewById(R.ViewIds.reaction_superlike_img);
            reactionHahaImg=v.findViewById(R.ViewIds.reaction_haha_img);
            reactionWowImg=v.findViewById(R.ViewIds.reaction_wow_img);
            reactionYayImg=v.findViewById(R.ViewIds.reaction_yay_img);
            reactionSadImg=v.findViewById(R.ViewIds.reaction_sad_img);
            reactionCountTotal=v.findViewById(R.ViewIds.reaction_count_total);
        }
    }

    /**
     * Video message row that acts as its own Toro player. playerHelper is created lazily in
     * initialize and dropped in release, so it may be null between those calls.
     */
    public class RightVideoChatItemHolder extends RecyclerView.ViewHolder  implements ToroPlayer, Playable.EventListener,IHttpListener{

        TextView msgText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        TextAwesome acknowledgeIcon;
        LinearLayout ackLayout;
        LinearLayout ackVisibilityLayout;
        LinearLayout failVisibilityLayout;
        LinearLayout conversionTextView;
        LinearLayout msgTextLayout;
        CheckBox checkBox;
        ImageView playImageView;
        CustomImageView attachmentPreview;
        ProgressBar progressBarView;
        Uri videoUri;

        EngageMMessage message;

        PlayerView videoPlayerView,playerView;

        ImageView failMsgIcon;
        CardView innerLayout;
        View rootView;
        ImageView reactionLikeImg,reactionSuperlikeImg,reactionHahaImg,reactionWowImg,reactionYayImg,reactionSadImg;
        TextView reactionCountTotal;
        RecyclerView.ViewHolder holder;
        View separator;
        ImageView playImage;
        CustomImageView previewImage;
        ProgressBar progressBar;

        ExoPlayerViewHelper playerHelper;

        TextView ackTime;
        LinearLayout importantNotes,reactionViewHolder;

        public RightVideoChatItemHolder(View v) {
            super(v);
            rootView=v;
            msgText =  v.findViewById(R.ViewIds.right_video_msg_txt);
            timeText =  v.findViewById(R.ViewIds.right_video_time_txt);
            bottomText =  v.findViewById(R.ViewIds.right_video_txt_bottom);
            ackCountText =  v.findViewById(R.ViewIds.right_video_ack_count_text);
            ackVisibilityLayout =  v.findViewById(R.ViewIds.right_video_ack_visibility_layout);
            ackLayout =  v.findViewById(R.ViewIds.right_video_ack_layout);
            failVisibilityLayout =  v.findViewById(R.ViewIds.right_video_fail_visibility_layout);
            acknowledgeIcon =  v.findViewById(R.ViewIds.right_video_acknowledge);
            conversionTextView =  v.findViewById(R.ViewIds.right_video_conversion_txt_view);
            separator=v.findViewById(R.ViewIds.right_video_separator);

            msgTextLayout =  v.findViewById(R.ViewIds.right_video_msg_txt_layout);
            playImageView = v.findViewById(R.ViewIds.right_play_image);
            progressBarView =  v.findViewById(R.ViewIds.right_progress_bar);

            attachmentPreview=v.findViewById(R.ViewIds.right_video_attachment_preview);
            videoPlayerView =  v.findViewById(R.ViewIds.right_video_player);
            checkBox=v.findViewById(R.ViewIds.right_video_check);
            innerLayout=v.findViewById(R.ViewIds.right_video_inner_layout);
            // A fresh row shows only the preview image. The player view is revealed later by play
            // and by the STATE_READY branch of onPlayerStateChanged.
            attachmentPreview.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.GONE);

            // Must run before the mute listener and the progress bar theming below, because those
            // read playerView and progressBar, which this call assigns.
            setPlayerViews(videoPlayerView,progressBarView,rootView,attachmentPreview,playImageView,RightVideoChatItemHolder.this);

            videoPlayerView.setControllerShowTimeoutMs(5000);
            videoPlayerView.findViewById(R.ViewIds.exo_full_screen).setVisibility(View.VISIBLE);
            videoPlayerView.findViewById(R.ViewIds.exo_full_screen).setOnClickListener(clickListener);
            videoPlayerView.findViewById(R.ViewIds.mute).setVisibility(View.VISIBLE);
            failMsgIcon=v.findViewById(R.ViewIds.right_video_fail_msg);
            importantNotes=v.findViewById(R.ViewIds.right_video_important_notes);
            Typeface tf = ResourcesCompat.getFont(context, R.font.fa_solid_900);
            TextAwesome importantIcon =  v.findViewById(R.ViewIds.right_video_important_icon);
            importantIcon.setTypeface(tf);
            ackTime =  v.findViewById(R.ViewIds.right_video_ack_time);
            // The player view's tag holds the mute state: true means sound on, false means muted,
            // and null means not yet chosen. A null tag is treated like sound on, so the first tap
            // mutes.
            videoPlayerView.findViewById(R.ViewIds.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playerView.getPlayer()!=null){
                        if (playerView.getTag() != null && ! (Boolean) playerView.getTag()) {
                            playerView.getPlayer().getAudioComponent().setVolume(1f);
                            playerView.setTag(true);
                            ((TextAwesome) playerView.findViewById(R.ViewIds.mute)).setText(R.string.fa_volume_up);
                        } else {
                            playerView.getPlayer().getAudioComponent().setVolume(0f);
                            playerView.setTag(false);
                            ((TextAwesome) playerView.findViewById(R.ViewIds.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBarView);
            // progressBar is the same view as progressBarView because setPlayerViews assigned it,
            // so it gets themed twice.
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);

            reactionViewHolder=v.findViewById(R.ViewIds.reaction_view_holder);
            reactionLikeImg=v.findViewById(R.ViewIds.reaction_like_img);
            reactionSuperlikeImg=v.findViewById(R.ViewIds.reaction_superlike_img);
            reactionHahaImg=v.findViewById(R.ViewIds.reaction_haha_img);
            reactionWowImg=v.findViewById(R.ViewIds.reaction_wow_img);
            reactionYayImg=v.findViewById(R.ViewIds.reaction_yay_img);
            reactionSadImg=v.findViewById(R.ViewIds.reaction_sad_img);
            reactionCountTotal=v.findViewById(R.ViewIds.reaction_count_total);
        }


        /**
         * Stores the views that the playback callbacks toggle. The holder is kept so
         * onPlayerStateChanged can check for a LeftVideoChatItemHolder.
         */
        void setPlayerViews(PlayerView playerView, ProgressBar progressBar,
                            View rootView, CustomImageView previewImage, ImageView playImage,
                            RecyclerView.ViewHolder holder){
            this.holder=holder;
            this.rootView = rootView;
            this.progressBar = progressBar;
            this.playImage = playImage;
            this.previewImage = previewImage;
            this.playerView = playerView;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Toro may ask for this before initialize or after release. An empty PlaybackInfo
            // stands for starting from the beginning.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        /**
         * Records this row as the adapter's current player. Without a non-empty videoUri no helper
         * is built, and a later play or pause does nothing to playback.
         */
        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            currentPlayerView = rootView;
            Log.e("", "initialize: initialize" + videoUri );
            if (playerHelper == null) {
                if (videoUri == null || videoUri.toString().isEmpty()) {
                    return;
                }
                if (playerHelper == null) {
                    playerHelper = new ExoPlayerViewHelper(this, videoUri);
                    playerHelper.addEventListener(this);
                }

            }
            // The helper is only initialized when Toro supplies a PlaybackInfo. Otherwise only the
            // spinner is shown and the player stays unprepared. Exceptions thrown here are
            // dropped, so the row stays in its loading state.
            if (playbackInfo != null) {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                } catch (Exception e) {
                }
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        /**
         * A non-null message is required here: it is dereferenced without a check whenever the
         * player exists.
         */
        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();

            // Resumes from the position saved in release, but only if it is past one second. For
            // example, stopping at 8,500 ms saves 7,500, and playback resumes there. The saved
            // value is then cleared so a later play does not seek again. A resumed video always
            // starts muted.
            if(playerView.getPlayer()!=null && message.mfile.resumePosition>1000) {
                playerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition=0;
                playerView.getPlayer().getAudioComponent().setVolume(0f);
            }

            playerView.setVisibility(View.VISIBLE);
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);

        }

        @Override
        public boolean wantsToPlay() {

            // Playback is wanted only when at least 55% of the row is visible inside its parent
            // container.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public void release() {
            if (playerHelper != null) {
                if(playerView.getPlayer()!=null) {
                    // Saves the position one second earlier so the resume replays a little
                    // context. A position under 1000 ms gives a value of at most 0, which play
                    // ignores.
                    message.mfile.resumePosition=playerView.getPlayer().getCurrentPosition()-1000;
                    Log.d("resumePosition ",""+message.mfile.resumePosition);
                }
                playerHelper.release();
                playerHelper = null;
                // Clearing the tag resets the mute choice, so the next playback starts with sound
                // on.
                playerView.setTag(null);
                previewImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public int getPlayerOrder() {
            // Toro plays players in adapter order, so the topmost qualifying row is chosen first.
            return getAdapterPosition();
        }

        // Implements Playable.EventListeners
        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        /**
         * Tries formats in order. After an M3U8 failure it switches to the MP4 url. After an MP4
         * failure it asks the server for a redirect url, which gotResponse stores. Any later
         * failure shows an error and releases the player. actionListener belongs to the adapter,
         * so the fallback state is shared across all rows.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // Fall back to the next video source format
            if(actionListener== MessageListAdapter.VideoFormat.M3U8){
                actionListener= MessageListAdapter.VideoFormat.MP4;
                // Only videoUri is swapped here. The existing playerHelper still holds the old uri
                // until it is released and initialize builds a new one.
                videoUri=Uri.parse(message.mfile.videoUrl);
                Log.d(TAG, "onPlayerError: M3U8 fail to play ");

            }else if(actionListener== MessageListAdapter.VideoFormat.MP4){
                actionListener= MessageListAdapter.VideoFormat.STATUS_LAST;
                if(message!=null) {
                    requestVideoRedirection(message,this);
                }else{
                    refreshListSafely();
                }
            }else {
                MAToast.makeText(context, "Sorry, this video cannot be played",1);
                releasePlayer();
                refreshListSafely();
                Log.d(TAG, "onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing
        }


        @Override
        public void onRenderedFirstFrame() {
            h.$default$onRenderedFirstFrame(this);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback, an acknowledged (type 3) video from someone else, shown in a
            // left-side row, is marked with download status 6. Its auto-delete countdown then
            // starts for the position held in currentVideoPlayingPostion.
            if(playbackState == Player.STATE_ENDED){
                Log.d("player status change",playbackState+"");
                playerView.getPlayer().setPlayWhenReady(false);
                if(message!=null && message.messageAckType==3 && !message.sender.equals(Engage.felixId) && holder instanceof LeftVideoChatItemHolder) {
                    message.mfile.fileDownloadStatus=6;
                    LeftVideoChatItemHolder holder11=(LeftVideoChatItemHolder) holder;
                    startCountdown(holder11.ackCountText,message,rootView,currentVideoPlayingPostion);
                    holder11.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    holder11.ackCountText.setVisibility(View.VISIBLE);
                    holder11.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    holder11.bottomText.setVisibility(View.VISIBLE);
                    holder11.ackCountText.setSelected(false);
                    holder11.ackCountText.setVisibility(View.VISIBLE);

                    releaseVideoPlayer();
                }
            }else if(progressBar!=null && playbackState == Player.STATE_READY){
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (playerView.getPlayer()!=null) {
                    // A non-Boolean tag counts as sound on, just like true. Only an explicit false
                    // keeps the player muted when it becomes ready.
                    if (playerView.getTag() != null && (!(playerView.getTag() instanceof Boolean) || (Boolean) playerView.getTag())) {
                        playerView.getPlayer().getAudioComponent().setVolume(1f);
                        ((TextAwesome) playerView.findViewById(R.ViewIds.mute)).setText(R.string.fa_volume_up);
                        playerView.setTag(true);
                    } else {
                        playerView.getPlayer().getAudioComponent().setVolume(0f);
                        ((TextAwesome) playerView.findViewById(R.ViewIds.mute)).setText(R.string.fa_volume_off);
                        playerView.setTag(false);
                    }
                }

                playerView.showController();
            }else {
                // Any state other than buffering, ended or ready (that is, idle) puts the preview
                // back with a spinner. The second condition repeats the first, so only the first
                // and last branches can ever run.
                if(playbackState != Player.STATE_BUFFERING){
                    if(message.mfile.previewImage != null)
                        previewImage.setImageDrawable(message.mfile.previewImage);
                    previewImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }else if(playbackState != Player.STATE_BUFFERING){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
                playImage.setVisibility(View.GONE);
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List<Cue> cues) {
            // Do nothing
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            h.$default$onVideoSizeChanged(this,width,height,unappliedRotationDegrees,pixelWidthHeightRatio);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            h.$default$onSurfaceSizeChanged(this,width,height);
        }


        @Override
        public MResponse gotResponse(HashMap response) {
            // Only a response carrying the "200" key is handled. A "304" status only reads the
            // info field. Otherwise a non-empty url becomes both the stored streaming url and the
            // uri used the next time initialize runs. This always returns null.
            if(response.containsKey("200")){
                String responseTxt=CommonHelpers.appendMapValue(response, "response_code", CommonHelpers.newBuilderFromString(""));
                Log.d("Streaming got response", "Response from server--" + responseTxt);
                String info = FileUtility.getStatus(responseTxt);
                Log.d("StreamingViewOld", "info " + responseTxt);
                if (info.equals("304")) {
                    FileUtility.getJSONValue(responseTxt, "info");
                } else {
                    String url=CommonHelpers.appendMapValue(response, "200", CommonHelpers.newBuilderFromString(""));
                    if(!(url==null || url.length()==0)) {

                        message.mfile.mobileStreamingUrl= CommonHelpers.appendMapValue(response, "200", CommonHelpers.newBuilderFromString(""));
                        videoUri=Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }
    }
}
