package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The note screen's web view (the note editor page); it scrolls with its collapsing header like
 * {@link NestedWebView}.
 */
public class NestedWebViewForNote extends NestedWebView {

    public NestedWebViewForNote(Context context) {
        super(context);
    }

    public NestedWebViewForNote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebViewForNote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
