/*
 * LinearLayoutManager that refuses vertical scrolling and leaves horizontal scrolling to the
 * parent class.
 */
package com.ms.engage.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class VerticalLockLayoutManager extends LinearLayoutManager
{
	VerticalLockLayoutManager( Context context, int orientation, boolean reverseLayout )
	{
		super( context, orientation, reverseLayout );
	}

	@Override
	public boolean canScrollVertically()
	{
		return false;
	}
}
