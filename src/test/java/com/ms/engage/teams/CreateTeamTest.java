package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.ui.AddEditTeamScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user creates a project from the team list's add button; a blank name is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {
    @Test
    public void createsATeamAndRefusesABlankName() throws Exception {
        Session.start("bob@acme.test", "bob-pass-2");
        AddEditTeamScreen screen = Session.open(AddEditTeamScreen.class, new Intent().putExtra("whichTeam", "PRJ"));
        Session.waitFor(() -> screen.findViewById(R.id.team_name) != null, 5000);

        screen.findViewById(R.id.next_btn).performClick();
        Session.waitFor(() -> false, 500);
        assertEquals(screen.getString(R.string.str_enter_name), ShadowToast.getTextOfLatestToast());
        assertTrue(MATeamsCache.master.values().stream().noneMatch(t -> t.name.isEmpty()));

        ((EditText) screen.findViewById(R.id.team_name)).setText("Mobile App");
        ((EditText) screen.findViewById(R.id.team_description)).setText("The phone client");
        screen.findViewById(R.id.next_btn).performClick();
        Project[] created = new Project[1];
        assertTrue(Session.waitFor(() -> (created[0] = MATeamsCache.master.values().stream()
                .filter(t -> t.name.equals("Mobile App")).findFirst().orElse(null)) != null, 20000));
        assertTrue(created[0].isMyGroup);
        // the server holds it: the list of all projects now names it
        assertTrue(AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=projects").contains("\"Mobile App\""));
    }
}
