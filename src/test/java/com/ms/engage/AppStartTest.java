package com.ms.engage;

import static org.junit.Assert.assertTrue;

import com.ms.engage.ui.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app from its start: EngageApp and the launcher Engage, with the push service the launcher asks for,
 * open the sign-in screen for a new user. Also the README's start command, which prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserIsAskedToSignIn() throws Exception {
        TestServer.get();
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        LoginView signIn = AppDriver.follow(launcher, LoginView.class, 20000);
        String shown = AppDriver.texts(signIn);
        System.out.println("First screen (" + signIn.getClass().getSimpleName() + "):\n" + shown);
        assertTrue(shown, signIn.findViewById(R.id.login_btn).isShown());
    }
}
