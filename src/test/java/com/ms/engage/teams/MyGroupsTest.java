package com.ms.engage.teams;

import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MyGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member opens Groups from the menu before any other team list (it opens on All), taps "My" and sees their group. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {
    @Test
    public void myTabListsTheMembersGroups() throws Exception {
        Ui.tipsSeen();
        GroupListViewKt groups = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Group", GroupListViewKt.class);
        Ui.shows(groups, "Running Club", 20000); // the All tab
        TabLayout tabs = groups.findViewById(R.id.tabs);
        AppDriver.tap(tabs.getTabAt(0).view);
        MyGroupFragment my = (MyGroupFragment) groups.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyGroupFragment).findFirst().get();
        assertTrue(AppDriver.texts(groups), Ui.waitFor(() -> AppDriver.rowWith(my.requireView(), "Running Club") != null, 20000));
    }
}
