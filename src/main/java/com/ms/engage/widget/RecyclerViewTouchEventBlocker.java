/*
 * Makes the parent stop intercepting touches while the finger moves left or holds still, and lets
 * it intercept again on rightward moves, but only when more than one child is attached; the event
 * then always goes on to the superclass.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import im.ene.toro.widget.Container;

/**
 * Container that asks its parent not to intercept touch events depending on
 * the horizontal movement direction.
 */
public class RecyclerViewTouchEventBlocker extends Container {
	int deltaX;
	int lastX;
	int lastY;

	public RecyclerViewTouchEventBlocker(Context context) {
		super(context);
	}

	public RecyclerViewTouchEventBlocker(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewTouchEventBlocker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (getChildCount() > 1) {
			int curX = (int) e.getX();
			int curY = (int) e.getY();
			deltaX = curX - lastX;

			lastX = curX;
			lastY = curY;
			ViewParent parent;
			// deltaX is measured from the previous intercepted event, so a down at x 120 after an
			// event ending at x 40 gives 80; being positive and a down, it leaves the parent's
			// setting as it was.
			if (deltaX <= 0) {
				parent = getParent();
				parent.requestDisallowInterceptTouchEvent(true);
			} else if (e.getAction() != MotionEvent.ACTION_DOWN) {
				parent = getParent();
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}

		return super.onInterceptTouchEvent(e);
	}
}
