/*
 * Drives deleting a project as alice. It opens the seeded project from the Project list, reaches
 * Settings through the project's menu and confirms the deletion. It then checks both the server's
 * project list and the list on screen.
 */
package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Alice deletes her own project (seed 1701) from its Settings: the server no longer holds it, nor her open Projects list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTeamTest {
    @Test
    public void anOwnProjectIsDeletedFromItsSettings() throws Exception {
        Ui.tipsSeen();
        ProjectListViewKt list = AppDriver.openFromMenu("alice@acme.test", "alice-pass-1", "Project", ProjectListViewKt.class);
        Ui.shows(list, "Intranet Refresh", 20000);
        Ui.clickRow(list, "Intranet Refresh");
        ProjectDetailsView team = AppDriver.follow(list, ProjectDetailsView.class, 10000);
        Ui.shows(team, "Feeds", 20000);
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Settings");
        MAGroupSettingsScreen settings = AppDriver.follow(team, MAGroupSettingsScreen.class, 10000);

        AppDriver.tap(settings.findViewById(R.id.delete_team_layout_line));
        // The delete row opens a confirmation dialog, whose yes button is the one with the signout
        // id.
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> !AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=projects").contains("Intranet Refresh"), 20000));
        // the open Projects list shows the server's answer at once
        assertTrue(Ui.waitFor(settings::isFinishing, 10000));
        // Robolectric hands no result back by itself. The settings screen's result code is
        // delivered to the team screen, which then finishes, and the team screen's result is
        // delivered to the list, as the platform would do.
        shadowOf(team).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null); // back on top
        assertTrue(Ui.waitFor(team::isFinishing, 10000));
        shadowOf(list).receiveResult(team.getIntent(), shadowOf(team).getResultCode(), null);
        // The list must drop the project's name once these results arrive, and its texts serve as
        // the failure message.
        assertTrue(AppDriver.texts(list), Ui.waitFor(() -> !AppDriver.texts(list).contains("Intranet Refresh"), 10000));
    }
}
