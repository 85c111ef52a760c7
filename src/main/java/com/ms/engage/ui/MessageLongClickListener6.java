package com.ms.engage.ui;

import android.view.View;

/**
 * Long click only sets the audio flag.
 */
class MessageLongClickListener6 implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    MessageLongClickListener6(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false means the long click is not consumed, so a regular click may also fire.
        view.hasAudio = true;
        return false;
    }
}
