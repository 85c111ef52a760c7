package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Bob searches the people directory for Carol and opens her profile; its card offers to message her or give her an award;
 * its tabs (labels on one line each) list her posts (the filter offers All, Pinned, Mentions, Date range), her awards,
 * her courses, and say she has no badges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the tab labels' lines
public class PeopleSearchTest {
    @Test
    public void searchThePeopleDirectoryAndOpenAProfile() throws Exception {
        ColleaguesListView people = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "People", ColleaguesListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(people).contains("Alice Admin"), 15000));

        View toolbar = people.findViewById(R.id.headerBar);
        AppDriver.tap(toolbar.findViewWithTag(R.drawable.search_icon));
        View container = people.findViewById(R.id.colleagueContainer);
        AppDriver.idleUntil(() -> container.findViewById(R.id.teamList) != null, 5000);
        EditText field = Screens.find(toolbar, EditText.class);
        field.setText("carol");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.texts(people), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(container), "Carol Chen") != null, 15000));
        assertTrue(AppDriver.rowWith(container, "Bob Builder") == null);

        AppDriver.tap(AppDriver.rowWith(container, "Carol Chen"));
        ColleagueProfileView profile = AppDriver.follow(people, ColleagueProfileView.class, 10000);
        // it opens on her wall; the Info tab holds her card
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(profile).contains("Designer"), 15000));
        assertTrue(AppDriver.texts(profile).contains("Carol Chen"));

        // her card's actions: Message and Give award open the composer with her picked
        AppDriver.tap(profile, "Message");
        Intent message = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), message.getComponent().getClassName());
        assertTrue(message.getBooleanExtra("isDirectMessage", false));
        assertEquals("3", message.getStringExtra("felixId"));
        AppDriver.tap(profile, "Give award");
        Intent award = shadowOf(profile).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), award.getComponent().getClassName());
        assertEquals(profile.getString(R.string.str_give_an_award), award.getStringExtra("FILTER_STRING"));
        assertEquals("3", award.getStringExtra("felixId"));

        // the tabs' labels each fit on one line of this 320dp screen
        com.google.android.material.tabs.TabLayout tabs = profile.findViewById(R.id.tabs);
        AppDriver.layOut(profile.getWindow().getDecorView());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = Screens.find(tabs.getTabAt(i).view, TextView.class);
            assertEquals(label.getText() + " on one line", 1, label.getLineCount());
        }

        // Feeds: her posts; the filter's Pinned leaves none of them
        AppDriver.tapTab(profile, profile.getString(R.string.tab_feeds_str));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));
        AppDriver.tap(profile.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter));
        AppDriver.pickInPopup("Pinned");
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(profile)).contains("Where do I book a meeting room?"), 15000));

        // Awards: the award she was given; Badges: none yet; Learns: the course assigned to her
        AppDriver.tapTab(profile, profile.getString(R.string.str_awards));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Work Anniversary"), 15000));
        AppDriver.tapTab(profile, profile.getString(R.string.str_badges));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains(profile.getString(R.string.str_no_badges)), 15000));
        AppDriver.tapTab(profile, profile.getString(R.string.str_learns_module_title));
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(profile)).contains("Security Awareness"), 15000));
    }
}
