package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.todos.ToDoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bob adds a to-do to his pending list and ticks it off: the server keeps it, then keeps it completed, and it leaves the list. */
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
    }

    private static String pending() {
        try { return AppDriver.serverGet("todos/pending.json"); } catch (Exception e) { return ""; }
    }

    private static String completed() {
        try { return AppDriver.serverGet("todos/completed.json"); } catch (Exception e) { return ""; }
    }
}
