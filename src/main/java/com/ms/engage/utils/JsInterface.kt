/*
 * Bridges a web page's audio playback to a notification. The page calls mediaAction with "true" or
 * "false", which stores the state in the shared playing flag and posts a custom notification whose
 * button shows pause or play. Tapping that button sends a broadcast to NotificationListner, which
 * drives the page's media element and flips the same flag. The two classes therefore take turns
 * updating one notification under the id AUDIO_NOTIFICATION_IS, and the channel is created before
 * each post on Android O and later.
 */
package com.ms.engage.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ms.engage.R
import com.ms.engage.ui.NewReaderPostDetailActivity

/**
 * Holds the Context used for resources, system services and the pending intent; an instance must
 * be added to a WebView as a JavaScript interface for mediaAction to be reachable from the page.
 */
class JsInterface(
    val mContext: Context
) {

    /**
     * Registers channel id "0" at low importance; below Android O there are no channels, so
     * nothing is done. Creating a channel whose id already exists does not add a second one, so
     * this can run before every post.
     */
    private fun createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Demo"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(
                "0",
                name,
                importance
            )

            // Register the channel with the system
            val notificationManager = mContext.getSystemService(
                NotificationManager::class.java
            )

            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /** Called from the web page with "true" or "false"; shows the audio notification with a pause or play button. */
    @JavascriptInterface
    fun mediaAction(type: String?) {
        // A null type throws here, so the page must always pass a string.
        Log.e("Info", type!!);

        // toBoolean is true only for "true" in any letter case; "false", an empty string or any
        // other text counts as paused, e.g. "TRUE" gives true and "yes" gives false.
        var actionİs = type.toBoolean()
        // Stored in the companion so NotificationListner reads the state this call left when the
        // button is tapped.
        playing = actionİs

        when {
            // Playing: the button shows the pause drawable and the notification is marked
            // auto-cancel.
            playing -> {
                createNotificationChannel()
                val callNotificationRemoteView =
                    RemoteViews(mContext.packageName, R.layout.notification_ui_expanded)
                val callNotificationRConRemoteView =
                    RemoteViews(mContext.packageName, R.layout.notification_ui)
                callNotificationRConRemoteView.setTextViewText(
                    R.id.title_normal,
                    mContext.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(
                    R.id.title,
                    mContext.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(
                    R.id.desc,
                    NewReaderPostDetailActivity.webTitle
                )
                callNotificationRemoteView.setImageViewResource(
                    R.id.pausePlay,
                    R.drawable.podcast_pause
                )


                // The button sends a broadcast to NotificationListner; request code 0 with an
                // equal intent yields the same PendingIntent here, in the other branch and in the
                // receiver.
                val pendingClose = PendingIntent.getBroadcast(
                    mContext, 0, Intent(
                        mContext,
                        NotificationListner::class.java
                    ),
                    0
                )
                callNotificationRemoteView.setOnClickPendingIntent(
                    R.id.pausePlay,
                    pendingClose
                )

                // The expanded layout set up above is the content view, and the notification is
                // not ongoing, so the user can swipe it away.
                val builder =
                    NotificationCompat.Builder(mContext, Utility.getNotificationChannel(0))
                        .setSmallIcon(Utility.getNotificationIcon())
                        .setCustomContentView(callNotificationRemoteView)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                with(mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                    // Posting under the fixed id replaces any earlier audio notification instead
                    // of adding another.
                    notify(NotificationListner.AUDIO_NOTIFICATION_IS, builder.build())
                }
            }
            else -> {
                // Paused: the same notification, but with the play drawable and auto-cancel off.
                createNotificationChannel()
                val callNotificationRemoteView =
                    RemoteViews(mContext.packageName, R.layout.notification_ui_expanded)
                val callNotificationRConRemoteView =
                    RemoteViews(mContext.packageName, R.layout.notification_ui)
                callNotificationRConRemoteView.setTextViewText(
                    R.id.title_normal,
                    mContext.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(
                    R.id.title,
                    mContext.getString(R.string.app_name)
                )
                callNotificationRemoteView.setTextViewText(
                    R.id.desc,
                    NewReaderPostDetailActivity.webTitle
                )
                callNotificationRemoteView.setImageViewResource(
                    R.id.pausePlay,
                    R.drawable.podcast_play
                )


                val pendingClose = PendingIntent.getBroadcast(
                    mContext, 0, Intent(
                        mContext,
                        NotificationListner::class.java
                    ),
                    0
                )
                callNotificationRemoteView.setOnClickPendingIntent(
                    R.id.pausePlay,
                    pendingClose
                )

                val builder =
                    NotificationCompat.Builder(mContext, Utility.getNotificationChannel(0))
                        .setSmallIcon(Utility.getNotificationIcon())
                        .setCustomContentView(callNotificationRemoteView)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                with(mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                    notify(NotificationListner.AUDIO_NOTIFICATION_IS, builder.build())
                }
            }
        }

    }

    companion object {

        /**
         * Process-wide playback state, read and written by mediaAction and
         * NotificationListner.onReceive; false until the page first reports playing.
         */
        var playing = false


    }


}
