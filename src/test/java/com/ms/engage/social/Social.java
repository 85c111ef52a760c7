package com.ms.engage.social;

import android.app.Activity;

import com.ms.engage.AppDriver;

/** What the social tests share: waiting for a shown text. */
final class Social {
    private Social() {
    }

    /** Waits (moving the clock) until the screen shows the text. */
    static boolean shows(Activity screen, String text, long ms) throws Exception {
        return AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(screen)).contains(text), ms);
    }
}
