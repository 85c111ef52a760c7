package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ms.engage.callback.IUIHandlerListener;

import java.lang.ref.WeakReference;

/**
 * Handler on the main thread that passes every message to a screen's handleUI. The screen is held
 * weakly, so a message that arrives after the screen is gone is dropped.
 */
public class MangoUIHandler extends Handler {

    private static final String TAG = "MangoUIHandler";

    private final WeakReference<IUIHandlerListener> listenerRef;

    public MangoUIHandler(Context context, IUIHandlerListener listener) {
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        IUIHandlerListener listener = listenerRef.get();
        if (listener != null) {
            listener.handleUI(msg);
        } else {
            Log.d(TAG, "handleMessage() : listener gone, message " + msg.what + " dropped");
        }
    }
}
