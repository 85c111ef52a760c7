package com.ms.engage.callback;

/**
 * Will be notified when got fresh colleagues data
 *
 */
public interface IGotColleaguesListener {
    /**
     * Called when colleague data has been refreshed.
     */
    public void gotColleaguesData();
}
