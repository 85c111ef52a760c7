/*
 * Timer task that, each time it fires, logs a debug line and delegates to UiUtility.clearData.
 */
package com.ms.engage.tasks;

import android.util.Log;

import com.ms.engage.utils.UiUtility;

import java.util.TimerTask;

public class ClearDataTask extends TimerTask {
	@Override
	public void run() {
		Log.d("ClearDataTask", "ClearDataTask--- run ");
		UiUtility.clearData();
	}
}
