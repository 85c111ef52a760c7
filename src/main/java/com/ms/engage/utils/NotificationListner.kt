/*
 * Handles taps on the audio notification's button. Each broadcast reads JsInterface.playing, tells
 * the web view's media element to pause or play, reposts the notification under
 * AUDIO_NOTIFICATION_IS, and then flips the flag, so successive taps alternate between the two
 * branches. The web view and the description text come from static fields of
 * NewReaderPostDetailActivity. The receiver therefore depends on that screen's state, but it
 * leaves the page alone when the web view is null.
 */
package com.ms.engage.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ms.engage.R
import com.ms.engage.ui.NewReaderPostDetailActivity

class NotificationListner : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        when {
            // Playing: pause the page, then post the same notification JsInterface.mediaAction
            // builds for "true", with the pause drawable and auto-cancel on.
            JsInterface.playing -> {
                // evaluateJavascript exists from KITKAT; a null web view skips the script, but the
                // notification and flag still change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NewReaderPostDetailActivity.wv != null) {
                    NewReaderPostDetailActivity.wv!!.evaluateJavascript("mediaElement.pause();", null)
                }
                // Runs on every tap, before the notify below uses the channel from
                // Utility.getNotificationChannel(0).
                if(Utility.isAndroidO(context)){
                    Utility.buildNotificationChannels(context,context.getSystemService(NotificationManager::class.java))
                }

                val callNotificationRemoteView =
                    RemoteViews(context.packageName, R.layout.notification_ui_expanded)

                callNotificationRemoteView.setTextViewText(
                    R.id.title,
                    context.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(R.id.desc,  NewReaderPostDetailActivity.webTitle)
                callNotificationRemoteView.setImageViewResource(
                    R.id.pausePlay,
                    R.drawable.podcast_pause
                )

                // Same request code and intent as in JsInterface, so the button keeps sending this
                // broadcast after each repost.
                val pendingClose = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, NotificationListner::class.java),
                    0
                )
                callNotificationRemoteView.setOnClickPendingIntent(R.id.pausePlay, pendingClose)

                val builder =
                    NotificationCompat.Builder(context, Utility.getNotificationChannel(0))
                        .setSmallIcon(Utility.getNotificationIcon())
                        .setCustomContentView(callNotificationRemoteView)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                with(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                    notify(NotificationListner.AUDIO_NOTIFICATION_IS, builder.build())
                }
                // Flipped only after notify, so the next tap takes the other branch.
                JsInterface.playing = false
            }
            else -> {
                // Not playing: resume the page, post the play-drawable version without
                // auto-cancel, and mark playing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NewReaderPostDetailActivity.wv != null) {
                    NewReaderPostDetailActivity.wv!!.evaluateJavascript("mediaElement.play();", null)
                }
                if(Utility.isAndroidO(context)){
                    Utility.buildNotificationChannels(context,context.getSystemService(NotificationManager::class.java))
                }

                val callNotificationRemoteView =
                    RemoteViews(context.packageName, R.layout.notification_ui_expanded)

                callNotificationRemoteView.setTextViewText(
                    R.id.title,
                    context.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(R.id.desc,  NewReaderPostDetailActivity.webTitle)
                callNotificationRemoteView.setImageViewResource(
                    R.id.pausePlay,
                    R.drawable.podcast_play
                )

                val pendingClose = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, NotificationListner::class.java),
                    0
                )
                callNotificationRemoteView.setOnClickPendingIntent(R.id.pausePlay, pendingClose)

                val builder =
                    NotificationCompat.Builder(context, Utility.getNotificationChannel(0))
                        .setSmallIcon(Utility.getNotificationIcon())
                        .setCustomContentView(callNotificationRemoteView)
                        .setOngoing(false)
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                with(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                    notify(NotificationListner.AUDIO_NOTIFICATION_IS, builder.build())
                }
                // A later mediaAction call from the page overwrites this flag with the page's own
                // report.
                JsInterface.playing = true
            }
        }
    }

    companion object {
        /**
         * Fixed id shared with JsInterface; every post with it replaces the one audio
         * notification.
         */
        const val AUDIO_NOTIFICATION_IS = -2021
    }


}
