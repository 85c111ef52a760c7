/*
 * Receives the previous count after a delegated task list has been delivered.
 */
package com.ms.engage.callback;

public interface IGotDelegatedTasksList 
{
	 void gotTaskList(int previousCount);
}
