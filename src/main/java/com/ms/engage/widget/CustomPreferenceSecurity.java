package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** A settings row of the security screen that can hide its title and show only its summary (a hint). */
public class CustomPreferenceSecurity extends Preference {

    private boolean headerVisible = true;

    public CustomPreferenceSecurity(Context context) {
        super(context);
    }

    public CustomPreferenceSecurity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceSecurity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the row's title. */
    public void setHeaderVisibility(boolean visible) {
        headerVisible = visible;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
    }
}
