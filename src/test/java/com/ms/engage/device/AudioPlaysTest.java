package com.ms.engage.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ms.engage.AppDriver;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's audio, as the server gives it, plays through the app's player service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaysTest {
    @Test
    public void aPostsAudioPlays() throws Exception {
        Device.signedInAndStarted("bob@acme.test", "bob-pass-2");
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), NewReaderPostDetailActivity.class).putExtra("id", "701")
                .putExtra("post_type", "P").putExtra("headertitle", "Office closed on Monday");
        Robolectric.buildActivity(NewReaderPostDetailActivity.class, entry).setup();
        // the request for the post's audio (get_post_voice_data.json); no screen of the app sends it yet
        RequestUtility.getPodCastMetaData("701");
        assertTrue("no player", AppDriver.idleUntil(() -> AudioExoService.Companion.getPlayer() != null, 10000));
        SimpleExoPlayer player = AudioExoService.Companion.getPlayer();
        String url = player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(url, url.contains("/api/posts/701/voice.wav"));
        assertEquals("Office closed on Monday", AudioExoService.Companion.getName());
        assertTrue("state " + player.getPlaybackState() + " " + player.getPlayerError(),
                AppDriver.idleUntil(() -> {
                    Device.tick(); // the player's thread works by the looper clock
                    return player.getPlaybackState() == Player.STATE_READY;
                }, 10000));
        assertTrue(player.getPlayWhenReady());
    }
}
