package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that reports when it has been laid out, the moment its line count is known (so a
 * long answer can be clamped to a few lines with a "more" arrow).
 */
public class LineCountTextView extends AppCompatTextView {

    /** Told after each layout of the view. */
    public interface OnLayoutListener {
        void onLayouted(TextView view);
    }

    private OnLayoutListener onLayoutListener;

    public LineCountTextView(Context context) {
        super(context);
    }

    public LineCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        onLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onLayoutListener != null) {
            onLayoutListener.onLayouted(this);
        }
    }
}
