package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob first looks at his notes' tabs (the menu's row): his pinned note reads pinned, its sheet offers Unwatch; My notes and Pinned notes list his note (he pinned it), Shared notes
 * none, and each tab asks once; All notes, come back to, lists his note again. Then he opens his project (the first time: its tip, dismissed), taps its compose button, "More", then "Create a note" (the full list offers the team's entries,
 * the task entry under the domain's task name); he names the note, it opens for writing, the server keeps it and his notes list it;
 * from its menu he renames it, then deletes it; his pinned note, duplicated under a name he types, gives an unpinned copy; his other note opens on its page, which holds its text;
 * once his last note is deleted the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteNoteTest {
    @Test
    public void aNoteIsCreatedFromTheTeamsComposeList() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        NotesListViewKt tabs = AppDriver.openFromMenu(feed, "Notes", NotesListViewKt.class);
        Ui.shows(tabs, "1:1 notes with Alice", 20000);
        assertTrue(AppDriver.serverGet("v2/notes/651.json").contains("\"pinned\":\"true\"")); // his pinned note reads pinned
        AppDriver.tap(noteMenu(tabs, "1:1 notes with Alice")); // and its sheet offers Unwatch
        Ui.inDialog("Unwatch");
        ShadowDialog.getLatestDialog().dismiss();
        int all = TestServer.get().requestsCount("All Notes");
        Ui.waitFor(() -> false, 1000);
        assertEquals("All notes asks once", all, TestServer.get().requestsCount("All Notes"));
        for (String[] tab : new String[][]{{"My notes", "Created By Me", "1:1 notes with Alice"}, {"Shared notes", "Shared With Me"},
                {"Pinned notes", "Pinned By Me", "1:1 notes with Alice"}}) {
            AppDriver.tapTab(tabs, tab[0]);
            View page = tabs.getCurrentFragment().requireView();
            Ui.waitFor(() -> (AppDriver.rowWith(page, "1:1 notes with Alice") != null) == tab.length > 2 && !page.findViewById(R.id.progressBar).isShown(), 10000);
            assertEquals(tab[0] + "\n" + AppDriver.tree(page, ""), tab.length > 2, AppDriver.rowWith(page, "1:1 notes with Alice") != null);
            int asked = TestServer.get().requestsCount(tab[1]);
            Ui.waitFor(() -> false, 1000);
            assertEquals(tab[0] + " asks once", asked, TestServer.get().requestsCount(tab[1]));
        }
        // All notes, its page made again after the pager dropped it, lists the note again
        AppDriver.tapTab(tabs, "All notes");
        assertTrue(Ui.waitFor(() -> AppDriver.rowWith(tabs.getCurrentFragment().requireView(), "1:1 notes with Alice") != null, 10000));
        tabs.finish();

        ProjectListViewKt list = AppDriver.openFromMenu(feed, "Project", ProjectListViewKt.class);
        Ui.shows(list, "Website Redesign", 20000);
        AppDriver.tap(list, "Website Redesign");
        ProjectDetailsView team = AppDriver.follow(list, ProjectDetailsView.class, 10000);
        // the first visit's tip (drawn around the compose button); once it is dismissed the team's modules come
        Ui.shows(team, "Tap here to post to this team.", 5000);
        AppDriver.tap(team, "Got it");
        Ui.shows(team, "Feeds", 20000);

        AppDriver.press(team.findViewById(R.id.compose_btn));
        AppDriver.tap(Ui.inDialog("More"));
        Ui.inDialog("Create a Task"); // the configuration's task name
        AppDriver.tap(Ui.inDialog("Create a note"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_task_title)).setText("Sprint retro");
        Ui.forgetStartedScreens(team);
        AppDriver.tap(dialog.findViewById(R.id.edit_title_btn_ok));
        AppDriver.follow(team, NotesDetailsViewKt.class, 10000);
        assertTrue(AppDriver.serverGet("v2/notes.json").contains("\"title\":\"Sprint retro\""));

        // his notes (the menu's row) list it
        NotesListViewKt notes = AppDriver.openFromMenu(feed, "Notes", NotesListViewKt.class);
        Ui.shows(notes, "Sprint retro", 10000);

        // searched with a space after the word (the field hands it over as typed): the note is found; the search closed
        // (Back), the tab on screen takes the answers again (the rename below shows there)
        AppDriver.tap(notes.findViewById(R.id.filter_edit_text));
        assertTrue(Ui.waitFor(() -> notes.getSupportFragmentManager().findFragmentByTag("SearchNotesFragment") != null
                && notes.getSupportFragmentManager().findFragmentByTag("SearchNotesFragment").getView() != null, 10000));
        notes.getHeaderBar().setSearchQuery("retro ");
        View found = notes.getSupportFragmentManager().findFragmentByTag("SearchNotesFragment").requireView();
        boolean listed = Ui.waitFor(() -> AppDriver.rowWith(found, "Sprint retro") != null, 10000);
        assertTrue(AppDriver.tree(found, ""), listed);
        notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.shows(notes, "Sprint retro", 10000);

        // its menu (the row's arrow): Rename, the new name; the list and the server show it
        AppDriver.tap(noteMenu(notes, "Sprint retro"));
        AppDriver.tap(Ui.inDialog("Rename"));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_task_title)).setText("Sprint review");
        AppDriver.tap(rename.findViewById(R.id.edit_title_btn_ok));
        Ui.shows(notes, "Sprint review", 10000);
        assertTrue(AppDriver.serverGet("v2/notes.json").contains("\"title\":\"Sprint review\""));

        // Duplicate of his pinned note, named: the copy takes the typed name and starts unpinned (its sheet offers Watch)
        AppDriver.tap(noteMenu(notes, "1:1 notes with Alice"));
        AppDriver.tap(Ui.inDialog("Duplicate"));
        Dialog copy = ShadowDialog.getLatestDialog();
        ((EditText) copy.findViewById(R.id.edit_task_title)).setText("Training budget follow-up (Q4)");
        AppDriver.tap(copy.findViewById(R.id.edit_title_btn_ok));
        Ui.shows(notes, "Training budget follow-up (Q4)", 10000);
        String stored = AppDriver.serverGet("v2/notes.json");
        int at = stored.indexOf("\"title\":\"Training budget follow-up (Q4)\"");
        String copied = stored.substring(stored.lastIndexOf('{', at), stored.indexOf('}', at)); // the copy's record
        assertTrue(copied, copied.contains("\"pinned\":\"false\""));
        AppDriver.tap(noteMenu(notes, "Training budget follow-up (Q4)"));
        Ui.inDialog("Watch");
        ShadowDialog.getLatestDialog().dismiss();

        // then Delete, confirmed: it leaves the list and the server
        AppDriver.tap(noteMenu(notes, "Sprint review"));
        AppDriver.tap(Ui.inDialog("Delete"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> !AppDriver.texts(notes).contains("Sprint review"), 10000));
        assertFalse(AppDriver.serverGet("v2/notes.json").contains("Sprint review"));

        // his other note opens: the page its web view loads holds the note's text
        AppDriver.tap(notes, "1:1 notes with Alice");
        NotesDetailsViewKt note = AppDriver.follow(notes, NotesDetailsViewKt.class, 10000);
        assertTrue(AppDriver.page(note.findViewById(R.id.webView)).contains("Talk about the training budget."));

        // his last note deleted too: the list empties (no row, no spinner)
        AppDriver.tap(noteMenu(notes, "1:1 notes with Alice"));
        AppDriver.tap(Ui.inDialog("Delete"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> !AppDriver.texts(notes).contains("1:1 notes with Alice")
                && !notes.findViewById(R.id.progressBar).isShown(), 10000));
    }

    /** The menu button (the arrow) of the row that shows the note. */
    private static View noteMenu(NotesListViewKt notes, String title) {
        View row = Ui.text(notes, title);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row.findViewById(R.id.three_dot_icon);
    }
}
