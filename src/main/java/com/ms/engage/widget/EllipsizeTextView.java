package com.ms.engage.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that ends its text with an ellipsis when it runs past its maximum line count, also
 * when that count is above one (where the platform ellipsizing is unreliable).
 */
public class EllipsizeTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText = "";
    private boolean settingOwnText = false;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingOwnText) {
            fullText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        if (layout == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE || layout.getLineCount() <= maxLines) {
            return;
        }
        int end = layout.getLineEnd(maxLines - 1);
        CharSequence shown = fullText.length() >= end ? fullText.subSequence(0, end) : fullText;
        // Trimmed from the end until the text and the ellipsis fit the last allowed line.
        String trimmed = TextUtils.substring(shown, 0, shown.length()).trim();
        float lineWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int lastLineStart = layout.getLineStart(maxLines - 1);
        while (trimmed.length() > lastLineStart
                && getPaint().measureText(trimmed.substring(lastLineStart) + ELLIPSIS) > lineWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        settingOwnText = true;
        setText(trimmed + ELLIPSIS);
        settingOwnText = false;
    }
}
