/*
 * A single no-argument callback that signals a task has been received.
 */
package com.ms.engage.callback;

public interface IGotTaskListener
{
    void gotTask();
}
