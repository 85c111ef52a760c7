/*
 * Click handler that acknowledges a message shown in a plain layout, in the same way as the card
 * variant but dimming a second layout instead of a card.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MessageLayoutClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final LinearLayout layout;
    final LinearLayout layout2;
    final ProgressBar progress;

    MessageLayoutClickListener(MessageListRecyclerView messageListRecyclerView, LinearLayout linearLayout, LinearLayout linearLayout2, ProgressBar progressBar) {
        this.recyclerView = messageListRecyclerView;
        this.layout = linearLayout;
        this.layout2 = linearLayout2;
        this.progress = progressBar;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be the EngageMMessage; any other tag fails the cast.
        EngageMMessage message = (EngageMMessage) v.getTag();
        if (Utility.isNetworkAvailable(recyclerView.context) && !message.haveIAcked) {
            layout.setVisibility(View.GONE);
            layout2.setAlpha(0.5f);
            // Disabled to block repeat taps while the request is out; nothing here re-enables it.
            v.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestMessageAck(recyclerView, message);
        }
    }
}
