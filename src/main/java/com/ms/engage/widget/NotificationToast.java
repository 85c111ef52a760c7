package com.ms.engage.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.ui.BaseActivity;

/**
 * The in-app banner for a message that arrives while the app is in front: the sender's photo and
 * name and the message, at the top of the current screen for a while. A tap opens what the
 * message's intent points at. The last banner is remembered with its start time, so a screen that
 * comes to the front (onResume) shows it again for the time it has left.
 */
public class NotificationToast {

    private static final String TAG = "NotificationToast";

    public static final NotificationToast INSTANCE = new NotificationToast();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MAToastItem lastShownToast;
    private long lastDuration;
    private boolean lastPersistent;
    private PopupWindow popupWindow;
    private final Runnable dismissRunnable = this::dismissPopUp;

    private NotificationToast() {
    }

    /**
     * Shows a banner for durationMs milliseconds (until tapped or dismissed when persistent).
     * isImp marks an important message, drawn on a red background.
     */
    public void makeText(String text, Intent intent, String userImageUrl, String userName, boolean isImp,
                         long durationMs, boolean persistent) {
        MAToastItem item = new MAToastItem(text, intent, userImageUrl, userName, isImp);
        item.setStartTime(SystemClock.elapsedRealtime());
        lastShownToast = item;
        lastDuration = durationMs;
        lastPersistent = persistent;
        handler.post(() -> show(item, durationMs));
    }

    /** Shows the last banner again for the time it has left, if any. */
    public void showLastSeenToaster() {
        MAToastItem item = lastShownToast;
        if (item == null) {
            return;
        }
        long left = lastPersistent ? lastDuration : lastDuration - (SystemClock.elapsedRealtime() - item.getStartTime());
        if (left > 0) {
            show(item, left);
        } else {
            lastShownToast = null;
        }
    }

    /** Takes the banner off the screen (it can come back with showLastSeenToaster). */
    public void dismissPopUp() {
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (RuntimeException e) {
                Log.d(TAG, "dismiss: " + e.getMessage());
            }
            popupWindow = null;
        }
    }

    /** Sets or (with null) forgets the banner to show again. */
    public void setLastShownToast(MAToastItem item) {
        lastShownToast = item;
    }

    private void show(MAToastItem item, long durationMs) {
        Activity activity = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        dismissPopUp();
        View content = buildView(activity, item);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(android.R.style.Animation_Toast);
        content.setOnClickListener(v -> {
            lastShownToast = null;
            dismissPopUp();
            if (item.getIntent() != null) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).isActivityPerformed = true;
                }
                activity.startActivity(item.getIntent());
            }
        });
        try {
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (RuntimeException e) {
            Log.d(TAG, "show: " + e.getMessage());
            return;
        }
        popupWindow = popup;
        if (!lastPersistent) {
            handler.postDelayed(dismissRunnable, durationMs);
        }
    }

    private View buildView(Activity activity, MAToastItem item) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(item.isImp() ? Color.parseColor("#D32F2F") : Color.parseColor("#EE333333"));
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        if (!TextUtils.isEmpty(item.getFromUserImageUrl())) {
            SimpleDraweeView photo = new SimpleDraweeView(activity);
            photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            photo.setImageURI(item.getFromUserImageUrl());
            int size = Math.round(40 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(padding);
            root.addView(photo, params);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(item.getFromUserName())) {
            TextView name = new TextView(activity);
            name.setText(item.getFromUserName());
            name.setTextColor(Color.WHITE);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(name);
        }
        TextView message = new TextView(activity);
        message.setText(item.getText());
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        message.setMaxLines(2);
        message.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(message);
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return root;
    }
}
