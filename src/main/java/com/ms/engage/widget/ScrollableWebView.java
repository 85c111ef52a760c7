/*
 * A WebView that lets a caller-supplied GestureDetector claim touch events before the WebView's
 * own handling. The detector is set through setGestureDetector and read on each touch, while
 * scroll changes pass to WebView unchanged.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView 
{
	
    public ScrollableWebView(final Context context) 
    {
        super(context);
    }

    public ScrollableWebView(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public ScrollableWebView(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    /**
     * Stays null until setGestureDetector is called, and may be replaced or cleared with null at
     * any time, which restores plain WebView touch handling.
     */
    private GestureDetector gestureDetector;
    
    public void setGestureDetector(GestureDetector gestureDetector)
    {
    	this.gestureDetector = gestureDetector;
    }

    @Override
    protected void onScrollChanged(final int vertical, final int horizontal, final int oldVertical, final int oldHorizontal) 
    {
        super.onScrollChanged(vertical, horizontal, oldVertical, oldHorizontal);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	boolean flag = false;		
		
		// If no gesture detector is set, touches go straight to the WebView.
		// When it consumes an event, the WebView does not see it.
		if(gestureDetector != null && gestureDetector.onTouchEvent(ev))
		{
			flag = true;
		}
		else
		{
		    flag = super.onTouchEvent(ev);
		}
		// True means the event was handled, either by the detector or by WebView itself.
		return flag;
    }
}
