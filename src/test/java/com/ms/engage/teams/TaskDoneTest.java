package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.AdvancedTaskDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens his pending tasks, opens the one assigned to him (its list and due date shown) and marks it done: the server keeps it completed. */
@RunWith(RobolectricTestRunner.class)
public class TaskDoneTest {
    @Test
    public void aPendingTaskIsOpenedAndMarkedDone() throws Exception {
        AdvanceTaskView tasks = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Tasks", AdvanceTaskView.class);
        Ui.shows(tasks, "Review home page mock-ups", 20000);
        Ui.clickRow(tasks, "Review home page mock-ups");
        AdvancedTaskDetails details = AppDriver.follow(tasks, AdvancedTaskDetails.class, 5000);
        Ui.shows(details, "Complete", 10000);
        // its list and due date read as the task screens name them, not as a key and epoch seconds
        String info = ((TextView) details.findViewById(R.id.task_view_info)).getText().toString();
        assertTrue(info, info.contains("Pending " + TaskCache.taskNamePlural) && info.contains("2030") && !info.contains("_"));

        Ui.clickRow(details, "Complete");
        Ui.shows(details, "Reopen", 10000);
        assertTrue(AppDriver.serverGet("tasks/501.json").contains("\"status\":\"completed\""));
    }
}
