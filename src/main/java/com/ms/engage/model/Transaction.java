/*
 * Extends MTransaction with a push listener and a readable toString. The constructors pass their
 * arguments on to MTransaction, and those without a priority argument pass 1. The push variant
 * passes a null HTTP listener and keeps the push listener in this class.
 */
package com.ms.engage.model;

import app.text.CommonHelpers;

import com.ms.engage.callback.IPushListener;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

public class Transaction extends MTransaction {

    public IPushListener pushListener;

    /**
     * The cache listener is set on the inherited field after super returns, instead of being
     * passed to the constructor.
     */
    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam, IHttpTransactionListener listener, ICacheModifiedListener cacheListener, Object object) {
        super(apiType, method, url, cookie, requestType, requestParam, listener, object, 1);
        this.cacheModifiedListener = cacheListener;
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam, IHttpTransactionListener listener, ICacheModifiedListener cacheListener, Object object, int priority) {
        super(apiType, method, url, cookie, requestType, requestParam, listener, cacheListener, object, priority);
    }

    public Transaction(int requestType, String[] header, Object object) {
        super(requestType, header, object);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam, IHttpTransactionListener listener, Object object) {
        super(apiType, method, url, cookie, requestType, requestParam, listener, object, 1);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam, IHttpTransactionListener listener, Object object, int priority) {
        super(apiType, method, url, cookie, requestType, requestParam, listener, object, priority);
    }

    public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam, IPushListener listener, Object object) {
        super(apiType, method, url, cookie, requestType, requestParam, null, object, 1);
        this.pushListener = listener;
    }

    /**
     * Starts from extraInfo's text when it is set, otherwise from "trans--" and this object's hash
     * code, then appends the request type and both listeners. With no extra info, request type 2
     * and no listeners, the result reads like "trans--12345 , requestType:--2:
     * CacheModified--null: HttpListner--null".
     */
    @Override
    public String toString(){
        StringBuilder builder ;
        if (extraInfo != null){
            builder = new StringBuilder(extraInfo.toString());
        }
        else{
            builder = CommonHelpers.newBuilderFromString("trans--");
            builder.append(hashCode());
        }
        builder.append(" , requestType:--"   );
        builder.append(requestType     );
        builder.append(": CacheModified--");
        builder.append(cacheModifiedListener     );
        builder.append(": HttpListner--" );
        builder.append(listener     );

        return builder.toString();
    }
}
