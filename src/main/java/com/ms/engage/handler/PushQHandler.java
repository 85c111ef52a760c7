/*
 * Keeps one static, process-wide queue of outgoing Transaction objects, each normally carrying an
 * EngageMMessage in extraInfo, and lets other code add, find, update and remove them. init()
 * creates the queue and registers the callback that hears of additions and of removals made by
 * remove() and removeObj(). addAll() and getAllTransactions() create the queue lazily, and every
 * other method expects it to exist already. Lookups walk the queue in index order, acknowledgement
 * updates change the queued messages in place, and clearing also resets static fields of
 * PushQProcessor.
 */
package com.ms.engage.handler;

import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.PushQ;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.PushQProcessor;

import java.util.Vector;

public class PushQHandler
{
    /**
     * Shared by all static methods; stays null until init(), addAll() or getAllTransactions()
     * assigns it.
     */
    private static PushQ queue;
    
    private static ITransactionQCallback callback = null;
    
    //add transaction to Q
    public static void add(Transaction t) {
        Log.d("PushQHandler", "add() : BEGIN");
        // The cast requires extraInfo, when set, to be an EngageMMessage; it is read here only for
        // the log line.
        if (t.extraInfo != null)
        {
            Log.d("PushQHandler", "add() : " + ((EngageMMessage) t.extraInfo ).id);
        }

        queue.add(t);
        if (callback != null)
            callback.transactionAdded(t);
        Log.d("PushQHandler", "add() : END");
    }

    //add transaction to Q
    public static void addAll(Vector<Transaction> _queue) {
        // Lazy creation lets a saved list be restored before init(); a later init() replaces the
        // queue and drops what was added here.
        if (queue == null)
            queue = new PushQ();
        queue.addAll(_queue);
    }
    //Initialize queue
    public static void init(ITransactionQCallback callback) {
        // Replaces any existing queue, so transactions queued before this call are discarded.
        queue = new PushQ();
        PushQHandler.callback = callback;
    }

    //remove transaction from Q
    public static void remove() {
        Log.d("PushQHandler", "remove() : BEGIN");

        Transaction t =  queue.remove();
        if (callback != null)
            callback.transactionRemoved(t);
        Log.d("PushQHandler", "remove() : END");
    }
    //remove transaction from Q
    public static void removeObj(Transaction t) {
        Log.d("PushQHandler", "removeObj() : BEGIN");
        boolean bRemoved = queue.remove(t);
        // The callback is told only when PushQ reports an actual removal, so removing an absent
        // transaction is silent.
        if (callback != null && bRemoved)
            callback.transactionRemoved(t);
        Log.d("PushQHandler", "removeObj() : END");
    }

    public static void removeWithTransactionId(long transactionId) {
        Log.d("PushQHandler", "removeWithTransactionId() : BEGIN");


        // Only the first transaction with a matching id is removed, and Cache.queueNotifier is
        // told only when that removal empties the queue.
        for (int i=0; i < queue.size(); i++) {
            Transaction t = queue.elementAt(i);
            if (t != null && t.id == transactionId) {
                queue.remove(t);
                if (queue.size() == 0) {
                    if (Cache.queueNotifier != null)
                        Cache.queueNotifier.NotifyCount();
                }
                Log.d("PushQHandler", "removeWithTransactionId() : removing t.id " + t.id);
                return;
            }
        }
        Log.d("PushQHandler", "removeWithTransactionId() : END");

    }

    public static void removeWithMessageId(String msgId, String newId) {
        Log.d("PushQHandler", "removeWithMessageId() : BEGIN");

        for (int i=0; i < queue.size(); i++) {
            Transaction t = queue.elementAt(i);

            if (t != null) {
                EngageMMessage msg = (EngageMMessage) t.extraInfo;
                // A match is case-insensitive equality with msgId or, when given, newId; a message
                // with id "ABC" matches msgId "abc", and a null msgId matches nothing through the
                // first test.
                if (msg != null && msg.id != null &&                             (msg.id.equalsIgnoreCase(msgId) || (newId != null && msg.id.equalsIgnoreCase(newId)))) {

                        queue.remove(t);
                        if (queue.size() == 0) {
                            if (Cache.queueNotifier != null)
                                Cache.queueNotifier.NotifyCount();
                        }
                    // Stops after the first match, so later entries with the same id stay queued.
                    return;
                }
            }
        }
        Log.d("PushQHandler", "removeWithMessageId() : END");
    }


