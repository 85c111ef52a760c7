package com.ms.engage.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.AppDriver;

/** What the social tests share: waiting for a shown text, pressing a button that acts on touch. */
final class Social {
    private Social() {
    }

    /** Waits (moving the clock) until the screen shows the text. */
    static boolean shows(Activity screen, String text, long ms) throws Exception {
        return AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(screen)).contains(text), ms);
    }

    /** Presses a button that acts on touch (the compose button) as a user would: shown, with a size, touched at its middle. */
    static void press(View button) {
        AppDriver.layOut(button.getRootView());
        assertTrue("not shown or no size: " + button.getWidth() + "x" + button.getHeight(), button.isShown()
                && button.getWidth() > 0 && button.getHeight() > 0 && button.getGlobalVisibleRect(new Rect()));
        long t = SystemClock.uptimeMillis();
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
