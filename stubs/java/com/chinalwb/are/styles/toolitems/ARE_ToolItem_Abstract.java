// Part of the stand-in for the rich-text editor "are" (com.chinalwb.are): what every tool item of
// ARE_ToolbarDefault shares: its button, its editor and its checked state. The button shows the
// item's colour behind the icon while the item is checked.
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;

public abstract class ARE_ToolItem_Abstract {

    protected final Drawable icon;
    protected final int checkedColor;
    protected AREditText editText;
    protected ImageView view;
    private boolean checked;

    protected ARE_ToolItem_Abstract(Drawable icon, int checkedColor) {
        this.icon = icon;
        this.checkedColor = checkedColor;
    }

    public View getView(Context context) {
        if (view == null) {
            view = new ImageView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setImageDrawable(icon);
            view.setOnClickListener(v -> onClick());
        }
        return view;
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (view != null) {
            view.setBackgroundColor(checked ? checkedColor : Color.TRANSPARENT);
        }
    }

    /** The button was tapped. */
    public abstract void onClick();

    /** The selection moved; the item shows whether its style is at the selection. */
    public void onSelectionChanged(int selStart, int selEnd) {
    }

    /** Text was typed at [start, end). */
    public void onTextInserted(Editable editable, int start, int end) {
    }
}
