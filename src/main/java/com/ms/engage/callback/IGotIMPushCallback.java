/*
 * Receives one instant message, delivered by push, as an EngageMMessage.
 */
package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

public interface IGotIMPushCallback 
{
    public void gotIM(EngageMMessage engageMsg);
}
