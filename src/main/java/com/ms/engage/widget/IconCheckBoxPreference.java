package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;

/** A settings check box with an icon, that can be hidden like a view. */
public class IconCheckBoxPreference extends CheckBoxPreference {

    public IconCheckBoxPreference(Context context) {
        super(context);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** View.VISIBLE shows the row; any other value hides it. */
    public void setVisibility(int visibility) {
        setVisible(visibility == View.VISIBLE);
    }
}
