package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the drawable as a circle by center-cropping its bitmap into a view-sized offscreen bitmap
 * masked with a filled circle.
 */
public class RoundedImageView extends AppCompatImageView {
	
	private Paint paint;
	
	public RoundedImageView(Context context) {
		super(context);		
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{	
		Drawable drawable = getDrawable();
	
		if (drawable == null)
			return;
	
		if (getWidth() == 0 || getHeight() == 0)
			return;
	
		// A BitmapDrawable supplies its bitmap directly; any other drawable type is rendered
		// into a view-sized bitmap first.
		Bitmap b;
		if (drawable instanceof BitmapDrawable) {
			b = ((BitmapDrawable)drawable).getBitmap();
		} else {
			b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Rect oldBounds = drawable.copyBounds();
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(new Canvas(b));
			drawable.setBounds(oldBounds);
		}
	
		/*
		 * Center-Crop:
		 */
		
		int sdkVersion = Build.VERSION.SDK_INT;
		
		final Bitmap fullSizeBitmap = b; 

		// the target bitmap takes the view's width and height
		final int newWidth = getWidth();
	    final int newHeight = getHeight();
	    final float scaleWArc = newWidth  / (float) (fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth);
	    final float scaleHArc = newHeight / (float) (fullSizeBitmap != null ? fullSizeBitmap.getHeight() : newHeight);
	    // Taking the larger scale makes the bitmap cover the whole target, so one axis overflows
	    // and is cropped. Example: a 200x100 bitmap into 100x100 gives scales 0.5 and 1.0, so
	    // factor 1.0 and a 200x100 draw.
	    float factorArc = Math.max(scaleWArc, scaleHArc);
	    final float scaledWidthArc = factorArc * (fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth);
	    final float scaledHeightArc = factorArc * (fullSizeBitmap != null ? fullSizeBitmap.getHeight() : newHeight);

	    // Centers the overflow: with the 200-wide draw into 100, left is -50, so 50 pixels are cut
	    // from each side.
	    final float leftArc = (newWidth - scaledWidthArc) / 2;
	    final float topArc = (newHeight - scaledHeightArc) / 2;

	    final RectF targetRectArc = new RectF(leftArc, topArc, leftArc + scaledWidthArc, topArc + scaledHeightArc);
	    final Rect targetRectLine = new Rect(0, 0, fullSizeBitmap != null ? fullSizeBitmap.getWidth() : newWidth, fullSizeBitmap != null ? fullSizeBitmap.getHeight() : newHeight);
	    
	    Bitmap.Config config = fullSizeBitmap != null ? fullSizeBitmap.getConfig() : null;
	    if (config == null) {
	    	config = Bitmap.Config.ARGB_8888;
	    }
	    Bitmap b2 = Bitmap.createBitmap(newWidth, newHeight, config);
		Canvas cc = new Canvas(b2);
		
		paint = new Paint();
		paint.setAntiAlias(true);						// set anti alias so no jagged edges
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		Paint color = paint;
		
		cc.drawARGB(0, 0, 0, 0);//Clear the canvas
		color.setColor(Color.parseColor("#BAB399")); 		// mask color for the circle
		// The radius follows only the bitmap width, so on a non-square view the circle is sized by
		// the width and clipped or inset on the other axis. The extra 0.1 pixel closes the
		// antialiased edge.
		cc.drawCircle(b2.getWidth() / 2, b2.getHeight() / 2, (b2.getWidth() / 2) + 0.1f, color);
		// SRC_IN keeps bitmap pixels only where the circle was drawn; it must be set after the
		// circle and before the bitmap.
		color.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//Only paint inside the circle from here on
		
		if (b != null) {
			cc.drawBitmap(b, targetRectLine, targetRectArc, color);
		}
		
		// The offscreen bitmap is created anew on every draw.
		canvas.drawBitmap(b2, 0, 0, null);
	}

}
