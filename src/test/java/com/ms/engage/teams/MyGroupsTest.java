package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AddEditTeamScreen;
import com.ms.engage.ui.DepartmentListViewKt;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MyGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A member opens Groups from the menu before any other team list (it opens on All), taps "My" and sees their group;
 * the list's add button (the configuration lets members create groups and departments) creates a group, and the
 * Departments list's a department: the server holds both.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {
    @Test
    public void myTabListsTheMembersGroups() throws Exception {
        Ui.tipsSeen();
        GroupListViewKt groups = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Group", GroupListViewKt.class);
        Ui.shows(groups, "Running Club", 20000); // the All tab
        pullsDown(groups);
        TabLayout tabs = groups.findViewById(R.id.tabs);
        AppDriver.tap(tabs.getTabAt(0).view);
        MyGroupFragment my = (MyGroupFragment) groups.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyGroupFragment).findFirst().get();
        assertTrue(AppDriver.texts(groups), Ui.waitFor(() -> AppDriver.rowWith(my.requireView(), "Running Club") != null, 20000));

        create(groups, "Book Club", "groups");
        DepartmentListViewKt departments = AppDriver.openFromMenu(groups, "Departments", DepartmentListViewKt.class);
        pullsDown(departments);
        create(departments, "Customer Care", "departments");
    }

    /** The search bar's label is a hint, not typed text, so the listed tab still refreshes on a pull-down. */
    private static void pullsDown(com.ms.engage.ui.TeamBaseView list) throws Exception {
        android.widget.TextView search = list.findViewById(R.id.filter_edit_text);
        assertTrue(search.getText() + "", search.getText().length() == 0 && search.getHint().toString().startsWith("Search in"));
        assertTrue(Ui.waitFor(() -> ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getCurrentFragment().requireView()
                .findViewById(R.id.swipeRefreshLayout)).isEnabled(), 5000));
    }

    /** The list's add button, a name, Next: the server lists the new team among its kind, public as the form showed it. */
    private static void create(android.app.Activity list, String name, String kind) throws Exception {
        assertTrue(AppDriver.texts(list), Ui.waitFor(() -> Ui.withTag(list.getWindow().getDecorView(), R.drawable.action_add) != null, 10000));
        Ui.tapTag(list, R.drawable.action_add);
        AddEditTeamScreen screen = AppDriver.follow(list, AddEditTeamScreen.class, 5000);
        ((EditText) screen.findViewById(R.id.team_name)).setText(name);
        AppDriver.tap(screen.findViewById(R.id.next_btn));
        assertTrue(Ui.waitFor(() -> AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=" + kind).contains("\"" + name + "\""), 20000));
        // its permission left as the form shows it: public
        String teams = AppDriver.serverGet("teams/get_all_teams.json?conv_sub_type=" + kind);
        assertTrue(teams, teams.matches("(?s).*\"name\":\"" + name + "\"[^}]*\"privacy_type\":\"public\".*"));
    }
}
