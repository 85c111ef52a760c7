/*
 * Streams one audio URL through a single ExoPlayer kept in the companion object and mirrors its
 * play/pause state in an ongoing custom notification. onStartCommand receives either a url/name
 * pair, which creates or rebuilds the player through handleCommand, or a bare action string (play,
 * pause, stop) sent by the notification buttons or stopPlaying. handleCommand prepares the player
 * on first use and starts it, while onPlayerStateChanged swaps the button icon and its
 * PendingIntent on each player event. updatePendingIntents runs before showNotification each time,
 * so the button carries the action its icon shows. onDestroy releases the player, removes the
 * notification and clears the bottom player in the current BaseActivity.
 */
package com.ms.engage.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.widget.FontDrawable

class AudioExoService : Service(), AudioService.AudioCallbackListener, Player.Listener {

    companion object{
        const val TAG = "AudioExoService"

        /**
         * Kept in the companion so the player outlives any one start command and stopPlaying can
         * check it without binding; each place that releases it also sets it to null.
         */
        @SuppressLint("StaticFieldLeak")
        var player : SimpleExoPlayer?= null
        /**
         * Track title for the notification, replaced by every start intent that carries a url
         * extra.
         */
        var name = ""
        /**
         * Does nothing when no player exists; otherwise it asks the service to pause, which
         * handleCommand turns into playWhenReady false and a play button.
         */
        fun stopPlaying(activity: Activity) {
            if (player != null) {
                val intent = Intent(activity, AudioExoService::class.java)
                intent.putExtra("action", true)
                // The intent has no url extra, so onStartCommand routes it by this action.
                intent.action = "pause"
                activity.startService(intent)
            }
        }
    }

    /**
     * Notification Section
     */

    private var playPendingIntent: PendingIntent? = null
    private var stopPendingIntent: PendingIntent? = null
    private var notificationManager: NotificationManagerCompat? = null
    /**
     * Button icons rendered from font glyphs in onCreate; null until then.
     */
    var stop: Bitmap? = null
    var play: Bitmap? = null
    var pause: Bitmap? = null
    /**
     * Set while stopping, so a late playWhenReady callback does not repost the pause notification.
     */
    var isStopSelf = false

    /**
     * url is the latest requested stream; playedUrl is the one the current player was prepared
     * with, and onStartCommand compares them ignoring case to decide whether to rebuild.
     */
    private var url: String = ""
    private var playedUrl: String = ""

    /**
     * One id is used for startForeground, notify and cancel, so every call replaces the same
     * notification.
     */
    private val notificationId = 101
    private var channelId = "media_playback_channel"

    /**
     * state picks the icon on the main button: "play" shows the play bitmap, "pause" the pause
     * bitmap, and any other value leaves it unset; the notification goes through startForeground
     * only when requested on API 26+, otherwise it is posted.
     */
    private fun showNotification(state: String, startForeground: Boolean) {

        // Channels exist only from API 26; the lookup makes sure the channel is created only on
        // first use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The user-visible name of the channel.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val name: CharSequence = "Media playback"
                // The user-visible description of the channel.
                val description = "Media playback controls"
                // Low importance posts without sound, which suits a notification reposted on every
                // state change.
                val importance = NotificationManager.IMPORTANCE_LOW
                val mChannel = NotificationChannel(channelId, name, importance)
                // Configure the notification channel.
                mChannel.description = description
                mChannel.setShowBadge(false)
                mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        val builder = NotificationCompat.Builder(this, channelId)
            .setColor(ContextCompat.getColor(this, R.color.theme_color))
        val remoteViews = RemoteViews(packageName, R.layout.exoplayer_notification)

        remoteViews.setTextViewText(R.id.name, name)
        remoteViews.setImageViewBitmap(R.id.close, stop)

        // Example: while playing, state "pause" puts the pause bitmap on exo_play, and the click
        // intent set below comes from the last updatePendingIntents call, which also sent "pause".
        if (state.equals("play", ignoreCase = true)) {
            remoteViews.setImageViewBitmap(R.id.exo_play, play)
        } else if (state.equals("pause", ignoreCase = true)) {
            remoteViews.setImageViewBitmap(R.id.exo_play, pause)
        }

        remoteViews.setOnClickPendingIntent(R.id.exo_play, playPendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.close, stopPendingIntent);

        // setOnlyAlertOnce stops reposts under the same id from alerting again, and setOngoing
        // keeps the user from swiping the notification away.
        val notification = builder
            .setContent(remoteViews)
            .setSmallIcon(R.drawable.app_icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(name)
            .setOngoing(true)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this,
                    PlaybackStateCompat.ACTION_STOP
                )
            )

