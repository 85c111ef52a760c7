/*
 * A transaction for a file download that adds a download listener and an array of boolean request
 * options, stored as given, to the base request type, parameters and object.
 */
package com.ms.engage.model;

import com.ms.engage.callback.IFileDownloadListener;

public class DownloadTransaction extends Transaction {
	public IFileDownloadListener fileDownloadListener;
	public boolean[] requestBooleanParam;
	public DownloadTransaction(int requestType,String[] requestParams,IFileDownloadListener listener,Object requestObj,boolean[] requestBooleanParam) {
		super(requestType, requestParams,requestObj);
		fileDownloadListener=listener;
		this.requestBooleanParam=requestBooleanParam;
	}
}
