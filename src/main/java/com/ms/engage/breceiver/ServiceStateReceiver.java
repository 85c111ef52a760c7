/*
 * Reads the boolean "state" extra from the broadcast and calls Utility.refresh only when that
 * extra is true.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ms.engage.utils.Utility;

public class ServiceStateReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("","intent " + intent);
		// A null intent or a null extras bundle ends the method without a refresh.
		if (intent != null)
		{
			Bundle b = intent.getExtras();
			Log.d("","intent.getExtras() " + b);
			if (b != null)
			{
				Log.d("","b.keySet() " + b.keySet());
				// Bundle.getBoolean returns false for a missing key, so an intent without "state"
				// does not trigger a refresh.
				boolean state=b.getBoolean("state");
				Log.d("","b.keySet() " + state);
				if (state)
				{
					Utility.refresh(context, null, null, null);
				}
			}
		}
	}

}
