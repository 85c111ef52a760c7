package com.ms.engage.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;

/** What the device tests share: a signed-in user who started the app, and a looper clock that moves on. */
final class Device {
    private Device() {
    }

    /** A user who signed in before starts the app (launcher, push service); the landing screen is not followed. */
    static String signedInAndStarted(String email, String password) throws Exception {
        String userId = AppDriver.restoreSession(TestServer.get(), email, password);
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20000);
        shadowOf(launcher).getNextStartedActivity();
        return userId;
    }

    /** Lets the main looper's clock move on, so that posts delayed by the app run. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs work queued for a JobIntentService as JobScheduler would (Robolectric keeps the job but
     * never runs it): the service is created and handles the work's intent.
     */
    static void runQueuedWork(Class<? extends Service> cls, Intent work) throws Exception {
        Service service = Robolectric.buildService(cls).create().get();
        Method onHandleWork = cls.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
    }
}
