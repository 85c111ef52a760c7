package com.ms.engage.callback;

/**
 * Will be notified when typing time out
 * 
 *
 */
public interface ITypingTimeoutListener 
{
	/**
	 * Receives the id of the conversation whose typing indicator timed out.
	 */
	public void typingTimedOut(String sCId);
}
