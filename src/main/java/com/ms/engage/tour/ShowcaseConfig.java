package com.ms.engage.tour;

import android.content.Context;

/** Settings shared by the steps of a {@link MaterialShowcaseSequence}: how long each waits before it shows. */
public class ShowcaseConfig {

    private static final long DEFAULT_DELAY = 0L;

    private long delay = DEFAULT_DELAY;

    public ShowcaseConfig(Context context) {
    }

    /** Milliseconds each step waits before it shows. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
