/*
 * LinearLayoutManager that keeps its constructor arguments but reports that neither axis can
 * scroll, so the RecyclerView using it does not scroll itself.
 */
package com.ms.engage.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class NonScrollableLayoutManager extends LinearLayoutManager
{
	NonScrollableLayoutManager( Context context, int orientation, boolean reverseLayout )
	{
		super( context, orientation, reverseLayout );
	}

	@Override public boolean canScrollHorizontally()
	{
		return false;
	}

	@Override public boolean canScrollVertically()
	{
		return false;
	}
}
