package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.AddEditTeamScreen;
import com.ms.engage.ui.ProjectListViewKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user creates a project from the team list's add button; a blank name is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {
    @Test
    public void createsATeamAndRefusesABlankName() throws Exception {
        Ui.tipsSeen();
        ProjectListViewKt list = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Project", ProjectListViewKt.class);
        Ui.waitFor(() -> Ui.withTag(list.getWindow().getDecorView(), R.drawable.action_add) != null, 10000);
        Ui.tapTag(list, R.drawable.action_add);
        AddEditTeamScreen screen = AppDriver.follow(list, AddEditTeamScreen.class, 5000);
        Ui.waitFor(() -> screen.findViewById(R.id.team_name) != null, 5000);

        AppDriver.tap(screen.findViewById(R.id.next_btn));
        Ui.waitFor(() -> false, 500);
        assertEquals(screen.getString(R.string.str_enter_name), ShadowToast.getTextOfLatestToast());
        assertTrue(MATeamsCache.master.values().stream().noneMatch(t -> t.name.isEmpty()));

        ((EditText) screen.findViewById(R.id.team_name)).setText("Mobile App");
        ((EditText) screen.findViewById(R.id.team_description)).setText("The phone client");
        AppDriver.tap(screen.findViewById(R.id.next_btn));
        Project[] created = new Project[1];
        assertTrue(Ui.waitFor(() -> (created[0] = MATeamsCache.master.values().stream()
                .filter(t -> t.name.equals("Mobile App")).findFirst().orElse(null)) != null, 20000));
        assertTrue(created[0].isMyGroup);
        // the server holds it: the list of all projects now names it
        assertTrue(AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=projects").contains("\"Mobile App\""));
    }
}