        // This method never calls startForeground below API 26; every other call just updates the
        // notification already shown.
        if (startForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, notification.build())
        } else {
            notificationManager?.notify(notificationId, notification.build())
        }

    }

    /**
     * With no player, it builds one for the current url whatever s is, prepares it and falls
     * through to start playback. With a player, "pause" pauses, "stop" ends the service, "play"
     * falls through to start, and null or unknown commands return unchanged.
     */
    private fun handleCommand(s: String?) {

        if (player == null) {
            Log.d("@@", "player init ")

            // The meter is passed to the app's data source factory below.
            val bandwidthMeter = DefaultBandwidthMeter.Builder(applicationContext).build()

            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            player = ExoPlayerFactory.newSimpleInstance(
                this,
                DefaultTrackSelector(this, trackSelectionFactory)
            )

            val uri = Uri.parse(url)
            // Records the url this player was prepared for, so a later request for a different url
            // can be detected.
            playedUrl = url
            val app = application as EngageApp

            val dataSourceFactory = app.buildDataSourceFactory(bandwidthMeter)
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            // prepare only begins loading; playback starts when playWhenReady is set to true at
            // the end.
            player!!.prepare(mediaSource)
            // From here onPlayerStateChanged drives the notification for this player.
            player!!.addListener(this)
        } else {
            if (s == null) {
                return
            }
            when (s) {
                "play" -> {
                    if (player == null) {
                        return
                    }
                }
                "pause" -> {
                    if (player != null) {
                        // A paused player gets a play button that sends "play".
                        player!!.playWhenReady = false
                        updatePendingIntents("play")
                        showNotification("play", false)
                    }
                    return
                }
                "stop" -> {
                    // Marked before stopSelf so callbacks see the stop; onDestroy does the
                    // release.
                    isStopSelf = true
                    stopSelf()
                    return
                }
                else -> return
            }
        }

        // Reached only after first creation or a play command; the notification then offers pause.
        player!!.playWhenReady = true
        updatePendingIntents("pause")
        showNotification("pause", false)
    }

    /**
     * Example: when a track ends, STATE_ENDED rewinds to 0 and pauses, so the next tap on play
     * starts from the beginning. While playWhenReady is true the pause button is shown unless the
     * service is stopping, and any paused state shows play.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            player!!.seekTo(0)
            player!!.playWhenReady = false
            updatePendingIntents("play")
            showNotification("play", false)
        } else if (playWhenReady) {
            // might be idle (plays after prepare()),
            // buffering (plays when data available)
            // or ready (plays now)
            if (!isStopSelf) {
                updatePendingIntents("pause")
                showNotification("pause", false)
            }
        } else {
            // player paused in any state
            updatePendingIntents("play")
            showNotification("play", false)
        }
    }

    override fun onLowMemory() {
    }

    /**
     * A url extra is a new request: a different url with a live player releases and rebuilds it,
     * while the same url or no player goes straight to handleCommand("play"), which resumes or
     * creates. Without a url, an action is handled only while a player exists. START_NOT_STICKY
     * keeps the system from recreating the service after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("service", "onStartCommand")

        if (intent.extras != null && intent.extras!!.containsKey("url")) {
            url = intent.extras!!.getString("url","")
            name = intent.extras!!.getString("name","")

            val mPlayer = player
            if (!playedUrl.equals(url,true) && mPlayer != null) {
                mPlayer.release()
                // Cleared so handleCommand builds a new player for the new url instead of reusing
                // the old one.
                player = null

                // The bottom player view is cleared before the switch and shown again once the new
                // player starts.
                if (BaseActivity.getBaseInstance() != null) {
                    BaseActivity.getBaseInstance().get()!!.cleanPlayerBottom()
                }

                handleCommand("play")

                if (BaseActivity.getBaseInstance() != null) {
                    BaseActivity.getBaseInstance().get()!!.showPlayerBottom()
                }
                return START_NOT_STICKY
            } else {
                handleCommand("play")
                if (BaseActivity.getBaseInstance() != null) {
                    BaseActivity.getBaseInstance().get()!!.showPlayerBottom()
                }
                return START_NOT_STICKY
            }

        } else if (intent.action != null && player != null) {
            handleCommand(intent.action)
        }

        return START_NOT_STICKY
    }

    /**
     * Send action when notification control is clicked
     */
    private fun updatePendingIntents(action: String) {
        // The action is the command the button sends: pause while playing, play while paused.
        val playIntent = Intent(this, AudioExoService::class.java)
        playIntent.putExtra("action", true)
        playIntent.action = action
        // Request code and flags are both 0; PendingIntents are matched by the intent's action, so
        // "play", "pause" and "stop" each get their own entry.
        playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0)

        val stopIntent = Intent(this, AudioExoService::class.java)
        stopIntent.action = "stop"
        stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0)
    }

    /**
     * Below API 26 it calls onDestroy directly when the app's task is removed, which releases the
     * player and clears the notification without stopSelf.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            onDestroy()
        }
        super.onTaskRemoved(rootIntent)
    }
    /**
     * Start-only service; binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("service", "onCreate")
        notificationManager = NotificationManagerCompat.from(this)
        // Posted at once, promoting the service to foreground on API 26+ before any command is
        // handled.
        showNotification("pause", true)

        // Each glyph from the icon font is drawn as a 12dp black bitmap, because the RemoteViews
        // images are set from bitmaps.
        stop = FontDrawable.Builder(this, '\uF00D', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black))
            .setSizeDp(12)
            .build()
            .toBitmap()

        play = FontDrawable.Builder(this, '\uF04B', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black))
            .setSizeDp(12)
            .build()
            .toBitmap()

        pause = FontDrawable.Builder(this, '\uF04C', "fontawesome-webfont.ttf")
            .setColor(ContextCompat.getColor(baseContext, R.color.black))
            .setSizeDp(12)
            .build()
            .toBitmap()
    }

    override fun onDestroy() {
        // Set first so callbacks fired while the player stops do not repost the pause
        // notification.
        isStopSelf = true
        if(player != null) {
            player!!.stop()
            player!!.release()
            // Nulled so stopPlaying and later start commands see that no player exists.
            player = null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the notification; below API 26 it is cancelled directly.
            stopForeground(true)
        } else {
            notificationManager!!.cancel(notificationId)
        }

        // Removes the bottom player from the current BaseActivity, if there is one.
        if (BaseActivity.getBaseInstance() != null) {
            BaseActivity.getBaseInstance().get()!!.cleanPlayerBottom()
        }
    }

    /**
     * Maps "play" or "pause", in any case, to playWhenReady and ignores other actions; it must
     * only be called while a player exists.
     */
    override fun getAudioAction(action: String) {
        if(action.equals("play", ignoreCase = true)) {
            player!!.playWhenReady = true
        } else if (action.equals("pause", ignoreCase = true)) {
            player!!.playWhenReady = false
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) { }

    override fun onRepeatModeChanged(repeatMode: Int) { }
}
