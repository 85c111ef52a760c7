/*
 * A single no-argument callback that signals an asynchronous task has completed.
 */
package com.ms.engage.callback;

public interface IAsyncTaskOnCompletionListener 
{
	void asyncTaskOnCompleted();

}
