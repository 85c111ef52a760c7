// Stand-in for im.ene.toro.exoplayer.ExoPlayerViewHelper (Toro 3 ExoPlayer extension, not served
// by any registry), built on ExoPlayer 2.19.1: one ExoPlayer for one ToroPlayer, shown in the
// ToroPlayer's PlayerView. initialize() builds and prepares the player at the saved position,
// play()/pause() set play-when-ready, release() keeps the position and frees the player.
package im.ene.toro.exoplayer;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

@SuppressWarnings("deprecation")
public class ExoPlayerViewHelper {

    private static final String TAG = "ExoPlayerViewHelper";

    private final PlayerView playerView;
    private final MediaItem mediaItem;
    private final List<Playable.EventListener> eventListeners = new ArrayList<>();
    private final Player.Listener playerListener = new ListenerAdapter();
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private ExoPlayer player;

    public ExoPlayerViewHelper(@NonNull ToroPlayer toroPlayer, @NonNull Uri uri) {
        View view = toroPlayer.getPlayerView();
        if (!(view instanceof PlayerView)) {
            throw new IllegalArgumentException("Expected a PlayerView, found " + view);
        }
        this.playerView = (PlayerView) view;
        this.mediaItem = MediaItem.fromUri(uri);
    }

    public void addEventListener(@NonNull Playable.EventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    /** Builds and prepares the player, starting at the given state; no-op once the player exists. */
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
        if (player != null) {
            return;
        }
        if (playbackInfo != null) {
            this.playbackInfo = playbackInfo;
        }
        // The player comes from ExoPlayer.Builder with its default settings, and the container
        // argument is never read. Toro's helper gets its player through an ExoCreator instead.
        player = new ExoPlayer.Builder(playerView.getContext()).build();
        player.addListener(playerListener);
        playerView.setPlayer(player);
        long position = this.playbackInfo.getResumePosition();
        if (position != C.TIME_UNSET) {
            player.setMediaItem(mediaItem, position);
        } else {
            player.setMediaItem(mediaItem);
        }
        player.prepare();
        Log.d(TAG, "initialize " + mediaItem.localConfiguration + " at " + this.playbackInfo);
    }

    public void play() {
        if (player == null) {
            initialize((Container) null, playbackInfo);
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /** The current state while a player exists, else the last one kept. */
    @NonNull
    public PlaybackInfo getLatestPlaybackInfo() {
        if (player != null) {
            long position = player.isCurrentMediaItemSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
            playbackInfo = new PlaybackInfo(player.getCurrentMediaItemIndex(), position);
        }
        return new PlaybackInfo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
    }

    public void release() {
        if (player != null) {
            getLatestPlaybackInfo();
            playerView.setPlayer(null);
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    /** Hands 2.19.1 Player.Listener callbacks on in the 2.10 forms of Playable.EventListener. */
    private class ListenerAdapter implements Player.Listener {

        @Override
        public void onEvents(@NonNull Player eventPlayer, @NonNull Player.Events events) {
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onPlayerStateChanged(eventPlayer.getPlayWhenReady(), eventPlayer.getPlaybackState());
                }
            }
        }

        @Override
        public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
            Object manifest = player != null ? player.getCurrentManifest() : null;
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTimelineChanged(timeline, manifest, reason);
            }
        }

        @Override
        public void onTracksChanged(@NonNull Tracks tracks) {
            if (player == null) {
                return;
            }
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTracksChanged(player.getCurrentTrackGroups(), player.getCurrentTrackSelections());
            }
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            ExoPlaybackException exoError = error instanceof ExoPlaybackException
                    ? (ExoPlaybackException) error
                    : ExoPlaybackException.createForUnexpected(new RuntimeException(error), error.errorCode);
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onPlayerError(exoError);
            }
        }

        @Override
        public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onPositionDiscontinuity(reason);
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    listener.onSeekProcessed();
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onPlaybackParametersChanged(playbackParameters);
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height,
                        videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onCues(@NonNull CueGroup cueGroup) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onCues(cueGroup.cues);
            }
        }

        @Override
        public void onMetadata(@NonNull Metadata metadata) {
            for (Playable.EventListener listener : new ArrayList<>(eventListeners)) {
                listener.onMetadata(metadata);
            }
        }
    }
}
