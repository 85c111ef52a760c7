package app.util.log.text;

import android.util.Log;

public class DebugLog {

    /** Logs the message followed by the value at debug level under tag. */
    public static void d(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }
}
