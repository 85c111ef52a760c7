/*
 * Upload queue backed by a Vector and exposed through the Queue interface. add and addAll reject
 * null. Items leave in FIFO order through peek and remove(), which return null when empty. Lookups
 * compare models by their numeric id or their modelId string. getPickedModel and
 * isSomethingInQueue scan in insertion order for the first model whose status is PICKED_UP or
 * WAITING.
 */
package com.ms.engage.upload;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class MAUploadModelQ implements Queue<MAUploadModel> {
    public final Object modelLock = new Object();
    public Vector<MAUploadModel> queue;

    public MAUploadModelQ() {
        super();
        queue = new Vector<>();
    }

    @Override
    public boolean add(MAUploadModel model) {
        if (model != null) {
            queue.add(model);
            return true;
        } else
            return false;
    }

    @Override
    public boolean addAll(Collection<? extends MAUploadModel> models) {
        if (models != null) {
            queue.addAll(models);
            return true;
        } else
            return false;
    }
    @Override
    public MAUploadModel element() {
        return null;
    }
    @Override
    public boolean offer(MAUploadModel e) {
        return false;
    }
    @Override
    public MAUploadModel peek() {
        // Returns the head without removing it, or null when the queue is empty.
        if (queue.size() > 0)
            return queue.elementAt(0);
        else
            return null;
    }

    @Override
    public MAUploadModel poll() {
        return null;
    }

    @Override
    public MAUploadModel remove() {
        // Removes and returns the head, or null when the queue is empty, instead of throwing as
        // Queue.remove() usually does.
        if (queue.size() > 0)
            return queue.remove(0);
        else
            return null;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean contains(Object object) {
        if (object != null) {
            MAUploadModel model = (MAUploadModel) object;
            for (int i = 0, tot = queue.size(); i < tot; i++) {
                // Equality here is the numeric id assigned at construction, not object identity or
                // modelId.
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        return false;
    }

    public boolean containsModel(Object object) {
        if (object != null) {
            MAUploadModel model = (MAUploadModel) object;
            for (int i = 0, tot = queue.size(); i < tot; i++) {
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    public MAUploadModel getModelById(String modelId) {
        for (int i = 0, tot = queue.size(); i < tot; i++) {
            // modelId must be non-null, since equals is called on it; the first model with that
            // modelId is returned.
            if (modelId.equals(queue.get(i).modelId)) {
                return queue.get(i);
            }
        }
        return null;
    }

    public MAUploadModel getPickedModel() {
        for (MAUploadModel model : queue) {
            Log.d("MAUploadModelQ", "queued data model: " + model.toString() + " , thread status: " + model.status);
            // Returns the first model in insertion order whose status is PICKED_UP, or null if
            // none is.
            if(model.status == MAUploadModel.PICKED_UP){
                Log.d("MAUploadModelQ", "return model: " + model.toString());
                return model;
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public MAUploadModel isSomethingInQueue() {
        for (MAUploadModel model : queue) {
            Log.d("MAUploadModelQ", "queued data model: " + model.toString() + " , thread status: " + model.status);

            // Returns the first model still WAITING, or null when none is.
            if(model.status == MAUploadModel.WAITING){
                Log.d("MAUploadModelQ", "return model: " + model.toString());
                return model;
            }
        }
        return null;
    }

    @Override
    public Iterator<MAUploadModel> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean remove(Object object) {
        if (object != null) {
            MAUploadModel model = (MAUploadModel) object;
            for (int i = 0, tot = queue.size(); i < tot; i++) {
                if (model.id == queue.get(i).id) {
                    // Only the first model with a matching id is removed; returning at once keeps
                    // the cached size from going stale after the removal.
                    queue.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        return false;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return queue.toArray(array);
    }

    @Override
    public String toString() {
        // Uses Object's default string, so the queue's contents are not printed.
        return super.toString();
    }
}
