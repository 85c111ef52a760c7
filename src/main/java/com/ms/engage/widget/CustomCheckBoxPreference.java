package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;

/** A settings check box that can be hidden like a view and retitled. */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** View.VISIBLE shows the row; any other value hides it. */
    public void setVisibility(int visibility) {
        setVisible(visibility == View.VISIBLE);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
