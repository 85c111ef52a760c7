package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.UiUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bob names a new note, it opens for writing, and back on his notes it is listed with his earlier one. */
@RunWith(RobolectricTestRunner.class)
public class WriteNoteTest {
    @Test
    public void aNewNoteIsListed() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        NotesListViewKt notes = AppDriver.openFromMenu(feed, "Notes", NotesListViewKt.class);
        Ui.shows(notes, "1:1 notes with Alice", 20000);

        // the dialog the "Create a note" compose entry opens (no screen offers that entry: README known limits)
        UiUtility.showNoteDialog(notes, null, 538);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_task_title)).setText("Sprint retro");
        Ui.forgetStartedScreens(notes);
        dialog.findViewById(R.id.edit_title_btn_ok).performClick();
        AppDriver.follow(notes, NotesDetailsViewKt.class, 10000);
        assertTrue(AppDriver.serverGet("v2/notes.json").contains("\"title\":\"Sprint retro\""));

        // back on his notes (the menu's row again), the list shows it
        NotesListViewKt again = AppDriver.openFromMenu(feed, "Notes", NotesListViewKt.class);
        Ui.shows(again, "Sprint retro", 10000);
        Ui.shows(again, "1:1 notes with Alice", 1000);
    }
}
