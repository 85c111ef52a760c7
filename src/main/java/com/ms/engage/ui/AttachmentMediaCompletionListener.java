/*
 * Resets the attachment preview's audio player and controls once a clip finishes playing, so the
 * next play starts fresh.
 */
package com.ms.engage.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.ms.engage.R;

class AttachmentMediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final AttachmentPreviewActivity activity;

    AttachmentMediaCompletionListener(AttachmentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.isAudioPlaying = false;
        // Resetting returns the player to its idle state, so it must be prepared again before
        // replaying, which matches setting isAudioIdle below.
        activity.mediaPlayer.reset();
        activity.seekBar.setVisibility(View.GONE);
        activity.totalDurationText.setVisibility(View.GONE);
        activity.micImage.setVisibility(View.VISIBLE);
        activity.playButton.setImageResource(R.drawable.play_purple);
        activity.isAudioIdle = true;
    }
}
