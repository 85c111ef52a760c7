package com.ms.engage.people;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.people.fragment.IAmFollowingColleagueFragment;
import com.ms.engage.ui.people.fragment.MyFollowerColleagueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob's People screen: "I am following" lists the colleagues the server says he follows, "My followers" those who follow him. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {
    @Test
    public void followingAndFollowersListTheServers() throws Exception {
        ColleaguesListView people = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "People", ColleaguesListView.class);
        TabLayout tabs = people.findViewById(R.id.tabs);

        AppDriver.tap(tabs.getTabAt(0).view); // I am following
        View following = tab(people, IAmFollowingColleagueFragment.class);
        assertTrue(AppDriver.tree(following, ""), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(following), "Carol Chen") != null
                && AppDriver.rowWith(following, "Alice Admin") != null, 15000));
        assertNull(AppDriver.rowWith(following, "Dan Newhire"));

        AppDriver.tap(tabs.getTabAt(1).view); // My followers
        View followers = tab(people, MyFollowerColleagueFragment.class);
        assertTrue(AppDriver.tree(followers, ""), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(followers), "Carol Chen") != null, 15000));
        assertNull(AppDriver.rowWith(followers, "Alice Admin"));
        assertNull(AppDriver.rowWith(followers, "Dan Newhire"));
    }

    /** The view of the screen's tab that the fragment of this class shows. */
    private static View tab(ColleaguesListView people, Class<?> cls) {
        for (androidx.fragment.app.Fragment f : people.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + cls.getSimpleName());
    }
}
