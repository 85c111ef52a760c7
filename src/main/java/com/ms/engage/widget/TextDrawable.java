package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.ms.engage.R;

/**
 * A placeholder drawable: a filled circle (photo shape 2) or rounded square (any other shape) with
 * text centred on it, such as a person's initials or a Font Awesome icon.
 * <p>
 * Icons are named as their string resources ("fal_fa_folder", "com.ms.engage:string/far_fa_x", or
 * the resource id written as digits); the name's prefix picks the icon font: fal light, far
 * regular, fas/fa/fad solid, fab brands.
 */
public class TextDrawable extends Drawable {

    private static final String TAG = "TextDrawable";
    private static final int SHAPE_CIRCLE = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final float fontSize;
    private final int shape;
    private final int borderWidth;
    private final RectF rect = new RectF();
    private final Rect textBounds = new Rect();

    private TextDrawable(String text, int width, int height, float fontSize, int bgColor, int textColor,
                         int shape, boolean bold, Typeface typeface, int borderWidth) {
        this.text = text == null ? "" : text;
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
        this.shape = shape;
        this.borderWidth = borderWidth;
        shapePaint.setColor(bgColor);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(darker(bgColor));
        if (width > 0 && height > 0) {
            setBounds(0, 0, width, height);
        }
    }

    /** Bold white text on a circle of bgColor. */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int bgColor, int size) {
        return createDrawable(context, text, fontSize, bgColor, size, Color.WHITE);
    }

    /** Bold text of textColor on a circle of bgColor. */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int bgColor, int size, int textColor) {
        return new TextDrawable(text, size, size, (float) fontSize, bgColor, textColor, SHAPE_CIRCLE, true, null, 0);
    }

    /**
     * Bold text on a shape of bgColor; when isIcon is set, text names an icon (see the class
     * comment) and its glyph is drawn in the matching icon font.
     */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int bgColor, int size,
                                              int textColor, int shape, boolean isIcon) {
        return create(context, text, fontSize, bgColor, size, textColor, shape, isIcon, true);
    }

    /** As the icon form of createDrawable, with regular-weight text. */
    public static TextDrawable createDrawableWithoutBold(Context context, String text, double fontSize, int bgColor,
                                                         int size, int textColor, int shape, boolean isIcon) {
        return create(context, text, fontSize, bgColor, size, textColor, shape, isIcon, false);
    }

    /** A chat avatar: white initials, not bold, on a circle of bgColor. */
    public static TextDrawable createDrawableChat(Context context, String text, double fontSize, int bgColor, int size) {
        return new TextDrawable(text, size, size, (float) fontSize, bgColor, Color.WHITE, SHAPE_CIRCLE, false, null, 0);
    }

    private static TextDrawable create(Context context, String text, double fontSize, int bgColor, int size,
                                       int textColor, int shape, boolean isIcon, boolean bold) {
        String shown = text;
        Typeface typeface = null;
        // A name of an icon string is drawn as its glyph even when the caller does not mark it as an icon.
        if (context != null && text != null && (isIcon || !getGlyph(context, text).equals(text))) {
            shown = getGlyph(context, text);
            typeface = getFont(context, text);
        }
        return new TextDrawable(shown, size, size, (float) fontSize, bgColor, textColor, shape, bold, typeface, 0);
    }

    /**
     * The icon font for an icon name: its prefix (before the first '_', ' ' or '-', after any
     * "package:string/") picks light, regular, solid or brands. Unknown names get the domain's
     * branding icon font.
     */
    public static Typeface getFont(Context context, String iconName) {
        String prefix = getPrefix(context, iconName);
        int fontRes;
        switch (prefix) {
            case "fal":
                fontRes = R.font.fa_light_300;
                break;
            case "far":
                fontRes = R.font.fa_regular_400;
                break;
            case "fa":
            case "fas":
            case "fad":
                fontRes = R.font.fa_solid_900;
                break;
            case "fab":
                // The brands font is looked up by name; without it the regular font is used.
                fontRes = context.getResources().getIdentifier("fa_brands_400", "font", context.getPackageName());
                if (fontRes == 0) {
                    fontRes = R.font.fa_regular_400;
                }
                break;
            default:
                return com.ms.engage.utils.Utility.getBrandingFont(context);
        }
        try {
            return ResourcesCompat.getFont(context, fontRes);
        } catch (RuntimeException e) {
            Log.d(TAG, "getFont: " + e.getMessage());
            return Typeface.DEFAULT;
        }
    }

    /** Entry name of an icon: "pkg:string/far_fa_x" and resource ids as digits become "far_fa_x". */
    private static String getEntryName(Context context, String iconName) {
        if (iconName == null) {
            return "";
        }
        String name = iconName.trim();
        if (TextUtils.isDigitsOnly(name) && !name.isEmpty()) {
            try {
                return context.getResources().getResourceEntryName(Integer.parseInt(name));
            } catch (RuntimeException e) {
                return name;
            }
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        // Class-name form ("far fa-folder") becomes the resource form ("far_fa_folder").
        return name.replace(' ', '_').replace('-', '_');
    }

    private static String getPrefix(Context context, String iconName) {
        String name = getEntryName(context, iconName);
        int end = name.indexOf('_');
        return end > 0 ? name.substring(0, end) : name;
    }

    /** The glyph of a named icon string; a name that is no string resource is drawn as it is. */
    private static String getGlyph(Context context, String iconName) {
        String name = getEntryName(context, iconName);
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        return iconName == null ? "" : iconName;
    }

    private static int darker(int color) {
        return Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds);
        if (borderWidth > 0) {
            rect.inset(borderWidth / 2f, borderWidth / 2f);
        }
        if (shape == SHAPE_CIRCLE) {
            canvas.drawOval(rect, shapePaint);
            if (borderWidth > 0) {
                canvas.drawOval(rect, borderPaint);
            }
        } else {
            float radius = Math.min(rect.width(), rect.height()) / 8f;
            canvas.drawRoundRect(rect, radius, radius, shapePaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(rect, radius, radius, borderPaint);
            }
        }
        float size = fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2f;
        // the font size is given for the drawable's own size; drawn into other bounds (a view's), it scales with them
        if (fontSize > 0 && width > 0 && height > 0)
            size = fontSize * Math.min(bounds.width(), bounds.height()) / Math.min(width, height);
        textPaint.setTextSize(size);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Starts a {@link Builder}. */
    public static Builder builder() {
        return new Builder();
    }

    /** Step-by-step configuration of a text drawable, ending in a round one. */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private float fontSize = -1;
        private int textColor = Color.WHITE;
        private boolean bold = false;
        private int borderWidth = 0;

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder withBorder(int thickness) {
            borderWidth = thickness;
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, width, height, fontSize, color, textColor, SHAPE_CIRCLE, bold, null, borderWidth);
        }
    }
}