    //reset the processor state; the queue itself is left as it is
    public static void clearAlltransactionsButFirst() {
        Log.d("PushQHandler", "clearAlltransactionsButFirst() - BEGIN");

        PushQProcessor.currentTransaction = null;
        PushQProcessor.isThreadRunning = false;
        PushQProcessor.workerActive = false;

        Log.d("PushQHandler", "clearAlltransactionsButFirst() - END");
    }
    
    public static void clearAllTransactions() {
        Log.d("PushQHandler", "clearAllTransactions() ::START ");
        // The null check lets this run before init(); the processor fields are reset either way.
        if (queue != null) clearQ();
        PushQProcessor.currentTransaction = null;
        PushQProcessor.isThreadRunning = false;
        PushQProcessor.workerActive = false;

        Log.d("PushQHandler", "clearAllTransactions() ::END ");
    }
    
    //clear transactions Q
    public static void clearQ() {
        queue.clear();
    }

    //get a transaction from Q
    public static Transaction getNextTransaction() {
        return queue.peek();
    }
    
    //get a transaction from Q
    public static Transaction getTransactionAt(int index) {
        return queue.elementAt(index);
    }
    
    //get the transaction list from Q
    public static Transaction[] getAllTransactions() {
        if (queue == null)
            queue = new PushQ();
        return queue.toArray(null);
    }
    
     //get queue size
    public static int qSize() {
        return queue.size();
    }

    /**
     * Finds the first queued message whose id equals messageId or timestamp, ignoring case, stamps
     * the new status and updatedAt in epoch seconds, and returns its transaction, or null when
     * none matches.
     */
    public static Transaction updateAckTranscationWithMessageId(String messageId, int ackStatus, String timestamp) {
        Log.d("PushQHandler", "updateAckTranscationWithMessageId(): queue size : " + queue.size());
        for (int i=0; i<queue.size(); i++) {
            Transaction trans = queue.elementAt(i);
            if (trans != null) {
                EngageMMessage msg = ((EngageMMessage) trans.extraInfo);
                if (msg != null) {
                    if (msg.id.equalsIgnoreCase(messageId) || msg.id.equalsIgnoreCase(timestamp)) {
                        msg.ackStatus = ackStatus;
                        long now = System.currentTimeMillis() / 1000;
                        msg.updatedAt = now + "";

                        // Status 2 moves the message onto timestamp as its id and parses it as
                        // dateTime; for timestamp "12345" both become 12345, and a non-numeric
                        // timestamp throws NumberFormatException.
                        if (ackStatus == 2) {
                            msg.id = timestamp;
                            msg.dateTime = Long.parseLong(timestamp + "");
                        }
                        return trans;
                    }
                }
            }
        }
        return null;
    }

    public static Transaction updateAckTranscationsWithConversationId(String conversationId, int ackstatus) {

        Log.d("PushQHandler", "updateAckTranscationsWithConversationId(): " + queue.size());

        Vector<String> listExternal = new Vector<>();
        // Iterating a snapshot array keeps the loop stable while removeWithMessageId() below takes
        // entries out of the live queue.
        Object[] myArray = queue.toArray();

        for (int i=0; i < myArray.length; i++) {
            Transaction trans = (Transaction) myArray[i];
            if (trans != null) {
                EngageMMessage msg = ((EngageMMessage) trans.extraInfo);
                if (msg != null) {
                    Log.d("PushQHandler", "updateAckTranscationsWithConversationId():  msg.id " + msg.id);
                    if (msg.conv.id.equalsIgnoreCase(conversationId)) {
                        Log.d("PushQHandler", "updateAckTranscationsWithConversationId(): msg.ackStatus " + ackstatus);

                        msg.ackStatus = ackstatus;
                        long now = System.currentTimeMillis() / 1000;
                        msg.updatedAt = now + "";
                        // Statuses 1 and 3 always remove the message; status 2 removes it only in
                        // group conversations, so a one-to-one message with status 2 stays queued
                        // with its new status.
                        if (ackstatus == 1 || ackstatus == 3 ||
                                (ackstatus == 2  && ((EngageMMessage) trans.extraInfo).conv.isGroup)) {
                            removeWithMessageId(msg.id, null);
                        }
                    }
                }
            }
        }

        // Runs even when no queued message belonged to the conversation; the method always returns
        // null.
        MAConversationCache.getInstance().markAllAsRead(conversationId);
        return null;

    }

    public static void processQ() {
    }

    /**
     * Always returns false without looking at t.
     */
    public static boolean transactionFailed(Transaction t) {
        return false;
    }

}
