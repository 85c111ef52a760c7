package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ms.engage.utils.Utility;

/**
 * A text view that shows Font Awesome icons: its text is the icon glyph (an R.string.fa*_ value)
 * and its typeface is one of the icon fonts. It starts with the domain's branding icon style and
 * can be switched to another style with {@link #setFont(String)}.
 */
public class TextAwesome extends AppCompatTextView {

    public TextAwesome(Context context) {
        super(context);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** Resets the typeface to the domain's icon style (light, solid or regular). */
    public void init() {
        if (isInEditMode()) {
            return;
        }
        android.graphics.Typeface typeface = Utility.getBrandingFont(getContext());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Picks the icon font by its Font Awesome style prefix: "" or "fas" solid (the old "fa"
     * classes), "far" regular, "fal" light, "fab" brands.
     */
    public void setFont(String style) {
        String prefix = style == null || style.trim().isEmpty() ? "fas" : style.trim();
        setTypeface(TextDrawable.getFont(getContext(), prefix + "_"));
    }
}
