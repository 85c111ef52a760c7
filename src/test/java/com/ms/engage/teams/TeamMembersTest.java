package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectMembersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol, the admin of a project, adds a colleague from its Members screen; the server keeps her as a member and the
 * Members screen lists her; its Quick find narrows the members by title. */
@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest {
    @Test
    public void aColleagueIsAddedFromMembers() throws Exception {
        ProjectDetailsView team = Ui.carolsProject();

        // the team menu's Members
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Members");
        ProjectMembersScreen members = AppDriver.follow(team, ProjectMembersScreen.class, 10000);
        Ui.shows(members, "Bob Builder", 20000);

        // +, then a colleague ticked and Done: the server lists her as a member
        Ui.waitFor(() -> Ui.withTag(members.getWindow().getDecorView(), R.drawable.action_add) != null, 5000);
        Ui.tapTag(members, R.drawable.action_add);
        AddCoworkerScreen picker = AppDriver.follow(members, AddCoworkerScreen.class, 5000);
        ListView colleagues = picker.findViewById(R.id.coworker_list);
        assertTrue(AppDriver.idleUntil(() -> colleagues.getCount() >= 3, 20000));
        AppDriver.tap(AppDriver.rowOf(colleagues, "Alice Admin"));
        AppDriver.tap(picker, picker.getString(R.string.done));
        // the picker closes and the platform brings the Members screen back to the front
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(members);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(members);
        assertTrue(Ui.waitFor(() -> teamMembers().contains("\"Alice Admin\""), 20000));
        // and the Members screen lists her without a refresh
        Ui.shows(members, "Alice Admin", 20000);

        // Quick find narrows the members by title: "engineer" leaves Bob
        ((android.widget.EditText) members.findViewById(R.id.filter_edit_text)).setText("engineer");
        assertTrue(AppDriver.texts(members), Ui.waitFor(() -> !AppDriver.texts(members).contains("Alice Admin"), 10000));
        Ui.shows(members, "Bob Builder", 5000);
    }

    private static String teamMembers() {
        try { return AppDriver.serverGet("projects/102/members.json"); } catch (Exception e) { return ""; }
    }
}
