/*
 * Checks the request path without any screen. The app is started through its launcher until the
 * sign-in screen, which sets up the request queue. Engage's static domain and url are then pointed
 * at the stub server. Each test sends a sign-in through RequestUtility with a listener that queues
 * the transaction it is handed, and answerTo idles the main thread until that transaction arrives.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.AppDriver;
import com.ms.engage.ui.LoginView;
import com.ms.engage.utils.RequestUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import ms.imfusion.comm.MTransaction;
import stubserver.StubServer;

/** A request built by RequestUtility goes through the app's queue and HTTPS layer to the server and back to the listener. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
    /**
     * Bounded at four, and add throws once it is full; each test adds and takes one answer.
     */
    private final BlockingQueue<MTransaction> answers = new ArrayBlockingQueue<>(4);
    private Application app;

    @Before
    public void startTheApp() throws Exception {
        StubServer server = TestServer.get();
        // the launcher starts PushService, which sets up the queue; with no session it opens the sign-in screen
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, LoginView.class, 20000);
        // Without PushService running, the queue would not exist and no answer would come.
        assertTrue(PushService.isRunning);
        // These are static and set after launch, so every later request goes to the stub server.
        Engage.domain = server.domain();
        Engage.url = server.serverUrl();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * If no answer comes within 20 seconds, poll returns null and the assertion fails with a clear
     * message.
     */
    private MTransaction answerTo(Runnable send) throws Exception {
        send.run();
        // the answer comes to the listener on the main thread
        AppDriver.idleUntil(() -> !answers.isEmpty(), 20000);
        MTransaction t = answers.poll();
        assertNotNull("no answer reached the cache listener", t);
        return t;
    }

    @Test
    public void signInAnswerReachesTheListener() throws Exception {
        MTransaction t = answerTo(() -> RequestUtility.sendLoginRequest(tr -> { answers.add(tr); return tr.mResponse; }, app, "bob@acme.test", "bob-pass-2"));
        assertEquals(1, t.requestType);
        assertFalse(t.mResponse.isError);
        assertEquals(Boolean.TRUE, t.mResponse.response.get("isLoginSuccess"));
        assertEquals("bob@acme.test", ((java.util.Map<?, ?>) t.mResponse.response.get("data")).get("email"));
    }

    @Test
    public void wrongPasswordTakesTheErrorPath() throws Exception {
        // A wrong password still reaches the listener; the server's message arrives as
        // errorString.
        MTransaction t = answerTo(() -> RequestUtility.sendLoginRequest(tr -> { answers.add(tr); return tr.mResponse; }, app, "bob@acme.test", "nope"));
        assertTrue(t.mResponse.isError);
        assertEquals("Invalid email or password.", t.mResponse.errorString);
    }
}
