package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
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

public class MessageListRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    protected static final String TAG;

    private CustomImageView attachmentImage;
    private MediaPlayer mediaPlayer;

    /**
     * Passed to startCountdown when a watched video finishes. It is never updated inside this
     * class.
     */
    public int currentVideoPlayingPostion = 0;

    /**
     * Holds which video source the next playback attempt uses. onPlayerError advances it from M3U8
     * to MP4, then to STATUS_LAST, and only gives up once it is past both.
     */
    MessageListAdapter.VideoFormat actionListener;

    protected Context context;
    /**
     * Set to the row's root view whenever a holder builds a new ExoPlayerViewHelper, so it tracks
     * the row that last created a player.
     */
    View currentPlayerView;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;


    /**
     * Header row with a single themed text view. It holds no player state.
     */
    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView messageText;


        public ChatHeaderItemHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.old_chat_message_id);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(messageText);
        }

    }

    /**
     * Row for a received file message. The constructor only looks up the views and themes them,
     * and it reads the outer context, so the adapter must have its context set before any holder
     * is created.
     */
    public class LeftFileChatItemHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        LinearLayout ackLayout;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        View separatorView;
        LinearLayout attachmentProgressLayout;
        ImageView cancelButton;
        LinearLayout messageTextLayout;
        CustomImageView previewImage;
        TextView nameText;
        TextView sizeText;
        LinearLayout innerLayout;
        SimpleDraweeView profileImage;
        TextView senderNameText;
        CheckBox checkBox;
        LinearLayout innerMessageLayout;
        ImageView decisionIcon;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsReadLayout;
        ProgressBar ackProgressBar;

        // Reaction
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImage;
        ImageView reactionSuperLikeImage;
        ImageView reactionHahaImage;
        ImageView reactionWowImage;
        ImageView reactionYayImage;
        ImageView reactionSadImage;
        TextView reactionCountText;

        public LeftFileChatItemHolder(View v) {
            super(v);
            rootView = v;
            messageText = v.findViewById(R.id.left_file_msg_txt);
            timeText = v.findViewById(R.id.left_file_time_txt);
            bottomText = v.findViewById(R.id.left_file_txt_bottom);
            ackLayout = v.findViewById(R.id.left_file_ack_layout);
            ackCountText = v.findViewById(R.id.left_file_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.left_file_ack_visibility_layout);
            separatorView = v.findViewById(R.id.left_file_separator);
            attachmentProgressLayout = v.findViewById(R.id.left_file_attachment_progress);
            cancelButton = v.findViewById(R.id.left_file_cancel_btn);
            messageTextLayout = v.findViewById(R.id.left_file_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(R.id.left_file_preview);
            nameText = (TextView) v.findViewById(R.id.left_file_name_txt);
            sizeText = (TextView) v.findViewById(R.id.left_file_size_txt);
            innerLayout = v.findViewById(R.id.left_inner_layout);
            profileImage = v.findViewById(R.id.left_file_profile_image);
            senderNameText = v.findViewById(R.id.left_file_sender_name_txt);
            checkBox = v.findViewById(R.id.left_file_check);
            innerMessageLayout = v.findViewById(R.id.left_file_inner_layout);
            decisionIcon = v.findViewById(R.id.left_file_decision_icon);
            decisionLayout = v.findViewById(R.id.left_file_decision_layout);
            importantNotesLayout = v.findViewById(R.id.left_file_important_notes);

            TextAwesome importantNotes = v.findViewById(R.id.left_file_important_icon);
            // The icon text draws from a font glyph, so the solid icon font has to be applied here
            // or the glyph will not show.
            importantNotes.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            markAsReadLayout = v.findViewById(R.id.file_mark_as_read);
            ackProgressBar = v.findViewById(R.id.left_file_ack_progress_bar);
            MAThemeUtil.INSTANCE.setProgressBarColor(ackProgressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            // Reaction
            reactionViewHolder = v.findViewById(R.id.reaction_view_holder);
            reactionLikeImage = v.findViewById(R.id.reaction_like_img);
            reactionSuperLikeImage = v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImage = v.findViewById(R.id.reaction_haha_img);
            reactionWowImage = v.findViewById(R.id.reaction_wow_img);
            reactionYayImage = v.findViewById(R.id.reaction_yay_img);
            reactionSadImage = v.findViewById(R.id.reaction_sad_img);
            reactionCountText = v.findViewById(R.id.reaction_count_total);
        }

    }


    /**
     * Row for a received video message. It acts as a Toro player for autoplay, as the player's
     * event listener, and as the HTTP listener for the stream-URL lookup. Before the Toro
     * container calls initialize, message and videoUri have to be set.
     */
    public class LeftVideoChatItemHolder extends RecyclerView.ViewHolder implements ToroPlayer, Playable.EventListener, IHttpListener {
        View rootView;
        EngageMMessage message;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        ImageView playIcon;
        LinearLayout conversionTextLayout;
        ProgressBar videoProgressBar;
        ProgressBar progressBar;
        CustomImageView videoPreviewImage;
        CustomImageView previewImage;
        PlayerView videoPlayer;
        PlayerView playerView;
        SimpleDraweeView profileImage;
        TextView senderNameText;
        CheckBox checkBox;
        CardView innerCardView;
        ImageView decisionIcon;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsReadLayout;
        ProgressBar ackProgressBar;
        ExoPlayerViewHelper playerHelper;
        Uri videoUri;
        ImageView playImage;
        RecyclerView.ViewHolder viewHolder;
        LinearLayout ackLayout;
        LinearLayout messageTextLayout;
        View separatorView;

        // Reaction
        LinearLayout reactionViewHolder;
        ImageView reactionLikeImage;
        ImageView reactionSuperLikeImage;
        ImageView reactionHahaImage;
        ImageView reactionWowImage;
        ImageView reactionYayImage;
        ImageView reactionSadImage;
        TextView reactionCountText;

        public LeftVideoChatItemHolder(View v) {
            super(v);

            rootView = v;

            messageText = v.findViewById(R.id.left_video_msg_txt);
            timeText = v.findViewById(R.id.left_video_time_txt);
            bottomText = v.findViewById(R.id.left_video_txt_bottom);
            ackCountText = v.findViewById(R.id.left_video_ack_count_text);
            ackVisibilityLayout = v.findViewById(R.id.left_video_ack_visibility_layout);
            ackLayout = v.findViewById(R.id.left_video_ack_layout);
            separatorView = v.findViewById(R.id.left_video_separator);
            messageTextLayout = v.findViewById(R.id.left_video_msg_txt_layout);
            playIcon = v.findViewById(R.id.left_play_image);
            conversionTextLayout = v.findViewById(R.id.left_video_conversion_txt_view);
            videoProgressBar = v.findViewById(R.id.left_progress_bar);
            videoPreviewImage = (CustomImageView) v.findViewById(R.id.left_video_attachment_preview);
            videoPlayer = v.findViewById(R.id.left_video_player);
            profileImage = v.findViewById(R.id.left_video_profile_image);
            senderNameText = v.findViewById(R.id.left_video_sender_name_txt);
            checkBox = v.findViewById(R.id.left_video_check);
            innerCardView = v.findViewById(R.id.left_video_inner_layout);
            decisionIcon = v.findViewById(R.id.left_video_decision_icon);
            decisionLayout = v.findViewById(R.id.left_video_decision_layout);

            // The row begins with the preview image showing and the player hidden. play() and the
            // READY state switch them around.
            videoPreviewImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);

            // This must come before theming progressBar and before any playback callback, because
            // setPlayerViews is the only place that sets playerView, progressBar, previewImage and
            // playImage. The next statements rely on those fields.
            setPlayerViews(videoPlayer, videoProgressBar, rootView, videoPreviewImage, playIcon, this);

            // Player controls hide 5000 ms, or 5 s, after the last interaction.
            videoPlayer.setControllerShowTimeoutMs(5000);
            videoPlayer.findViewById(R.id.exo_full_screen).setVisibility(View.VISIBLE);
            videoPlayer.findViewById(R.id.exo_full_screen).setOnClickListener(clickListener);
            videoPlayer.findViewById(R.id.mute).setVisibility(View.VISIBLE);
            importantNotesLayout = v.findViewById(R.id.left_video_important_notes);
            TextAwesome importantNotes = v.findViewById(R.id.left_video_important_icon);
            importantNotes.setTypeface(ResourcesCompat.getFont(context, R.font.fa_solid_900));
            markAsReadLayout = v.findViewById(R.id.video_mark_as_read);
            ackProgressBar = v.findViewById(R.id.left_video_ack_progress_bar);
            // The mute button flips the volume between 1 and 0 and keeps the current state in the
            // player view's tag. A null tag counts as "sound on", so the first press mutes.
            videoPlayer.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerView.getPlayer() != null) {
                        // The player view's tag holds whether the sound is on
                        if (playerView.getTag() != null && !((Boolean) playerView.getTag())) {
                            playerView.getPlayer().getAudioComponent().setVolume(1);
                            playerView.setTag(true);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        } else {
                            playerView.getPlayer().getAudioComponent().setVolume(0);
                            playerView.setTag(false);
                            ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        }
                    }
                }
            });

            MAThemeUtil.INSTANCE.setProgressBarColor(videoProgressBar);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setCheckBoxColor(checkBox);
            // Reaction
            reactionViewHolder = v.findViewById(R.id.reaction_view_holder);
            reactionLikeImage = v.findViewById(R.id.reaction_like_img);
            reactionSuperLikeImage = v.findViewById(R.id.reaction_superlike_img);
            reactionHahaImage = v.findViewById(R.id.reaction_haha_img);
            reactionWowImage = v.findViewById(R.id.reaction_wow_img);
            reactionYayImage = v.findViewById(R.id.reaction_yay_img);
            reactionSadImage = v.findViewById(R.id.reaction_sad_img);
            reactionCountText = v.findViewById(R.id.reaction_count_total);
        }

        // Binds the views that the playback callbacks work on
        void setPlayerViews(@Nullable PlayerView playerView, @Nullable ProgressBar progressBar,
                            View root, CustomImageView imageView, ImageView playIcon, RecyclerView.ViewHolder holder) {
            // Holds the views that the playback callbacks act on. The constructor passes this
            // holder's own views, and holder is the owning row, which onPlayerStateChanged checks
            // with instanceof.
            this.viewHolder = holder;
            this.rootView = root;
            this.progressBar = progressBar;
            this.playImage = playIcon;
            this.previewImage = imageView;
            this.playerView = playerView;
            // The spinner is shown right away, and playback stays loading until STATE_READY hides
            // it.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // When no player has been made yet, this returns an empty PlaybackInfo, so the
            // container still gets a non-null value.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Toro plays rows in adapter order. This value is -1 while the row is not bound.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }


        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.e("", "initialize: initialize" + videoUri);
            // The helper is made only once per holder and only when there is a non-empty URI.
            // Otherwise initialize just shows the spinner and returns, and a later call can build
            // the player once onPlayerError or gotResponse has set videoUri.
            if (playerHelper == null) {
                if (videoUri == null || videoUri.toString().isEmpty()) return;
                playerHelper = new ExoPlayerViewHelper(this, videoUri);
                playerHelper.addEventListener(this);
                currentPlayerView = this.rootView;
            }
            if (playbackInfo != null) {
                progressBar.setVisibility(View.VISIBLE);
                // If attaching fails, the exception is swallowed and the code falls through to the
                // spinner below, so one broken video cannot crash the list.
                try {
                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    playerHelper.initialize(container, playbackInfo);
                    return;
                } catch (Exception e) {
                }
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void play() {

            if (playerHelper != null) {
                playerHelper.play();
            }
            // A saved position of 1000 ms or less is ignored, so a clip stopped in its first
            // second starts again from 0. After seeking, the position is cleared so the next play
            // does not jump again, and the restored clip starts muted.
            if(playerView.getPlayer() != null && message.mfile.resumePosition > 1000) {
                playerView.getPlayer().seekTo(message.mfile.resumePosition);
                message.mfile.resumePosition = 0;
                playerView.getPlayer().getAudioComponent().setVolume(0);
            }
            playerView.setVisibility(View.VISIBLE);
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
        }

        @Override
        public void pause() {
            if (playerHelper != null) {
                playerHelper.pause();
            }

        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @Override
        public void release() {
            // Before releasing, the position is saved 1000 ms earlier than where playback stopped,
            // so the resumed clip replays the last second. For example, stopping at 7500 ms saves
            // 6500. A stop under 1000 ms saves a negative value, which the play() threshold then
            // ignores.
            if (playerHelper != null) {
                if(playerView.getPlayer() != null) {
                    message.mfile.resumePosition = playerView.getPlayer().getCurrentPosition() - 1000;
                    Log.d("resumePosition ", message.mfile.resumePosition + "");
                }

                playerHelper.release();
                // This is cleared so that the next initialize builds a fresh helper.
                playerHelper = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            Log.e("", "wantsToPlay: wantsToPlay" + ToroUtil.visibleAreaOffset(this, rootView.getParent()) + "dfndksj" + (((EngageMMessage) rootView.getTag())).id);
            // Autoplay is wanted only when at least 55 % of the row is visible inside its parent.
            return ToroUtil.visibleAreaOffset(this, rootView.getParent()) >= 0.55;
        }

        @Override
        public MResponse gotResponse(HashMap mapResponse) {
            // A response with no "200" key is ignored. Any non-304 status stores the "200" value
            // as the streaming URL and points videoUri at it for the next initialize.
            if (mapResponse.containsKey("200")) {

                String mainObject = "" + mapResponse.get("response_code");
                Log.d("Streaming got response", "Response from server--" + mainObject);

                String status = FileUtility.getStatus(mainObject);
                Log.d("StreamingViewOld", "info " + mainObject);
                if (status.equals("304")) {
                    FileUtility.getJSONValue(mainObject, "info");
                } else {
                    String hls = "" + mapResponse.get("200");
                    // hls is never null here, because concatenating "" gives the text "null" for a
                    // missing value.
                    if (hls != null && hls.length() != 0) {
                        message.mfile.mobileStreamingUrl = "" + mapResponse.get("200");
                        videoUri = Uri.parse(message.mfile.mobileStreamingUrl);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each failure moves to the next source. M3U8 falls back to the plain video URL. MP4
            // falls back to asking for a redirect, or refreshes the list when there is no message.
            // Any other state shows a toast, releases the player and refreshes.
            if (actionListener == MessageListAdapter.VideoFormat.M3U8) {
                actionListener = MessageListAdapter.VideoFormat.MP4;
                videoUri = Uri.parse(message.mfile.videoUrl);
                Log.d(TAG, "onPlayerError: M3U8 fail to play ");
            } else if (actionListener == MessageListAdapter.VideoFormat.MP4) {
                actionListener = MessageListAdapter.VideoFormat.STATUS_LAST;
                if(message != null) {
                    requestVideoRedirection(message, this);
                } else {
                    refreshListSafely();
                }
            }else{
                MAToast.makeText(context, "Sorry, this video cannot be played",Toast.LENGTH_LONG);
                releasePlayer();
                refreshListSafely();
                Log.d(TAG, "onPlayerError: fail in all case ");
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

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
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback, a received message whose messageAckType is 3 switches the
            // row to the auto-delete countdown state and releases the player. fileDownloadStatus
            // is set to 6 as part of that switch.
            if (playbackState == Player.STATE_ENDED) {
                Log.d("player status change", playbackState + "");
                // This stops the finished player from restarting if its state changes again.
                playerView.getPlayer().setPlayWhenReady(false);
                if (message != null && message.messageAckType == 3 && !message.sender.equals(Engage.felixId)) {
                    if (viewHolder instanceof LeftVideoChatItemHolder) {
                        message.mfile.fileDownloadStatus = 6;
                        LeftVideoChatItemHolder holder = (LeftVideoChatItemHolder) viewHolder;
                        startCountdown(holder.ackCountText, message, rootView,currentVideoPlayingPostion);
                        holder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        holder.ackCountText.setVisibility(View.VISIBLE);
                        holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        holder.bottomText.setVisibility(View.VISIBLE);
                        holder.ackCountText.setSelected(false);
                        holder.ackCountText.setVisibility(View.VISIBLE);
                        releaseVideoPlayer();
                    }
                }
            } else if (progressBar != null && playbackState == Player.STATE_READY) {
                playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (playerView.getPlayer() != null) {
                    // A tag that is not Boolean, or is true, means sound on. A null tag or false
                    // means muted. The tag is then written back as a Boolean so the mute button
                    // reads a valid state.
                    if(playerView.getTag() != null && (!(playerView.getTag() instanceof Boolean) || ((Boolean)playerView.getTag()))) {
                        playerView.getPlayer().getAudioComponent().setVolume(1);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_up);
                        playerView.setTag(true);
                    } else {
                        playerView.getPlayer().getAudioComponent().setVolume(0);
                        ((TextAwesome) playerView.findViewById(R.id.mute)).setText(R.string.fa_volume_off);
                        playerView.setTag(false);
                    }
                }
                playerView.showController();
            } else {
                // Any state other than BUFFERING (IDLE, for example) shows the preview and the
                // spinner again. The else-if below repeats the same test, so only the final else
                // runs, and it runs only for BUFFERING.
                if (playbackState != Player.STATE_BUFFERING) {
                    Drawable attachmentDrawable =this.message.mfile.previewImage;
                    if (attachmentDrawable != null) {
                        previewImage.setImageDrawable(attachmentDrawable);
                    }
                    previewImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState != Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The play icon stays hidden while loading or idle, because autoplay starts
                // playback on its own.
                playImage.setVisibility(View.GONE);
            }
        }
    }


}
