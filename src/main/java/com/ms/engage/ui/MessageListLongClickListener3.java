/*
 * Records a long press on the message list by setting longPressed, returning false so the long
 * click is not consumed here.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener3  implements View.OnLongClickListener {

    final MessageListRecyclerView messageList;
    MessageListLongClickListener3(MessageListRecyclerView messageList) {
        this.messageList = messageList;
    }

    @Override
    public boolean onLongClick(View v) {
        messageList.longPressed = true;
        return false;
    }
}
