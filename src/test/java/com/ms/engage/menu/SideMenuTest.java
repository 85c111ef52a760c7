/*
 * Restores Bob's session, starts the launcher and follows it to the feed, then polls until the
 * side menu's list has more than five rows. It opens the drawer, checks each named module row can
 * be reached in that list, taps People and expects the people directory screen to start.
 */
package com.ms.engage.menu;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user opens the side menu, sees the company's modules and picks the people directory. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    @Test
    public void sideMenuListsTheModulesAndOpensThePickedOne() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        // the menu fills once the server's configuration has come
        ListView[] menu = new ListView[1];
        // The one-element array carries the found list out of the lambda, whose captured locals
        // must be effectively final.
        assertTrue("no menu rows", AppDriver.idleUntil(() -> {
            View menuView = feed.mMenuDrawer.getMenuView();
            menu[0] = menuView == null ? null : (ListView) menuView.findViewById(R.id.menu_list_view);
            return menu[0] != null && menu[0].getAdapter() != null && menu[0].getAdapter().getCount() > 5;
        }, 20000));
        feed.mMenuDrawer.openMenu();
        // The condition never holds, so this call only waits out its timeout while the drawer
        // opens.
        AppDriver.idleUntil(() -> false, 500);
        for (String module : new String[]{"Chats", "Files", "Wikis", "People", "Settings"})
            AppDriver.rowOf(menu[0], module); // shown, the menu scrolled to it
        AppDriver.tapMenuRow(feed, "People");
        AppDriver.follow(feed, ColleaguesListView.class, 10000);
    }
}
