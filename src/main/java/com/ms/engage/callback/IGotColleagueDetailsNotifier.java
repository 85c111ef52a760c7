package com.ms.engage.callback;

/**
 * Will be notified when got fresh colleague details
 *
 */
public interface IGotColleagueDetailsNotifier {
    /**
     * Called when colleague details have been refreshed.
     */
    public void gotColleagueDetails();
}
