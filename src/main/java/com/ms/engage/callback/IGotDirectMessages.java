package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of Direct messages
 *
 */
public interface IGotDirectMessages {
    /**
     * Called when direct messages have been refreshed.
     */
    public void gotDirectMessages();
}
