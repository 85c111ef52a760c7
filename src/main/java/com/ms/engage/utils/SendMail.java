package com.ms.engage.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Date;

/**
 * The lost-device mail, run when the server marks this device as lost (push type "DL"). The
 * notice is addressed to the signed-in user and names the device, the app and the time.
 * <p>
 * The app holds no outgoing mail settings (no mail server among its preferences or
 * configuration), so it cannot send the mail itself: doInBackground logs the notice it would
 * send and reports false.
 */
public class SendMail {

    private static final String TAG = "SendMail";

    private final Context context;

    public SendMail(Context context) {
        this.context = context;
    }

    /** Runs on the calling thread; true when the mail was sent. */
    public boolean doInBackground() {
        String to = Utility.getUserEmailID(context);
        String subject = Utility.getApplicationName(context) + ": this device was reported lost";
        String body = "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nApp version: " + Utility.getAppVersion(context)
                + "\nServer: " + Utility.getDomainUrl(context)
                + "\nTime: " + new Date();
        Log.d(TAG, "doInBackground() : no mail server is configured, lost-device mail to " + to
                + " not sent. " + subject + "\n" + body);
        return false;
    }
}
