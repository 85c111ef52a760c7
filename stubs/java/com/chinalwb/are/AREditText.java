// Stand-in for com.chinalwb.are.AREditText (rich-text editor "are", not served by any registry).
// The app's mention field extends it as a MultiAutoCompleteTextView (tokenizer, drop-down), so it
// is one here. It hands selection changes and typed text to the tool items of its toolbar (which
// style the text with Android's own spans) and gives and takes its content as HTML.
package com.chinalwb.are;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Abstract;

public class AREditText extends AppCompatMultiAutoCompleteTextView {

    /** While false (between stopMonitor and startMonitor) typed text is not styled. */
    private static boolean monitoring = true;

    private ARE_ToolbarDefault toolbar;
    private boolean richTextEnabled;
    private int insertStart = -1;
    private int insertEnd = -1;
    /** True from beforeTextChanged to the end of afterTextChanged: the caret moves with the text then. */
    private boolean editing;
    /** True while fromHtml sets the content: loaded text keeps its own styles. */
    private boolean loading;

    public AREditText(Context context) {
        super(context);
        init();
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static void startMonitor() {
        monitoring = true;
    }

    public static void stopMonitor() {
        monitoring = false;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editing = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typing (an insertion replacing nothing) takes the pending styles.
                insertStart = before == 0 && !loading ? start : -1;
                insertEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = insertStart;
                int end = insertEnd;
                insertStart = insertEnd = -1;
                if (monitoring && richTextEnabled && toolbar != null && start >= 0 && end > start && end <= s.length()) {
                    for (ARE_ToolItem_Abstract toolItem : toolbar.getToolItems()) {
                        toolItem.onTextInserted(s, start, end);
                    }
                }
                editing = false;
            }
        });
    }

    public void setToolbar(ARE_ToolbarDefault toolbar) {
        this.toolbar = toolbar;
        toolbar.setEditText(this);
    }

    public void setRichTextEnabled(boolean richTextEnabled) {
        this.richTextEnabled = richTextEnabled;
    }

    public boolean isRichTextEnabled() {
        return richTextEnabled;
    }

    /** The content as HTML (see Html.toHtml); plain unstyled text comes out without tags. */
    public String getHtml() {
        return Html.toHtml(getEditableText());
    }

    /** Replaces the content with the given HTML, read into Android spans. */
    public void fromHtml(String html) {
        Spanned spanned = Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT, null, new AreTagHandler());
        loading = true;
        try {
            setText(Html.noTrailingwhiteLines(spanned));
        } finally {
            loading = false;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // While text changes, the items keep their state for the typed text.
        if (toolbar != null && !editing) {
            for (ARE_ToolItem_Abstract toolItem : toolbar.getToolItems()) {
                toolItem.onSelectionChanged(selStart, selEnd);
            }
        }
    }
}
