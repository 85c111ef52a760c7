package com.ms.engage.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user sets a custom status from the side menu's profile row (its menu's "Status" entry, then "New status"): the
 * server keeps it, and the profile row shows it; "Clear status" drops it, and the status screen lists it among the
 * user's recent statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomStatusTest {
    @Test
    public void customStatusIsSaved() throws Exception {
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        pickInProfileMenu(feed, "Status");
        CustomStatusScreen screen = AppDriver.follow(feed, CustomStatusScreen.class, 10000);
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> screen.findViewById(R.id.newStatus) != null, 5000));
        AppDriver.tap(screen.findViewById(R.id.newStatus));
        View[] form = new View[1];
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> (form[0] = screen.getSupportFragmentManager().findFragmentByTag("SetCustomStatusFragment") == null
                ? null : screen.getSupportFragmentManager().findFragmentByTag("SetCustomStatusFragment").getView()) != null, 5000));
        EditText status = form[0].findViewById(R.id.statusTxt);
        status.setText("Out to lunch");
        View done = ChatScreens.find(screen.getWindow().getDecorView(), screen.getString(R.string.done));
        assertNotNull(AppDriver.texts(screen), done);
        AppDriver.tap(done);

        assertTrue(screen.isFinishing());
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen)); // as the platform ends a finished screen
        String[] users = new String[1];
        assertTrue(users[0], AppDriver.idleUntil(() -> (users[0] = AppDriver.serverGet("users.json?limit=250")).contains("Out to lunch"), 20000));
        // the profile row shows it
        feed.mMenuDrawer.openMenu();
        AppDriver.idleUntil(() -> false, 300);
        ListView menu = feed.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1000, 4000);
        assertTrue(AppDriver.tree(menu.getChildAt(0), ""), AppDriver.tree(menu.getChildAt(0), "").contains("Out to lunch"));
        pickInProfileMenu(feed, "Clear status");
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("users.json?limit=250").contains("Out to lunch"), 20000));

        // with no status set, the profile row's "Status" entry lists it among the recent ones
        pickInProfileMenu(feed, "Status");
        CustomStatusScreen list = AppDriver.follow(feed, CustomStatusScreen.class, 10000);
        assertTrue(AppDriver.tree(list.getWindow().getDecorView(), ""), ChatScreens.shows(list, "Out to lunch", 20000));
    }

    /** Taps the side menu's profile row (it shows the user's name) and picks the entry of the menu it opens. */
    private static void pickInProfileMenu(BaseFeedListActivity feed, String entry) throws Exception {
        AppDriver.tapMenuRow(feed, "Bob Builder");
        AppDriver.pickInPopup(entry);
    }
}
