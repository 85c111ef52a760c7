package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.people.fragment.EveryoneColleagueFragment;
import com.ms.engage.ui.people.fragment.IAmFollowingColleagueFragment;
import com.ms.engage.ui.people.fragment.MyFollowerColleagueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bob's People screen: "I am following" lists the colleagues the server says he follows, "My followers" those who follow him.
 * He follows Dan from Dan's profile (its Learns lists Dan's course) and unfollows Alice from hers (her Learns asks for
 * hers): I am following lists Dan and drops Alice at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the Learns list lays its rows out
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

        // from Everyone he opens Dan's profile: its Learns lists Dan's course; he follows Dan, and I am following lists him at once
        AppDriver.tapTab(people, people.getString(R.string.everyone));
        View everyone = tab(people, EveryoneColleagueFragment.class);
        assertTrue(AppDriver.tree(everyone, ""), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(everyone), "Dan Newhire") != null, 15000));
        ColleagueProfileView dan = profile(people, everyone, "Dan Newhire", "Analyst");
        AppDriver.tapTab(dan, dan.getString(R.string.str_learns_module_title));
        assertTrue(AppDriver.texts(dan), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(dan)).contains("Security Awareness"), 15000));
        AppDriver.tapTab(dan, dan.getString(R.string.info_str));
        followIcon(dan, R.string.un_follow_txt);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("users/following.json").contains("Dan Newhire"), 20000));
        dan.finish();
        AppDriver.tapTab(people, people.getString(R.string.str_i_am_following));
        assertTrue(AppDriver.tree(following, ""), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(following), "Dan Newhire") != null, 15000));

        // Alice's profile: her Learns asks the server for hers (she has none), not Dan's; he unfollows her, and the list drops her
        ColleagueProfileView alice = profile(people, following, "Alice Admin", "IT Manager");
        AppDriver.tapTab(alice, alice.getString(R.string.str_learns_module_title));
        stubserver.StubServer server = TestServer.get();
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("profile_courses.json?{profile_id=1,") == 1, 15000));
        assertFalse(AppDriver.texts(AppDriver.tick(alice)), AppDriver.texts(alice).contains("Security Awareness"));
        AppDriver.tapTab(alice, alice.getString(R.string.info_str));
        followIcon(alice, R.string.follow_txt);
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("users/following.json").contains("Alice Admin"), 20000));
        alice.finish();
        AppDriver.tapTab(people, people.getString(R.string.my_followers));
        AppDriver.tapTab(people, people.getString(R.string.str_i_am_following));
        assertTrue(AppDriver.tree(following, ""), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(following), "Alice Admin") == null, 15000));
        assertTrue(AppDriver.rowWith(following, "Dan Newhire") != null && AppDriver.rowWith(following, "Carol Chen") != null);
    }

    /** Taps the person's row in the list and opens the profile's Info tab, which shows the title. */
    private static ColleagueProfileView profile(ColleaguesListView people, View list, String name, String title) throws Exception {
        AppDriver.tap(AppDriver.rowWith(list, name));
        ColleagueProfileView profile = AppDriver.follow(people, ColleagueProfileView.class, 10000);
        AppDriver.tap(((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains(title), 15000));
        return profile;
    }

    /** Taps the profile card's Follow or Unfollow; it then offers the other. */
    private static void followIcon(ColleagueProfileView profile, int then) {
        TextView follow = profile.findViewById(R.id.followIcon);
        AppDriver.tap(follow);
        assertEquals(profile.getString(then), follow.getText().toString());
    }

    /** The view of the screen's tab that the fragment of this class shows. */
    private static View tab(ColleaguesListView people, Class<?> cls) {
        for (androidx.fragment.app.Fragment f : people.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + cls.getSimpleName());
    }
}
