/*
 * On each scroll of a NestedScrollView, works out what fraction of the container's drawing area is
 * on screen, and scrolls the container one pixel horizontally when more than 55 percent is
 * visible.
 */
package com.ms.engage.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import androidx.core.widget.NestedScrollView;

import im.ene.toro.widget.Container;

class AutoPlayScrollListener implements NestedScrollView.OnScrollChangeListener
{
	final Container container;

	AutoPlayScrollListener( Container container )
	{
		this.container = container;
	}

	@Override
	public void onScrollChange( NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY )
	{
		Rect containerVirtualRect = new Rect();
		container.getDrawingRect( containerVirtualRect );
		int containerVisibleSize = containerVirtualRect.width() * containerVirtualRect.height();

		float piece = 0;
		Rect containerVisibleRect = new Rect();
		boolean success = container.getGlobalVisibleRect( containerVisibleRect, new Point() );
		// A failed visibility lookup or a zero-size container leaves piece at 0, which also avoids
		// dividing by zero.
		if( success && containerVisibleSize > 0 )
		{
			// Example: a 1000x500 container showing 1000x300 gives 300000 / 500000 = 0.6, which is
			// above the threshold.
			piece = ( containerVisibleRect.height() * containerVisibleRect.width() )/( (float) containerVisibleSize );
		}
		Log.d( "", "onScrollChange: " + piece );
		if( piece > 0.55 )
			container.scrollBy( 1, 0 );
	}
}
