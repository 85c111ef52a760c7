/*
 * Draws one glyph from an icon font as a Drawable. The Builder resolves everything that needs a
 * Context (dp conversion, font loading with fallbacks) and passes it to the private constructor,
 * which sets up the single Paint used by each draw. The intrinsic size is the requested size plus
 * padding on both sides. draw, however, fits the glyph to whatever bounds it is given, so the icon
 * scales with its space. toBitmap reuses draw by swapping the bounds for a moment.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.ms.engage.R;

/**
 * A drawable showing one icon-font glyph, centred in a square of the given size (plus padding).
 * Built with {@link Builder}; {@link #toBitmap()} renders it for places that take only bitmaps
 * (notification actions).
 */
public class FontDrawable extends Drawable {

    private static final String TAG = "FontDrawable";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String glyph;
    private final int sizePx;
    private final int paddingPx;
    private final Rect textBounds = new Rect();

    private FontDrawable(Builder builder) {
        glyph = String.valueOf(builder.glyph);
        sizePx = builder.sizePx;
        paddingPx = builder.paddingPx;
        paint.setTypeface(builder.typeface);
        paint.setColor(builder.color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sizePx);
        // The bounds start at the intrinsic size, so the drawable can draw even if its user never
        // calls setBounds.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The glyph gets the smaller side minus padding on both sides. For example, bounds of
        // 60x40 with 4 px padding give a 32 px glyph. Padding of half the smaller side or more
        // leaves nothing to draw.
        int contentSize = Math.min(bounds.width(), bounds.height()) - 2 * paddingPx;
        if (contentSize <= 0) {
            return;
        }
        // The text size is recomputed on every draw, so the size from the constructor matters only
        // for the intrinsic dimensions.
        paint.setTextSize(contentSize);
        paint.getTextBounds(glyph, 0, glyph.length(), textBounds);
        float x = bounds.exactCenterX();
        // CENTER alignment already centres x. For y, the baseline is shifted by the centre of the
        // glyph's measured box, which is negative above the baseline. This centres the visible ink
        // itself in the bounds.
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(glyph, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx + 2 * paddingPx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx + 2 * paddingPx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The glyph drawn on a transparent bitmap of the drawable's own size. */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The current bounds are saved and restored, so rendering a bitmap does not change how the
        // drawable draws where it is already shown.
        Rect old = new Rect(getBounds());
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        draw(canvas);
        setBounds(old);
        return bitmap;
    }

    public static class Builder {
        private static final int DEFAULT_SIZE_DP = 24;

        private final Context context;
        private final char glyph;
        private final Typeface typeface;
        private int color = Color.BLACK;
        private int sizePx;
        private int paddingPx = 0;

        public Builder(Context context, char glyph, Typeface typeface) {
            this.context = context;
            this.glyph = glyph;
            // A null typeface, including a null from the font fallback below, becomes the platform
            // default.
            this.typeface = typeface != null ? typeface : Typeface.DEFAULT;
            // The default size is 24dp; for example, density 2.0 gives 48 px.
            this.sizePx = dpToPx(DEFAULT_SIZE_DP);
        }

        /** The font is read from the app's assets; the solid icon font stands in when it is not there. */
        public Builder(Context context, char glyph, String assetFontPath) {
            this(context, glyph, loadAssetFont(context, assetFontPath));
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSizeDp(int sizeDp) {
            this.sizePx = dpToPx(sizeDp);
            return this;
        }

        public Builder setPaddingDp(int paddingDp) {
            this.paddingPx = dpToPx(paddingDp);
            return this;
        }

        public FontDrawable build() {
            return new FontDrawable(this);
        }

        private int dpToPx(int dp) {
            // Rounded to the nearest pixel: 5dp at density 1.5 is 7.5, which becomes 8.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

        private static Typeface loadAssetFont(Context context, String path) {
            try {
                // createFromAsset throws a RuntimeException when the asset cannot be read. The
                // fallback then tries the bundled solid icon font and finally the platform
                // default, so the builder always ends up with a typeface.
                return Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                Log.d(TAG, "asset font " + path + " not found, using the solid icon font");
                try {
                    return ResourcesCompat.getFont(context, R.font.fa_solid_900);
                } catch (RuntimeException e2) {
                    return Typeface.DEFAULT;
                }
            }
        }
    }
}
