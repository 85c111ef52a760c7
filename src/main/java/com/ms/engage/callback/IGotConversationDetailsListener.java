package com.ms.engage.callback;

/**
 * Will be notified when conversation details updated.
 *
 */
public interface IGotConversationDetailsListener {
    /**
     * Receives the id of the conversation whose details changed.
     */
    public void gotConversationDetails(String sCId);
}
