/*
 * Reports whether a Wi-Fi or mobile network is connected, and keeps each answer in static flags
 * that later calls and isWifiEnable read.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkInfoUtility {

	private static boolean wifiEnabled;
	private static boolean mobileEnabled;
	/**
	 * Checks for the Availability of Network.
	 */
	public static boolean isNetWorkAvailableNow(Context context) {

		// A null context returns false without touching the flags.
		if (context!=null) {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// If no ConnectivityManager is returned, the flags keep their values from the previous
			// call and still decide the result.
			if (connMgr!=null) {
				final NetworkInfo networkInfo1 = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				setIsWifiEnable((networkInfo1==null)?false:networkInfo1.isConnected());	

				final NetworkInfo networkInfo2 = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				mobileEnabled = (networkInfo2==null)?false:networkInfo2.isConnected();			
			}

			if (isWifiEnable() || mobileEnabled) {
				Log.d("NetWorkInfoUtility","isNetWorkAvailableNow 1 :  ");
				return true;
			}
		}	
		return false;
	}

	public static boolean isWifiEnable() {
		return wifiEnabled;
	}

	public static void setIsWifiEnable(boolean isWifiEnable) {
		NetWorkInfoUtility.wifiEnabled = isWifiEnable;
	}

}
