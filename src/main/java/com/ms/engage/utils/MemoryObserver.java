package com.ms.engage.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.EngageApp;

import java.util.TimerTask;

/**
 * TimerTask that samples free heap and reacts once it falls under 1 MiB.
 */
public class MemoryObserver extends TimerTask implements ILowMemoryListener{
	
	private Handler handler; 
	/**
	 * This callback method is called when the device is running very low on memory. This is a signal
	 * for ongoing services to release non-essential resources.
	 */
	@Override
	public void onLowMemory() {
		
		// Posts to the main thread's looper, so the calling thread is not blocked and a later run()
		// on that thread returns normally.
		handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Utility.showLowMemDialog(EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null);
			}
		});
	}

	@Override
	public void run() {
		
		Log.v("MemoryObserver", "run() - begin");
		// freeMemory() reports only the unused part of the heap already allocated, not all that
		// may still be allocated.
		Cache.memAvailable =  Runtime.getRuntime().freeMemory();
		
	
			
		// 1048576 bytes is 1 MiB.
		if(Cache.memAvailable < 1048576) {
			onLowMemory();
			
		} else {
			Log.d("MemoryObserver", "run() - Cache.memAvailable " + Cache.memAvailable);
		}		
		Log.v("MemoryObserver","run() - end");		
	}
}
