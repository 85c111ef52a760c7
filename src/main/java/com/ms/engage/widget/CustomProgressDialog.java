package com.ms.engage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A borderless, non-cancellable progress dialog showing the given layout (a spinner, and for
 * multi-item sends a count). {@link #setProgress(String, String)} writes "current/total" into the
 * layout's first text view.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** Shows which item of how many is being processed, e.g. "2/5". */
    public void setProgress(String current, String total) {
        Window window = getWindow();
        TextView textView = window != null ? findFirstTextView(window.getDecorView()) : null;
        if (textView != null) {
            textView.setText(current + "/" + total);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
