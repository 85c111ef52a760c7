/*
 * Notified when a message's acknowledgement changes, receiving the message and an int status.
 */
package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

public interface IMsgAckUpdateNotifier
{
    void messageAckUpdated(EngageMMessage message, int status);
}
