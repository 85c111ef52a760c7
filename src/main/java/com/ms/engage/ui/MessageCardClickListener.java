/*
 * Click handler that acknowledges a message shown in a card. It swaps the given layout out for a
 * progress bar, dims the card and sends the acknowledgement request.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MessageCardClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final LinearLayout layout;
    final CardView card;
    final ProgressBar progress;

    MessageCardClickListener(MessageListRecyclerView messageListRecyclerView, LinearLayout linearLayout, CardView cardView, ProgressBar progressBar) {
        this.recyclerView = messageListRecyclerView;
        this.layout = linearLayout;
        this.card = cardView;
        this.progress = progressBar;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage message = (EngageMMessage) v.getTag();
        // Runs only when the device is online and the message is not yet acknowledged; otherwise
        // the click has no effect.
        if (Utility.isNetworkAvailable(recyclerView.context) && !message.haveIAcked) {
            layout.setVisibility(View.GONE);
            card.setAlpha(0.5f);
            // Disabling the clicked view blocks further clicks, so the same message is not
            // requested again from this view; nothing here re-enables it.
            v.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestMessageAck(recyclerView, message);
        }
    }
}
