package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.reactactivity.EventFilterChooserView;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calendar's event filter offers the server's event types. The calendar screen (RoosterReactActivity, React
 * Native) can't run under Robolectric, so the test makes the screen's own two native steps: its settings request
 * (sendCustomEventSettingsRequest, as the screen sends it when it opens) and its filter button's intent; the side menu's
 * row starts it with the calendar's screen type.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFilterTest {
    @Test
    public void filterListsTheServersEventTypes() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        BaseFeedListActivity feed = AppDriver.follow(Robolectric.buildActivity(Engage.class).setup().get(), BaseFeedListActivity.class, 20000);
        // the side menu's row starts the calendar screen as the calendar (its intent read: React Native can't run here)
        AppDriver.tapMenuRow(feed, ConfigurationCache.CalendarLabel);
        Intent calendar = shadowOf(feed).getNextStartedActivity();
        assertEquals(RoosterReactActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("calendar", calendar.getStringExtra("screenType"));
        RequestUtility.sendCustomEventSettingsRequest(feed, false);
        assertTrue(AppDriver.idleUntil(() -> Cache.iscustomEventSettingsListFetched, 20000));

        EventFilterChooserView filter = Robolectric.buildActivity(EventFilterChooserView.class, new Intent(feed, EventFilterChooserView.class)
                .putExtra(Constants.SELECTED_LOCATION, feed.getString(R.string.everything_str))).setup().get();
        String custom = feed.getString(R.string.str_calendar_filter_custom);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), custom) != null, 10000));
        AppDriver.tap(AppDriver.rowWith(filter, custom).findViewById(R.id.list_view_right_arrow));
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Town Hall") != null
                && AppDriver.rowWith(filter, "Team Offsite") != null, 10000));
        AppDriver.tap(filter, "Town Hall");
        AppDriver.tap(filter.getWindow().getDecorView().findViewById(R.id.action_btn));
        assertEquals("991,", shadowOf(filter).getResultIntent().getStringExtra("SELECTED_EVENT_FILTER"));
    }
}
