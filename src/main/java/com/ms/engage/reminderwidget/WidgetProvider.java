/*
 * Drives the home-screen reminder widget by turning broadcasts into RemoteViews updates for every
 * placed instance. Reminder rows come from the static listItemList held by
 * ReminderWidgetFetchJobIntentService, which this class reads and clears. Tapping refresh sends
 * REMINDER_REFRESH back here. That branch hides the refresh button, shows a spinner and starts a
 * fetch. A later DATA_FETCHED or update broadcast restores the button and redraws the list or the
 * empty view. A "last_logged_in" preference chooses between the list and a not-logged-in message.
 * onUpdate starts an hourly alarm through the shared static PendingIntent, and onDisabled cancels
 * it.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider
{
    /**
     * Action strings matched in onReceive are DATA_FETCHED, PUSH_SERVICE_ERROR_OPEN_APP,
     * REMINDER_REFRESH, REMINDER_LOGOUT, NOT_LOGGEDIN and INVALID_SESSION; the other keys here are
     * not read by this class.
     */
    public static final String DATA_FETCHED = "com.ms.engage.DATA_FETCHED";
    public static final String REMINDER_REFRESH = "com.ms.engage.REMINDER_REFRESH";
    public static final String REMINDER_SOURCE = "com.ms.engage.REMINDER_SOURCE";
    public static final String REMINDER_SHORT_NOTE = "com.ms.engage.REMINDER_SHORT_NOTE";
    public static final String REMINDER_SOURCE_TEXT = "com.ms.engage.REMINDER_SOURCE_TEXT";
    public static final String REMINDER_SOURCE_ID = "com.ms.engage.REMINDER_SOURCEID";
    public static final String REMINDER_SOURCE_FEED_ID = "com.ms.engage.REMINDER_SOURCE_FEED_ID";
    public static final String PUSH_SERVICE_ERROR_OPEN_APP = "com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP";
    public static final String REMINDER_LOGOUT = "com.ms.engage.REMINDER_LOGOUT";
    public static final String REMINDER_MLINK = "com.ms.engage.REMINDER_MLINK";    //To handle links in Reminder
    public static final String NOT_LOGGEDIN = "com.ms.engage.NOT_LOGGEDIN";
    public static final String INVALID_SESSION = "com.ms.engage.INVALID_SESSION";

    /**
     * Assigned the context passed to the latest onUpdate; nothing else in this class reads it.
     */
    public Context mContext=null;
    /**
     * Static so the hourly fetch alarm set in onUpdate can be cancelled from onDisabled; it is
     * built once, on the first onUpdate that schedules the alarm.
     */
    public static PendingIntent service = null;
    /**
     * Cached per receiver instance, so the cache only lasts as long as this provider object does.
     */
    private PendingIntent launchPendingIntent = null;

    /**
     * This function returns a PendingIntent which on click launch the application
     * @param context application context
     * @return PendingIntent
     */
    private PendingIntent getLaunchPendingIntent(Context context) {
        // Request code 0 and flags 0 make the system hand back any existing equal PendingIntent,
        // so every branch that calls this shares one launch intent.
        if (launchPendingIntent == null) {
            launchPendingIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName()), 0);
        }
        return launchPendingIntent;
    }



    public static boolean isWidgetActive(Context context) {
        int[] appWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        // True once at least one instance of this widget is placed; an empty id array gives false.
        return appWidgetIds.length > 0;
    }

    public static void sendRefreshBroadcast(String action, Context context) {
        Intent intent = new Intent(action);
        // The explicit component delivers the broadcast only to this provider, so it comes back
        // into onReceive.
        intent.setComponent(new ComponentName(context, WidgetProvider.class));
        context.sendBroadcast(intent);
    }

    //Cancel the alarm of every reminder in listItemList.
    public void cancelAllReminders(Context context){
        // Alarms are identified by request code, so each reminder's alarm is cancelled through a
        // PendingIntent built with its id; if context is null the loop still runs but cancels
        // nothing.
        ArrayList<ListItem> listItemList = ReminderWidgetFetchJobIntentService.listItemList;
        if(listItemList != null){
            int size=listItemList.size();
            for(int i=0;i<size;i++){
                // reminder_id must parse as an int, otherwise Integer.valueOf throws
                // NumberFormatException and the list is left uncleared.
                int id=Integer.valueOf(ReminderWidgetFetchJobIntentService.listItemList.get(i).reminder_id);
                Intent intent=null;
                if(null!=context)
                {
                    intent = new Intent(context, NotificationPublisher.class);
                    // AlarmManager.cancel only matches an alarm whose PendingIntent has the same
                    // request code and an equal Intent, here one targeting NotificationPublisher.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    alarm.cancel(pendingIntent);
                    Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::"+id);
                }
            }
            // Clearing the shared list makes the next redraw in onReceive see size 0 and show the
            // empty view instead of stale rows.
            ReminderWidgetFetchJobIntentService.listItemList.clear();
        }
    }
    /**
     * This functions provide Pending SelfIntent for a action on Widget
     * @param context Application context
     * @param action action name
     * @param appWidgetId widget Id for the action
     * @return pending Intent
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action,int appWidgetId) {
        // The intent carries only the action and no extras, and request code 0 with
        // FLAG_UPDATE_CURRENT makes every call share one PendingIntent.
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {

        // When AppManager.isMangoCalendar is true, removing the last widget leaves the alarm,
        // notifications and notification flag untouched.
        if (!AppManager.isMangoCalendar) {
            Log.d("ReminderWidget", "WidgetProvider - onDisabled() - Start");
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // service is null if no onUpdate in this process has built it, and then no alarm is
            // cancelled here.
            if (alarm != null && service != null) {
                alarm.cancel(service);
            }
            //Cancel pending Notification
            NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // Removes every notification this app has posted, not only reminder notifications.
            nManager.cancelAll();

            Intent intent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
            // The extra key, not its value, is what the fetch service receives; onEnabled sends
            // the matching TRUE key.
            intent.putExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE", "FALSE");
            ReminderWidgetFetchJobIntentService.enqueueWork(context, intent);
        }
    }

    /**
     *
     * @param context Application context
     * Called first time when widget is added on homescreen
     * if more than one widget then on second widget add wont be called as onUpdate is call instead
     */

    @Override
    public void onEnabled(Context context) {
        Log.d("ReminderWidget", "WidgetProvider - onEnabled() - Start");
        // Runs once, when the first instance is placed; later instances only trigger onUpdate.
        Intent intent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
        intent.putExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE", "TRUE");
        ReminderWidgetFetchJobIntentService.enqueueWork(context, intent);
    }

    /**
     *
     * @param context Application Context
     * @param intent Intent which was sent by App or Self Broadcast
     *  All Broadcast are handled here
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        // These three actions share the redraw path: the spinner is stopped and the list or empty
        // view is shown from the current listItemList.
        if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(DATA_FETCHED) || action.equals(PUSH_SERVICE_ERROR_OPEN_APP))
        {
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - ::"+action);
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            //Made btn visible here and set progress invisible
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);

            // Formatting errors are caught and printed so the rest of the redraw still runs.
            try {
                remoteViews.setViewVisibility(R.id.last_synced_at, View.VISIBLE);
                remoteViews.setTextViewText(R.id.last_synced_at, String.format(context.getString(R.string.reminder_last_synced), TimeUtility.formatTimeOfReminderToString(System.currentTimeMillis())));
            }catch (Exception e){
                e.printStackTrace();
            }
            ArrayList<ListItem> listItemList = ReminderWidgetFetchJobIntentService.listItemList;
            // Only a non-null empty list shows the empty view; a null list falls to the else
            // branch and shows the list view.
            if(listItemList != null && listItemList.size() == 0){
                remoteViews.setTextViewText(R.id.reminder_empty_view, context.getString(R.string.empty_string));
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);

                launchPendingIntent = getLaunchPendingIntent(context);
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);
                // The appWidgetId extra defaults to 0 when absent, so this targeted update can
                // miss; the update to all ids further down still covers every instance.
                appWidgetManager.partiallyUpdateAppWidget(intent.getIntExtra("appWidgetId", 0), remoteViews);

            }else{
                // A null or non-empty list keeps the list visible and lets the adapter supply
                // rows.
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.GONE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.VISIBLE);
            }
            ComponentName componentName=new ComponentName(context, WidgetProvider.class);
            // Makes each instance's list adapter reload its data, so rows follow any change to
            // listItemList.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.listViewWidget);
            // Partial updates merge these view changes into each instance's current layout and
            // keep adapters and click intents set in onUpdate.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
            // Opens the app's launch activity after the widget is redrawn.
            if(action.equals(PUSH_SERVICE_ERROR_OPEN_APP)){
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            }
            else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
                //Condition to check if user is logged in is or out
                if (pref.getBoolean("last_logged_in", true)) {
                    sendRefreshBroadcast(NOT_LOGGEDIN, context);
                }else {
                    // Both operands test the same flag, so the refresh is sent only when
                    // PushService.isRunning is true.
                    if (PushService.isRunning && PushService.isRunning) {
                        Log.d("ReminderWidget", "WidgetProvider - onReceive() - calling REMINDER_REFRESH");
                        sendRefreshBroadcast(REMINDER_REFRESH, context);
                    }
                }
            }
        }else if(action.equals(REMINDER_REFRESH)){
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH");
            SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            //Getting Ids of all widget on screen
            ComponentName componentName=new ComponentName(context, WidgetProvider.class);

            // The refresh button's intent has no appWidgetId extra, so this is 0 for button taps;
            // each update below is also sent to all instance ids.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);


            //Condition to check if user is logged in is or out
            if(pref.getBoolean("last_logged_in", true)){ //Case for Logged out
                Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH Logout");

                // Makes the list adapters reload before the not-logged-in message replaces the
                // list.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.listViewWidget);

                remoteViews.setTextViewText(R.id.reminder_empty_view,
                        String.format(context.getString(R.string.reminder_str_not_logged_in),
                        context.getString(R.string.app_name)));
                launchPendingIntent = getLaunchPendingIntent(context);
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);

                // Clears and hides the sync time so a time from the logged-in session is not
                // shown.
                remoteViews.setTextViewText(R.id.last_synced_at, "");
                remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);

                // Sent to the given id and then to all ids because the given id may be the default
                // 0.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);

                //Cancel pending Notification
                NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                // Removes every notification posted by this app on logout.
                nManager.cancelAll();

            }else{ //Case for Logged In
                    // With no network the else branch only restores the button, so the spinner
                    // never stays on without a fetch.
                    if(Utility.isNetworkAvailable(context)) {
                        // When PushService.isRunning is false, the fetch method is called directly
                        // on a new service object instead of through enqueueWork.
                        if(!PushService.isRunning){
                            Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH--service running ");

                            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                            remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);

                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);

                            // The method runs on the thread delivering this broadcast, so the
                            // receiver is busy until it returns.
                            ReminderWidgetFetchJobIntentService mIntentService = new ReminderWidgetFetchJobIntentService();
                            mIntentService.getReminderDataFromServerAndParse(context);
                        }else{
                            Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH ReminderWidgetFetchJobIntentService");

                            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                            remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);

                            // When PushService.isRunning is true, the fetch is queued as job work
                            // and carries the widget id along.
                            Intent widgetFetchDataIntent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                            Log.d("ReminderWidget", "WidgetProvider - onReceive() - SYNC_REFRESH");
                            widgetFetchDataIntent.putExtra("appWidgetId", appWidgetId);
                            ReminderWidgetFetchJobIntentService.enqueueWork(context, widgetFetchDataIntent);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                        }
                    }else{
                        // No network: the spinner is hidden again so the user can retry with the
                        // refresh button.
                        Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH Else");
                        remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                    }
            }
        }else if(action.equals(REMINDER_LOGOUT)){
            // Cancels each listed reminder's alarm and empties the shared list; the layout is not
            // redrawn here.
            cancelAllReminders(context);
        }else if(action.equals(NOT_LOGGEDIN)){
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            // Defaults to 0 when the sender sets no appWidgetId, as sendRefreshBroadcast does.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - NOT_LOGGEDIN");

            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);

            launchPendingIntent = getLaunchPendingIntent(context);
            remoteViews.setOnClickPendingIntent(R.id.title, launchPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);

            ComponentName componentName=new ComponentName(context, WidgetProvider.class);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.listViewWidget);
            remoteViews.setTextViewText(R.id.reminder_empty_view,
                    String.format(context.getString(R.string.reminder_str_not_logged_in),
                    context.getString(R.string.app_name)));
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setTextViewText(R.id.last_synced_at, "");
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);

            // updateAppWidget replaces the stored layout rather than merging, so only the views
            // set in this branch remain configured.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);

            //Cancel pending Notification
            NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // Removes every notification posted by this app.
            nManager.cancelAll();

        }else if(action.equals(INVALID_SESSION)){
            // Same layout as NOT_LOGGEDIN but with the error text, and notifications are kept.
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - INVALID_SESSION");

            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);

            launchPendingIntent = getLaunchPendingIntent(context);
            remoteViews.setOnClickPendingIntent(R.id.title, launchPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);

            ComponentName componentName=new ComponentName(context, WidgetProvider.class);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.listViewWidget);
            remoteViews.setTextViewText(R.id.reminder_empty_view, context.getString(R.string.reminder_str_error));
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);

            // Full replacement as in NOT_LOGGEDIN, sent to the given id and then to all ids.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        }
        // AppWidgetProvider.onReceive dispatches the standard widget actions, so an
        // ACTION_APPWIDGET_UPDATE runs the custom branch above first and then onUpdate.
        super.onReceive(context, intent);
    }

    /**
     *
     * @param context Application Context
     * @param appWidgetManager widget manager which handles all widgets
     * @param appWidgetIds Registered Ids for all widgets on Screen
     * Update event for Widgets
     */
    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("ReminderWidget", "WidgetProvider - onUpdate() - Start");
        // Holds the latest context passed in; no other method of this class reads it.
        mContext=context;
        //We use a loop if we have multiple widgets
        for (int widgetId : appWidgetIds) {
            // When the fetch service reports it is running, no fetch is queued and no alarm is
            // set, but each instance's layout below is still rebuilt.
            if(!ReminderWidgetFetchJobIntentService.isRemoteFetchServiceRunning){
                //Use service own by widget provider to fetch data and inform List Views to update its data
                Intent widgetFetchDataIntent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                widgetFetchDataIntent.putExtra("appWidgetId", widgetId);
                ReminderWidgetFetchJobIntentService.enqueueWork(context, widgetFetchDataIntent);
                //Getting the Alarm Service
                AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                //Setting Minute and Second to Zero to set an Alarm at start of every hour
                Calendar updateTime = Calendar.getInstance();
                // The first trigger is the top of the current hour, which has already passed, for
                // example 10:00:00 when run at 10:37. A past trigger time fires at once and then
                // repeats hourly under RTC, which does not wake the device.
                updateTime.set(Calendar.MINUTE, 0);
                updateTime.set(Calendar.SECOND, 0);
                updateTime.set(Calendar.MILLISECOND, 0);

                //Intent for the background service to fetch the calendar reminder data
                Intent intent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                intent.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", "1");
                // Built once with FLAG_CANCEL_CURRENT and then reused. Setting an alarm with an
                // equal PendingIntent replaces the earlier one, so looping over several instances
                // keeps a single hourly alarm.
                if (service  == null){
                    service = PendingIntent.getService(context, 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
                }

                //Setup an hourly alarm to fetch the reminder data
                alarm.setRepeating(AlarmManager.RTC, //Type of alarm
                        updateTime.getTime().getTime(), //First Run
                        AlarmManager.INTERVAL_HOUR, //Run every hour
                        service);  //Pending Intent to be fired
            }
            //Now update the layout
            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Title text is the reminder_list_title format filled with the app name.
            remoteViews.setTextViewText(R.id.title, String.format(context.getResources().getString(R.string.reminder_list_title), context.getResources().getString(R.string.app_name)));

            //Launch intent of the app on click of the title
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName()), 0);
            // Request code 0 and flags 0 return the same launch PendingIntent that
            // getLaunchPendingIntent uses.
            remoteViews.setOnClickPendingIntent(R.id.title, pendingIntent);

            //Adding intent on click of refresh button
            remoteViews.setOnClickPendingIntent(R.id.btn_refresh_reminder, getPendingSelfIntent(context, REMINDER_REFRESH,widgetId));

            //Service providing the rows of the widget list
            Intent svcIntent = new Intent(context, WidgetService.class);

            // WidgetService builds the row factory that fills the list for this instance.
            remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);

            //Setting click action listener for widget list
            Intent clickIntent = new Intent(context, ReminderRowActivity.class);

            // The parent stack lets back navigation from ReminderRowActivity go to its declared
            // parent instead of straight out of the app.
            PendingIntent clickPI = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(clickIntent)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // Rows cannot hold their own PendingIntents, so each row's click merges its fill-in
            // intent into this template.
            remoteViews.setPendingIntentTemplate(R.id.listViewWidget, clickPI);

            //Setting up Empty List View
            remoteViews.setEmptyView(R.id.listViewWidget,R.id.reminder_empty_view);

            //Asking the widget to update itself
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
