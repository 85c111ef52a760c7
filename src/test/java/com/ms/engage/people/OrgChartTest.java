/*
 * Drives the app, signed in through the test server, from the People directory to one colleague's
 * profile, then through the profile card's more-actions popup to the org chart screen. It checks
 * the chart's header and the rows of its reports list. The screens fill in asynchronously, so each
 * check waits with AppDriver.idleUntil and re-reads the activity through AppDriver.tick.
 * AppDriver.follow hands over the activity that the previous screen started, so the steps must run
 * in this order. The closing count pins the reports list to exactly two rows.
 */
package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.orgchart.OrgChartActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens Alice's profile from the People directory; the org chart of her profile card shows the people who report to her. */
@RunWith(RobolectricTestRunner.class)
public class OrgChartTest {
    @Test
    public void theOrgChartShowsAManagersReports() throws Exception {
        ColleaguesListView people = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "People", ColleaguesListView.class);
        assertTrue(AppDriver.texts(people), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(people), "Alice Admin") != null, 15000));
        AppDriver.tap(people, "Alice Admin");
        ColleagueProfileView profile = AppDriver.follow(people, ColleagueProfileView.class, 10000);
        // The first tab is selected before the actions icon is looked up, because the wait below
        // searches the profile for that icon's view.
        AppDriver.tap(((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        // the profile card's more actions, its "Org chart" entry (ColleagueProfileView.showMoreOptionPopup)
        View[] more = new View[1];
        // A one-element array is used because the lambda cannot assign a local variable; it keeps
        // the icon found during the wait so the tap below reuses that same view.
        assertTrue(AppDriver.texts(profile), AppDriver.idleUntil(() -> (more[0] = AppDriver.tick(profile).findViewById(R.id.actionsIcon)) != null
                && more[0].isShown(), 15000));
        AppDriver.tap(more[0]);
        AppDriver.pickInPopup("Org chart");
        OrgChartActivity chart = AppDriver.follow(profile, OrgChartActivity.class, 10000);

        // The assertion message is the chart window's whole view tree, so a timeout shows what was
        // actually on screen.
        assertTrue(AppDriver.tree(chart.getWindow().getDecorView(), ""), AppDriver.idleUntil(
                () -> AppDriver.texts(AppDriver.tick(chart)).contains("Bob Builder"), 20000));
        String shown = AppDriver.texts(chart);
        assertTrue(shown, shown.contains("Alice Admin") && shown.contains("IT Manager") && shown.contains("2 reportees"));
        // the second report is further down the list
        RecyclerView reports = chart.findViewById(R.id.userList);
        // A RecyclerView only binds rows that fit its viewport, so scrolling to the last index
        // brings the second report's row into the view texts.
        reports.scrollToPosition(reports.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.texts(chart), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chart)).contains("Carol Chen"), 5000));
        assertEquals(2, reports.getAdapter().getItemCount()); // Dan reports to Bob, not to Alice
    }
}
