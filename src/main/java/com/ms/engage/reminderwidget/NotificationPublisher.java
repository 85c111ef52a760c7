/*
 * Receives reminder alarms and posts a reminder notification, but only while the mobile-notify
 * preference is on and the widget is active. createNotification reads the reminder's details from
 * the alarm intent's extras and builds a notification with a collapsed and an expanded custom
 * layout. Every tap target is a PendingIntent aimed at NotificationService: one view action, one
 * dismiss action and two snooze actions, each carrying rem_id. After posting, it asks the widget
 * to refresh, throttled to at most about once a minute through a static timestamp.
 */
package com.ms.engage.reminderwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

public class NotificationPublisher extends BroadcastReceiver
{
	/**
	 * These keys are the ones NotificationService.scheduleAlarm writes, so a snoozed reminder
	 * comes back through this receiver with the same fields.
	 */
	public static String	NOTIFICATION_ID			= "notification-id";	
	public static String	NOTIFICATION_SOURCE_TEXT		= "notification-source-text";
	public static String	NOTIFICATION_SHORT_NOTE	= "notification-short-note";
	public static String	NOTIFICATION_FEED_LINK		= "notification-feed-link";
	public static String	NOTIFICATION_START_DATE		= "notification-start-date";
	public static String	NOTIFICATION_START_TIME		= "notification_starttime";
	public static String	NOTIFICATION_COLOR	= "notification-color";
	public static String NOTIFICATION= "notification";	
	public static String NOTIFICATION_ACTUAL_SOURCE= "notification_actual_source";
	public static String NOTIFICATION_SOURCE_ID = "notification_source_id";
	public static String NOTIFICATION_SOURCE_FEED_ID = "notification_source_feed_id";
	/**
	 * Process-wide time of the last widget refresh request; zero means none has been requested
	 * since the process started.
	 */
	public static long reminderRequestLastFetchTime;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// An unset preference counts as on; any exception here or in createNotification is
			// printed and swallowed, so a bad alarm never crashes the receiver.
			if (intent != null && SettingPreferencesUtility.INSTANCE.get(context).getBoolean("reminder_notify_on_mobile", true))
			{
				if (WidgetProvider.isWidgetActive(context)) {
					createNotification(context, intent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void createNotification(Context context, Intent intent){
		try
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// A missing id falls back to 0, and the notification is then posted under that id.
			int notification_id = intent.getIntExtra(NOTIFICATION_ID, 0);
			String sourceText = intent.getStringExtra(NOTIFICATION_SOURCE_TEXT);
			String shortnote = intent.getStringExtra(NOTIFICATION_SHORT_NOTE);
			// The short note is turned from HTML into plain text here, and that plain text is what
			// the view and snooze intents carry onward.
			shortnote = KUtility.INSTANCE.fromHtml(shortnote).toString();
			String mlink = intent.getStringExtra(NOTIFICATION_FEED_LINK);
			String startdate = intent.getStringExtra(NOTIFICATION_START_DATE);
			String reminderColor = intent.getStringExtra(NOTIFICATION_COLOR);
			String starttime = intent.getStringExtra(NOTIFICATION_START_TIME);
			String actualsource = intent.getStringExtra(NOTIFICATION_ACTUAL_SOURCE);
			String sourceid = intent.getStringExtra(NOTIFICATION_SOURCE_ID);
			String source_feed_id = intent.getStringExtra(NOTIFICATION_SOURCE_FEED_ID);
			Log.d("NotificationPublisher", "createNotification1");
			// Configure the notification channel.
			if (Utility.isAndroidO(context))
			{
				Utility.buildNotificationChannels(context, notificationManager);
			}
			
			String channelId = Utility.getNotificationChannel(0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
			builder.setChannelId("mango_ch_id_2");
			
			Intent launch = new Intent(context, NotificationService.class);
			launch.setAction(Constants.VIEW_FEED_REMINDER_ACTION);
			launch.putExtra("rem_id", Integer.toString(notification_id));
			launch.putExtra("rem_mlink", mlink);
			launch.putExtra("rem_actualsource", actualsource);
			launch.putExtra("rem_sourcetext", sourceText);
			launch.putExtra("rem_shortnote", shortnote);
			launch.putExtra("rem_sourceid", sourceid);
			launch.putExtra("rem_source_feed_id", source_feed_id);
			// The clock-based request code gives each posted notification its own view
			// PendingIntent instead of updating the extras of an earlier one with the same action,
			// and negating it keeps it apart from the positive codes used below.
			PendingIntent pi = PendingIntent.getService(context, -(int)System.currentTimeMillis(), launch, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pi);
			builder.setTicker(context.getResources().getString(R.string.app_name));
			builder.setSmallIcon(Utility.getNotificationIcon());
			builder.setAutoCancel(true);
			builder.setPriority(Notification.PRIORITY_HIGH);
			
			// The notice is built first and its custom views are then assigned directly to its
			// contentView and bigContentView fields.
			Notification notice = builder.build();
			Log.d("NotificationPublisher", "createNotification2");
			
			// Collapsed view: the source text becomes the title and the short note the summary;
			// with no source text the note becomes the title and the summary is hidden; with
			// neither, the layout's defaults remain.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
			contentView.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title),context.getString(R.string.app_name)));
			if(sourceText != null && !TextUtils.isEmpty(sourceText)){
				contentView.setCharSequence(R.id.title_view, "setText", sourceText);
				if(shortnote != null && !TextUtils.isEmpty(shortnote)){
					contentView.setCharSequence(R.id.summary_view, "setText", shortnote);
				}else{
					contentView.setViewVisibility(R.id.summary_view, View.GONE);
				}
			}else if(shortnote != null && !TextUtils.isEmpty(shortnote)){
				contentView.setCharSequence(R.id.title_view, "setText", shortnote);
				contentView.setViewVisibility(R.id.summary_view, View.GONE);
			}
			notice.contentView = contentView;
			Log.d("NotificationPublisher", "createNotification3");
			
			// Expanded view, with the same text rules as the collapsed one, plus three buttons:
			// collapse, remind in 15 minutes and remind tomorrow.
			RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
			expandedView.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title),context.getString(R.string.app_name)));
			if(sourceText != null && !TextUtils.isEmpty(sourceText)){
				expandedView.setTextViewText(R.id.title_view,sourceText);
				if(shortnote != null && !TextUtils.isEmpty(shortnote)){
					expandedView.setTextViewText(R.id.summary_view,shortnote);
				}else{
					expandedView.setViewVisibility(R.id.summary_view, View.GONE);
				}
			}else if(shortnote != null && !TextUtils.isEmpty(shortnote)){
				expandedView.setTextViewText(R.id.title_view,shortnote);
				expandedView.setViewVisibility(R.id.summary_view, View.GONE);
			}				
			Log.d("NotificationPublisher", "createNotification4");
			// Dismiss action: NotificationService cancels the notification using rem_id.
			Intent cancel = new Intent(context, NotificationService.class);
			cancel.setAction(Constants.CANCEL_FEED_REMINDER_ACTION);
			cancel.putExtra("rem_id", Integer.toString(notification_id));
			PendingIntent ppi = PendingIntent.getService(context, (int)System.currentTimeMillis(), cancel, PendingIntent.FLAG_UPDATE_CURRENT);
			expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, ppi);
			
			// Snooze intents carry every field NotificationService needs to rebuild the alarm
			// intent, so the reminder can be shown again later without the widget's data.
			Intent remindAfter15MinIntent = new Intent(context, NotificationService.class);
			remindAfter15MinIntent.setAction(Constants.REMINDER_AFTER_15_MIN_ACTION);
			remindAfter15MinIntent.putExtra("rem_id", Integer.toString(notification_id));
			remindAfter15MinIntent.putExtra("rem_startdate", startdate);
			remindAfter15MinIntent.putExtra("rem_link", mlink);
			remindAfter15MinIntent.putExtra("rem_sourcetext", sourceText);
			remindAfter15MinIntent.putExtra("rem_shortnote", shortnote.toString());
			remindAfter15MinIntent.putExtra("rem_color", reminderColor);
			remindAfter15MinIntent.putExtra("rem_starttime", starttime);
			remindAfter15MinIntent.putExtra("rem_actualsource", actualsource);
			remindAfter15MinIntent.putExtra("rem_sourceid", sourceid);
			remindAfter15MinIntent.putExtra("rem_source_feed_id", source_feed_id);
			// These PendingIntents may share a request code when created in the same millisecond,
			// but their different actions keep them distinct.
			PendingIntent remindAfter15MinPendingIntent = PendingIntent.getService(context, (int)System.currentTimeMillis(), remindAfter15MinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			expandedView.setOnClickPendingIntent(R.id.btnremindafter15min, remindAfter15MinPendingIntent);
			
			Intent remindTomorrowIntent = new Intent(context, NotificationService.class);
			remindTomorrowIntent.setAction(Constants.REMINDER_TOMORROW_ACTION);
			remindTomorrowIntent.putExtra("rem_id", Integer.toString(notification_id));
			remindTomorrowIntent.putExtra("rem_startdate", startdate);
			remindTomorrowIntent.putExtra("rem_starttime", starttime);
			remindTomorrowIntent.putExtra("rem_link", mlink);
			remindTomorrowIntent.putExtra("rem_sourcetext", sourceText);
			remindTomorrowIntent.putExtra("rem_shortnote", shortnote);
			remindTomorrowIntent.putExtra("rem_color", reminderColor);
			remindTomorrowIntent.putExtra("rem_actualsource", actualsource);
			remindTomorrowIntent.putExtra("rem_sourceid", sourceid);
			remindTomorrowIntent.putExtra("rem_source_feed_id", source_feed_id);
			
			PendingIntent remindTomorrowPendingIntent = PendingIntent.getService(context, (int)System.currentTimeMillis(), remindTomorrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			expandedView.setOnClickPendingIntent(R.id.btnremindtomorrow, remindTomorrowPendingIntent);				
			notice.bigContentView = expandedView;
			Log.d("NotificationPublisher", "createNotification5");
			try
			{
				// Below Android O, sound, vibration and a green LED (300 ms on, 1000 ms off) are
				// set on the notice itself; on O and later the channels built above govern these.
				if (!Utility.isAndroidO(context))
				{
					notice = Utility.vibrateOrPlaySound(context, notice);
					notice.flags |= Notification.FLAG_SHOW_LIGHTS;
					// This runs after build(), so the light settings are applied to the notice
					// itself rather than to the builder.
					notice.ledARGB = Color.GREEN;
					notice.ledOnMS = 300;
					notice.ledOffMS = 1000;
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The id is negated when posted, for example reminder 42 is shown as -42, and
			// NotificationService.cancelNotification negates rem_id the same way, so the two signs
			// must stay in step.
			notificationManager.notify(-notification_id, notice);
			
			Log.d("NotificationPublisher", "createNotification6");
			// The first reminder in a process always records the time and asks for a widget
			// refresh if PushService is running; later reminders do so only after at least a
			// minute has passed.
			if (reminderRequestLastFetchTime == 0) {
				reminderRequestLastFetchTime = System.currentTimeMillis();
				if (PushService.isRunning) {
					Log.d("ReminderWidget", "createNotification()---1 WidgetProvider.SYNC_REFRESH");
					WidgetProvider.sendRefreshBroadcast(
							"com.ms.engage.REMINDER_REFRESH", context);
				}
			} else {
				// This is long division before widening, so 119000 ms gives 1 and 59999 ms gives
				// 0; the timestamp advances only when the threshold is met, even if PushService is
				// not running.
				double minutes = (System.currentTimeMillis() - reminderRequestLastFetchTime) / (1000 * 60);
				if (minutes >= 1) {
					if (PushService.isRunning) {
						Log.d("ReminderWidget", "createNotification()---2 WidgetProvider.SYNC_REFRESH");
						WidgetProvider.sendRefreshBroadcast(
								"com.ms.engage.REMINDER_REFRESH", context);
					}
					reminderRequestLastFetchTime = System.currentTimeMillis();
				}
			}						
			Log.d("NotificationPublisher", "createNotification7");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
