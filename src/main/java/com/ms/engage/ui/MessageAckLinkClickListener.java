/*
 * On click, hands the link of MessageAckMembersList's ackMessage to that list's isPasscodeExpired
 * method and does nothing else itself.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageAckLinkClickListener implements View.OnClickListener {
    final MessageAckMembersList list;

    MessageAckLinkClickListener(MessageAckMembersList messageAckMembersList) {
        this.list = messageAckMembersList;
    }

    @Override
    public void onClick(View view) {
        this.list.isPasscodeExpired(this.list.ackMessage.mLink);
    }
}
