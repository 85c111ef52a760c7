package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

/**
 * Will be notified when the transaction queue status changes
 * 
 *
 */
public interface ITransactionQCallback
{
    // notification of transaction add
    void transactionAdded(Transaction inTransaction);

    // notification of transaction modification
    void transactionModified(Transaction inTransaction);

    // notification of transaction removal
    void transactionRemoved(Transaction inTransaction);

    // notification of transaction queue cleared
    void transactionQCleared();
}
