/*
 * Draws a bitmap inside a rounded rectangle inset from the drawable's bounds, optionally squaring
 * off the top or bottom pair of corners. onBoundsChange recomputes the inset rectangle and two
 * half-width rectangles, and draw paints the rounded shape, then, unless fullRoundCorners, fills
 * those rectangles with the same bitmap shader so those corners stay square. Alpha and color
 * filter go to the shared paint.
 */
package com.ms.engage.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

public class RoundCornersDrawable extends GradientDrawable {

	private final RectF		bounds	= new RectF();
	private final float		cornerRadius;
	private final Paint		paint;
	private final BitmapShader shader;
	private final int		inset;
	private boolean			lowerHalf;
	private final RectF squareRectRight = new RectF();
	private final RectF squareRectLeft = new RectF();
	private boolean			fullRoundCorners;

	public RoundCornersDrawable(Bitmap bitmap, float cornerRadius, int inset, boolean lowerHalf, boolean fullRoundCorners) {
		this.cornerRadius = cornerRadius;
		// CLAMP repeats edge pixels beyond the bitmap; the shader is not scaled, so the bitmap
		// maps at its own pixel size from the canvas origin.
		this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setShader(shader);
		this.inset	= inset;
		this.lowerHalf	= lowerHalf;
		this.fullRoundCorners	= fullRoundCorners;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		// square off the corners of one half unless all corners are rounded
		if(!fullRoundCorners) {
			canvas.drawRect(squareRectRight, paint);
			canvas.drawRect(squareRectLeft, paint);
		}
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave unpainted pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public void setStroke(int width, int color) {
		super.setStroke(width, color);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Only the width and height of the bounds are used, so the shape starts at (inset, inset)
		// whatever the bounds' left and top are.
		this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

		// lowerHalf squares the bottom corners, otherwise the top ones. The split is at (size -
		// inset) / 2, e.g. width 200 with inset 10 splits at x 95, and the left rectangle starts
		// at the inset.
		if(lowerHalf) {
			squareRectRight.set((bounds.width() - inset) / 2, (bounds.height() - inset) / 2, bounds.width() - inset,bounds.height() - inset);
			squareRectLeft.set(inset,  (bounds.height() - inset) / 2,  (bounds.width() - inset) / 2,bounds.height() - inset);
		} else {
			squareRectRight.set((bounds.width() - inset) / 2, inset, bounds.width() - inset,   (bounds.height() - inset) / 2);
			squareRectLeft.set(inset,  inset,  (bounds.width() - inset) / 2,   (bounds.height() - inset) / 2);
		}
	}
}
