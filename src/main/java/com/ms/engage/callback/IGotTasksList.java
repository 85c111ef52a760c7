package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of tasks
 *
 */
public interface IGotTasksList {
    /**
     * Receives the task count from before the update.
     */
    public void gotTaskList(int previousCount);

    void OnParsingCompleted();
}
