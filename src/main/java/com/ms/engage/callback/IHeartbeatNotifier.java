/*
 * Receives heartbeat push details in a single callback, as a raw HashMap.
 */
package com.ms.engage.callback;

import java.util.HashMap;

public interface IHeartbeatNotifier 
{
    void gotHeartbeat(HashMap pushDetailHashMap);
}
