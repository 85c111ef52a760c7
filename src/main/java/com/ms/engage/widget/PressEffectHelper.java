package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a view a pressed look: it is drawn half transparent while a finger is on it. The touch is
 * not consumed, so the view's own click handling carries on.
 */
public class PressEffectHelper implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;

    private float restingAlpha = 1f;

    private PressEffectHelper() {
    }

    public static void attach(View view) {
        if (view != null) {
            view.setOnTouchListener(new PressEffectHelper());
        }
    }

    /** Takes the effect off again (the view keeps its full opacity). */
    public static void remove(View view) {
        if (view != null) {
            view.setOnTouchListener(null);
            view.setAlpha(1f);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                restingAlpha = v.getAlpha();
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(restingAlpha);
                break;
            default:
                break;
        }
        return false;
    }
}
