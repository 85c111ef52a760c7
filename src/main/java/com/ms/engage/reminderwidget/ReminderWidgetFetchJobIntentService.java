/*
 * Loads the user's reminders, keeps them in memory (Cache.reminderArrayList) and in
 * ReminderWidgetTable, turns each into a display row for the reminder widget, and sets an alarm
 * that later fires a notification through NotificationPublisher. Work arrives through enqueueWork,
 * and onHandleWork does one of two things: it posts a notification-setting change, or it queues a
 * reminders GET on TransactionQManager. The reply to that GET returns through gotResponse to
 * processResult. fetchRemindersFromWeb does the same parse, store and schedule work from an OkHttp
 * callback instead. Both paths replace the shared static lists and the cache, use
 * previousReminders to cancel alarms of reminders that disappeared, and finish by broadcasting a
 * refresh action to WidgetProvider.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a JobIntentService, intents are handed to onHandleWork one at a time on a background thread.
 * Implementing IHttpTransactionListener lets queued Transactions report back through gotResponse
 * on this same instance.
 */
public class ReminderWidgetFetchJobIntentService extends JobIntentService implements IHttpTransactionListener
{
	/**
	 * Set lazily by onHandleWork and used as the Context for preferences and DBManager, including
	 * inside the background database threads. Methods that call serviceRef.get() therefore rely on
	 * onHandleWork having run first on this instance.
	 */
	private WeakReference<ReminderWidgetFetchJobIntentService> serviceRef;
	/**
	 * Static, so it outlives the service instance; after a successful parse it is sorted and
	 * becomes the very list object held in Cache.reminderArrayList.
	 */
	public static ArrayList<Reminder> listReminderList;
	/**
	 * Widget rows, built in the same order as Cache.reminderArrayList; a new empty list replaces
	 * it at the start of every fetch.
	 */
	public static ArrayList<ListItem> listItemList;
	/**
	 * Shallow copy of the cache taken before it is replaced. Each reminder id still present in the
	 * new data is removed from it, so what remains are reminders that vanished, whose alarms are
	 * then cancelled.
	 */
	ArrayList<Reminder> previousReminders;
	final String logTag = ReminderWidgetFetchJobIntentService.class.getSimpleName();
	private String fetchUrl = "http://blog.example/2013/07/widgetlist.key";
	/**
	 * Decides whether alarms are scheduled at all. It comes from the server reply, or from the
	 * stored "reminder_notify_on_mobile" preference (default true) when the fetch failed.
	 */
	boolean notifyOnMobile = false;
	/**
	 * Set to true by enqueueWork before work is queued, and back to false in onDestroy.
	 */
	public static boolean isRemoteFetchServiceRunning = false;

	public ReminderWidgetFetchJobIntentService() {
		new Random();
		new Handler();
	}

	@Override
	protected void onHandleWork(final Intent intent) {
		// Must happen before anything else, because setNotificationFlag and processResult read
		// their Context through serviceRef.
		if(serviceRef == null) serviceRef = new WeakReference<ReminderWidgetFetchJobIntentService>(this);
		final int times = intent.getIntExtra("times", 1);
		Log.d("ReminderWidget","RemoteFetchService ---> onStartCommand");
		// The flag extras take priority over a fetch: an intent carrying either one only updates
		// the server setting and returns.
		if (intent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE")) {
			setNotificationFlag("true");
			return;
		}
		if (intent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE")) {
			setNotificationFlag("false");
			return;
		}
		// Without a widget id or the calendar-fetch extra the intent is ignored, so no request is
		// made and no refresh is broadcast.
		if (!(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) || intent.hasExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA"))) {
			return;
		}
		final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Log.d("ReminderWidget","onStartCommand>>>fetchDataFromWeb");
		// Rows are reset here, before the logged-in check, so the not-logged-in refresh sees an
		// empty list.
		listItemList = new ArrayList<>();
		boolean defaultValue = true;
		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(serviceRef.get());
		// A true value, which is also the default when the key is absent, sends the NOT_LOGGEDIN
		// refresh and nothing is fetched. Only an explicit false leads on to the reminders
		// request.
		boolean last_user_logged_in_state = preferences.getBoolean("last_logged_in", defaultValue);
		if (last_user_logged_in_state) {
			Log.d("ReminderWidget", "fetchDataFromWeb() Calling populateWidgetNotLoggedIn");
			populateWidgetNotLoggedIn();
		} else {
			// The request is queued only while PushService runs. startService can start it only
			// below Android O, so on newer versions nothing is sent unless PushService is already
			// running.
			boolean isPushServiceRunning = PushService.isRunning;
			if (!isPushServiceRunning)
				isPushServiceRunning = startService();

			if (isPushServiceRunning) {
				Log.d("ReminderWidget", "fetchDataFromWeb() Sending reminders.json request");
				fetchUrl = "https://"+Engage.domain+"."+Engage.url+"/api/v2/reminders.json?except=approval,flagged";
				// Request type 409 is what gotResponse uses to route the reply to processResult;
				// this GET carries no extraInfo.
				Transaction transactionRoR = new Transaction(1, "GET", fetchUrl, Utility.getCookie(), 409, new String[1], this, null, 1);
				TransactionQManager.getInstance().addRoRToQueue(transactionRoR);
			}
		}
	}

