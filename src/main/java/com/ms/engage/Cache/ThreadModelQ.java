package com.ms.engage.Cache;

import app.text.CommonHelpers;

import android.util.Log;

import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

/**
 * Queue of ThreadModels backed by a Vector.
 */
public class ThreadModelQ implements Queue<ThreadModel> {
    /**
     * Shared monitor for callers that need several queue operations to act as one step; no method
     * of this class takes it.
     */
    public final Object modelLock = new Object();
    /**
     * This queue holds all queued ThreadModels
     */
    public Vector<ThreadModel> queue;
    /**
     * Stored only by callers; nothing in this class reads or writes it.
     */
    public ThreadModel latestPickedUpModel;

    /**
     * create new queue
     *
     */
    public ThreadModelQ() {
        queue = new Vector<>();
    }

    /**
     *
     * @param index index at which model to inserted
     * @param model model to be inserted into queue
     * @return returns true if successfully inserted in queue
     */
    public boolean add(int index, ThreadModel model) {

        // A null model is refused and false returned instead of inserting; the index must lie in
        // 0..size() or the Vector throws.
        if (model != null) {

            queue.add(index, model);
            return true;
        }
        return false;
    }

    @Override
    public boolean add(ThreadModel threadModel) {
        // Nulls never enter the queue, so loops that read queue.get(i).id need no null check.
        if (threadModel != null) {
            queue.add(threadModel);
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends ThreadModel> collection) {
        // A null collection returns false; a non-empty collection's null elements are still added,
        // unlike add().
        if (collection != null) {
            queue.addAll(collection);
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    /**
     * Clears all Transactions
     */
    public void clearAllTransactions() {
        Log.d("ThreadModelQ", "clearAllTransaction() - BEGIN");
        queue.clear();
        Log.d("ThreadModelQ", "clearAllTransaction() - END");
    }

    /**
     * Clears all transaction except first one
     */
    public void clearAllTransactionsButFirst() {
        Log.d("ThreadModelQ", "clearAlltransactionsButFirst() - BEGIN");

        // Removes from the tail so the head entry keeps index 0; an empty or single-entry queue is
        // left as is.
        while (queue.size() > 1) {
            queue.remove(queue.size() - 1);
        }
        Log.d("ThreadModelQ", "clearAlltransactionsButFirst() - END");
    }


    /**
     * Matches on id alone, not on the model object, so a different instance with the same id
     * counts as present. A non-ThreadModel argument throws ClassCastException.
     */
    @Override
    public boolean contains(Object o) {
        if (o != null) {
            int len = queue.size();
            ThreadModel model = (ThreadModel) o;
            for (int i = 0; i < len; i++) {
                // Compares with ==, so this is value equality only if id is a primitive.
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public boolean containsAll(Collection<?> collection) {
        return false;
    }

    /**
     * return true if an attachment with the same name and url is already queued
     *
     * @param attachmentTransaction attachment to look for
     * @return return true if an attachment with the same name and url is already queued
     */
    public boolean containsAttachment(Object attachmentTransaction) {
        // Argument must be an Attachment or the cast throws; an entry whose transaction extraInfo
        // is not a CustomGalleryItem is skipped.
        if (attachmentTransaction != null) {
            int len = queue.size();
            Attachment at = (Attachment) attachmentTransaction;
            for (int i = 0; i < len; i++) {

                if (queue.get(i).getTransaction().extraInfo != null && queue.get(i).getTransaction().extraInfo instanceof CustomGalleryItem) {
                    Attachment attachmemt = ((CustomGalleryItem) queue.get(i).getTransaction().extraInfo).attachmemt;
                    // at.name and at.url must be non-null, or equals throws.
                    if (at.name.equals(attachmemt.name) && at.url.equals(attachmemt.url)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * return true if ThreadModel is already existing in queue
     * @param o ThreadModel to be checked
     * @return returns true if already exist in queue
     */
    public boolean containsModel(Object o) {
        // Same id match as contains(), kept as a separate entry point.
        if (o != null) {
            int len = queue.size();
            ThreadModel model = (ThreadModel) o;
            for (int i = 0; i < len; i++) {
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ThreadModel element() {
        return null;
    }

    /**
     * return element at position from the queue
     * @param at position at which ThreadModel to be return
     * @return ThreadModel at a position
     */
    public ThreadModel get(int at) {
        // queue is assigned in the constructor, so the null branch is reached only if a caller
        // nulls the public field; an out-of-range index still throws.
        if (queue != null) {
            return queue.get(at);
        }
        return null;
    }

    public ThreadModel getFirstChatModel() {
        // Returns the head without removing it, or null when the queue is empty.
        if (null != queue && !queue.isEmpty() && queue.get(0) != null) {
            return queue.get(0);
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns the first model whose status is WAITING, scanning from the head, or null if none has it.
     */
    public ThreadModel isSomethingInQueue() {
        for (ThreadModel mode : queue) {
            // Builds a string that is then discarded.
            CommonHelpers.appendValues(CommonHelpers.builderOf("queued data model: ").append(mode.toString()).append(" , thread status: "), mode.status, "");
            if (mode.status == ThreadModel.WAITING) {
                Log.d("", CommonHelpers.builderOf("return model: ").append(mode.toString()).toString());
                return mode;
            }
        }
        return null;
    }

    @Override
    public Iterator<ThreadModel> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean offer(ThreadModel threadModel) {
        return false;
    }

    @Override
    public ThreadModel peek() {
        // Head without removal; null on empty instead of throwing.
        if (queue.size() > 0) {
            return queue.elementAt(0);
        }
        return null;
    }

    @Override
    public ThreadModel poll() {
        return null;
    }

    @Override
    public ThreadModel remove() {
        // Removes the head, returning null on empty instead of throwing NoSuchElementException.
        if (queue.size() > 0) {
            return queue.remove(0);
        }
        return null;
    }

    @Override
    public boolean remove(Object o) {
        if (o != null) {
            int len = queue.size();
            ThreadModel model = (ThreadModel) o;
            for (int i = 0; i < len; i++) {
                // Removes only the first entry with a matching id; later duplicates stay.
                if (model.id == queue.get(i).id) {
                    queue.remove(i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public boolean removeAll(Collection<?> collection) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return false;
    }

    /**
     * @return Returns the size of the queue.
     */
    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] tArray) {
        // Ignores tArray and always builds a Transaction array, so a caller's T must be compatible
        // with Transaction.
        return (T[]) queue.toArray(new Transaction[0]);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
