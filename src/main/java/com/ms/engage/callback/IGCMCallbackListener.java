/*
 * A single no-argument callback that signals a GCM message was received.
 */
package com.ms.engage.callback;

public interface IGCMCallbackListener
{
    void onGCMReceived();

}
