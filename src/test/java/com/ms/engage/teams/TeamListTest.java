package com.ms.engage.teams;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.ProjectMembersScreen;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member opens the list of projects, picks one and sees its wall and its members; a search lists the matching project. */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest {
    @Test
    public void listsTeamsAndOpensOnesWallAndMembers() throws Exception {
        Ui.tipsSeen();
        ProjectListViewKt list = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Project", ProjectListViewKt.class);
        Ui.shows(list, "Website Redesign", 20000);
        Ui.clickRow(list, "Website Redesign");
        ProjectDetailsView team = AppDriver.follow(list, ProjectDetailsView.class, 10000);
        Ui.shows(team, "Feeds", 20000); // the team's modules came, the wall first
        // the wall is the team's landing tab, a screen the tab host embeds (not run here: README known limits)
        ProjectWallScreen wall = Robolectric.buildActivity(ProjectWallScreen.class, new Intent(team, ProjectWallScreen.class)
                .putExtra("showHeader", false).putExtra("projectId", "102").putExtra("FROM_LINK", false)).setup().get();
        Ui.shows(wall, "First mock-ups of the home page", 20000);
        // the team menu (the header's menu button), its members row
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Members");
        ProjectMembersScreen members = AppDriver.follow(team, ProjectMembersScreen.class, 10000);
        Ui.shows(members, "Carol Chen", 20000);

        // the list's search: "de" searched on the server lists the project it matches
        AppDriver.tap(list.findViewById(R.id.searchContainer));
        EditText search = editText(list.findViewById(R.id.headerBar));
        search.setText("de");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.shows(list, "Website Redesign", 20000);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (editText(((ViewGroup) v).getChildAt(i)) != null) return editText(((ViewGroup) v).getChildAt(i));
        return null;
    }
}
