/*
 * A Transaction built from a request type, header and object that also carries a file upload
 * listener, which its setter can replace later.
 */
package com.ms.engage.model;

import com.ms.engage.callback.IFileUploadListener;

public class UploadTransaction extends Transaction {
    public IFileUploadListener fileUploadListener;

    public UploadTransaction(int requestType, String[] header, IFileUploadListener listener, Object object) {
        super(requestType, header, object);
        this.fileUploadListener=listener;
    }

    public void setFileUploadListener(IFileUploadListener listener){
        this.fileUploadListener=listener;
    }
}
