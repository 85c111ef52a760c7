package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.ProjectMembersScreen;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member opens the list of projects, picks one and sees its wall and its members. */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest {
    @Test
    public void listsTeamsAndOpensOnesWallAndMembers() throws Exception {
        Session.start("bob@acme.test", "bob-pass-2");
        ProjectListViewKt list = Session.open(ProjectListViewKt.class, new Intent().putExtra("all", true));
        Session.shows(list, "Website Redesign", 20000);
        Ui.clickRow(list, "Website Redesign");
        ProjectDetailsView team = AppDriver.follow(list, ProjectDetailsView.class, 10000);
        Session.shows(team, "Feeds", 20000); // the team's modules came, the wall first
        // the wall and members tabs, through the intents the team screen builds for them
        ProjectWallScreen wall = Session.open(ProjectWallScreen.class, new Intent().putExtra("showHeader", false)
                .putExtra("projectId", "102").putExtra("FROM_LINK", false));
        Session.shows(wall, "First mock-ups of the home page", 20000);
        ProjectMembersScreen members = Session.open(ProjectMembersScreen.class, new Intent().putExtra("showHeader", false)
                .putExtra("projectId", "102").putExtra("FROM_LINK", false));
        Session.shows(members, "Carol Chen", 20000);
    }
}
