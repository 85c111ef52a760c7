package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.TaskListNewScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens his pending tasks, opens the one assigned to him and marks it done: the server keeps it completed. */
@RunWith(RobolectricTestRunner.class)
public class TaskDoneTest {
    @Test
    public void aPendingTaskIsOpenedAndMarkedDone() throws Exception {
        Session.start("bob@acme.test", "bob-pass-2");
        // the pending-tasks link's intent (MAIntentChooserActivity)
        TaskListNewScreen tasks = Session.open(TaskListNewScreen.class,
                new Intent().putExtra("FROM_LINK", true).putExtra("isPending", true));
        Session.shows(tasks, "Review home page mock-ups", 20000);
        Ui.clickRow(tasks, "Review home page mock-ups");
        AdvancedTaskDetails details = AppDriver.follow(tasks, AdvancedTaskDetails.class, 5000);
        Session.shows(details, "Complete", 10000);

        Ui.clickRow(details, "Complete");
        Session.shows(details, "Reopen", 10000);
        assertTrue(AppDriver.serverGet("tasks/501.json").contains("\"status\":\"completed\""));
    }
}
