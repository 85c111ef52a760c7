// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link (rich-text editor "are", not
// served by any registry): tapping it asks for a display text (the selection, if any) and a URL,
// then puts the display text (or the URL) in place of the selection as a link (URLSpan).
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class ARE_ToolItem_Link extends ARE_ToolItem_Abstract {

    private final String displayTextLabel;
    private final String urlLabel;
    private final String cancelLabel;
    private final String addLinkLabel;
    private final String urlHint;
    private final String displayTextHint;
    private final String emptyLinkMessage;

    public ARE_ToolItem_Link(Drawable icon, String displayTextLabel, String urlLabel, String cancelLabel,
                             String addLinkLabel, String urlHint, String displayTextHint, String emptyLinkMessage) {
        super(icon, 0);
        this.displayTextLabel = displayTextLabel;
        this.urlLabel = urlLabel;
        this.cancelLabel = cancelLabel;
        this.addLinkLabel = addLinkLabel;
        this.urlHint = urlHint;
        this.displayTextHint = displayTextHint;
        this.emptyLinkMessage = emptyLinkMessage;
    }

    @Override
    public void onClick() {
        if (editText == null) {
            return;
        }
        Context context = editText.getContext();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding / 2, padding, 0);
        TextView displayTitle = new TextView(context);
        displayTitle.setText(displayTextLabel);
        EditText displayInput = new EditText(context);
        displayInput.setHint(displayTextHint);
        displayInput.setText(editText.getEditableText().subSequence(start, end).toString());
        TextView urlTitle = new TextView(context);
        urlTitle.setText(urlLabel);
        EditText urlInput = new EditText(context);
        urlInput.setHint(urlHint);
        form.addView(displayTitle);
        form.addView(displayInput);
        form.addView(urlTitle);
        form.addView(urlInput);

        new AlertDialog.Builder(context)
                .setTitle(addLinkLabel)
                .setView(form)
                .setNegativeButton(cancelLabel, null)
                .setPositiveButton(addLinkLabel, (dialog, which) -> {
                    String url = urlInput.getText().toString().trim();
                    if (url.isEmpty()) {
                        Toast.makeText(context, emptyLinkMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    insertLink(start, end, displayInput.getText().toString(), url);
                })
                .show();
    }

    /** Replaces [start, end) with the display text (the URL when it is empty), linked to the URL. */
    public void insertLink(int start, int end, String displayText, String url) {
        String shown = displayText == null || displayText.trim().isEmpty() ? url : displayText;
        Editable editable = editText.getEditableText();
        editable.replace(start, end, shown);
        editable.setSpan(new URLSpan(url), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(start + shown.length());
    }
}
