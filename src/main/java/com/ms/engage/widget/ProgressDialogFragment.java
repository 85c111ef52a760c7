/*
 * DialogFragment that shows a spinner beside a message. newInstance stores the message and both
 * cancel flags in the arguments bundle. onCreateDialog rebuilds the layout from that bundle each
 * time, so a fragment the system recreates after a configuration change shows the same dialog. The
 * layout is built in code rather than inflated.
 */
package com.ms.engage.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A progress dialog kept in a fragment, so it survives the screen being recreated: a spinner and a message. */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Settings go into arguments, not fields, because the fragment manager restores arguments when
     * it recreates the fragment.
     */
    public static ProgressDialogFragment newInstance(String message, boolean canceledOnTouchOutside, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments the dialog shows an empty message, is not cancelable and is not
        // canceled by an outside touch.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int padding = Math.round(20 * requireContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(requireContext()));
        TextView messageView = new TextView(requireContext());
        messageView.setText(args.getString(ARG_MESSAGE, ""));
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, false);
        // Set on the fragment rather than the dialog, because DialogFragment applies its own
        // cancelable flag to the dialog it shows.
        setCancelable(cancelable);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(layout).create();
        // Outside-touch cancelling has no fragment-level setting, so it goes on the dialog itself.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, false));
        return dialog;
    }
}
