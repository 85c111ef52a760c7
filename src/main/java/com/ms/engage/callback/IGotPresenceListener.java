package com.ms.engage.callback;

/**
 * Will be notified when got fresh presence data
 *
 */
public interface IGotPresenceListener {
    /**
     * Called when presence data has been refreshed.
     */
    public void gotPresenceData();
}
