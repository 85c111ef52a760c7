/*
 * Wraps one unit of queued work, either a Transaction with an optional extra object or an MModel,
 * along with a status, an interrupt flag and an id. status starts as WAITING and may take the
 * other state constants. toString describes the transaction when there is one, and otherwise the
 * model.
 */
package com.ms.engage.model;

import ms.imfusion.model.MModel;

public class ThreadModel {
    MModel mModel;
    Transaction transaction;

    public Object object;
    public int status = WAITING;
    public boolean isInterrupted = false;
    /**
     * Each new instance takes the shared counter's current value and then raises it, so the first
     * instance gets id 0 and the next gets 1.
     */
    public int id = autoIncreament++;

    public static int autoIncreament = 0;

    public static final int WAITING = -1;
    public static final int PICKED_UP = 0;
    public static final int PROCESSING = 1;
    public static final int SUCCESS = 2;
    public static final int FAILURE = 3;
    public static final int CANCEL = 4;

    public static final int ROR_PRIORITY = 1;
    public static final int UPLOAD_PRIORITY = 2;
    public static final int DOWNLOAD_PRIORITY = 3;


    public ThreadModel(Transaction transaction) {
        this.transaction = transaction;
        this.mModel = null;
    }

    public ThreadModel(Transaction transaction, Object object){
        this.transaction = transaction;
        this.mModel = null;
        this.object = object;
    }

    public ThreadModel(MModel mModel) {
        this.transaction = null;
        this.mModel = mModel;
    }

    public MModel getMModel() {
        return mModel;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setThreadModel(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        if (transaction != null) {
            return transaction.toString();
        } else {
            return mModel.toString();
        }
    }
}
