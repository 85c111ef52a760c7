/*
 * Tracks the stream's title, play state and foreground flag across start commands, and rebuilds
 * the one notification from those fields each time it is posted. A "startforeground" command has
 * to come first, since it sets the title and state and posts the notification. Later "play" and
 * "pause" commands flip the state, tell the registered screen, and repost only while in the
 * foreground. Controls reach the screen only after it has bound, taken this instance from
 * LocalBinder.getService and called registerActivity; before that they change only the stored
 * state.
 */
package com.ms.engage.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.widget.exoplyer2.StreamingView;

/**
 * Keeps a stream that StreamingView plays in the background visible as a notification with a
 * play/pause and a close control, while the screen is not in the foreground. The screen sends
 * "startforeground" (with "file_name" and the player's "state") when it goes to the background and
 * "stopforeground" when it comes back; it binds to the service and registers itself, and the
 * notification's controls reach it through getAudioAction.
 */
public class AudioService extends Service {

    private static final String TAG = "AudioService";
    /**
     * Every post uses this one ID, so each startForeground call replaces the notification in place
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 102;
    private static final String CHANNEL_ID = "media_playback_channel";

    /**
     * The screen that plays the stream.
     */
    public interface AudioCallbackListener {
        void getAudioAction(String action);
    }

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private AudioCallbackListener listener;
    private String fileName = "";
    private boolean isPlaying;
    /**
     * Set only by startforeground and cleared by stopforeground and stop, so a play or pause
     * arriving while it is false updates the state without bringing the notification back.
     */
    private boolean isForeground;

    public void registerActivity(AudioCallbackListener activity) {
        listener = activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand() : " + action);
        // A null intent, or one without an action, carries no command, so nothing changes.
        if (action == null)
            return START_NOT_STICKY;
        switch (action) {
            case "startforeground":
                fileName = intent.getStringExtra("file_name") != null ? intent.getStringExtra("file_name") : "";
                isPlaying = intent.getBooleanExtra("state", false);
                isForeground = true;
                startForeground(NOTIFICATION_ID, buildNotification());
                break;
            case "stopforeground":
                isForeground = false;
                stopForeground(true);
                break;
            case "play":
            case "pause":
                // For example, "pause" sets isPlaying false, so the rebuilt notification shows the
                // play icon and its button sends "play" next.
                isPlaying = action.equals("play");
                if (listener != null)
                    listener.getAudioAction(action);
                if (isForeground)
                    startForeground(NOTIFICATION_ID, buildNotification());
                break;
            case "stop":
                // The screen is asked to pause rather than stop, then the notification is removed
                // and the service asks to end; a screen that is still bound keeps the service
                // alive until it unbinds.
                if (listener != null)
                    listener.getAudioAction("pause");
                isForeground = false;
                stopForeground(true);
                stopSelf();
                break;
            default:
                break;
        }
        // If the process is killed, the system does not recreate the service, so the notification
        // comes back only with a new startforeground.
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only once; IMPORTANCE_LOW posts without sound, and channels
            // do not exist before Android 8.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Media playback",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
        // FLAG_IMMUTABLE exists from API 23 on, and the intents are complete when built, so
        // nothing needs to fill them in later.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        String next = isPlaying ? "pause" : "play";
        // Request codes 1, 2 and 3 keep the three pending intents apart; this one carries the
        // action the button will perform, which is the opposite of the current state.
        PendingIntent playPause = PendingIntent.getService(this, 1,
                new Intent(this, AudioService.class).setAction(next), flags);
        PendingIntent stop = PendingIntent.getService(this, 2,
                new Intent(this, AudioService.class).setAction("stop"), flags);
        // Broadcast to StreamingView's receiver when the user dismisses the notification.
        PendingIntent swiped = PendingIntent.getBroadcast(this, 3,
                new Intent(this, StreamingView.SwipeReceiver.class), flags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setColor(ContextCompat.getColor(this, R.color.theme_color))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(fileName)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, next, playPause)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "stop", stop)
                .setDeleteIntent(swiped)
                .build();
    }
}
