package com.ms.engage.callback;

/**
 * Will be notified when got fresh list of chats
 *
 */
public interface IGotWhatsNewChatNotifier {
    /**
     * Called when the chat list has been refreshed.
     */
    public void gotChatList();
}
