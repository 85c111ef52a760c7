/*
 * Handles a tap on a message row by reading the EngageMMessage from the view tag; selection mode
 * toggles its selection and refreshes that row, otherwise an enabled context menu toggles its
 * delete mark.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageRowClickListenerAlt implements View.OnClickListener {
    final MessageListRecyclerView messageList;
    MessageRowClickListenerAlt(MessageListRecyclerView messageList) {
        this.messageList = messageList;
    }

    @Override
    public void onClick(View view) {
        EngageMMessage msg=(EngageMMessage)view.getTag();
        if(messageList.selectionMode)
        {
            MessageListRecyclerView.toggleMessageSelection(messageList,msg);
            messageList.notifyListItemChanged(msg);

        }
        else if(messageList.contextMenuEnabled) {
            messageList.toggleToBeDeleteMessage(msg);
        }
    }
}
