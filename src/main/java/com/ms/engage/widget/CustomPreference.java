package com.ms.engage.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** A settings row whose title can be shown in its own colour (such as the theme colour for "Upgrade now"). */
public class CustomPreference extends Preference {

    private int titleColorRes = 0;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The title's colour, a colour or colour-selector resource. */
    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (titleColorRes != 0 && title instanceof TextView) {
            ColorStateList colors = ContextCompat.getColorStateList(getContext(), titleColorRes);
            if (colors != null) {
                ((TextView) title).setTextColor(colors);
            }
        }
    }
}
