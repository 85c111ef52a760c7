package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.ms.engage.R;

/**
 * The push notifications switch of the settings. While the system blocks the app's notifications
 * it shows a warning under the row (and a second one when important messages are affected), and
 * its switch can be locked so the row is used only to open the system settings.
 */
public class CustomSwitchPreference extends SwitchPreferenceCompat {

    /** Ids of the warning views, made once; they only need to differ from the row's own views. */
    private static final int WARNING_ID = View.generateViewId();
    private static final int IMPORTANT_WARNING_ID = View.generateViewId();

    private int warningVisibility = View.GONE;
    private int importantWarningVisibility = View.GONE;
    private boolean switchEnabled = true;

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** View.VISIBLE shows the row; any other value hides it. */
    public void setVisibility(int visibility) {
        setVisible(visibility == View.VISIBLE);
    }

    /** Shows (View.VISIBLE) or hides the "notifications are blocked" warning. */
    public void visibleWaringString(int visibility) {
        warningVisibility = visibility;
        notifyChanged();
    }

    /** Shows (View.VISIBLE) or hides the warning that important messages cannot reach the user. */
    public void visibleImportantMessageWaringString(int visibility) {
        importantWarningVisibility = visibility;
        notifyChanged();
    }

    /** Whether the switch itself can be flipped; the row stays clickable either way. */
    public void setSwitchEnable(boolean enable) {
        switchEnabled = enable;
        notifyChanged();
    }

    /** Removes the row's icon. */
    public void clearDrawbles() {
        setIcon(null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View switchView = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (switchView != null) {
            switchView.setEnabled(switchEnabled && isEnabled());
        }
        View summary = holder.findViewById(android.R.id.summary);
        if (summary == null || !(summary.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup textParent = (ViewGroup) summary.getParent();
        bindWarning(textParent, WARNING_ID, R.string.notification_blocked_warning, warningVisibility);
        bindWarning(textParent, IMPORTANT_WARNING_ID, R.string.important_message_blocked_warning, importantWarningVisibility);
    }

    private void bindWarning(ViewGroup parent, int id, int textRes, int visibility) {
        TextView warning = parent.findViewById(id);
        if (warning == null) {
            if (visibility != View.VISIBLE) {
                return;
            }
            warning = new TextView(getContext());
            warning.setId(id);
            warning.setTextColor(Color.RED);
            warning.setText(textRes);
            parent.addView(warning, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        warning.setVisibility(visibility);
    }
}
