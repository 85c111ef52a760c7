/*
 * Drives project creation as bob through the Robolectric UI and checks each step against the test
 * server. An empty name is refused with a toast. A named project with a start date is saved and
 * the server lists it. Turning Wikis off in the module step removes it from the server's modules
 * and from the team menu. Editing through Settings then makes the project private and turns Wikis
 * back on. Helpers find a module's switch, render a ListView's rows as text and pull one string
 * value out of JSON.
 */
package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.AddEditTeamScreen;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user creates a project from the team list's add button; a blank name is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {
    @Test
    public void createsATeamAndRefusesABlankName() throws Exception {
        Ui.tipsSeen();
        ProjectListViewKt list = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Project", ProjectListViewKt.class);
        // The add button is found by its tag, a drawable id, so the test waits for that tagged
        // view before tapping it.
        Ui.waitFor(() -> Ui.withTag(list.getWindow().getDecorView(), R.drawable.action_add) != null, 10000);
        Ui.tapTag(list, R.drawable.action_add);
        AddEditTeamScreen screen = AppDriver.follow(list, AddEditTeamScreen.class, 5000);
        Ui.waitFor(() -> screen.findViewById(R.id.team_name) != null, 5000);

        // Tapping Next with the name still empty must raise the enter-name toast and create
        // nothing.
        AppDriver.tap(screen.findViewById(R.id.next_btn));
        // A condition that never holds turns waitFor into a plain 500 ms pause before the toast is
        // read.
        Ui.waitFor(() -> false, 500);
        assertEquals(screen.getString(R.string.str_enter_name), ShadowToast.getTextOfLatestToast());
        assertTrue(MATeamsCache.master.values().stream().noneMatch(t -> t.name.isEmpty()));

        ((EditText) screen.findViewById(R.id.team_name)).setText("Mobile App");
        ((EditText) screen.findViewById(R.id.team_description)).setText("The phone client");
        // a start date picked, the completion date left unspecified: the form is still saved
        AppDriver.tap(screen.findViewById(R.id.start_date_time_view_layout));
        // The start-date row opens an AlertDialog, and its positive button accepts the offered
        // date.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppDriver.tap(screen.findViewById(R.id.next_btn));
        // A one-element array lets the lambda below store the project it finds, since a lambda can
        // only capture effectively final locals.
        Project[] created = new Project[1];
        assertTrue(Ui.waitFor(() -> (created[0] = MATeamsCache.master.values().stream()
                .filter(t -> t.name.equals("Mobile App")).findFirst().orElse(null)) != null, 20000));
        assertTrue(created[0].isMyGroup);
        // the server holds it: the list of all projects now names it
        assertTrue(AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=projects").contains("\"Mobile App\""));

        // the module step lists the team's modules: Wikis turned off and saved, the team opens without it in its menu
        String team = "projects/" + created[0].id + ".json";
        // The same screen moves on to the module step, where Wikis is switched off before Next
        // saves.
        AppDriver.tap(moduleSwitch(screen, "Wikis"));
        AppDriver.tap(screen.findViewById(R.id.next_btn));
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet(team).contains("\"modules\":[\"wall\",\"chat\",\"files\",\"tasks\",\"members\"]"), 20000));
        ProjectDetailsView details = AppDriver.follow(screen, ProjectDetailsView.class, 10000);
        Ui.shows(details, "Feeds", 20000);
        Ui.tapTag(details, R.drawable.main_menu_logo);
        ListView menu = details.findViewById(R.id.options_list_id);
        // The menu fills later, so waiting for Files first means the missing Wikis on the next
        // check is not just a list that has not loaded yet.
        boolean read = Ui.waitFor(() -> rows(menu).contains("'Files'"), 20000);
        assertTrue(rows(menu), read);
        assertFalse(rows(menu), rows(menu).contains("'Wikis'"));
        Ui.clickListItem(details, menu, "Settings");

        // Settings > Edit: the form shows the team's default role; made private, Wikis on again: the server keeps all three
        MAGroupSettingsScreen settings = AppDriver.follow(details, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settings.findViewById(R.id.edit_team_layout));
        AddEditTeamScreen edit = AppDriver.follow(settings, AddEditTeamScreen.class, 10000);
        // The role is read before any change, as the form first shows it.
        String role = ((TextView) edit.findViewById(R.id.membership_view)).getText().toString();
        AppDriver.tap(edit.findViewById(R.id.permission_layout));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Laying out the dialog's root creates the list's child views, so getChildAt(1), the
        // second choice, exists to be tapped.
        AppDriver.layOut(choices.getRootView());
        AppDriver.tap(choices.getChildAt(1));
        AppDriver.tap(edit.findViewById(R.id.next_btn));
        // The first Next leaves the details step for the module step, where Wikis is switched back
        // on before saving.
        AppDriver.tap(moduleSwitch(edit, "Wikis"));
        AppDriver.tap(edit.findViewById(R.id.next_btn));
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet(team).contains("\"wikis\""), 20000));
        String stored = AppDriver.serverGet(team);
        // The three values are joined with spaces so one comparison checks them all, and the
        // stored JSON serves as the failure message.
        assertEquals(stored, "Member private M", role + " " + value(stored, "privacy_type") + " " + value(stored, "default_member_role"));
    }

    /** The switch of the module's row in the module step's list, the list scrolled to it. */
    private static View moduleSwitch(AddEditTeamScreen screen, String module) throws Exception {
        // Waits until the module RecyclerView exists and has an adapter; on timeout, the screen's
        // texts become the failure message.
        assertTrue(AppDriver.texts(screen), Ui.waitFor(() -> screen.findViewById(R.id.teamModuleList) != null
                && ((RecyclerView) screen.findViewById(R.id.teamModuleList)).getAdapter() != null, 20000));
        RecyclerView list = screen.findViewById(R.id.teamModuleList);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // A RecyclerView binds only the rows on screen, so each position is scrolled to and
            // laid out before its view holder is read.
            list.scrollToPosition(position);
            AppDriver.layOut(list.getRootView());
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (module.equals(((TextView) row.findViewById(R.id.name)).getText().toString()))
                return row.findViewById(R.id.switchBtn);
        }
        // Reached when no row's name matches exactly; the message lists the screen's texts.
        throw new AssertionError("no module " + module + ":\n" + AppDriver.texts(screen));
    }

    private static String rows(ListView menu) {
        StringBuilder rows = new StringBuilder();
        // Each row is built through the adapter with no view to reuse, so rows that are off screen
        // count too; with no adapter, the result is an empty string.
        for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++)
            rows.append(AppDriver.tree(menu.getAdapter().getView(i, null, menu), ""));
        return rows.toString();
    }

    private static String value(String json, String key) {
        // Matches only quoted string values with no space around the colon and returns the first
        // match. For "privacy_type":"private" it returns private, and it returns null when the key
        // is missing.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
