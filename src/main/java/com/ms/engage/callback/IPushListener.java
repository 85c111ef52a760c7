/*
 * Push callbacks in three forms: a raw details HashMap, a Transaction, or a raw instant-message
 * string.
 */
package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

import java.util.HashMap;

public interface IPushListener
{
    void gotPush(HashMap pushDetailHashMap);

    void gotPush(Transaction transaction);

    void gotRawIM(String transaction);

}