	/**
	 * Uses the same logged-in and PushService guards as the fetch, then POSTs the session id and
	 * the "true"/"false" text. The flag travels as extraInfo, so the local preference is written
	 * in gotResponse only once the reply arrives.
	 */
	private void setNotificationFlag(String notifyOnMobileflag){

		SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(serviceRef.get());
		boolean last_user_logged_in_state = preferences.getBoolean("last_logged_in", true);
		if(last_user_logged_in_state) return;

		boolean isPushServiceRunning = PushService.isRunning;
		if(!isPushServiceRunning)
			isPushServiceRunning = startService();

		if (isPushServiceRunning) {
			Log.d("ReminderWidget","SetReminderNotificationFlag() Setting flag to ::"+notifyOnMobileflag);
			String[] paramsRoR = {Engage.sessionId, notifyOnMobileflag};
			String url = "https://"+Engage.domain+"."+Engage.url+"/api/v2/set_user_settings.json";
			Transaction transactionRoR = new Transaction(1, "POST", url, Utility.getCookie(), 416,
					paramsRoR, this, notifyOnMobileflag, 1);
			TransactionQManager.getInstance().addRoRToQueue(transactionRoR);
		}
	}

	public void processResult(final HashMap transObject) {
			listItemList = new ArrayList<ListItem>();
		try {
			// Any of three markers counts as a failed fetch: a known "CO" code (one of them
			// compared as the Integer 15), a "gotResponse" of no-network or exception, or any
			// "server_error_msg". On failure, rows are rebuilt from the existing cache.
			boolean resultIsEmpty=false;

			if(transObject.containsKey("CO")) {
				if (transObject.get("CO").equals("INVALID_SESSION") ||
						transObject.get("CO").equals("exp_io") ||
						transObject.get("CO").equals("wrong_url") ||
						transObject.get("CO").equals(15)) {
					resultIsEmpty = true;
				}
			} else if(transObject.containsKey("gotResponse")){
				if(transObject.get("gotResponse").equals("No data network available") ||
						transObject.get("gotResponse").equals("exception")){
					resultIsEmpty = true;
				}
			} else if(transObject.containsKey("server_error_msg"))
				resultIsEmpty = true;

			 if (resultIsEmpty)
			{
				// The in-memory cache is refilled from the database only when it is empty, so rows
				// can still be shown after a restart with no network.
				if(Cache.reminderArrayList.size() == 0) {
					SQLiteDatabase db = null;
					try {
						db = new DBManager(serviceRef.get()).getWritableDatabase();
						ReminderWidgetTable.loadToCache(db);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if(db != null)
							db.close();
					}
					Log.d("ReminderWidget","isInvalidSession - loaded Widget from DB::"+Cache.reminderArrayList.size());
				}
				// On the failure path previousReminders is left as an earlier call set it
				// (possibly null), so no alarms are cancelled in that case.
				notifyOnMobile = SettingPreferencesUtility.INSTANCE.get(this).getBoolean("reminder_notify_on_mobile", true);
			} else {
				// The reply must hold "reminders" as a list and "is_notification_on_mobile" as a
				// Boolean. A missing key or wrong type throws, the catch at the end takes over,
				// and populateWidget is not reached.
				final HashMap returnData = (HashMap) transObject.get("data");
				listReminderList = (ArrayList<Reminder>) returnData.get("reminders");
				notifyOnMobile = (boolean) returnData.get("is_notification_on_mobile");
				SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(this).edit();
				editor.putBoolean("reminder_notify_on_mobile", notifyOnMobile);
				editor.commit();
				previousReminders = new ArrayList<>();
				// clone makes a shallow copy, so clearing the cache on the next line does not
				// empty the snapshot.
				previousReminders = (ArrayList<Reminder>) Cache.reminderArrayList.clone();
				Cache.reminderArrayList.clear();
				// Sorting before the list becomes the cache puts the database rows, widget rows
				// and alarms all in date order.
				sortRemindersOnDateAndTime(listReminderList);
				Cache.reminderArrayList = listReminderList;
				// Rewrites ReminderWidgetTable from the new cache: delete, then insert one record
				// per reminder. It runs alongside the row-building loop below, which only reads
				// the same list.
				Thread thread = new Thread()
				{
					SQLiteDatabase db = null;

					@Override
					public void run()
					{
						try
						{
							db = new DBManager(serviceRef.get()).getWritableDatabase();
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							ReminderWidgetTable.deleteReminderNotifications(db);
							int reminderArrayListSize = Cache.reminderArrayList.size();
							if(reminderArrayListSize > 0) {
								for (int i = 0; i < reminderArrayListSize; i++) {
									ReminderWidgetTable.addRecord(db, Cache.reminderArrayList.get(i));
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							Log.d("ReminderWidget","Error");
						}
						finally {
							if(db != null)
								db.close();
						}
					}
				};
				thread.start();
				Log.d("ReminderWidget","gotResponse-reminders.json::"+listReminderList.size()+"::"+notifyOnMobile);
			}

			int reminderArrayListSize = Cache.reminderArrayList.size();
			if(reminderArrayListSize > 0) {
				for (int i = 0; i < reminderArrayListSize; i++) {
					ListItem listItem;
					Reminder reminder = Cache.reminderArrayList.get(i);
					// Crossing off each reminder that still exists leaves previousReminders
					// holding only the ids whose alarms must be cancelled after the loop.
					if(previousReminders != null && previousReminders.size() > 0){
						removeReminder(reminder.reminder_id);
					}
					listItem = new ListItem();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
					// Formatting and parsing the current time with a minute pattern drops seconds,
					// giving "now" to the minute in the device zone.
					Date d = sdf.parse(sdf.format(new Date()));
					boolean isTomorrow = false;
					boolean showMonthDate = false;
					// reminder_date is read in the zone from TimeUtility and then re-rendered in
					// the device zone. For example, a reminder that falls at 14:05 device time
					// yields dateStr "14:05".
					sdf.setTimeZone(TimeUtility.getTimeZoneObject());
					Date reminderDate = sdf.parse(reminder.reminder_date.trim());
					String dateString = sdf.format(reminderDate);
					sdf = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a");
					sdf.setTimeZone(TimeZone.getDefault());
					Date sortAbleDate = sdf.parse(sdf.format(reminderDate));
					sdf = new SimpleDateFormat("HH:mm");
					sdf.setTimeZone(TimeZone.getDefault());
					String dateStr = sdf.format(sortAbleDate);
					// Counts local midnights between now and the reminder: 1 shows the "tomorrow"
					// prefix, 2 or more shows a month-day prefix, and 0 (today or already past)
					// shows only the time.
					long difference = daysBetween(d, sortAbleDate);
					if (difference == 1)
						isTomorrow = true;
					else if (difference >= 2)
						showMonthDate = true;

					listItem.reminder_id = reminder.reminder_id;
					listItem.reminder_short_note = reminder.short_note;
					listItem.reminder_source_text = reminder.source_text;
					listItem.reminder_source = reminder.reminder_source;
					listItem.reminder_actual_source = reminder.reminder_actual_source;
					listItem.reminder_source_id = reminder.source_id;
					listItem.reminder_source_feed_id = reminder.source_feed_id;
					String timeStr = dateStr;
					// dateStr comes from an "HH:mm" pattern, so the split always yields an hour
					// part and a minute part.
					String[] timeStrArray = timeStr.split(":");
					listItem.reminder_starttime = onTimeSet(Integer.parseInt(timeStrArray[0]),
							Integer.parseInt(timeStrArray[1]), isTomorrow, showMonthDate, reminder.reminder_date, this);
					listItem.reminder_iconURL = reminder.reminder_icon;
					// An empty color is written back into the cached Reminder as black, so later
					// alarms and rows share the default.
					if (reminder.reminder_color.equals("")) {
						reminder.reminder_color = "#000000";
					}
					listItem.reminder_color = reminder.reminder_color;
					listItem.reminder_mlink = reminder.reminder_link;

					// The alarm fires at the reminder's own instant with seconds zeroed.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(sortAbleDate);
					calendar.set(Calendar.SECOND, 0);
					// The notification body falls back from source text to short note to link,
					// skipping null or empty values.
					String notifyText = listItem.reminder_source_text;

					if (notifyText == null || TextUtils.isEmpty(notifyText)) {
						notifyText = listItem.reminder_short_note;
					}

					if (notifyText == null || TextUtils.isEmpty(notifyText)) {
						notifyText = listItem.reminder_mlink;
					}

					// Only future reminders get an alarm, and only while notifications are on.
					// Each other reminder calls cancelAll, which clears every notification this
					// app is currently showing, not just this reminder's.
					if (notifyOnMobile && calendar.getTimeInMillis() > System.currentTimeMillis()) {

						Notification.Builder builder = new Notification.Builder(this);
						builder.setContentTitle("Scheduled Notification");
						builder.setContentText(notifyText);
						builder.setSmallIcon(Utility.getNotificationIcon());
						Notification n = builder.build();

						// reminder_id must parse as an int. A non-numeric id throws and ends the
						// whole loop through the outer catch. The id serves as both the
						// PendingIntent request code and the notification id.
						scheduleAlarm(n, calendar, Integer.valueOf(reminder.reminder_id),
								listItem.reminder_source_text,
								listItem.reminder_short_note,
								reminder.reminder_link,
								reminder.reminder_date.trim(),
								reminder.reminder_color,
								listItem.reminder_starttime,
								listItem.reminder_actual_source,
								listItem.reminder_source_id,
								listItem.reminder_source_feed_id);
					} else {
						NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nManager.cancelAll();
					}

					listItemList.add(listItem);
				}
				// Runs after every current id has been crossed off, so only alarms of removed
				// reminders are cancelled.
				if (previousReminders != null && previousReminders.size() > 0) {
					cancelPreviousAlarms();
				}
			}
			// Reached on both the success and the failure path, but skipped when anything above
			// throws.
			populateWidget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same notification as the inline builder in processResult. The OkHttp path uses
	 * it, passing the callback's Context.
	 */
	private Notification buildNotification(String notifyText, Context context){
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle("Scheduled Notification");
			builder.setContentText(notifyText);
			builder.setSmallIcon(Utility.getNotificationIcon());
			return builder.build();
	}

	/**
	 * Packs every display field into a broadcast for NotificationPublisher. The request code
	 * equals the reminder id, so FLAG_UPDATE_CURRENT makes a repeat schedule for the same id
	 * replace the earlier extras rather than add a second alarm. RTC_WAKEUP reads the time as
	 * wall-clock millis and may wake the device.
	 */
	private void scheduleAlarm(Notification n, Calendar calendar, int notification_id, String source_text,String short_note, String mlink,
							   String reminder_date_with_timezone, String color, String reminder_starttime, String reminder_actual_source, String reminder_source_id, String reminder_source_feed_id) {
		Intent notificationIntent = new Intent(this, NotificationPublisher.class);
	    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
	    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT,source_text);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE,short_note);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK,mlink);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE,reminder_date_with_timezone);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME,reminder_starttime);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR,color);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, n);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, reminder_actual_source);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, reminder_source_id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, reminder_source_feed_id);

	    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notification_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	    long futureInMillis = calendar.getTimeInMillis();
	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

	    alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
	}

	/**
	 * Same as the other scheduleAlarm, but every system call goes through the given Context so the
	 * OkHttp callback can use it.
	 */
	private void scheduleAlarm(Context context,Notification n, Calendar calendar, int notification_id, String source_text,String short_note, String mlink,
							   String reminder_date_with_timezone, String color, String reminder_starttime, String reminder_actual_source, String reminder_source_id, String reminder_source_feed_id) {

		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT,source_text);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE,short_note);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK,mlink);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE,reminder_date_with_timezone);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME,reminder_starttime);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR,color);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, n);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, reminder_actual_source);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, reminder_source_id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, reminder_source_feed_id);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		long futureInMillis = calendar.getTimeInMillis();

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

	}

	/**
	 * Removes only the first entry with a matching id and then stops, so shifting indices after
	 * the removal cannot skip or overrun entries.
	 */
	private void removeReminder(String id) {
		 if(previousReminders != null && previousReminders.size() > 0)
		 {
			 int previousReminderListSize = previousReminders.size();
			for(int i=0; i<previousReminderListSize; i++){
				 Reminder r = previousReminders.get(i);
				 if(r.reminder_id.equals(id)){
					 previousReminders.remove(i);
					 break;
				 }
			 }
		}
	}

	/**
	 * A PendingIntent matches on component and request code, not extras, so a bare intent with the
	 * same id finds the alarm scheduled earlier and cancels it. Ids must parse as ints, as in
	 * scheduling.
	 */
	private void cancelPreviousAlarms() {
		if(previousReminders != null && previousReminders.size() > 0)
		{
			int previousReminderListSize = previousReminders.size();
			for(int i=0; i<previousReminderListSize; i++){
				int notification_id = Integer.valueOf(previousReminders.get(i).reminder_id);
				Intent notificattionIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notification_id, notificattionIntent, PendingIntent.FLAG_ONE_SHOT);
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::"+notification_id);
			}
		}
	}

	/**
	 * Marks the service as running before queuing. Every enqueue uses job id 1000, and
	 * JobIntentService expects one fixed id per service class.
	 */
	public static void enqueueWork(Context context, Intent intent){
		setRemoteFetchServiceRunning(true);
		final int JOB_ID = 1000;
		enqueueWork(context, ReminderWidgetFetchJobIntentService.class, JOB_ID, intent);
	}

	public static void setRemoteFetchServiceRunning(boolean isRunning){
		isRemoteFetchServiceRunning = isRunning;
	}

	/**
	 * Asynchronous: the call returns at once and all parsing happens on an OkHttp worker thread. A
	 * non-200 status or a network failure ends quietly, with no widget refresh.
	 */
	void fetchRemindersFromWeb(final Context mContext) {
		OkHttpClient client = new OkHttpClient();
		String url = "https://"+Utility.getDomainUrl(mContext)+"/api/v2/reminders.json?except=approval,flagged";
		Call call = client.newCall(new Request.Builder()
				.header("Cookie", Utility.getSessionCookie(mContext))
				.url(url).build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				call.cancel();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() != 200) {
					response.close();
					return;
				}
				// string() reads the whole body and closes it; an empty body skips parsing and the
				// refresh.
				final String myResponse = response.body().string();
				if (myResponse.length() > 0) {
					try {
						JSONObject responseObject = new JSONObject(myResponse);
						JSONObject ms_response = responseObject.getJSONObject("ms_response");
						JSONArray returnArray = ms_response.optJSONArray("reminders");
						listReminderList = new ArrayList<>();
						if (returnArray != null) {
							for (int i = 0; i < returnArray.length(); i++) {
								JSONObject reminderObject = returnArray.getJSONObject(i);
								// optString yields an empty string for a missing key, so absent
								// fields become "" rather than null. The "link" value is passed
								// into the Reminder's feed-id position.
								String reminder_id = reminderObject.optString("reminder_id").toString();
								String color = reminderObject.optString("color").toString();
								String reminder_source = reminderObject.optString("source").toString();
								String reminder_actual_source = reminderObject.optString("actual_source").toString();
								String reminder_feed_id = reminderObject.optString("link").toString();
								String source_text = reminderObject.optString("source_text").toString();
								String short_note = reminderObject.optString("short_note").toString();
								String source_id = reminderObject.optString("source_id").toString();
								String reminder_icon_url = reminderObject.optString("icon").toString();
								String reminder_date_with_timezone = reminderObject.optString("date").toString();
								String reminder_start_time = reminderObject.optString("start_time").toString();
								String reminder_end_time = reminderObject.optString("end_time").toString();
								String day_of_month = reminderObject.optString("dayOfMonth").toString();
								String source_feed_id = reminderObject.optString("source_feed_id").toString();
								Reminder r = new Reminder(reminder_id, color, reminder_source, reminder_feed_id,  source_text,short_note, source_id,
										reminder_icon_url, reminder_date_with_timezone, reminder_end_time, reminder_start_time, day_of_month, source_feed_id, reminder_actual_source);
								listReminderList.add(r);
							}
						}
						// reminder_setting is required: getJSONObject throws when it is absent,
						// and the catch below then skips the refresh broadcast.
						JSONObject reminderObject = ms_response.getJSONObject("reminder_setting");
						notifyOnMobile  = reminderObject.getBoolean("is_notification_on_mobile");
						SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(mContext).edit();
						editor.putBoolean("reminder_notify_on_mobile", notifyOnMobile);
						editor.commit();
						previousReminders = new ArrayList<>();
						previousReminders = (ArrayList<Reminder>) Cache.reminderArrayList.clone();
						Cache.reminderArrayList.clear();
						sortRemindersOnDateAndTime(listReminderList);
						Cache.reminderArrayList = listReminderList;
						Thread thread = new Thread()
						{
							SQLiteDatabase db = null;

							@Override
							public void run()
							{
								try
								{
									db = new DBManager(serviceRef.get()).getWritableDatabase();
									Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
									ReminderWidgetTable.deleteReminderNotifications(db);
									int reminderArrayListSize = Cache.reminderArrayList.size();
									if(reminderArrayListSize > 0) {
										for (int i = 0; i < reminderArrayListSize; i++) {
											ReminderWidgetTable.addRecord(db, Cache.reminderArrayList.get(i));
										}
									}
								}catch(Exception e){
									e.printStackTrace();
									Log.d("ReminderWidget","Error");
								}
								finally {
									if(db != null)
										db.close();
								}
							}
						};
						thread.start();
						Log.d("ReminderWidget","gotResponse-reminders.json::"+listReminderList.size()+"::"+notifyOnMobile);
						int reminderArrayListSize = Cache.reminderArrayList.size();
						if(reminderArrayListSize > 0) {
							for (int i = 0; i < reminderArrayListSize; i++) {
								ListItem listItem;
								Reminder reminder = Cache.reminderArrayList.get(i);
								if(previousReminders != null && previousReminders.size() > 0){
									removeReminder(reminder.reminder_id);
								}
								listItem = new ListItem();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
								Date d = sdf.parse(sdf.format(new Date()));
								boolean isTomorrow = false;
								boolean showMonthDate = false;
								// Unlike processResult, the date is parsed in the device's default
								// zone with no TimeUtility conversion, and this Date is also used
								// for the alarm time.
								Date reminderDate = sdf.parse(reminder.reminder_date.trim());
								long difference = daysBetween(d, reminderDate);
								if(difference == 1)
									isTomorrow = true;
								else if(difference >= 2)
									showMonthDate = true;
								listItem.reminder_id = reminder.reminder_id;
								listItem.reminder_short_note = reminder.short_note;
								listItem.reminder_source_text = reminder.source_text;
								listItem.reminder_source = reminder.reminder_source;
								listItem.reminder_actual_source = reminder.reminder_actual_source;
								listItem.reminder_source_id = reminder.source_id;
								listItem.reminder_source_feed_id = reminder.source_feed_id;
								// The displayed time comes from start_time, which must look like
								// "H:mm". Anything else throws and aborts the rest of the batch,
								// including the broadcast.
								String timeStr = reminder.start_time.trim();
								String[] timeStrArray = timeStr.split(":");
								listItem.reminder_starttime = onTimeSet(Integer.parseInt(timeStrArray[0]),
										Integer.parseInt(timeStrArray[1]), isTomorrow, showMonthDate, reminder.reminder_date, mContext);
								listItem.reminder_iconURL = reminder.reminder_icon;
								if (reminder.reminder_color.equals("")) {
									reminder.reminder_color = "#000000";
								}
								listItem.reminder_color = reminder.reminder_color;
								listItem.reminder_mlink = reminder.reminder_link;

								Calendar calendar = Calendar.getInstance();
								calendar.setTime(reminderDate);
								calendar.set(Calendar.SECOND, 0);
								String notifyText = listItem.reminder_source_text;

								if (notifyText == null || TextUtils.isEmpty(notifyText)) {
									notifyText = listItem.reminder_short_note;
								}

								if (notifyText == null || TextUtils.isEmpty(notifyText)) {
									notifyText = listItem.reminder_mlink;
								}

								if (notifyOnMobile && calendar.getTimeInMillis() > System.currentTimeMillis()) {
									Notification n = buildNotification(notifyText, mContext);
									scheduleAlarm(mContext, n, calendar, Integer.valueOf(reminder.reminder_id),
											listItem.reminder_source_text,
											listItem.reminder_short_note,
											reminder.reminder_link,
											reminder.reminder_date.trim(),
											reminder.reminder_color,
											listItem.reminder_starttime,
											listItem.reminder_actual_source,
											listItem.reminder_source_id,
											listItem.reminder_source_feed_id
									);
								} else {
									NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
									if (nManager != null)
										nManager.cancelAll();
								}

								listItemList.add(listItem);
							}
							if (previousReminders != null && previousReminders.size() > 0) {
								cancelPreviousAlarms();
							}
						}
						// Sent from the OkHttp thread through the caller's Context once the rows
						// are built.
						WidgetProvider.sendRefreshBroadcast("com.ms.engage.DATA_FETCHED", mContext);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}});
	}

	/**
	 * Both dates are cut to local midnight, then the start is stepped forward one day until it is
	 * no longer before the end. For example, 23:50 one day to 00:10 two days later gives 2. An end
	 * on the same day or earlier gives 0.
	 */
	public long daysBetween(Date startDate, Date endDate) {
		Calendar sDate = getDatePart(startDate);
		Calendar eDate = getDatePart(endDate);

		long daysBetween = 0;
		while (sDate.before(eDate)) {
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	public Calendar getDatePart(Date date){
		Calendar cal = Calendar.getInstance();       // get calendar instance
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
		cal.set(Calendar.MINUTE, 0);                 // set minute in hour
		cal.set(Calendar.SECOND, 0);                 // set second in minute
		cal.set(Calendar.MILLISECOND, 0);

		return cal; // return the date part
	}
	/**
	 * Only starts the request: it returns before any data arrives, and listItemList is filled
	 * later on the OkHttp thread.
	 */
	public void getReminderDataFromServerAndParse(Context mContext){
		listItemList = new ArrayList<>();
		fetchRemindersFromWeb(mContext);
	}


	/**
	 * Routes replies by requestType: 409 is a reminders fetch and 416 is a setting update. For 416
	 * the stored preference takes the flag sent with the request, whatever the reply message says.
	 */
	@Override
	public void gotResponse(MTransaction transObject)
	{
		if(transObject.requestType == 409){
			processResult(transObject.mResponse.response);
		} else if(transObject.requestType == 416){
			Log.d("ReminderWidget", "gotResponse() GET_REMINDERS_FEEDS Response Message::"+transObject.mResponse.response.get("message"));
			String updatedNotificationFlag = transObject.extraInfo.toString();
			SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get(this).edit();
			editor.putBoolean("reminder_notify_on_mobile", Boolean.valueOf(updatedNotificationFlag));
			editor.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag so enqueueWork callers see that no work is in progress.
		setRemoteFetchServiceRunning(false);
		Log.wtf(logTag, "All work complete");
	}

	/**
	 * Builds a label such as "2:05 PM <zone>", optionally prefixed "Tomorrow. " or a month-day
	 * like "Jan 5. ". For hour 14 and minute 5, Calendar.HOUR gives 2 and PM. Hour 0 gives HOUR 0,
	 * which is shown as 12, so the label reads "12:00 AM".
	 */
	public String onTimeSet(int hourOfDay, int minute, boolean isTomorrow, boolean showMonthDate, String dateText, Context context) {
		String amPM= "";
		String time = "";
		Calendar  cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		int txtHour = cal.get(Calendar.HOUR);
		int txtHour24 = cal.get(Calendar.HOUR_OF_DAY);
		int txtMinute = cal.get(Calendar.MINUTE);
		int AM_PMcheck = cal.get(Calendar.AM_PM);
		String minuteStr = (txtMinute < 10)?"0"+txtMinute:""+txtMinute;

		amPM = (AM_PMcheck == 0)?"AM":"PM";
		txtHour = (txtHour == 0)?12:txtHour;
		time = (isTomorrow)?context.getResources().getString(R.string.str_tomorrow)+". ": "";
		try {
			 // The month-day prefix replaces the tomorrow prefix rather than adding to it. If
			 // dateText fails to parse, the append below is skipped and only the prefix, or an
			 // empty string, is returned.
			 if(showMonthDate){
				 String trimmed = dateText.trim();
				 SimpleDateFormat sdf =
						 new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

				 Date reminderDate = sdf.parse(trimmed);
				 time = new SimpleDateFormat("MMM d").format(reminderDate)+". ";
			 } 
			time = time+txtHour+":"+minuteStr+ " "+amPM+" "+TimeUtility.getLocalTimeZoneDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  time;
	}

	/**
	 * Tells WidgetProvider to show its logged-out state; no reminder data is touched.
	 */
	private void populateWidgetNotLoggedIn(){
		Log.d("ReminderWidget", "populateWidgetNotLoggedIn() setAction() - NOT_LOGGEDIN");
		WidgetProvider.sendRefreshBroadcast("com.ms.engage.NOT_LOGGEDIN", getApplicationContext());
	}

	public void populateWidgetAndOpenApplication(){
		WidgetProvider.sendRefreshBroadcast("com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP", getApplicationContext());
	}

	/**
	 * Signals WidgetProvider that the static lists are ready to be read.
	 */
	public void populateWidget() {
		Log.d("ReminderWidget", "populateWidget() setAction() - DATA_FETCHED");
		WidgetProvider.sendRefreshBroadcast("com.ms.engage.DATA_FETCHED", getApplicationContext());
	}

	/**
	 * Sorts in place. If the comparator or the sort throws, the exception is printed and the list
	 * keeps whatever order it had reached.
	 */
	public void sortRemindersOnDateAndTime(ArrayList<Reminder> reminderList) {
		try {
			Collections.sort(reminderList, new AdvancedDateComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders by reminder_date parsed to the minute in the device zone: equal instants give 0, a
	 * later first date gives 1, and an earlier one gives -1. A date that fails to parse also
	 * yields -1.
	 */
	public class AdvancedDateComparator implements Comparator<Reminder> {

		@Override
		public int compare(Reminder reminder1, Reminder reminder2) {
			SimpleDateFormat f;
			Date date1, date2;
			int result = -1;
			try {
				String reminder1String = reminder1.reminder_date.trim();
				String reminder2String = reminder2.reminder_date.trim();
				f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
				date1 = f.parse(reminder1String);
				date2 = f.parse(reminder2String);
				Calendar calendar1, calendar2;
				calendar1 = Calendar.getInstance();
				calendar1.setTime(date1);
				calendar2 = Calendar.getInstance();
				calendar2.setTime(date2);

				if(calendar1.getTimeInMillis() == calendar2.getTimeInMillis())
					result = 0;
				else if(calendar1.getTimeInMillis() >= calendar2.getTimeInMillis())
					result = 1;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * Starts PushService only below Android O, returning true. On newer versions, or if starting
	 * throws, it returns false and callers skip their request.
	 */
	public boolean startService() {
		Log.d("ReminderWidget","startService() - begin");
		try {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				startService(new Intent(getApplicationContext(), PushService.class));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		Log.d("ReminderWidget","startService() - end");
		return false;
	}

}
