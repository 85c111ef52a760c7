package com.ms.engage.utils;

/**
 * Implemented by classes that must drop non-essential resources when memory runs low.
 */
public interface ILowMemoryListener {
	
	/**
	 * This callback method is called when the device is running very low on memory. This is a signal
	 * for ongoing services to release non-essential resources.
	 */
	
	public void onLowMemory();

}
