/*
 * Loads saved credentials and the current user on a background thread. getInstance lazily creates
 * one shared instance. init stores the context and starts a thread that runs that shared instance,
 * so init should be called on it.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;

import java.lang.ref.SoftReference;

public class ServiceUtility implements Runnable {
	protected static ServiceUtility _instance;
	private SoftReference<Context> contextRef;

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static ServiceUtility getInstance() {
		if (_instance == null)
			_instance = new ServiceUtility();
		return _instance;
	}

	public void init(Context context) {
		Thread t = new Thread(_instance);
		// The context is stored before start(), so run() can read it from the new thread.
		contextRef= new SoftReference<Context>(context);
		t.start();
	}

	protected void loadCredentials(final SharedPreferences pref, final Context context) {
		Log.d("ServiceUtility", "loadCredentials():BEGIN");
		Utility.hasFingerPrintHardwareSupport(context);
		Utility.loadCredentials(pref, context);
		Log.d("ServiceUtility", "loadCredentials():END");
	}

	@Override
	public void run() {
		Log.d("ServiceUtility", "run():BEGIN");

		try {
			SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(contextRef.get());
			pref.getBoolean("last_logged_in", true);
			loadCredentials(pref, contextRef.get());

			// Engage.myUser is looked up in the colleague cache by felixId. If it is absent, a new
			// user is built from the id and full name, so it is non-null after these two steps.
			if(Engage.myUser==null){
				Engage.myUser= MAColleaguesCache.getInstance().getColleague(Engage.felixId);
			}
			
			if(Engage.myUser == null) {
				Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
			}

			Engage.isDemo = false;
			// An interruption during this pause ends run() early with no other effect.
			Thread.sleep(1500);
		} catch (InterruptedException ie) {
		}

		Log.d("ServiceUtility", "run():END");
	}

}
