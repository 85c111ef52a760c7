/*
 * Click handler for a message's initials acknowledgement. In selection mode it toggles the
 * message's selection and redraws the list; otherwise it opens the enter-initials dialog for the
 * stored view.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class InitialsAckClickListener implements View.OnClickListener {
    private final MessageListAdapter adapter;
    private final EngageMMessage message;
    private final View view;
    
    
    InitialsAckClickListener(MessageListAdapter adapter, EngageMMessage message, View view){
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }
    
    @Override
    public void onClick(View v) {
        if (adapter.selectionMode)
        {
            MessageListAdapter.toggleMessageSelection(adapter,message);
            adapter.notifyDataSetChanged();
        }else{
            adapter.showEnterInitailsDialog(view, message);
        }
    }
}
