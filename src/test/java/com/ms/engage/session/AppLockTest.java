package com.ms.engage.session;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.PasscodeScreen;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user sets an app-lock PIN; on the next start of the app the PIN screen comes up over the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Test
    public void restartAsksForThePin() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "carol@acme.test", "carol-pass-3");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        // the PIN set from the lock settings (TouchIDFragment opens it with extraInfo 1)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasscodeScreen.class).putExtra("extraInfo", 1);
        SetPasscodeScreen set = Robolectric.buildActivity(SetPasscodeScreen.class, intent).setup().get();
        int[] pin = {R.id.button2, R.id.button5, R.id.button8, R.id.button0};
        for (int round = 0; round < 2; round++)
            for (int key : pin) {
                set.findViewById(key).performClick();
                AppDriver.idleUntil(() -> false, 50);
            }
        assertTrue("the PIN screen did not close", AppDriver.idleUntil(set::isFinishing, 3000));

        Engage restart = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(restart, BaseFeedListActivity.class, 20000);
        AppDriver.follow(landing, PasscodeScreen.class, 20000);
    }
}
