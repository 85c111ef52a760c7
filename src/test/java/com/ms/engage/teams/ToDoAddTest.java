package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.ToDoDetailsActivity;
import com.ms.engage.ui.todos.ToDoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob adds a to-do to his pending list and ticks it off: the server keeps it, then keeps it completed, and it leaves the list;
 * his Completed tab lists it with his earlier done to-do; he opens it and deletes it there: the server keeps it deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoAddTest {
    private static final String TITLE = "Order team lunch";

    @Test
    public void aToDoIsAddedAndCompleted() throws Exception {
        ToDoListActivity todos = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "To-Do", ToDoListActivity.class);
        Ui.shows(todos, "Book flights for the offsite", 10000); // the pending list's first answer

        // the header's "+" button, then the dialog: the text, OK
        Ui.tapTag(todos, R.drawable.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_task_title)).setText(TITLE);
        AppDriver.tap(dialog.findViewById(R.id.edit_title_btn_ok));
        Ui.shows(todos, TITLE, 10000);
        assertTrue(Ui.waitFor(() -> pending().contains(TITLE)
                && !String.valueOf(Ui.text(todos, TITLE).getTag()).startsWith("-"), 20000));

        // the row's check box
        TextView text = Ui.text(todos, TITLE);
        AppDriver.tap(((View) text.getParent()).findViewById(R.id.todo_item));
        assertTrue(Ui.waitFor(() -> completed().contains(TITLE) && !pending().contains(TITLE), 20000));
        assertTrue(Ui.waitFor(() -> Ui.text(todos, TITLE) == null, 10000));

        // the Completed tab lists the done to-dos
        TabLayout tabs = todos.findViewById(R.id.tabs);
        AppDriver.tap(tabs.getTabAt(1).view);
        assertEquals("Completed", tabs.getTabAt(1).getText().toString());
        Ui.shows(todos, "Send release notes", 10000);
        Ui.shows(todos, TITLE, 10000);

        // the to-do's details, the header's delete button, Yes
        Ui.drawUntilShown(todos, Ui.text(todos, TITLE));
        Ui.clickRow(todos, TITLE);
        ToDoDetailsActivity details = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        Ui.shows(details, TITLE, 5000);
        Ui.tapTag(details, R.drawable.material_delete);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> details.isFinishing(), 20000));
        assertFalse(completed().contains(TITLE));
        assertTrue(completed().contains("Send release notes"));
    }

    private static String pending() {
        try { return AppDriver.serverGet("todos/pending.json"); } catch (Exception e) { return ""; }
    }

    private static String completed() {
        try { return AppDriver.serverGet("todos/completed.json"); } catch (Exception e) { return ""; }
    }
}
