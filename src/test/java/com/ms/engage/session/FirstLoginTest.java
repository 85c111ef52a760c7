/*
 * Drives a first sign-in from the launcher against the test server, each screen reached with
 * AppDriver.follow from the one before it. The set-password screen's own checks come first, then
 * the new password is confirmed at the server through Settings.signsIn, which posts to login.json
 * on its own and does not use the app's session. The profile and tour screens hand their answers
 * back through the shadow's receiveResult, so the test chooses when each result arrives and in
 * what order.
 */
package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Dan, on his first login, signs in from the app's start: he sets a new password first (an empty one and a mismatched
 * confirmation refused), the server keeps it, then the profile (a changed mobile number sent), the tour and the feed follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {
    @Test
    public void firstLoginSetsANewPassword() throws Exception {
        // With no stored session the launcher leads to LoginView, and follow waits up to 20 s for
        // it.
        LoginView signIn = AppDriver.follow(Robolectric.buildActivity(Engage.class).setup().get(), LoginView.class, 20000);
        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("dan@acme.test");
        ((EditText) signIn.findViewById(R.id.password_edit)).setText("dan-pass-4");
        ((EditText) signIn.findViewById(R.id.domainid_edit)).setText(TestServer.get().domainUrl());
        AppDriver.tap(signIn.findViewById(R.id.login_btn));
        // The device token goes straight into the service's onNewToken, the same call the
        // messaging library would make.
        Robolectric.buildService(MAFirebaseService.class).create().get().onNewToken("robolectric-device-token");
        // The 60 s allowance covers the login round trip and any screens that come before the
        // set-password screen.
        SetPasswordScreen set = AppDriver.follow(signIn, SetPasswordScreen.class, 60000);

        EditText fresh = set.findViewById(R.id.new_password_edit), confirm = set.findViewById(R.id.confirm_password_edit);
        // Each row holds the new password, the confirmation and the toast expected: an empty pair
        // gives "Please enter a password.", and 7 against 8 gives "Password mismatch".
        for (String[] typed : new String[][]{{"", "", "Please enter a password."}, {"dan-new-pass-7", "dan-new-pass-8", "Password mismatch"}}) {
            fresh.setText(typed[0]);
            confirm.setText(typed[1]);
            AppDriver.tap(set.findViewById(R.id.set_password_btn));
            // The toast is read at once after the tap, so both refusals come from the screen's own
            // check and not from a server answer.
            assertEquals(typed[2], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused attempt reached the server, because the old password still signs in.
        assertTrue(Settings.signsIn("dan@acme.test", "dan-pass-4"));
        // The new-password field still holds "dan-new-pass-7" from the loop's last round, so only
        // the confirmation needs to change.
        confirm.setText("dan-new-pass-7");
        AppDriver.tap(set.findViewById(R.id.set_password_btn));
        MAChangePhotoScreen profile = AppDriver.follow(set, MAChangePhotoScreen.class, 20000);
        assertTrue(Settings.signsIn("dan@acme.test", "dan-new-pass-7"));
        assertFalse(Settings.signsIn("dan@acme.test", "dan-pass-4"));

        // only the mobile number is changed: Done sends it, and the screen closes on the server's answer
        ((EditText) profile.findViewById(R.id.edit_mobile_phone_txt)).setText("+1 555 0199");
        AppDriver.tap(profile.findViewById(R.id.done_btn));
        assertTrue(AppDriver.idleUntil(profile::isFinishing, 20000));
        // The profile screen has finished, and its RESULT_OK is handed to the set-password screen,
        // which then starts the tour for a result.
        shadowOf(set).receiveResult(profile.getIntent(), Activity.RESULT_OK, null);
        Intent tour = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(AppIntroAnimation.class.getName(), tour.getComponent().getClassName());
        // An OK from the tour is what moves the set-password screen on to the feed.
        shadowOf(set).receiveResult(tour, Activity.RESULT_OK, null);
        AppDriver.follow(set, BaseFeedListActivity.class, 10000);
    }
}
