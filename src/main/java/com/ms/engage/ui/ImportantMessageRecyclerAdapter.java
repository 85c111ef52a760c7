/*
 * Binds one row per message from the list given to setData. Each row shows the sender, the
 * tag-decoded text and the time. The Acknowledge button appears only while haveIAcked is false;
 * tapping it calls acknowledge, which sends the request for this conversation. The response goes
 * to the Context, which must implement ICacheModifiedListener.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

/**
 * Rows of ImportantMessageListScreen: the important (acknowledgement) messages of one
 * conversation. A message the user has not acknowledged yet shows an Acknowledge button, which
 * sends workflows/acknowledge_message.json (request 279); the screen removes the row when the
 * response arrives.
 */
public class ImportantMessageRecyclerAdapter extends RecyclerView.Adapter<ImportantMessageRecyclerAdapter.MessageHolder> {

    /**
     * Held weakly so the adapter does not keep the screen alive; once the screen is gone, a tap
     * does nothing.
     */
    private final WeakReference<Context> contextRef;
    private final RecyclerView recyclerView;
    private final MConversation conversation;
    private final Handler handler;
    /**
     * Never null: setData swaps in an empty list for null.
     */
    private ArrayList<EngageMMessage> messages = new ArrayList<>();

    public ImportantMessageRecyclerAdapter(Context context, RecyclerView recyclerView, MConversation conversation, Handler handler) {
        this.contextRef = new WeakReference<>(context);
        this.recyclerView = recyclerView;
        this.conversation = conversation;
        this.handler = handler;
    }

    /**
     * Replaces the rows and redraws the list; a null list shows no rows.
     */
    public void setData(ArrayList<EngageMMessage> list) {
        messages = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.important_message_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        final EngageMMessage message = messages.get(position);
        // Falls back to the raw sender when no display name is set.
        holder.nameTxt.setText(message.fromUserName != null ? message.fromUserName : message.sender);
        // The bytes are decoded with the platform default charset before the tags are decoded; a
        // message with no data shows empty text.
        String text = message.data != null ? Utility.decodeTags(new String(message.data)) : "";
        holder.messageTxt.setText(text);
        holder.timeTxt.setText(TimeUtility.formatMessegeTime(message.dateTime));
        // Both branches set the listener because holders are recycled: without clearing it, an
        // acknowledged row could keep a listener from an earlier message.
        if (message.haveIAcked) {
            holder.ackBtn.setVisibility(View.GONE);
            holder.ackBtn.setOnClickListener(null);
        } else {
            holder.ackBtn.setVisibility(View.VISIBLE);
            // The lambda captures this row's message, so a later rebind to another position cannot
            // change which message is acknowledged.
            holder.ackBtn.setOnClickListener(v -> acknowledge(message));
        }
    }

    /**
     * Returns silently, with no request and no feedback, when the screen is gone, there is no
     * conversation or the device is offline. The initials argument is always empty here. The
     * Context must implement ICacheModifiedListener, or the cast throws.
     */
    private void acknowledge(EngageMMessage message) {
        Context context = contextRef.get();
        if (context == null || conversation == null) {
            return;
        }
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        // Same call as the chat bubbles make: the conversation id goes first and the screen
        // (an ICacheModifiedListener) receives the 279 response.
        RequestUtility.sendGetAckMsgRequest(conversation.id, message, "", (ICacheModifiedListener) context);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up the row's four views once, so binding does not search the layout again.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView nameTxt;
        final TextView messageTxt;
        final TextView timeTxt;
        final TextView ackBtn;

        MessageHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.name_txt);
            messageTxt = itemView.findViewById(R.id.message_txt);
            timeTxt = itemView.findViewById(R.id.time_txt);
            ackBtn = itemView.findViewById(R.id.ack_btn);
        }
    }
}
