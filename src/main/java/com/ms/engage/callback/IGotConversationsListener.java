package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of conversations
 *
 */
public interface IGotConversationsListener {
    /**
     * Receives the conversation count from before the update.
     */
    public void gotConversationsList(int previousCount);
}
