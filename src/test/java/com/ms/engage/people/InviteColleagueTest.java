package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAAddInviteColleagueScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ms.imfusion.model.BaseGridModel;

/**
 * Alice opens the people directory from the side menu and invites a colleague by e-mail from it: a malformed address
 * is refused, a good one is invited on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteColleagueTest {
    @Test
    public void inviteAColleagueAndRefuseAMalformedEmail() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "alice@acme.test", "alice-pass-1");
        BaseFeedListActivity feed = AppDriver.follow(Robolectric.buildActivity(Engage.class).setup().get(), BaseFeedListActivity.class, 20000);
        ListView[] menu = new ListView[1];
        assertTrue("no menu rows", AppDriver.idleUntil(() -> {
            View menuView = feed.mMenuDrawer.getMenuView();
            menu[0] = menuView == null ? null : (ListView) menuView.findViewById(R.id.menu_list_view);
            return menu[0] != null && menu[0].getAdapter() != null && menu[0].getAdapter().getCount() > 5;
        }, 20000));
        feed.mMenuDrawer.openMenu();
        for (int i = 0; i < menu[0].getCount(); i++)
            if ("People".equals(((BaseGridModel) menu[0].getItemAtPosition(i)).name))
                menu[0].performItemClick(null, i, menu[0].getItemIdAtPosition(i));
        ColleaguesListView people = AppDriver.follow(feed, ColleaguesListView.class, 10000);

        people.findViewById(R.id.headerBar).findViewWithTag(R.drawable.more_action).performClick();
        MAAddInviteColleagueScreen invite = AppDriver.follow(people, MAAddInviteColleagueScreen.class, 10000);
        EditText emails = invite.findViewById(R.id.invite_emails);
        ((EditText) invite.findViewById(R.id.invite_note)).setText("Join us on the network");

        emails.setText("erin@acme.test, frank@acme");
        invite.findViewById(R.id.headerBar).findViewWithTag(R.string.uirest2_invite).performClick();
        assertEquals("Not a valid e-mail address: frank@acme", ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());

        emails.setText("erin@acme.test");
        invite.findViewById(R.id.headerBar).findViewWithTag(R.string.uirest2_invite).performClick();
        assertTrue(AppDriver.idleUntil(invite::isFinishing, 15000));
        assertEquals("Invitations sent", ShadowToast.getTextOfLatestToast());
        String users = AppDriver.serverGet("users.json");
        assertTrue(users, users.contains("erin@acme.test"));
        assertFalse(users, users.contains("frank@acme"));
    }
}
