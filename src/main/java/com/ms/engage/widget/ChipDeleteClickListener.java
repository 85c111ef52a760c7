/*
 * Each constructor fills one view-and-span pair and leaves the other null, and onClick picks its
 * branch by which view is set. The OC branch hands deletion to the view's deleteString and only
 * logs a failure. The MA branch works on the view's text itself: it finds the chip's range,
 * removes the entry from the view's map by name, then rewrites the text with the view's text
 * watcher detached and its two flags raised. The dialog is dismissed in every branch.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;

/**
 * The "Delete" item of a chip's dialog in the recipient fields: removes the tapped chip (and the
 * separator after it) and the person or team it stands for.
 */
public class ChipDeleteClickListener implements DialogInterface.OnClickListener {

    private static final String TAG = "ChipDeleteClickListener";

    private final MACustomMultiAutoCompleteTextView maView;
    private final ClickableSpan maSpan;
    private final OCCustomMultiAutoCompleteTextView ocView;
    private final OCCustomMultiAutoCompleteTextView.UserClickableSpan ocSpan;

    public ChipDeleteClickListener(MACustomMultiAutoCompleteTextView view, ClickableSpan span) {
        this.maView = view;
        this.maSpan = span;
        this.ocView = null;
        this.ocSpan = null;
    }

    public ChipDeleteClickListener(OCCustomMultiAutoCompleteTextView view, OCCustomMultiAutoCompleteTextView.UserClickableSpan span) {
        this.maView = null;
        this.maSpan = null;
        this.ocView = view;
        this.ocSpan = span;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ocView != null) {
            try {
                ocView.deleteString(ocSpan);
            } catch (Exception e) {
                Log.d(TAG, "delete chip failed: " + e.getMessage());
            }
        } else if (maView != null) {
            deleteMAChip();
        }
        // Runs after either branch, even when the OC deletion threw.
        dialog.dismiss();
    }

    private void deleteMAChip() {
        Spannable spannable = maView.getSpannable();
        int spanStart = spannable.getSpanStart(maSpan);
        int spanEnd = spannable.getSpanEnd(maSpan);
        // A span no longer attached to the text gives -1 positions, and then nothing is deleted or
        // removed from the map.
        if (spanStart < 0 || spanEnd < 0) {
            return;
        }
        // The map entry is removed by the project's or user's name. A span of any other
        // ClickableSpan type leaves the map untouched, though its text is still removed.
        if (maSpan instanceof MACustomMultiAutoCompleteTextView.ProjectClickableSpan) {
            maView.deleteFromHashMap(((MACustomMultiAutoCompleteTextView.ProjectClickableSpan) maSpan).project.name);
        } else if (maSpan instanceof MACustomMultiAutoCompleteTextView.UserClickableSpan) {
            maView.deleteFromHashMap(((MACustomMultiAutoCompleteTextView.UserClickableSpan) maSpan).user.name);
        }
        // Both flags stay true only while the text is rewritten below.
        maView.isTextDeletedFromTouch = true;
        maView.isTextAdditionInProgress = true;
        SpannableStringBuilder builder = new SpannableStringBuilder(maView.getText());
        // The chip and the one separator after it, when there is one.
        int end = Math.min(builder.length(), spanEnd + 1);
        // For example, in "Ann,Bob," with the Ann chip at 0 to 3, end is min(8, 4) = 4, so "Ann,"
        // goes and "Bob," remains. A chip at the very end is capped at the length.
        builder.replace(spanStart, end, "");
        // Detaching the watcher keeps setSpannableText from passing this rewrite to it as an edit;
        // it is reattached straight after.
        maView.removeTextChangedListener(maView.textWatcher);
        maView.setSpannableText(builder);
        maView.addTextChangedListener(maView.textWatcher);
        maView.isTextDeletedFromTouch = false;
        maView.isTextAdditionInProgress = false;
        maView.setCursorVisible(true);
        maView.setSelection(maView.getText().length());
    }
}
