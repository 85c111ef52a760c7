/*
 * Refreshes an activity's options menu, and does nothing for a null activity.
 */
package com.ms.engage.utils;

import android.app.Activity;

public class GreaterThanElevenHelper {
    public static void invalidateOptionsMenu(Activity activity) {
        if (activity != null)
            activity.invalidateOptionsMenu();
    }
}
