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

import ms.imfusion.model.BaseGridModel;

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
        assertTrue("no menu rows", AppDriver.idleUntil(() -> {
            View menuView = feed.mMenuDrawer.getMenuView();
            menu[0] = menuView == null ? null : (ListView) menuView.findViewById(R.id.menu_list_view);
            return menu[0] != null && menu[0].getAdapter() != null && menu[0].getAdapter().getCount() > 5;
        }, 20000));
        feed.mMenuDrawer.openMenu();
        AppDriver.idleUntil(() -> false, 500);
        menu[0].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu[0].layout(0, 0, 1000, 4000);
        String shown = AppDriver.texts(feed);
        for (String module : new String[]{"Chats", "Files", "Wikis", "People", "Settings"})
            assertTrue(module + " not in menu:\n" + shown, shown.contains(module));

        int people = -1;
        for (int i = 0; i < menu[0].getCount(); i++)
            if ("People".equals(((BaseGridModel) menu[0].getItemAtPosition(i)).name)) people = i;
        menu[0].performItemClick(menu[0].getChildAt(people), people, menu[0].getItemIdAtPosition(people));
        AppDriver.follow(feed, ColleaguesListView.class, 10000);
    }
}
