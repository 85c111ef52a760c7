/*
 * Handles a tap on a message row whose tag holds its EngageMMessage: in selection mode it toggles
 * that message's selection and refreshes its row, else with the context menu enabled it toggles
 * its delete mark, else nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageRowClickListener  implements View.OnClickListener {
    final MessageListRecyclerView messageList;
    MessageRowClickListener(MessageListRecyclerView messageList) {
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
