/*
 * init builds the clear icon from a font glyph and registers the field as its own focus listener
 * and a text watcher. Both paths, and setClearIconVisible, go through updateClearIcon, which
 * places the icon in the end compound-drawable slot and keeps the other three. clearIconAllowed is
 * a gate over all of them: while it is false, no path can show the icon. onTouchEvent hit-tests
 * that end slot on finger-up, and a hit clears the text, which in turn runs the text watcher.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.R;

/**
 * An edit text with a clear button (a crossed circle) at its end, shown while the field has focus
 * and holds text. Tapping the button empties the field and tells the {@link CustomTouchListener}.
 */
public class CustomClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    /** Told when the clear button emptied the field and whenever the text changes. */
    public interface CustomTouchListener {
        void didClearText(View v);

        void onEditTextChanged(String text);
    }

    private Drawable clearDrawable;
    private CustomTouchListener listener;
    /**
     * Changed only by setClearIconVisible. updateClearIcon checks it, so focus and typing cannot
     * bring back an icon that was switched off.
     */
    private boolean clearIconAllowed = true;

    public CustomClearEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The first character of the string resource is the glyph; an empty string falls back to
        // 'x'.
        String glyph = context.getString(R.string.far_fa_times_circle);
        clearDrawable = new FontDrawable.Builder(context, glyph.isEmpty() ? 'x' : glyph.charAt(0),
                TextDrawable.getFont(context, "far_")).setColor(Color.GRAY).setSizeDp(16).build();
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows the text only while the field is focused. Text set while
                // unfocused leaves it as it was.
                if (isFocused()) {
                    updateClearIcon(s.length() > 0);
                }
                if (listener != null) {
                    // Called on every change, including clearing by the icon. A tap on the icon
                    // therefore gives onEditTextChanged("") first and didClearText afterwards.
                    listener.onEditTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The field starts with no icon until it gets focus and text.
        updateClearIcon(false);
    }

    public void setListener(CustomTouchListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the clear button; hidden, it stays hidden until set visible again. */
    public void setClearIconVisible(boolean visible) {
        clearIconAllowed = visible;
        updateClearIcon(visible && getText() != null && getText().length() > 0);
    }

    private void updateClearIcon(boolean show) {
        // Relative slots are start, top, end and bottom in that order. Only index 2 is replaced.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                show && clearIconAllowed ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the icon; gaining it shows the icon only when there is text.
        updateClearIcon(hasFocus && getText() != null && getText().length() > 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // Only finger-up is tested; down and move events go to the base class unchanged.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            Rect bounds = end.getBounds();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // Only the x position is checked. In LTR with width 300, right padding 10 and a
            // 48-wide icon, any x of 242 or more counts as a hit. In RTL the icon sits at the
            // left, up to paddingLeft + 48.
            boolean onIcon = rtl ? event.getX() <= getPaddingLeft() + bounds.width()
                    : event.getX() >= getWidth() - getPaddingRight() - bounds.width();
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText(this);
                }
                // Consuming the event keeps the base class from handling this tap as an ordinary
                // one.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
