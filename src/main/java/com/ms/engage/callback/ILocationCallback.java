package com.ms.engage.callback;

import com.ms.engage.model.EngageLocation;

/**
 * Notified about location results and location provider changes
 * 
 *
 */
public interface ILocationCallback 
{

	/**
	 * The request code tells which location request this provider change belongs to.
	 */
	public void onProviderDisabled(int requestCode);
	public void onProviderEnabled(int requestCode);
	void gotLocation(EngageLocation ownLocation, int requestCode);
	
}
