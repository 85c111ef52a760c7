/*
 * Queues pending Transaction objects in one static Vector shared by all instances, with first-in
 * first-out reads from the head. Most reads and removals lock Cache.colleaguesLock, and contains
 * and remove(Object) match entries by their id field.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.comm.MTransaction;

public class PushQ {

	private static Vector<Transaction> transactions;

	/**
	 * Each construction replaces the shared Vector, so anything queued through an earlier instance
	 * is no longer reachable.
	 */
	public PushQ() {
		transactions = new Vector<>();
	}

	/**
	 * Null is rejected with false rather than queued.
	 */
	public boolean add(Transaction object) {
		if (object != null) {
			transactions.add(object);
			return true;
		}
		return false;
	}

	public boolean addAll(Collection<? extends Transaction> arg0) {
		if (arg0 != null) {
			transactions.addAll(arg0);
			return true;
		}
		return false;
	}

	public void clear() {
		synchronized (Cache.colleaguesLock) {
			transactions.clear();
		}
	}

	/**
	 * Scans under the lock and returns true at the first entry whose id equals the given
	 * transaction's id.
	 */
	public boolean contains(Object transactionObject) {
		if (transactionObject != null) {
			MTransaction transaction = (Transaction) transactionObject;
			synchronized (Cache.colleaguesLock) {
				int size = transactions.size();
				for (int i = 0; i < size; i++)
					if (transaction.id == transactions.get(i).id)
						return true;
			}
		}
		return false;
	}

	public boolean containsAll(Collection<?> arg0) {
		return false;
	}

	public Transaction element() {
		return null;
	}

	/**
	 * Out-of-range indexes give null rather than an exception.
	 */
	public Transaction elementAt(int index) {
		synchronized (Cache.colleaguesLock) {
			if (index >= 0 && index < transactions.size())
				return transactions.get(index);
			else
				return null;
		}
	}

	public boolean isEmpty() {
		return transactions.isEmpty();
	}

	public Iterator<Transaction> iterator() {
		return null;
	}

	public boolean offer(Transaction object) {
		return false;
	}

	public Transaction peek() {
		synchronized (Cache.colleaguesLock) {
			if (transactions.size() > 0) {
				return transactions.elementAt(0);
			} else {
				return null;
			}
		}
	}

	public Transaction poll() {
		return null;
	}

	/**
	 * Removes and returns the oldest transaction, or null when the queue is empty.
	 */
	public Transaction remove() {
		synchronized (Cache.colleaguesLock) {
			if (transactions.size() > 0) {
				return transactions.remove(0);
			}
		}
		return null;
	}

	/**
	 * Removes only the first entry with a matching id and reports whether one was found.
	 */
	public boolean remove(Object object) {
		if (object != null) {
			MTransaction transaction = (Transaction) object;
			synchronized (Cache.colleaguesLock) {
				for (int i = 0; i < transactions.size(); i++) {
					if (transaction.id == transactions.get(i).id) {
						transactions.remove(i);
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean removeAll(Collection<?> arg0) {
		return false;
	}

	public boolean retainAll(Collection<?> arg0) {
		return false;
	}

	public int size() {
		return transactions.size();
	}

	public Object[] toArray() {
		return transactions.toArray();
	}

	public <T> T[] toArray(T[] arg0) {
		return (T[]) transactions.toArray(new Transaction[0]);
	}
}
