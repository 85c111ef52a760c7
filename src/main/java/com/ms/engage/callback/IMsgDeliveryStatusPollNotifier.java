/*
 * Two callbacks that mark the start and end of a message delivery status poll.
 */
package com.ms.engage.callback;

public interface IMsgDeliveryStatusPollNotifier
{
    void pollBegin();

    void pollEnd();
}
