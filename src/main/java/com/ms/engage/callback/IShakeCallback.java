package com.ms.engage.callback;

/**
 * Notify when shake event happen on a UI screen
 * 
 *
 */
public interface IShakeCallback 
{
	/**
	 * Called when a shake is detected on a screen.
	 */
	void onShake();
}
