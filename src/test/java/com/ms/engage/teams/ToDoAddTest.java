package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.ManageTodoActivity;
import com.ms.engage.ui.ToDoDetailsActivity;
import com.ms.engage.ui.todos.ToDoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob adds a to-do to his pending list and ticks it off: the server keeps it, then keeps it completed, and it leaves the list;
 * his Completed tab lists it with his earlier done to-do; he opens it and deletes it there: the server keeps it deleted.
 * A to-do whose details he saved, ticked, moves to the Completed tab too. A to-do put in a section he then deletes is
 * kept with no section and, back on the list, listed under None. A to-do renamed in its details, then deleted there,
 * leaves the list at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoAddTest {
    private static final String TITLE = "Order team lunch";
    private static final String ERRAND = "Pick up the banner";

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

        // Manage sections (the header's overflow): "+" adds a section shared with Carol, its row renames it, Delete removes it
        Ui.tapTag(todos, R.drawable.more_action);
        AppDriver.pickInPopup(todos.getString(R.string.str_manage_sections));
        ManageTodoActivity manage = AppDriver.follow(todos, ManageTodoActivity.class, 5000);
        Ui.tapTag(manage, R.drawable.action_add);
        ((TextInputLayout) manage.findViewById(R.id.name)).getEditText().setText("Errands");
        android.widget.CompoundButton enabled = manage.findViewById(R.id.switchBtn); // the switch says what it does and starts on
        assertEquals(manage.getString(R.string.todo_section_enabled), enabled.getText().toString());
        assertTrue(enabled.isChecked());
        AppDriver.tap(manage, "Specific user");
        AddCoworkerScreen picker = AppDriver.follow(manage, AddCoworkerScreen.class, 5000);
        ListView people = picker.findViewById(R.id.coworker_list);
        assertTrue(AppDriver.idleUntil(() -> people.getCount() >= 3, 20000));
        AppDriver.tap(AppDriver.rowOf(people, "Carol Chen"));
        AppDriver.tap(picker, picker.getString(R.string.done));
        shadowOf(manage).receiveResult(new Intent(manage, AddCoworkerScreen.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.tapTag(manage, R.string.save_txt);
        String shared = "\"share_with\":\"2\"[^}]*\"is_enable\":\"true\"[^}]*\"share_users\":\\[\"3\"\\]"; // enabled: offered for to-dos
        assertTrue(pending(), Ui.waitFor(() -> pending().matches("(?s).*\"priority_name\":\"Errands\"[^}]*" + shared + ".*"), 20000));
        Ui.shows(manage, "Errands", 10000);
        Ui.clickRow(manage, "Errands");
        ((TextInputLayout) manage.findViewById(R.id.name)).getEditText().setText("Weekly errands");
        Ui.tapTag(manage, R.string.save_txt);
        assertTrue(pending(), Ui.waitFor(() -> pending().matches("(?s).*\"priority_name\":\"Weekly errands\"[^}]*" + shared + ".*"), 20000));
        Ui.shows(manage, "Weekly errands", 10000);
        java.util.regex.Matcher section = java.util.regex.Pattern.compile("\\{[^{}]*\"priority_name\":\"Weekly errands\"[^{}]*\"priority\":(\\d+)").matcher(pending());
        assertTrue(pending(), section.find());
        manage.finish();

        // a new to-do put in that section from its details (Section > Weekly errands, the tick)
        AppDriver.tap(tabs.getTabAt(0).view);
        Ui.tapTag(todos, R.drawable.action_add);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_task_title)).setText(ERRAND);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_title_btn_ok));
        Ui.shows(todos, ERRAND, 10000);
        assertTrue(Ui.waitFor(() -> pending().contains(ERRAND) && !String.valueOf(Ui.text(todos, ERRAND).getTag()).startsWith("-"), 20000));
        Ui.clickRow(todos, ERRAND);
        ToDoDetailsActivity errand = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        Ui.shows(errand, ERRAND, 5000);
        AppDriver.tap(errand.findViewById(R.id.priority_layout));
        AppDriver.tap(Ui.inDialog("Weekly errands"));
        Ui.tapTag(errand, R.drawable.tick);
        assertTrue(pending(), Ui.waitFor(() -> pending().matches("(?s).*\"title\":\"" + ERRAND + "\",\"priority\":" + section.group(1) + ",.*"), 20000));
        errand.finish();

        // Manage sections again: the section's Delete; its to-do is kept with no section (None, 0), and listed under None
        Ui.tapTag(todos, R.drawable.more_action);
        AppDriver.pickInPopup(todos.getString(R.string.str_manage_sections));
        manage = AppDriver.follow(todos, ManageTodoActivity.class, 5000);
        Ui.shows(manage, "Weekly errands", 10000);
        Ui.clickRow(manage, "Weekly errands");
        AppDriver.tap(manage, "Delete");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(pending(), Ui.waitFor(() -> !pending().contains("errands"), 20000));
        assertTrue(pending(), pending().contains("\"title\":\"" + ERRAND + "\",\"priority\":0,"));
        manage.finish(); // back to the list, which is handed the screen's result: no pull-down
        shadowOf(todos).receiveResult(new Intent(todos, ManageTodoActivity.class), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> {
            String shown = AppDriver.texts(todos);
            return !shown.contains("Weekly errands") && shown.indexOf("None") >= 0 && shown.indexOf("None") < shown.indexOf(ERRAND)
                    && shown.indexOf(ERRAND) < shown.indexOf("Medium");
        }, 20000));

        // a to-do's Due date > OK, then the tick: the server keeps the day; the details opened again show it
        AppDriver.tap(tabs.getTabAt(0).view);
        Ui.drawUntilShown(todos, Ui.text(todos, "Book flights for the offsite"));
        Ui.clickRow(todos, "Book flights for the offsite");
        ToDoDetailsActivity book = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        Ui.shows(book, "Book flights for the offsite", 5000);
        AppDriver.tap(((TextInputLayout) book.findViewById(R.id.due_date_txt)).getEditText());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        Ui.tapTag(book, R.drawable.tick);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        String seconds = String.valueOf(day.getTimeInMillis() / 1000);
        assertTrue(pending(), Ui.waitFor(() -> pending().matches("(?s).*\"title\":\"Book flights for the offsite\"[^}]*\"due_date\":\"" + seconds + "\".*"), 20000));
        Ui.clickRow(todos, "Book flights for the offsite");
        ToDoDetailsActivity reopened = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        Ui.shows(reopened, "Book flights for the offsite", 5000);
        assertEquals(((TextInputLayout) book.findViewById(R.id.due_date_txt)).getEditText().getText().toString(),
                ((TextInputLayout) reopened.findViewById(R.id.due_date_txt)).getEditText().getText().toString());
        assertFalse(((TextInputLayout) reopened.findViewById(R.id.due_date_txt)).getEditText().getText().toString().isEmpty());

        // the saved to-do's tick: it leaves Pending with its "Medium" heading, and the Completed tab lists it
        reopened.finish();
        TextView book2 = Ui.text(todos, "Book flights for the offsite");
        AppDriver.tap(((View) book2.getParent()).findViewById(R.id.todo_item));
        assertTrue(Ui.waitFor(() -> completed().contains("Book flights for the offsite"), 20000));
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> Ui.text(todos, "Book flights for the offsite") == null && Ui.text(todos, "Medium") == null, 10000));
        AppDriver.tap(tabs.getTabAt(1).view);
        Ui.shows(todos, "Book flights for the offsite", 10000);
        assertTrue(AppDriver.texts(todos), Ui.text(todos, "Send release notes") != null);

        // the errand's title changed in its details (the tick), then opened again and deleted: it leaves the list at once
        AppDriver.tap(tabs.getTabAt(0).view);
        Ui.shows(todos, ERRAND, 10000);
        Ui.clickRow(todos, ERRAND);
        ToDoDetailsActivity renamed = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        String twoLines = ERRAND + "s\nand the tape"; // a second line: kept, and the row shows both lines at once
        ((EditText) renamed.findViewById(R.id.todo_txt_item)).setText(twoLines);
        // Back with the title edited: the discard prompt comes up and the details stay open; No keeps the edits
        renamed.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        renamed.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(renamed.isFinishing());
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_no_btn_id));
        Ui.tapTag(renamed, R.drawable.tick);
        shadowOf(todos).receiveResult(new Intent(todos, ToDoDetailsActivity.class), shadowOf(renamed).getResultCode(), shadowOf(renamed).getResultIntent());
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> Ui.text(todos, twoLines) != null, 3000));
        assertTrue(pending(), Ui.waitFor(() -> pending().contains("\"title\":\"" + ERRAND + "s&lt;br&gt;and the tape\""), 20000));
        Ui.clickRow(todos, twoLines);
        ToDoDetailsActivity gone = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        Ui.shows(gone, twoLines, 5000);
        Ui.tapTag(gone, R.drawable.material_delete);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> gone.isFinishing(), 20000));
        assertFalse(pending().contains(ERRAND));
        shadowOf(todos).receiveResult(new Intent(todos, ToDoDetailsActivity.class), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> !AppDriver.texts(todos).contains(ERRAND), 10000));

        // a to-do with markup-like signs: kept, and its row and details show it as typed (no emoji: the details' field takes none)
        String typed = com.ms.engage.feed.WritePostTest.TYPED.split("\n")[0].replace(" \ud83c\udf89", "");
        Ui.tapTag(todos, R.drawable.action_add);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_task_title)).setText(typed);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.edit_title_btn_ok));
        assertTrue(pending(), Ui.waitFor(() -> pending().contains("plan: R&amp;amp;D &amp;lt;draft&amp;gt; \\\\ 50%"), 20000));
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> Ui.text(todos, typed) != null, 10000));
        Ui.clickRow(todos, typed);
        ToDoDetailsActivity typedDetails = AppDriver.follow(todos, ToDoDetailsActivity.class, 5000);
        assertEquals(typed, ((EditText) typedDetails.findViewById(R.id.todo_txt_item)).getText().toString());
        // renamed there (a word added, the tick): kept, and its row shows the new title as typed at once
        ((EditText) typedDetails.findViewById(R.id.todo_txt_item)).append(" ok");
        Ui.tapTag(typedDetails, R.drawable.tick);
        shadowOf(todos).receiveResult(new Intent(todos, ToDoDetailsActivity.class), shadowOf(typedDetails).getResultCode(), shadowOf(typedDetails).getResultIntent());
        assertTrue(pending(), Ui.waitFor(() -> pending().contains("plan: R&amp;amp;D &amp;lt;draft&amp;gt; \\\\ 50%") && pending().contains("\u6771\u4eac ok\""), 20000));
        assertTrue(AppDriver.texts(todos), Ui.waitFor(() -> Ui.text(todos, typed + " ok") != null, 3000));
    }

    private static String pending() {
        try { return AppDriver.serverGet("todos/pending.json"); } catch (Exception e) { return ""; }
    }

    private static String completed() {
        try { return AppDriver.serverGet("todos/completed.json"); } catch (Exception e) { return ""; }
    }
}
