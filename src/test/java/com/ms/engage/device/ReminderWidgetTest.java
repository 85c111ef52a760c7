package com.ms.engage.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.reminderwidget.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user puts the reminder widget on the home screen: it lists the reminders the server keeps for them, its
 * title and last-synced lines read, and its Refresh fetches them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformAppWidgetManager.class)
public class ReminderWidgetTest {
    @Test
    public void widgetListsTheUsersReminders() throws Exception {
        Device.signedInAndStarted("bob@acme.test", "bob-pass-2");
        assertTrue("push service not running", AppDriver.idleUntil(() -> PushService.isRunning, 20000));
        Application app = RuntimeEnvironment.getApplication();

        // the widget is placed: its provider queues the fetch of the reminders
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertFalse("no fetch queued", jobs.getAllPendingJobs().isEmpty());
        Device.runQueuedWork(ReminderWidgetFetchJobIntentService.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertTrue("no reminders fetched", AppDriver.idleUntil(() -> ReminderWidgetFetchJobIntentService.listItemList != null
                && ReminderWidgetFetchJobIntentService.listItemList.size() == 2, 20000));

        // the widget's list takes its rows from the widget service, as the home screen would
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        rows.onDataSetChanged();
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            headings.add(((TextView) rows.getViewAt(i).apply(app, new FrameLayout(app)).findViewById(R.id.remheading)).getText().toString());
        // soonest first; a reminder's own note is shown in place of what it is about
        assertEquals(List.of("Reply to Alice", "Review home page mock-ups"), headings);

        // the widget's Refresh, tapped on the home screen: the progress shows in its place while the reminders are
        // fetched again, then the button comes back with the time of the sync
        // the widget as the home screen shows it once the fetch is done: its title and the time of the sync read
        assertTrue(AppDriver.idleUntil(() -> ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.last_synced_at)).getText().toString().startsWith("Last synced"), 10000));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("Engage reminders", ((TextView) widget.findViewById(R.id.title)).getText().toString());
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(widget); // the home screen shows it
        jobs.cancelAll(); // the placement's fetch, run above
        AppDriver.tap(widget.findViewById(R.id.btn_refresh_reminder));
        assertTrue("no refresh", AppDriver.idleUntil(() -> widget.findViewById(R.id.progress_large).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, widget.findViewById(R.id.btn_refresh_reminder).getVisibility());
        assertFalse("no fetch queued", jobs.getAllPendingJobs().isEmpty());
        Device.runQueuedWork(ReminderWidgetFetchJobIntentService.class, new Intent().putExtra("appWidgetId", widgetId));
        assertTrue("no reminders fetched", AppDriver.idleUntil(() -> ReminderWidgetFetchJobIntentService.listItemList.size() == 2
                && widget.findViewById(R.id.btn_refresh_reminder).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, widget.findViewById(R.id.progress_large).getVisibility());
        assertTrue(((TextView) widget.findViewById(R.id.last_synced_at)).getText().toString().startsWith("Last synced"));
    }
}
