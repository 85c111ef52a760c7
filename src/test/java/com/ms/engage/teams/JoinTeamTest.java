package com.ms.engage.teams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice asks to join a private project (the request kept for its admin, the screen saying it went out), then opens a public group she is not in and joins it from the team menu's join header: the server keeps her as a member, the screen reopens with the team's modules. */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest {
    @Test
    public void aGroupIsJoinedFromTheTeamMenu() throws Exception {
        Ui.tipsSeen();
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.landing("alice@acme.test", "alice-pass-1");
        // a private project she is not in: Join asks its admin, the screen says the request went out, she is no member yet
        com.ms.engage.ui.ProjectListViewKt projects = AppDriver.openFromMenu(feed, "Project", com.ms.engage.ui.ProjectListViewKt.class);
        Ui.shows(projects, "Website Redesign", 20000);
        Ui.clickRow(projects, "Website Redesign");
        ProjectDetailsView asked = AppDriver.follow(projects, ProjectDetailsView.class, 10000);
        Ui.tapTag(asked, R.drawable.main_menu_logo);
        Ui.drawUntilShown(asked, asked.findViewById(R.id.options_list_id));
        Ui.shows(asked, "New company website", 10000);
        AppDriver.tap(asked, "Join");
        Ui.shows(asked, "Your request to join Website Redesign has been sent.", 20000);
        assertFalse(AppDriver.serverGet("projects/102/members.json").contains("\"Alice Admin\""));
        asked.finish();

        GroupListViewKt groups = AppDriver.openFromMenu(feed, "Group", GroupListViewKt.class);
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) groups.findViewById(R.id.tabs)).getTabAt(1).view); // All (the list opens on My now)
        Ui.shows(groups, "Running Club", 20000);
        Ui.drawUntilShown(groups, Ui.text(groups, "Running Club")); // the pager settled on All
        Ui.clickRow(groups, "Running Club");
        ProjectDetailsView team = AppDriver.follow(groups, ProjectDetailsView.class, 10000);

        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.drawUntilShown(team, team.findViewById(R.id.options_list_id));
        Ui.shows(team, "Tuesday evening runs", 10000); // the join header: the group's description, Join
        AppDriver.tap(team, "Join");
        assertTrue(Ui.waitFor(() -> members().contains("\"Alice Admin\""), 20000));
        // the screen reopens as a member's: its modules are built, the team menu lists the members' ones
        ProjectDetailsView joined = AppDriver.follow(team, ProjectDetailsView.class, 20000);
        Ui.shows(joined, "Feeds", 20000);
        Ui.tapTag(joined, R.drawable.main_menu_logo);
        Ui.drawUntilShown(joined, joined.findViewById(R.id.options_list_id));
        Ui.shows(joined, "Wikis", 10000);
    }

    private static String members() {
        try { return AppDriver.serverGet("groups/103/members.json"); } catch (Exception e) { return ""; }
    }
}
