package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of docs
 *
 */
public interface IGotDocsList {
    /**
     * Receives the doc count from before the update.
     */
    void gotDocsList(int previousCount);
    void gotDocsList(int previousCount,String docId);
}
