package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * A settings check box with an icon. Its check box widget can be hidden like a view: the row stays, and its icon (the
 * check mark its callers set) then shows while it is checked, an empty box while it is not.
 */
public class IconCheckBoxPreference extends CheckBoxPreference {

    private int checkBoxVisibility = View.VISIBLE;

    public IconCheckBoxPreference(Context context) {
        super(context);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** View.VISIBLE shows the check box widget; any other value hides it (not the row). */
    public void setVisibility(int visibility) {
        checkBoxVisibility = visibility;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View checkBox = holder.findViewById(android.R.id.checkbox);
        if (checkBox != null) checkBox.setVisibility(checkBoxVisibility);
        View icon = holder.findViewById(android.R.id.icon);
        if (icon instanceof ImageView && checkBoxVisibility != View.VISIBLE && !isChecked())
            ((ImageView) icon).setImageResource(android.R.drawable.checkbox_off_background);
    }
}
