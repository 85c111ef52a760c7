package com.ms.engage.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.status.CustomStatusScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The user sets a custom status (the "Edit status" entry of the own menu): the server keeps it, the status screen lists it. */
@RunWith(RobolectricTestRunner.class)
public class CustomStatusTest {
    @Test
    public void customStatusIsSaved() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CustomStatusScreen.class).putExtra("isEdit", true);
        CustomStatusScreen screen = Robolectric.buildActivity(CustomStatusScreen.class, edit).setup().get();
        AppDriver.idleUntil(() -> screen.findViewById(R.id.statusTxt) != null, 5000);
        EditText status = screen.findViewById(R.id.statusTxt);
        assertNotNull(AppDriver.texts(screen), status);
        status.setText("Out to lunch");
        View done = ChatScreens.find(screen.getWindow().getDecorView(), screen.getString(R.string.done));
        assertNotNull(AppDriver.texts(screen), done);
        done.performClick();

        String[] users = new String[1];
        assertTrue(users[0], AppDriver.idleUntil(() -> {
            try {
                users[0] = AppDriver.serverGet("users.json?limit=250");
            } catch (Exception e) {
                users[0] = e.toString();
            }
            return users[0].contains("Out to lunch");
        }, 20000));

        // the status screen (the own menu's "Status" entry) lists it among the user's recent statuses
        CustomStatusScreen list = Robolectric.buildActivity(CustomStatusScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomStatusScreen.class)).setup().get();
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Out to lunch", 20000));
    }
}
