/*
 * A shared, stateless click listener, used through INSTANCE, whose onClick does nothing when a
 * view is tapped.
 */
package com.ms.engage.ui;

import android.view.View;

final class PeopleSelectorFilter 
implements View.OnClickListener 
{
	public static final PeopleSelectorFilter INSTANCE = new PeopleSelectorFilter();
	
	@Override
	public final void onClick(View view) {
	}
}
