package com.ms.engage.tour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an app tour: the screen is dimmed except a circle around a target view, with an
 * explanation and a dismiss button next to it. With {@link Builder#singleUse(String)} it shows
 * only once per id (remembered by {@link PrefsManager}). It tells its {@link IShowcaseListener}s
 * when it appears and when it is dismissed; while it is on screen its visibility is VISIBLE.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int MASK_COLOR = Color.parseColor("#DD335075");

    private Target target = Target.NONE;
    private final Shape shape = new CircleShape();
    private int shapePadding;
    private int contentGravity = Gravity.CENTER;
    private long delay = 0L;
    private boolean dismissOnTouch = false;
    private PrefsManager prefsManager;
    private final List<IShowcaseListener> listeners = new ArrayList<>();

    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissButton;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap maskBitmap;
    private boolean shown = false;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float density = getResources().getDisplayMetrics().density;
        shapePadding = Math.round(10 * density);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * density);
        contentBox.setPadding(padding, padding, padding, padding);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentBox.addView(contentTextView);
        dismissButton = new TextView(context);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissButton.setAllCaps(true);
        dismissButton.setPadding(0, Math.round(16 * density), 0, 0);
        dismissButton.setOnClickListener(v -> hide());
        contentBox.addView(dismissButton);
        addView(contentBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds a listener told of this step appearing and being dismissed. */
    void addShowcaseListener(IShowcaseListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void setTarget(Target target) {
        this.target = target != null ? target : Target.NONE;
        shape.updateTarget(this.target);
        requestLayout();
    }

    void setContentText(CharSequence text) {
        contentTextView.setText(text);
    }

    void setDismissText(CharSequence text) {
        dismissButton.setText(text);
        dismissButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    void setShapePadding(int padding) {
        shapePadding = padding;
    }

    void setContentGravity(int gravity) {
        contentGravity = gravity;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    void singleUse(Context context, String showcaseId) {
        prefsManager = new PrefsManager(context, showcaseId);
    }

    boolean hasFired() {
        return prefsManager != null && prefsManager.hasFired();
    }

    /** Shows this step over the activity (after the delay); a single-use step already shown stays hidden. */
    boolean show(Activity activity) {
        if (hasFired() || activity == null || activity.isFinishing()) {
            return false;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(() -> {
            if (getParent() == null) {
                return;
            }
            shape.updateTarget(target);
            placeContent();
            setVisibility(VISIBLE);
            shown = true;
            for (IShowcaseListener listener : new ArrayList<>(listeners)) {
                listener.onShowcaseDisplayed(this);
            }
        }, delay);
        return true;
    }

    /** Removes the step, marks a single-use one as shown and tells the listeners. */
    void hide() {
        handler.removeCallbacksAndMessages(null);
        if (prefsManager != null) {
            prefsManager.setFired();
        }
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (shown) {
            shown = false;
            for (IShowcaseListener listener : new ArrayList<>(listeners)) {
                listener.onShowcaseDismissed(this);
            }
        }
    }

    /** Puts the text on the side of the screen away from the target, in the requested corner. */
    private void placeContent() {
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        int horizontal = contentGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        Point point = target.getPoint();
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int radius = shape.getHeight() / 2 + shapePadding;
        boolean targetInTopHalf = point.y < height / 2;
        params.gravity = (horizontal != 0 ? horizontal : Gravity.CENTER_HORIZONTAL) | (targetInTopHalf ? Gravity.TOP : Gravity.BOTTOM);
        params.topMargin = targetInTopHalf ? Math.max(0, point.y + radius) : 0;
        params.bottomMargin = targetInTopHalf ? 0 : Math.max(0, height - point.y + radius);
        contentBox.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(MASK_COLOR, PorterDuff.Mode.SRC);
        int[] location = new int[2];
        getLocationInWindow(location);
        Point point = target.getPoint();
        shape.draw(maskCanvas, eraser, point.x - location[0], point.y - location[1], shapePadding);
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        // The overlay takes every touch, so the screen under it cannot be used while it shows.
        return true;
    }

    /** A circle just around the target. */
    private static final class CircleShape implements Shape {
        private int radius = 100;

        @Override
        public void draw(Canvas canvas, Paint paint, int x, int y, int padding) {
            canvas.drawCircle(x, y, radius + padding, paint);
        }

        @Override
        public void updateTarget(Target target) {
            Rect bounds = target.getBounds();
            radius = Math.max(bounds.width(), bounds.height()) / 2;
        }

        @Override
        public int getWidth() {
            return radius * 2;
        }

        @Override
        public int getHeight() {
            return radius * 2;
        }
    }

    /** Puts a showcase together and shows it. */
    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        /** Where the text goes: its horizontal part picks the side, the text keeps off the target. */
        public Builder setGravity(int gravity) {
            showcaseView.setContentGravity(gravity);
            return this;
        }

        /** Extra room, in pixels, between the target and the circle around it (may be negative). */
        public Builder setShapePadding(int padding) {
            showcaseView.setShapePadding(padding);
            return this;
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(new ViewTarget(target));
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.setDismissText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        /** Milliseconds to wait before it shows. */
        public Builder setDelay(int delayMs) {
            showcaseView.setDelay(delayMs);
            return this;
        }

        /** Shows it only once ever for this id. */
        public Builder singleUse(String showcaseId) {
            showcaseView.singleUse(activity, showcaseId);
            return this;
        }

        /** Whether a tap anywhere dismisses it (otherwise only the dismiss button does). */
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.setDismissOnTouch(dismissOnTouch);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.addShowcaseListener(listener);
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
