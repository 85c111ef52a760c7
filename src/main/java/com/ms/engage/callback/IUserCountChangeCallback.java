package com.ms.engage.callback;

/**
 * Notifies when user count has changed
 * 
 *
 */
public interface IUserCountChangeCallback 
{
	/**
	 * Called when the user count changes.
	 */
	void userCountChange();
}
