package com.ms.engage.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.service.AudioService;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.widget.exoplyer2.StreamingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;

/**
 * Bob opens the media gallery from the side menu and taps a sound in it: the player screen plays it from the server; he leaves the app, the
 * playback notification names the file and its pause button pauses the player. A video's tile then plays the video from its address.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaysTest {
    @Test
    public void aSoundPlaysAndItsNotificationPausesIt() throws Exception {
        MediaGalleryListActivity gallery = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Media Gallery", MediaGalleryListActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        View[] row = new View[1];
        assertTrue(AppDriver.texts(gallery), AppDriver.idleUntil(() -> (row[0] = row(gallery, "All-hands recap.wav")) != null, 20000));
        AppDriver.tap(row[0]);

        ActivityController<StreamingView> screen = Robolectric.buildActivity(StreamingView.class,
                shadowOf(gallery).getNextStartedActivity()).setup();
        PlayerView view = screen.get().findViewById(R.id.player_view);
        assertTrue(AppDriver.idleUntil(() -> view.getPlayer() != null, 20000));
        ExoPlayer player = (ExoPlayer) view.getPlayer();
        // the sound is short and Robolectric's audio track takes it at once: the player's thread is held 1 ms into it
        CountDownLatch hold = new CountDownLatch(1);
        player.createMessage((type, payload) -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        }).setLooper(player.getPlaybackLooper()).setPosition(1).send();
        try {
            assertTrue(AppDriver.idleUntil(() -> {
                Device.tick(); // the player's thread works by the looper clock
                return player.isPlaying();
            }, 20000));
            assertEquals("/files/455/All-hands recap.wav", player.getCurrentMediaItem().localConfiguration.uri.getPath());

            // the platform's part: the running playback service, which the screen binds to when it leaves
            ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.get().onBind(null));
            screen.pause().stop(); // the user leaves the app
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals("All-hands recap.wav", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

            service.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2); // its pause button
            assertSame(player, view.getPlayer()); // the player that played, now paused
            assertFalse(player.getPlayWhenReady());
        } finally {
            hold.countDown();
        }

        // a video's tile: the player asks the server for its stream and plays it from its address
        AppDriver.tap(row(gallery, "Town hall recording.mp4"));
        StreamingView video = Robolectric.buildActivity(StreamingView.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        PlayerView videoView = video.findViewById(R.id.player_view);
        assertTrue(AppDriver.idleUntil(() -> videoView.getPlayer() != null, 20000));
        assertEquals("/files/454/Town hall recording.mp4", videoView.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
    }

    /** The gallery's row of the named item. */
    private static View row(MediaGalleryListActivity gallery, String name) {
        ViewGroup list = gallery.findViewById(R.id.media_gallery_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() instanceof MediaGalleryItem && name.equals(((MediaGalleryItem) list.getChildAt(i).getTag()).name))
                return list.getChildAt(i);
        return null;
    }
}
