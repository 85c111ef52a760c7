package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.AdvancedTaskDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob opens his pending tasks, opens the one assigned to him (its list and due date shown) and marks it done: the server keeps it completed.
 * A task he then creates from the feed's compose list, with one of the server's priorities and types, is kept with them and listed
 * when he opens Tasks again.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDoneTest {
    @Test
    public void aPendingTaskIsOpenedAndMarkedDone() throws Exception {
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        AdvanceTaskView tasks = AppDriver.openFromMenu(feed, "Tasks", AdvanceTaskView.class);
        Ui.shows(tasks, "Review home page mock-ups", 20000);
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Los_Angeles")); // west of UTC: the due day picked still shows
        Ui.clickRow(tasks, "Review home page mock-ups");
        AdvancedTaskDetails details = AppDriver.follow(tasks, AdvancedTaskDetails.class, 5000);
        Ui.shows(details, "Complete", 10000);
        // its list and due date read as the task screens name them, not as a key and epoch seconds
        String info = ((TextView) details.findViewById(R.id.task_view_info)).getText().toString();
        java.util.TimeZone.setDefault(zone);
        assertTrue(info, info.contains("Pending " + TaskCache.taskNamePlural) && info.contains("Jan 15, 2030") && !info.contains("_"));

        Ui.clickRow(details, "Complete");
        Ui.shows(details, "Reopen", 10000);
        assertTrue(AppDriver.serverGet("tasks/501.json").contains("\"status\":\"completed\""));
        // a task created from the feed's compose list (More > Create a Task) is listed when Tasks opens again
        details.finish();
        tasks.finish();
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AppDriver.tap(Ui.inDialog("More"));
        AppDriver.tap(Ui.inDialog("Create a Task"));
        AdvancedTaskDetails create = AppDriver.follow(feed, AdvancedTaskDetails.class, 5000);
        ((android.widget.EditText) create.findViewById(R.id.task_title_edit)).setText("Renew the font licences for the brand team");
        AppDriver.tap(create.findViewById(R.id.task_priority_row)); // the server's priorities and types offered and kept with the task
        AppDriver.tap(Ui.inDialog("High"));
        AppDriver.tap(create.findViewById(R.id.task_type_row));
        AppDriver.tap(Ui.inDialog("Chore"));
        AppDriver.tap(create.findViewById(R.id.task_due_text)); // due Tomorrow: the server keeps that day
        AppDriver.tap(Ui.inDialog("Tomorrow"));
        Ui.tapTag(create, R.string.uirest2_save);
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet("tasks/new_index.json").contains("\"name\":\"Renew the font licences for the brand team\""), 10000));
        assertTrue(AppDriver.serverGet("tasks/new_index.json").contains("\"task_property_priority_id\":\"1901\",\"task_property_type_id\":\"1915\""));
        String tomorrow = String.valueOf(java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(1).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond());
        assertTrue(AppDriver.serverGet("tasks/new_index.json"), AppDriver.serverGet("tasks/new_index.json").contains("\"due_on\":\"" + tomorrow + "\""));
        tasks = AppDriver.openFromMenu(feed, "Tasks", AdvanceTaskView.class);
        Ui.shows(tasks, "Renew the font licences for the brand team", 10000);

        // its details show the due day; Complete, then Reopen (the server keeps it completed, then open)
        Ui.clickRow(tasks, "Renew the font licences for the brand team");
        details = AppDriver.follow(tasks, AdvancedTaskDetails.class, 5000);
        Ui.shows(details, "Complete", 10000);
        String due = ((TextView) details.findViewById(R.id.task_view_info)).getText().toString();
        assertTrue(due, due.contains(details.getString(R.string.str_due_date)));
        String id = created();
        Ui.clickRow(details, "Complete");
        Ui.shows(details, "Reopen", 10000);
        assertTrue(AppDriver.serverGet("tasks/" + id + ".json").contains("\"status\":\"completed\""));
        Ui.clickRow(details, "Reopen");
        AdvancedTaskDetails reopening = details;
        assertTrue(AppDriver.serverGet("tasks/" + id + ".json"), Ui.waitFor(() -> Ui.text(reopening, "Complete") != null, 10000));
        assertTrue(AppDriver.serverGet("tasks/" + id + ".json").contains("\"status\":\"open\""));

        // its creator deletes it: the server no longer holds it and the list drops it
        Ui.clickRow(details, "Delete");
        AdvancedTaskDetails deleting = details;
        assertTrue(Ui.waitFor(deleting::isFinishing, 10000));
        assertTrue(!AppDriver.serverGet("tasks/new_index.json").contains("Renew the font licences"));
        AdvanceTaskView list = tasks;
        shadowOf(list).receiveResult(new Intent(list, AdvancedTaskDetails.class), shadowOf(deleting).getResultCode(), shadowOf(deleting).getResultIntent());
        assertTrue(Ui.waitFor(() -> Ui.text(list, "Renew the font licences for the brand team") == null, 10000));

        // a task created with no due date is kept with none; Complete and Reopen work on it
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AppDriver.tap(Ui.inDialog("More"));
        AppDriver.tap(Ui.inDialog("Create a Task"));
        AdvancedTaskDetails undated = AppDriver.follow(feed, AdvancedTaskDetails.class, 5000);
        String cupboard = "Sort the \"spare\" supply cupboard \\ shelf 2", kept = "\"name\":\"Sort the \\\"spare\\\" supply cupboard \\\\ shelf 2\"";
        ((android.widget.EditText) undated.findViewById(R.id.task_title_edit)).setText(cupboard); // a name holding " and \ is kept as typed
        Ui.tapTag(undated, R.string.uirest2_save);
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet("tasks/new_index.json").contains(kept), 10000));
        assertTrue(AppDriver.serverGet("tasks/new_index.json"), AppDriver.serverGet("tasks/new_index.json").matches(".*" + java.util.regex.Pattern.quote(kept) + "[^{}]*\"due_on\":\"\".*"));
        tasks = AppDriver.openFromMenu(feed, "Tasks", AdvanceTaskView.class);
        Ui.shows(tasks, cupboard, 10000);
        Ui.clickRow(tasks, cupboard);
        AdvancedTaskDetails open = AppDriver.follow(tasks, AdvancedTaskDetails.class, 5000);
        Ui.shows(open, "Complete", 10000);
        Ui.clickRow(open, "Complete");
        Ui.shows(open, "Reopen", 10000);
        Ui.clickRow(open, "Reopen");
        assertTrue(Ui.waitFor(() -> Ui.text(open, "Complete") != null, 10000));
        assertTrue(AppDriver.serverGet("tasks/new_index.json").matches(".*" + java.util.regex.Pattern.quote(kept) + "[^{}]*\"status\":\"open\".*"));
    }

    /** The id the server gave the task created here (the one not in the seed). */
    private static String created() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"name\":\"Renew[^{}]*?\"id\":\"(\\d+)\"").matcher(AppDriver.serverGet("tasks/new_index.json"));
        assertTrue(m.find());
        return m.group(1);
    }
}
