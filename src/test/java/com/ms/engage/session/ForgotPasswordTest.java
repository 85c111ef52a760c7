/*
 * Starts the app with no session, types an email and the domain on the sign-in screen, and follows
 * its forgot-password link to the reset screen. That screen is submitted with nothing more typed.
 * NATIVE graphics mode makes Robolectric draw real pixels, which the title's contrast check needs.
 */
package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ForgotPasswordScreenOld;
import com.ms.engage.ui.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen's "Forgot password" link (its header's title reads on the bar): the reset instructions are sent and the server's confirmation shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordTest {
    @Test
    public void forgotPasswordSendsTheResetInstructions() throws Exception {
        String domain = TestServer.get().domainUrl();
        LoginView signIn = AppDriver.follow(Robolectric.buildActivity(Engage.class).setup().get(), LoginView.class, 20000);
        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("bob@acme.test");
        ((EditText) signIn.findViewById(R.id.domainid_edit)).setText(domain);
        // No password is typed, because the link needs only the email and the domain.
        AppDriver.tap(signIn.findViewById(R.id.forgot_password_btn));
        ForgotPasswordScreenOld forgot = AppDriver.follow(signIn, ForgotPasswordScreenOld.class, 10000);
        TextView title = forgot.findViewById(R.id.activity_title);
        assertEquals("Forgot password", title.getText().toString());
        // A contrast below 3 against the header bar fails the test.
        assertTrue("the title reads on its header bar", AppDriver.contrastOnScreen(title) >= 3);
        // The email typed on the sign-in screen is carried over, and the toast names that same
        // address.
        AppDriver.tap(forgot.findViewById(R.id.submit_btn));
        assertTrue(AppDriver.idleUntil(() -> "Instructions to reset your password were sent to bob@acme.test."
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The screen finishes once the server's answer is shown.
        assertTrue(forgot.isFinishing());
    }
}
