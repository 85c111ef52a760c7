package com.ms.engage.widget;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An error message in a dialog with an OK button. One instance may be shown again and again: a
 * dialog already showing only gets the new message.
 */
public class CustomErrorDialog {

    private final Context context;
    private AlertDialog dialog;

    public CustomErrorDialog(Context context) {
        this.context = context;
    }

    /** Shows message; cancelable says whether Back or a tap outside may close it. */
    public void showDialog(String message, boolean cancelable) {
        show(context, message, cancelable);
    }

    /** Shows message over the given screen. */
    public void showDialog(Activity activity, String message) {
        show(activity != null ? activity : context, message, true);
    }

    private void show(Context host, String message, boolean cancelable) {
        if (host == null || (host instanceof Activity && ((Activity) host).isFinishing())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        dialog = new AlertDialog.Builder(host)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /** The dialog last shown, or null before the first. */
    public AlertDialog getDialog() {
        return dialog;
    }
}
