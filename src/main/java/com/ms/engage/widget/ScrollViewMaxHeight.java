/*
 * A NestedScrollView whose measured height is capped by replacing the parent's height constraint
 * on every measure pass.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.ms.engage.utils.UiUtility;

public class ScrollViewMaxHeight extends NestedScrollView 
{

	public ScrollViewMaxHeight(Context context) 
	{
		super(context);
	}
	public ScrollViewMaxHeight(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public ScrollViewMaxHeight(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    // The incoming height spec is discarded, so even an EXACTLY spec or a larger parent limit
	    // becomes AT_MOST 100 dp; content taller than that scrolls inside the cap.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
	            UiUtility.dpToPx(getContext(), 100f), MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
