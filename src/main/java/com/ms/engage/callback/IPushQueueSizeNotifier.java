/*
 * A single no-argument callback used to report the push queue count.
 */
package com.ms.engage.callback;

public interface IPushQueueSizeNotifier
{
    void NotifyCount();
}
