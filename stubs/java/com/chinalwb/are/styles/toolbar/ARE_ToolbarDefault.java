// Stand-in for com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault (rich-text editor "are", not
// served by any registry): a horizontally scrolling row of tool item buttons, joined to the editor
// by AREditText.setToolbar.
package com.chinalwb.are.styles.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Abstract;

import java.util.ArrayList;
import java.util.List;

public class ARE_ToolbarDefault extends HorizontalScrollView {

    private final LinearLayout row;
    private final List<ARE_ToolItem_Abstract> toolItems = new ArrayList<>();
    private AREditText editText;

    public ARE_ToolbarDefault(Context context) {
        this(context, null);
    }

    public ARE_ToolbarDefault(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ARE_ToolbarDefault(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void addToolbarItem(ARE_ToolItem_Abstract toolItem) {
        toolItems.add(toolItem);
        toolItem.setEditText(editText);
        row.addView(toolItem.getView(getContext()));
    }

    public List<ARE_ToolItem_Abstract> getToolItems() {
        return toolItems;
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
        for (ARE_ToolItem_Abstract toolItem : toolItems) {
            toolItem.setEditText(editText);
        }
    }

    public AREditText getEditText() {
        return editText;
    }
}
