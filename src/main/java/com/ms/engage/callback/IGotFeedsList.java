package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of feeds
 *
 */
public interface IGotFeedsList {
    /**
     * Receives the feed count from before the update and the notification type.
     */
    public void gotFeedsList(int previousCount,int notificationType);
}
