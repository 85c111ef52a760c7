package com.ms.engage.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's short message toast. Callers fire and forget: the toast is built and shown at once,
 * and a call made off the main thread is posted to it, since a Toast may only be shown from a
 * looper thread.
 */
public class MAToast {

    private static final String TAG = "MAToast";

    private MAToast() {
    }

    /**
     * Shows text for the given duration ({@link Toast#LENGTH_SHORT} / {@link Toast#LENGTH_LONG};
     * callers also pass the raw values 0 and 1). Nothing is shown for a null context (a screen
     * already gone) or empty text.
     */
    public static void makeText(final Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            Log.d(TAG, "makeText: nothing to show");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, text, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(context, text, duration));
        }
    }

    /** Shows a string resource; see {@link #makeText(Context, CharSequence, int)}. */
    public static void makeText(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        makeText(context, context.getString(resId), duration);
    }

    private static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
