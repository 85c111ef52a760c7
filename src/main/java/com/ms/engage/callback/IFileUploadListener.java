/*
 * Upload callbacks: started, success with a result object, failure with a message, cancel, and
 * file handled.
 */
package com.ms.engage.callback;

public interface IFileUploadListener 
{
	void OnUploadSuccess(Object Object);
	
	void OnUploadFailure(String message);

	void OnUploadCancel();

    void OnUploadStarted(Object object, Object object2);

    void onUploadFileHandled(Object object1, Object object2);



}
