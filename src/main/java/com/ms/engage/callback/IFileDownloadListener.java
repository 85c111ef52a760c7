/*
 * Download callbacks: started, success, failure with a message, cancel, file opened, and file
 * handled with its path.
 */
package com.ms.engage.callback;

public interface IFileDownloadListener 
{
	void OnDownloadSuccess();
	
	void OnDownloadFailure(String message);

	void OnDownloadCancel();

    void onDownloadStarted(Object clickedView, Object UserObject);

    void onFileOpened();

    void onFileHandled(Object clickedView, String filePath);

}
