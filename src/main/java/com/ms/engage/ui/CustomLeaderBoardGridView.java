package com.ms.engage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A grid that sits inside a list row: it takes the height it is given (SetHeight) instead of
 * scrolling on its own.
 */
public class CustomLeaderBoardGridView extends GridView {

	public CustomLeaderBoardGridView(Context context) {
		super(context);
	}

	public CustomLeaderBoardGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLeaderBoardGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Fixes the grid's height in pixels, tall enough for all its rows. */
	public void SetHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		setLayoutParams(params);
	}
}
