/*
 * Two callbacks that ask for the feed counts and the what's-new chats to be refreshed.
 */
package com.ms.engage.callback;

public interface IUpdateFeedCountListener
{
    void updateCounts();

    void updateWhatsNewChats();
}
