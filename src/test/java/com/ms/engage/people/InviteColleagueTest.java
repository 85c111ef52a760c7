/*
 * Signs in as Alice, opens the invite screen from the People header's more-action icon, and checks
 * the form's e-mail validation against the stub server.
 */
package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.MAAddInviteColleagueScreen;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Alice opens the people directory from the side menu and invites a colleague by e-mail from it: a malformed address
 * is refused, a good one is invited on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteColleagueTest {
    @Test
    public void inviteAColleagueAndRefuseAMalformedEmail() throws Exception {
        ColleaguesListView people = AppDriver.openFromMenu("alice@acme.test", "alice-pass-1", "People", ColleaguesListView.class);

        // The header's buttons are found by the drawable or string resource set as their tag, not
        // by their id.
        AppDriver.tap(people.findViewById(R.id.headerBar).findViewWithTag(R.drawable.more_action));
        MAAddInviteColleagueScreen invite = AppDriver.follow(people, MAAddInviteColleagueScreen.class, 10000);
        EditText emails = invite.findViewById(R.id.invite_emails);
        ((EditText) invite.findViewById(R.id.invite_note)).setText("Join us on the network");

        // One malformed address in the comma-separated list is enough to hold back the whole send.
        emails.setText("erin@acme.test, frank@acme");
        AppDriver.tap(invite.findViewById(R.id.headerBar).findViewWithTag(R.string.uirest2_invite));
        // The toast names only the bad address, frank@acme, which lacks a domain suffix.
        assertEquals("Not a valid e-mail address: frank@acme", ShadowToast.getTextOfLatestToast());
        // A refused send leaves the screen open, so the same field can be corrected and tapped
        // again.
        assertFalse(invite.isFinishing());

        emails.setText("erin@acme.test");
        AppDriver.tap(invite.findViewById(R.id.headerBar).findViewWithTag(R.string.uirest2_invite));
        // The screen finishes only once the server has accepted the invite, so the test waits up
        // to 15000 ms for that.
        assertTrue(AppDriver.idleUntil(invite::isFinishing, 15000));
        assertEquals("Invitations sent", ShadowToast.getTextOfLatestToast());
        String users = AppDriver.serverGet("users.json");
        assertTrue(users, users.contains("erin@acme.test"));
        // frank@acme must be missing from the server's users, which shows the refused attempt
        // reached nothing.
        assertFalse(users, users.contains("frank@acme"));
    }
}
