/*
 * On every broadcast it logs network availability, then calls Utility.refresh with the context and
 * three null arguments.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.utils.Utility;

public class ScreenOffReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive ( Context context, Intent intent )
    {
        Log.d("ScreenOffReceiver","onReceive(): BEGIN");
        // Availability is only logged here; the refresh below runs whether or not a network
        // exists.
        Log.d("ScreenOffReceiver","onReceive(): is network available " + Utility.isNetworkAvailable(context));
        Utility.refresh(context, null, null, null);
        Log.d("ScreenOffReceiver","onReceive(): END");
    }
}
