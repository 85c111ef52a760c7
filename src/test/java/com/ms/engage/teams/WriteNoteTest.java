package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.utils.UiUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Bob names a new note, it opens for writing, and back on his notes it is listed with his earlier one. */
@RunWith(RobolectricTestRunner.class)
public class WriteNoteTest {
    @Test
    public void aNewNoteIsListed() throws Exception {
        Session.start("bob@acme.test", "bob-pass-2");
        ActivityController<NotesListViewKt> screen = Robolectric.buildActivity(NotesListViewKt.class,
                new Intent(RuntimeEnvironment.getApplication(), NotesListViewKt.class).putExtra("from_side_navigation", true)).setup();
        NotesListViewKt notes = screen.get();
        Session.shows(notes, "1:1 notes with Alice", 20000);

        // the "Create a note" entry of a team's compose menu opens this dialog
        UiUtility.showNoteDialog(notes, null, 538);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_task_title)).setText("Sprint retro");
        Ui.forgetStartedScreens(notes);
        dialog.findViewById(R.id.edit_title_btn_ok).performClick();
        AppDriver.follow(notes, NotesDetailsViewKt.class, 10000);
        assertTrue(AppDriver.serverGet("v2/notes.json").contains("\"title\":\"Sprint retro\""));

        // back from the note, the list shows it
        screen.pause().resume();
        Session.shows(notes, "Sprint retro", 10000);
        Session.shows(notes, "1:1 notes with Alice", 1000);
    }
}
