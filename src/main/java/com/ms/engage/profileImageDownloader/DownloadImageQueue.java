/*
 * Wraps a Vector of Downloadable requests behind the Queue interface so ImageProcessor can use it
 * as a first-in, first-out list of pending image downloads. Requests are appended with add, the
 * head is read with peek and taken off with remove(), and the other Collection calls pass through
 * to the Vector. The Vector synchronizes each single call, and ImageProcessor also holds its own
 * lock around its peek and remove() calls, so that checking the head and moving past it happen
 * together.
 */
package com.ms.engage.profileImageDownloader;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class DownloadImageQueue implements Queue
{
     Vector<Downloadable> queue;
     
     public DownloadImageQueue() 
     {
          queue = new Vector<Downloadable>();
     }

    @Override
    public boolean add(Object taskToQueue)
    {
        // The cast means a non-Downloadable argument throws ClassCastException instead of being
        // stored.
        return queue.add((Downloadable)taskToQueue);
        
    }

    @Override
    public boolean addAll(Collection taskToQueue)
    {
        return queue.addAll(taskToQueue);
    }

    @Override
    public void clear() 
    {
        queue.clear();
    }

    @Override
    public boolean contains(Object taskToQueue)
    {
        return queue.contains(taskToQueue);
    }

    @Override
    public boolean containsAll(Collection arg0)
    {
        return queue.containsAll(arg0);
    }

    @Override
    public Object element() 
    {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return null;
    }

    @Override
    public boolean offer(Object arg0) {
        return false;
    }

    @Override
    public Object peek() 
    {
        // An empty queue gives null instead of throwing, which is how the worker loop in
        // ImageProcessor knows there is no more work.
        if(queue==null || queue.size() <=0)
            return null;
        else
            return queue.get(0);
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public Object remove() 
    {
        // The head is index 0 because add appends at the end; an empty queue gives null instead of
        // NoSuchElementException.
        if(queue==null || queue.size() <=0)
            return null;
        else
            return queue.remove(0);
    }

    @Override
    public boolean remove(Object taskToQueue) {
        // Downloadable does not override equals, so this removes a request only when it is the
        // same object.
        return queue.remove(taskToQueue);
    }

    @Override
    public boolean removeAll(Collection arg0) 
    {
        return queue.removeAll(arg0);
    }

    @Override
    public boolean retainAll(Collection arg0)
    {
        return false;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray()
    {
        return queue.toArray();
    }

    @Override
    public Object[] toArray(Object[] taskToQueue)
    {
        return queue.toArray(taskToQueue);
    }

}
