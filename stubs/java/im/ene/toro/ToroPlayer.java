// Stand-in for im.ene.toro.ToroPlayer (Toro 3, not served by any registry): what a Container asks of
// a view holder that shows a video.
package im.ene.toro;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {

    /** The view that shows the video; its visible share decides whether the player wants to play. */
    @NonNull
    View getPlayerView();

    /** Where playback is now, so that it can be saved and resumed later. */
    @NonNull
    PlaybackInfo getCurrentPlaybackInfo();

    /** Called by the Container before play(), with the state saved for this player's order. */
    void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    /** Frees the player; a later initialize() builds it again. */
    void release();

    /** Whether enough of the player is on screen for it to be picked. */
    boolean wantsToPlay();

    /** The player's place in its Container, normally its adapter position. */
    int getPlayerOrder();
}
