package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.orgchart.OrgChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice's org chart, opened from her profile card, shows the people who report to her. */
@RunWith(RobolectricTestRunner.class)
public class OrgChartTest {
    @Test
    public void theOrgChartShowsAManagersReports() throws Exception {
        // the profile card's "Org chart" action (ColleagueProfileView.showMoreOptionPopup)
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), OrgChartActivity.class).putExtra("colleague_felix_id", "1");
        OrgChartActivity chart = AppDriver.signInAndOpen("bob@acme.test", "bob-pass-2", entry);
        assertTrue(AppDriver.tree(chart.getWindow().getDecorView(), ""), AppDriver.idleUntil(
                () -> AppDriver.texts(AppDriver.tick(chart)).contains("Bob Builder"), 20000));
        String shown = AppDriver.texts(chart);
        assertTrue(shown, shown.contains("Alice Admin") && shown.contains("IT Manager") && shown.contains("2 reportees"));
        // the second report is further down the list
        RecyclerView reports = chart.findViewById(R.id.userList);
        reports.scrollToPosition(reports.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.texts(chart), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chart)).contains("Carol Chen"), 5000));
        assertEquals(2, reports.getAdapter().getItemCount()); // Dan reports to Bob, not to Alice
    }
}
