/*
 * Handles the actions fired from reminder notifications. A view action opens ReminderRowActivity
 * with the reminder's link and text. A dismiss action cancels the posted notification. The two
 * snooze actions cancel it and set a one-shot alarm that sends the same fields back to
 * NotificationPublisher after 15 minutes or 24 hours. If the mobile-notify preference has been
 * turned off, a snooze instead clears all of the app's notifications.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.Calendar;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_STICKY can restart the service with a null intent, which this check ignores.
		if(intent != null && intent.getAction() != null){
			if(intent.getAction().equals(Constants.VIEW_FEED_REMINDER_ACTION)){
				String mLink = intent.getStringExtra("rem_mlink");
				String shortNote = intent.getStringExtra("rem_shortnote");
				String sourceText = intent.getStringExtra("rem_sourcetext");
				String sourceId= intent.getStringExtra("rem_sourceid");
				String actualSource= intent.getStringExtra("rem_actualsource");
				String sourceFeedId= intent.getStringExtra("rem_source_feed_id");
				
				Intent intentForLaunchRow = new Intent(Intent.ACTION_MAIN);
				intentForLaunchRow.setClass(this, ReminderRowActivity.class);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_MLINK", mLink);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_SHORT_NOTE", shortNote);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_SOURCE_TEXT", sourceText);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_SOURCE", actualSource);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_SOURCEID", sourceId);
				intentForLaunchRow.putExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID", sourceFeedId);
				// NEW_TASK is needed to start an activity from a service context; closing system
				// dialogs then collapses the notification shade so the activity is visible.
				intentForLaunchRow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intentForLaunchRow);
				sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			}else if(intent.getAction().equals(Constants.CANCEL_FEED_REMINDER_ACTION)){
				cancelNotification(intent);
			}else if(intent.getAction().equals(Constants.REMINDER_AFTER_15_MIN_ACTION)){
				if(SettingPreferencesUtility.INSTANCE.get(this).getBoolean("reminder_notify_on_mobile", true)){
					String id = intent.getStringExtra("rem_id");
					String startdate = intent.getStringExtra("rem_startdate");
					String starttime = intent.getStringExtra("rem_starttime");
					String mLink = intent.getStringExtra("rem_link");
					String shortNote = intent.getStringExtra("rem_shortnote");
					String sourceText = intent.getStringExtra("rem_sourcetext");
					String reminderColor = intent.getStringExtra("rem_color");
					String actualSource= intent.getStringExtra("rem_actualsource");
					String sourceId= intent.getStringExtra("rem_sourceid");
					String sourceFeedId= intent.getStringExtra("rem_source_feed_id");
					// cancelNotification also calls stopSelf, which only requests a stop, so the
					// rest of this branch still runs and schedules the alarm.
					cancelNotification(intent);
					Calendar current_date_cal = Calendar.getInstance();
										
					// Fallback order for the scheduled notification's text is the source text,
					// then the short note, then the link.
					String source_text = sourceText;
					if(source_text == null || TextUtils.isEmpty(source_text)){
						source_text = shortNote;
					}
					if(source_text == null || TextUtils.isEmpty(source_text)){
						source_text = mLink;
					}
			
					Notification notification = buildNotification(source_text);
					// rem_id must be a decimal int string; a missing or malformed value throws
					// NumberFormatException here and in cancelNotification. Passing false selects
					// the 15-minute delay.
					scheduleAlarm(notification, Integer.valueOf(id), sourceText, shortNote, mLink, startdate, reminderColor, starttime, false, actualSource, sourceId, sourceFeedId);
				}else{
					// With reminders turned off, every notification from this app is cleared, not
					// just this one, and nothing is rescheduled.
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			}else if(intent.getAction().equals(Constants.REMINDER_TOMORROW_ACTION)){
				if(SettingPreferencesUtility.INSTANCE.get(this).getBoolean("reminder_notify_on_mobile", true)){
					String id = intent.getStringExtra("rem_id");
					String startdate = intent.getStringExtra("rem_startdate");
					String starttime = intent.getStringExtra("rem_starttime");
					String mLink = intent.getStringExtra("rem_link");
					String shortNote = intent.getStringExtra("rem_shortnote");
					String sourceText = intent.getStringExtra("rem_sourcetext");
					String reminderColor = intent.getStringExtra("rem_color");
					String actualSource= intent.getStringExtra("rem_actualsource");
					String sourceId= intent.getStringExtra("rem_sourceid");
					String sourceFeedId= intent.getStringExtra("rem_source_feed_id");
					cancelNotification(intent);
					Calendar current_date_cal = Calendar.getInstance();
					
					String source_text = sourceText;
					if(source_text == null || TextUtils.isEmpty(source_text)){
						source_text = shortNote;
					}
					if(source_text == null || TextUtils.isEmpty(source_text)){
						source_text = mLink;
					}
			
					Notification notification = buildNotification(source_text);
					// Passing true selects the 24-hour delay.
					scheduleAlarm(notification, Integer.valueOf(id), sourceText, shortNote, mLink, startdate, reminderColor, starttime, true, actualSource, sourceId, sourceFeedId);
				}else{
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			}
		}

		return START_STICKY;
	}
	
	/**
	 * Builds a minimal notification whose text is the chosen fallback title; it travels only as
	 * the NOTIFICATION extra of the alarm intent.
	 */
	private Notification buildNotification(String title){
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle("Scheduled Notification");
		builder.setContentText(title);
		builder.setSmallIcon(Utility.getNotificationIcon());
		Notification alarmNotification = builder.build();
		return alarmNotification;
	}
	
	private void scheduleAlarm(Notification notification, int notification_id, String rem_sourcetext, String rem_shortnote, String rem_link, String rem_startdate, String rem_color, String rem_starttime, boolean is24Hour, String rem_actualsource, String rem_sourceid, String rem_source_feed_id){
		Intent notificationIntent = new Intent(this, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, rem_sourcetext);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, rem_shortnote);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, rem_link);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, rem_startdate);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, rem_starttime);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, rem_color);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);		
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, rem_actualsource);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, rem_sourceid);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, rem_source_feed_id);
		// The reminder id is the request code, and the intent has no action, so snoozing the same
		// reminder again updates the extras of the same PendingIntent and AlarmManager replaces
		// the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notification_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both products fit in an int: 86400000 ms is 24 hours and 900000 ms is 15 minutes.
		long futureInMillis = System.currentTimeMillis() + (is24Hour ? 1000*60*60*24 : 1000*60*15);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// AlarmManager.set is inexact on current Android versions, so the alarm may fire somewhat
		// after the target time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
	}
	
	private void cancelNotification(Intent intent){
		String id = intent.getStringExtra("rem_id");
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Matches the negated id that NotificationPublisher passes to notify.
		notificationManager.cancel(-Integer.valueOf(id));
		stopForeground(true);
		stopSelf();
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
